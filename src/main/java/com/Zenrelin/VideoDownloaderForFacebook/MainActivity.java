/*
 * Main screen: a two-page ViewPager with a FBfragment on page 0 and a single DownloadFragment on
 * page 1, under a hand-made tab bar. Tapping a tab moves the pager, and swiping recolours the
 * tabs, so both paths keep the highlight in step. The static intcheck flag is shared with
 * Downloadingdialog and DownloadFragment. After a download is queued, selecting page 1 rereads the
 * download folder. Banner and interstitial ads are requested at start, and the back key asks for
 * exit confirmation unless FBfragment.Back() handles it.
 */
package com.Zenrelin.VideoDownloaderForFacebook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

@TargetApi(11)
public class MainActivity extends FragmentActivity{

	ViewPager pager;
	RelativeLayout facebookTabColor,downloadsTabColor;
	
	TextView facebookTabText,downloadsTabText;
	LinearLayout facebookTab,downloadsTab;
	public static Bitmap photo=null;

	public static final int multi = 288;
	ImageView camera;
	DownloadFragment frag;
	/**
	 * Set to 1 by Downloadingdialog when a download is queued; page selection reads it, and
	 * DownloadFragment's task resets it to 0 after refreshing.
	 */
	public static int intcheck=0;
	static InterstitialAd interstitial;
	String moreApps="https://play.google.com/store/apps/developer?id=ExampleDeveloper";
	String rateing="https://play.google.com/store/apps/details?id=com.example.photovideoeditor";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);
		
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// The banner request registers the emulator and one more id as test devices before
		// loading.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
		mAdView.loadAd(adRequest);
		// The interstitial is loaded once here and kept in a static field; nothing in this class
		// shows it.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);
		
		
		
		
		
		
		facebookTabColor=(RelativeLayout)findViewById(R.id.photocolor);
		downloadsTabColor=(RelativeLayout)findViewById(R.id.templatecolor);
		facebookTab=(LinearLayout)findViewById(R.id.photo);
		
		downloadsTab = (LinearLayout)findViewById(R.id.templates);
		
		facebookTabText=(TextView)findViewById(R.id.phototext);
		downloadsTabText=(TextView)findViewById(R.id.templatestext);
		pager=(ViewPager)findViewById(R.id.viewpager);
		// This instance is what the pager returns for page 1, so frag.refresh() reaches the
		// visible page; instantiateItem re-points frag after a restore.
		frag=new DownloadFragment();

		facebookTab.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			public void onClick(View v) {
				
				// Highlights the tapped tab, clears the other one and scrolls the pager to page 0.
				facebookTabColor.setBackgroundColor(getResources().getColor(R.color.white));
				downloadsTabColor.setBackground(null);	
				pager.setCurrentItem(0, true);
			}
		});
		
		downloadsTab.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				facebookTabColor.setBackground(null);	
				// Highlights the downloads tab, clears the other one and scrolls the pager to page
				// 1.
				downloadsTabColor.setBackgroundColor(getResources().getColor(R.color.white));				
				pager.setCurrentItem(1, true);
			}
		});
		
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// Keeps the tab highlight in step when the user swipes, not only when a tab is tapped.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int pos) {
				if (pos==0) {
					facebookTabColor.setBackgroundColor(getResources().getColor(R.color.white));
					downloadsTabColor.setBackground(null);	
				}
				else{
					facebookTabColor.setBackground(null);	
					downloadsTabColor.setBackgroundColor(getResources().getColor(R.color.white));
					
					// Example: a download sets intcheck to 1, selecting page 1 starts a reread,
					// and that task's onPostExecute sees the 1, resets it to 0 and notifies the
					// grid.
					if(intcheck== 1){
						frag.refresh();
					}
					
					
				}
				
					
					
			}			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
				// Creates the download folder at start so the downloads page has something to
				// list; mkdir() creates only this one level.
				String dirpath = Environment.getExternalStorageDirectory()+File.separator+"facebook_downloader"+ File.separator;
				File dirs= new File(dirpath);
				if(!dirs.exists())
					dirs.mkdir();
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@SuppressLint("NewApi")
		@SuppressWarnings("static-access")
		@Override
		public Fragment getItem(int pos) {
			Fragment f=null;
			// getCount() returns 2, so the pager only asks for positions 0 and 1 and the default
			// branch is not reached through it.
			switch (pos) {
			case 0:
				f=new FBfragment();
				break;
			case 1:	
				f=frag;
				break;
			default:
				f=new FBfragment();

			}
			return f;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// After a restart the pager hands back the restored page instead of calling getItem, so
			// frag is pointed at the page 1 that is shown.
			Object f=super.instantiateItem(container, pos);
			if (pos==1)
				frag=(DownloadFragment)f;
			return f;
		}
		@Override
		public int getCount() {
			return 2;
		}
	}
		
	public void onBackPressed() {
		// When FBfragment.Back() returns true nothing more happens here; otherwise the exit
		// confirmation is shown.
		if (FBfragment.Back()) {
			
		}else{
	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
	// Cancelable, so the back key or a tap outside closes the dialog the same way as Cancel.
	builder.setCancelable(true);
	builder.setMessage("Do you want to exit?");
	builder.setPositiveButton("OK",
	       new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	        	dialog.cancel();
	            // OK ends this activity; Cancel only closes the dialog.
	            finish();
	           }
	       });
	
	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       });
	AlertDialog alert = builder.create();
	alert.show();		}
}
	}
