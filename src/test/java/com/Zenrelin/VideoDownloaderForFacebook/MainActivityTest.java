/*
 * Tests for the main screen, plus helpers that the other test classes import. launch starts
 * MainActivity through its full lifecycle with AsyncTask work run inline, resets the static
 * intcheck, and runs the main looper so that posted work lands. The other helpers make finished
 * downloads as empty files in the download folder, run the looper, click dialog buttons and find
 * the Downloads grid. The tests here cover the tabs and their highlight, the WebView's handling of
 * links, and the Back key choosing between WebView history and an exit dialog.
 */
package com.Zenrelin.VideoDownloaderForFacebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Robolectric's external storage directory is a temporary folder, so this path changes between
	 * test runs.
	 */
	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "facebook_downloader");
	}

	/** Starts the app as its launcher does; the Downloads page's listing runs on the calling thread. */
	static MainActivity start() {
		return launch().get();
	}

	static ActivityController<MainActivity> launch() {
		// Runnable::run makes doInBackground run on the calling thread; the result is still posted
		// to the main looper, which is why idle follows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A static field could keep a value that an earlier test left behind, so each launch
		// starts from 0.
		MainActivity.intcheck = 0;
		// setup takes the activity through create, start, resume and making it visible.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/** Puts empty files into the download folder, as finished downloads. */
	static void files(String... names) throws Exception {
		folder().mkdirs();
		for (String name : names) {
			// createNewFile returns false when the file already exists, so listing a name twice is
			// harmless.
			new File(folder(), name).createNewFile();
		}
	}

	static void idle() {
		// Runs the tasks now due on the main looper, such as fragment transactions, posted listing
		// results and click handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AlertDialog dialog, int button) {
		// getButton works only on a dialog that has been shown, as every dialog passed in here
		// has.
		dialog.getButton(button).performClick();
		idle();
	}

	static GridView grid(MainActivity activity) {
		// getView is null until that page's fragment has built its view; the pager creates the
		// neighbouring page 1 at start.
		return (GridView) activity.frag.getView().findViewById(R.id.gridview);
	}

	MainActivity activity;

	@Before
	public void setUp() {
		// Every test begins with a fresh activity and intcheck at 0.
		activity = start();
	}

	@Test
	public void startShowsTabsPagerAdAndMakesFolder() {
		assertEquals("Facebook", ((TextView) activity.findViewById(R.id.phototext)).getText());
		assertEquals("Downloads", ((TextView) activity.findViewById(R.id.templatestext)).getText());
		assertEquals(2, activity.pager.getAdapter().getCount());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertNotNull(MainActivity.interstitial);
		assertTrue(folder().isDirectory());
	}

	@Test
	public void tabsAndSwipeMoveThePagerAndTheHighlight() throws Exception {
		activity.downloadsTab.performClick();
		assertEquals(1, activity.pager.getCurrentItem());
		// The unselected tab has no background and the selected one is plain white, 0xFFFFFFFF.
		assertNull(activity.facebookTabColor.getBackground());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.downloadsTabColor.getBackground()).getColor());

		activity.facebookTab.performClick();
		assertEquals(0, activity.pager.getCurrentItem());
		assertNull(activity.downloadsTabColor.getBackground());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.facebookTabColor.getBackground()).getColor());

		// with no download queued, a swipe to page 1 does not read the folder again
		files("a.mp4");
		activity.pager.setCurrentItem(1);
		idle();
		assertNull(activity.facebookTabColor.getBackground());
		assertEquals(0, grid(activity).getAdapter().getCount());
	}

	@Test
	public void facebookOpensInsideTheWebView() {
		WebView webView = FBfragment.webView;
		assertEquals("https://m.facebook.com/", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// An ordinary page returns false, so it loads in the WebView and no dialog opens.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.facebook.com/home.php"));
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("Downloadingdialog"));
	}

	@Test
	public void aVideoLinkOpensTheDialogWithItsAddressAndId() {
		WebView webView = FBfragment.webView;
		// The query after .mp4 is not part of the last path segment, so the name still ends in
		// .mp4; dropping its 4 characters turns 12345_n.mp4 into the id 12345_n.
		String mp4 = "https://video.example.net/v/12345_n.mp4?oh=1&oe=2";
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"https://m.facebook.com/video_redirect/?src=" + android.net.Uri.encode(mp4)));
		idle();
		Downloadingdialog dialog = (Downloadingdialog) activity.getSupportFragmentManager().findFragmentByTag("Downloadingdialog");
		assertEquals(mp4, dialog.getArguments().getString("vid_data"));
		assertEquals("12345_n", dialog.getArguments().getString("vid_id"));
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void backGoesBackInTheWebViewElseAsksToExit() {
		// A fresh WebView has no history, so Back opens the exit dialog.
		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(exit).getMessage());
		click(exit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		// Two history entries make canGoBack true, so the next Back goes back once and opens no
		// new dialog, as assertSame shows.
		shadowOf(FBfragment.webView).pushEntryToHistory("https://m.facebook.com/");
		shadowOf(FBfragment.webView).pushEntryToHistory("https://m.facebook.com/home.php");
		activity.onBackPressed();
		assertEquals(1, shadowOf(FBfragment.webView).getGoBackInvocations());
		assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());

		activity.onBackPressed();
		// Yes finishes the activity.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
