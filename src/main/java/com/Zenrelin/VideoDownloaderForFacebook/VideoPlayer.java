/*
 * Plays a local video file whose path arrives in the "filenew" intent extra and offers ways to
 * share it. onCreate starts playback at once and hides the play overlay. When playback completes
 * the overlay appears, and tapping it hides it and restarts the video. Each social button gets a
 * coloured or alternate drawable depending on whether that app's package is installed, and only
 * installed ones receive a click listener. Every share wraps the file in a FileProvider content
 * URI whose authority is this package name plus ".myfileprovider", sent either through a chooser
 * or to one named package.
 */
package com.Zenrelin.VideoDownloaderForFacebook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

/**
 * The activity itself is the click listener for the facebook, instagram and twitter buttons,
 * handled in onClick below.
 */
public class VideoPlayer extends Activity implements OnClickListener{
	
	ImageView back,play;
	ImageButton share,facebook,twitter,instagram;
	Intent intent;
	String pathvideo,pathvideo1;
	VideoView video;
	boolean checker=false;
	/**
	 * Video duration in milliseconds from lengthofvideo, used as the delay in handler1.
	 */
	int maxValue;
	File  file;
	int check ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		back=(ImageView) findViewById(R.id.back);
		play=(ImageView) findViewById(R.id.play);
		facebook=(ImageButton) findViewById(R.id.facebook);
		instagram=(ImageButton) findViewById(R.id.instagram);
		share=(ImageButton) findViewById(R.id.share);
		twitter=(ImageButton) findViewById(R.id.twitter);
		video=(VideoView) findViewById(R.id.videoview);
		intent=getIntent();
		pathvideo= intent.getStringExtra("filenew");
		play.setVisibility(View.GONE);
		video.setVideoPath(pathvideo);
		 // The duration is read before playback starts, so a file whose metadata has no duration
		 // makes parseLong throw here, inside onCreate.
		 maxValue=lengthofvideo(pathvideo);
		 video.start();
		
		file=new File(pathvideo);
		
		
	play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				play.setVisibility(View.GONE);
				video.start();
			}
		});
	// When the package is not installed, no listener is attached, so tapping the alternate
	// drawable does nothing and startActivity is never reached for a missing target.
	if(checkapp("com.facebook.katana")==true)
	{
		facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
		facebook.setOnClickListener(this);
	}
	else
	{
		facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook1));
		
	}
	if(checkapp("com.instagram.android")==true)
	{
		instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
		instagram.setOnClickListener(this);
	}
	else
	{
		instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagram1));
	}
	if(checkapp("com.twitter.android")==true)
	{
		twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
		twitter.setOnClickListener(this);
	}
	else
	{
		twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter1));
	}
	share.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			File file=new File(pathvideo);
			
			
			Intent share = new Intent(Intent.ACTION_SEND);
			
			share.setType("video/*");

			share.putExtra(Intent.EXTRA_SUBJECT, "Video");

			// FileProvider throws IllegalArgumentException if the file lies outside the paths
			// configured for this authority.
			Uri data = FileProvider.getUriForFile(getApplicationContext() , getPackageName() +".myfileprovider", file);

			// Without this grant the receiving app could not open the content URI.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			share.putExtra(Intent.EXTRA_STREAM, data);

			startActivity(Intent.createChooser(share, "Share"));
			
			
		}
	});
	back.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
			
		}
	});
		video.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				play.setVisibility(View.VISIBLE);
				
			}
		});
	}
	

	public void handler1(){
		
	      Handler handler = new Handler();
	      
	      handler.postDelayed(new Runnable() {
	   
	          @Override
	          public void run() {
	        	  
	              
	          }
	      }, maxValue);

	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@TargetApi(10)
	 public  int lengthofvideo(String video) {
  	   MediaMetadataRetriever retriever = new MediaMetadataRetriever();
  	   retriever.setDataSource(video);
  	   String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
  	   try {
  		   retriever.release();
  	   } catch (IOException e) {
  		   e.printStackTrace();
  	   }
  	   long timeInmillisec = Long.parseLong( duration );
  	   return (int) timeInmillisec;
  	  }
	/**
	 * Reports whether a package is installed: getApplicationInfo throws NameNotFoundException for
	 * unknown packages, which maps to false.
	 */
	private boolean checkapp(String string) {
		PackageManager pm = getPackageManager();
		 try {
		 pm.getApplicationInfo(string, 0);
		 return true;
		 } catch (NameNotFoundException e) {
		 return false;
		 }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate on first launch, so the isPlaying check stops a
		// video that is already playing from being started again.
		if(!video.isPlaying()){
		video.start();
		}
		play.setVisibility(View.GONE);
		
	}
	@Override
	public void onClick(View v) {
		// Every case builds the same ACTION_SEND video intent and differs only in the package set
		// with setPackage, which limits delivery to that app.
		switch (v.getId()) {
		case R.id.facebook:{
			File file=new File(pathvideo);
			Uri data=FileProvider.getUriForFile(getApplicationContext() , getPackageName() +".myfileprovider", file);
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM,data);
			intent.setPackage("com.facebook.katana");
			startActivity(intent);
		}
			
			break;
		// Locals declared in switch cases share one scope, which is why the twitter case uses
		// file1, data1 and intent1.
		case R.id.instagram: File file=new File(pathvideo);
		Uri data=FileProvider.getUriForFile(getApplicationContext() , getPackageName() +".myfileprovider", file);
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM,data);
		intent.setPackage("com.instagram.android");
		startActivity(intent);
			break;
		case R.id.twitter:File file1=new File(pathvideo);
		Uri data1=FileProvider.getUriForFile(getApplicationContext() , getPackageName() +".myfileprovider", file1);
		Intent intent1=new Intent(Intent.ACTION_SEND);
		intent1.setType("video/*");
		intent1.putExtra(Intent.EXTRA_STREAM,data1);
		intent1.setPackage("com.twitter.android");
		startActivity(intent1);
			
			break;
		default:
			break;
		}
		
		
		
	}

}
