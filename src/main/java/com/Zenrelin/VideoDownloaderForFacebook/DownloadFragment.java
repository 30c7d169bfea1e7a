/*
 * Lists the video files in the facebook_downloader folder on external storage as a grid of
 * thumbnails with their names. A background task reads the folder. Then, on the UI thread, it
 * swaps its results into fileNames and filePaths, which the adapter reads. Both lists are
 * index-aligned and must change together. Tapping an item opens VideoPlayer with the file's full
 * path, and a long press offers deletion. refresh() reruns the read, and the static
 * MainActivity.intcheck flag decides whether an existing adapter is told its data changed.
 */
package com.Zenrelin.VideoDownloaderForFacebook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class DownloadFragment extends Fragment{

	GridView gridView;
	ProgressDialog progress;
	File[] mediaFiles;
	File[] subFiles;
	File imageDir1;
	File imageDir;
	String[] filecheck;
	ImageAdapter adapter;
	Context mContext;
	
	String name=null;
	
	/**
	 * Names shown in the grid, where a position in this list is the grid position; full paths are
	 * rebuilt from them as root + "/facebook_downloader/" + name.
	 */
	ArrayList<String> fileNames= new ArrayList<String>();
	ArrayList<String> filePaths= new ArrayList<String>();
	SharedPreferences preferences;
	MediaPlayer md;
	Bitmap crop_bitmap;
	SharedPreferences.Editor editor;String file_name;
	String root;
	String ptr;
	ImageView back;
	View rootView;
	@SuppressLint("ShowToast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so when the pager asks for the page view again the
		// existing grid, adapter and listing are reused instead of reread.
		if (rootView != null) {
			return rootView;
		}
        else{
		rootView = inflater.inflate(R.layout.download, container,
				false);
		
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		// Shown while the folder is read; ListFilesTask makes it non-cancelable before the read
		// and dismisses it when the read finishes.
		progress = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progress.setMessage("Loading");
		root = Environment.getExternalStorageDirectory().toString();
  	     imageDir = new File(root + "/facebook_downloader");
  		
		// First read of the folder; the adapter is only created when this task finishes, in
		// onPostExecute.
		new ListFilesTask().execute();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				String fileName=fileNames.get(position);
				// Path is rebuilt from the name, e.g. the name 123.mp4 gives <storage
				// root>/facebook_downloader/123.mp4.
				String file_dir=root + "/facebook_downloader/"+fileName;
				Intent intent=new Intent(getActivity(),VideoPlayer.class);
				intent.putExtra("filenew", file_dir);
				startActivity(intent);
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire for it.
				Show_Alert_box(view.getContext(),getResources().getString(R.string.deleted),pos);
				
				return true;
			}

		});
		return rootView;}
	}
	
	public String readFileName(File file){
		String name=file.getName();
		
		return name;
	}
		
	private class ListFilesTask extends AsyncTask<Void, Void, Void> {
		// read in the background, handed to the adapter's lists on the UI thread in onPostExecute
		ArrayList<String> names= new ArrayList<String>();
		ArrayList<String> paths= new ArrayList<String>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
			progress.setCancelable(false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			imageDir = new File(root + "/facebook_downloader");
			mediaFiles = imageDir.listFiles();
		try {
				
				// If the folder is missing or can't be listed, listFiles() returns null, the
				// length check throws, and the catch leaves both lists empty, so the grid ends up
				// empty.
				if( mediaFiles.length > 0){
					
				for(File file: mediaFiles){
					
		    		names.add(readFileName(file));	
				}
				
			filecheck = imageDir.list();
		
		// Paths are added in the same listing order as the names, so names.get(i) and paths.get(i)
		// refer to the same file.
		for(int i=0; i<= mediaFiles.length-1;i++){
			subFiles = imageDir.listFiles();
			
			paths.add((subFiles[i].toString()));
	  	   
		}
		
		}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progress.isShowing()) {
				progress.dismiss();
			}
			// drop the previous listing and take the one just read
			if(fileNames.size()>0 && filePaths.size()>0) {
				fileNames.clear();
				filePaths.clear();
			}
			fileNames.addAll(names);
			filePaths.addAll(paths);
			// On the first load (no adapter yet) the adapter is built over filePaths. Later passes
			// fill that same list object.
			if(adapter == null){
			 adapter = new ImageAdapter(getActivity(), filePaths);
			gridView.setAdapter(adapter);
			}
		 // Set to 1 when a download is queued. Only in that case is an existing adapter notified
		 // and the flag reset to 0; with the flag at 0 this block does nothing.
		 if(MainActivity.intcheck== 1){
			 MainActivity.intcheck=0;
	     adapter.notifyDataSetChanged();
		 gridView.invalidateViews();
			
		 }
		}
	}
	
	/**
	 * Its count comes from pathList, which is the same list object passed in. Entries added to
	 * filePaths therefore show up without building a new adapter.
	 */
	public class ImageAdapter extends BaseAdapter { 
	
		LayoutInflater inflater;
		ArrayList<String> pathList;
		Bitmap bitmap;
		BitmapFactory.Options options; 
		
		public ImageAdapter(Context context,ArrayList<String> filePaths) { 
			this.pathList=filePaths;

			// The context is stored in the fragment's mContext field, not in a field of the
			// adapter.
			mContext = context;
			options = new BitmapFactory.Options();
			options.inSampleSize = 6;
		
		}

		@Override
		public int getCount() {
			return pathList.size();
			
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a file; the click handlers look the file up
			// in fileNames by that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
			
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call; convertView is not used.
			View row=getActivity().getLayoutInflater().inflate(R.layout.adapter, parent, false);
			ImageView imageView=(ImageView)row.findViewById(R.id.image);
			TextView textview=(TextView)row.findViewById(R.id.text);
			// The label and path come from fileNames, while the count comes from pathList (filePaths).
			// The two lists must stay the same length.
			String fileName=fileNames.get(position);
			textview.setText(fileName);
			String file_dir=root + "/facebook_downloader/"+fileName;
			// The thumbnail is extracted from the video file on each getView call, on the UI
			// thread.
			bitmap=getVideoFrame(file_dir);
			imageView.setImageBitmap(bitmap);
			return row;
		  
		}
	}
	
	@SuppressLint("NewApi") @TargetApi(10)
	public static Bitmap getVideoFrame(String vid_path) {
		// MICRO_KIND asks for a small thumbnail; createVideoThumbnail returns null when no frame
		// can be read, and setImageBitmap(null) then leaves the cell without an image.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(vid_path, MediaStore.Images.Thumbnails.MICRO_KIND);
        return bitmap;
    }
	
	@SuppressWarnings("static-access")
	@SuppressLint({"InlinedApi", "NewApi"})
	public void Show_Alert_box(Context ctx, String msg, final int pos){
		
		// A new dialog is built on each long press; pos is final so the OK handler acts on the
		// item that was pressed.
		AlertDialog alertDialog = new AlertDialog.Builder(ctx,AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
		  new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface 
		  dialog, int which) {
		   
		   try{
			   String fileName=fileNames.get(pos);
			   String file_dir=root + "/facebook_downloader/"+fileName;
			   File file = new File(file_dir); 
			  // The entry is removed from both lists only when the file existed, which keeps
			  // fileNames and filePaths aligned with the grid positions.
			  if(file.exists()){
			  file.delete();
			  fileNames.remove(pos);
			  filePaths.remove(pos);
		   }
			  else
				  Toast.makeText(getActivity(), "not exist", Toast.LENGTH_SHORT).show();
		   }catch (Exception e) {
		   }
		   // The grid is redrawn whether or not anything was deleted.
		   adapter.notifyDataSetChanged();
			 gridView.invalidateViews();
		    }
		  }); 
		
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
		  new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface 
		  dialog, int which) {
		   alertDialog.dismiss(); 
		   }
		  });

		alertDialog.setMessage(msg);
		alertDialog.show();
	}
	
	/**
	 * Deletes depth-first, children before their folder, because File.delete() does not remove a
	 * directory that still has entries.
	 */
	public static void deleteFolder(File folder) {
	    File[] files = folder.listFiles();

	    if (files != null) { // listFiles() returns null if the folder can't be listed
	        for (File f : files) {
	            if (f.isDirectory()) {
	                deleteFolder(f);
	            } else {
	                f.delete();
	            }
	        }
	    }

	    folder.delete();
	}
	/**
	 * Starts a new folder read; MainActivity calls this when page 1 is selected while intcheck is
	 * 1.
	 */
	public void refresh(){
		
		new ListFilesTask().execute();
	
	 }
}
