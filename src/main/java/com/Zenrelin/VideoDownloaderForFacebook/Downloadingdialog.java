/*
 * Dialog with three actions for one video whose URL and id arrive in the fragment arguments:
 * download, stream or cancel. A download goes through the system DownloadManager into the
 * facebook_downloader folder as <id>.mp4. After queuing, it sets MainActivity.intcheck so the
 * downloads page rereads the folder. Streaming hands the URL to StreamVideo. Each action closes
 * the dialog after it runs.
 */
package com.Zenrelin.VideoDownloaderForFacebook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

@SuppressLint("NewApi") @TargetApi(11)
public class Downloadingdialog extends DialogFragment{
	
	/**
	 * Extra key under which streamFB passes the video URL to the StreamVideo activity.
	 */
	private static final String TAG_VIDURL = "video_url";

	// Function to download Facebook video for mp4 format 
	@SuppressLint("NewApi")
	public  void downloadFB(String vidData, String vid_id) 
	{
	try  { 
	// Pathname of the download folder on external storage
	String dirpath = Environment.getExternalStorageDirectory()+File.separator+"facebook_downloader"+ File.separator;
	// mkdir() creates only the last folder level, so the storage root above it must already exist.
	File dirs= new File(dirpath);
	if(!dirs.exists())
		dirs.mkdir();
	// video's file name
	String fileName = vid_id+".mp4";
	String destination = "file://"+dirpath+"/"+fileName;	
	// Create a new download request
	 DownloadManager.Request  request = new DownloadManager.Request(Uri.parse(vidData));
	// Set Destination
	request.setDestinationUri(Uri.parse(destination));
	// Set visibility
	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
	
	FragmentActivity activity = getActivity();
	DownloadManager downloadmanager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
	// Enqueue the download request
	downloadmanager.enqueue(request);
	
	// Flags the downloads page for a reread the next time page 1 is selected; it is set when the
	// request is queued, not when the file finishes downloading.
	MainActivity.intcheck=1;
	Toast.makeText(getActivity(), "Downloading Start", Toast.LENGTH_SHORT).show();
	}catch(Exception e) {
	e.printStackTrace();
	Toast.makeText(getActivity(), "Downloading Fail", Toast.LENGTH_SHORT).show();
	} 
	} 

	
	
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		
		// requestFeature must be called before the dialog's content is set, so it runs before the
		// view is inflated and returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		View view = inflater.inflate(R.layout.downloaddialog,container, false);
		
		// The caller must supply both vid_data (the video URL) and vid_id (used as the file name);
		// they are read once here and captured by the click handlers.
		Bundle args = getArguments();
		final String videoData = args.getString("vid_data");
		final String videoId = args.getString("vid_id");
		
		TextView download = (TextView) view.findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download is queued before the dialog is dismissed, while getActivity() still
				// returns the host used to reach DownloadManager.
				downloadFB(videoData, videoId);
				getDialog().dismiss();
			}
		});
		
		TextView stream = (TextView) view.findViewById(R.id.stream);
		stream.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				streamFB(videoData);
				getDialog().dismiss();
			}
		});
		
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		return view;
	}
	

    public void streamFB(String vidData){
    	try {
    		// The success toast appears as soon as the activity is started, not when playback
    		// begins.
    		Intent i = new Intent(getActivity().getApplicationContext(), StreamVideo.class);
            i.putExtra(TAG_VIDURL, vidData);
            startActivity(i);
            Toast.makeText(getActivity(), "Streaming Started", Toast.LENGTH_SHORT).show();
    	}catch (Exception e){
    		e.printStackTrace();
    		Toast.makeText(getActivity(), "Streaming Failed", Toast.LENGTH_SHORT).show();		
    	}
    }  

}
