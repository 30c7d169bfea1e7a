/*
 * Robolectric tests for what follows a tap on a video link. pick hands a redirect link straight to
 * the WebView's client and returns the dialog that it opens, and press clicks a button in that
 * dialog. The tests then check the queued DownloadManager request, the toasts, the started
 * activity and the Downloads grid. The shadow DownloadManager writes no file, so files() creates
 * each finished file by hand. State carries between steps through the static
 * MainActivity.intcheck, the static FBfragment.webView and the download folder in Robolectric's
 * external storage.
 */
package com.Zenrelin.VideoDownloaderForFacebook;

import static com.Zenrelin.VideoDownloaderForFacebook.MainActivityTest.files;
import static com.Zenrelin.VideoDownloaderForFacebook.MainActivityTest.folder;
import static com.Zenrelin.VideoDownloaderForFacebook.MainActivityTest.click;
import static com.Zenrelin.VideoDownloaderForFacebook.MainActivityTest.grid;
import static com.Zenrelin.VideoDownloaderForFacebook.MainActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	/**
	 * Its last path segment, 777_n.mp4, is the file name that the request destination and the grid
	 * label are expected to use.
	 */
	static final String MP4 = "https://video.example.net/v/777_n.mp4";

	/** Taps a video link on the Facebook page and returns the dialog that it opens. */
	static Downloadingdialog pick(MainActivity activity, String address) {
		// Static field, so after a recreate it refers to the WebView of the newest fragment.
		WebView webView = FBfragment.webView;
		// Uri.encode keeps the address whole inside the src parameter, so the client's
		// getQueryParameter gives it back unchanged.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"https://m.facebook.com/video_redirect/?src=" + Uri.encode(address));
		// The dialog's show is a fragment transaction, so the looper must run before a lookup by
		// tag can find it.
		idle();
		// Gives null when the client did not treat the link as an .mp4 video.
		return (Downloadingdialog) activity.getSupportFragmentManager().findFragmentByTag("Downloadingdialog");
	}

	static void press(Downloadingdialog dialog, int id) {
		// getView is only non-null once the dialog fragment has been shown.
		dialog.getView().findViewById(id).performClick();
		idle();
	}

	static String label(GridView grid, int position) {
		// A null convertView makes the adapter build a fresh cell, so the label comes from the
		// adapter's data, not from a recycled view.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.text)).getText().toString();
	}

	static void longPress(GridView grid) {
		// Always long-presses the first cell, with position 0 and id 0.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
	}

	@Test
	public void downloadQueuesTheVideoAndTheDownloadsPageListsItAgain() throws Exception {
		MainActivity activity = MainActivityTest.start();
		Downloadingdialog dialog = pick(activity, MP4);
		press(dialog, R.id.download);

		ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, manager.getRequestCount());
		DownloadManager.Request request = manager.getRequest(0);
		assertEquals(Uri.parse(MP4), shadowOf(request).getUri());
		// The destination is the download folder plus the address's last path segment.
		assertEquals(new File(folder(), "777_n.mp4"), new File(shadowOf(request).getDestination().getPath()));
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE, shadowOf(request).getNotificationVisibility());
		// intcheck 1 marks a queued download; the next switch to the Downloads page reads the
		// folder again and sets it back to 0.
		assertEquals(1, MainActivity.intcheck);
		assertEquals("Downloading Start", ShadowToast.getTextOfLatestToast());
		// A null getDialog means the dialog was dismissed after the download was queued.
		assertNull(dialog.getDialog());

		files("777_n.mp4");
		activity.downloadsTab.performClick();
		idle();
		assertEquals(0, MainActivity.intcheck);
		assertEquals(1, grid(activity).getAdapter().getCount());
		assertEquals("777_n.mp4", label(grid(activity), 0));

		// An ftp address is expected to produce the fail toast and to add no request, so the count
		// stays at 1.
		press(pick(activity, "ftp://video.example.net/v/1.mp4"), R.id.download);
		assertEquals("Downloading Fail", ShadowToast.getTextOfLatestToast());
		assertEquals(1, manager.getRequestCount());
	}

	@Test
	public void downloadsAroundARotationAreListedOnTheRestoredPage() throws Exception {
		// launch is used here instead of start because recreate needs the controller.
		ActivityController<MainActivity> controller = MainActivityTest.launch();
		press(pick(controller.get(), MP4), R.id.download);
		files("777_n.mp4");
		// Simulates a rotation: the new activity has to list both the file downloaded before it
		// and the one queued after it.
		controller.recreate();
		idle();
		MainActivity activity = controller.get();
		press(pick(activity, "https://video.example.net/v/888_n.mp4"), R.id.download);
		files("888_n.mp4");
		activity.downloadsTab.performClick();
		idle();
		assertEquals(2, grid(activity).getAdapter().getCount());
	}

	@Test
	public void theGridKeepsItsListUntilTheNewListingIsPosted() throws Exception {
		// Both files exist before start, so the first listing shows 2 cells.
		files("1.mp4", "2.mp4");
		MainActivity activity = MainActivityTest.start();
		press(pick(activity, MP4), R.id.download);
		files("777_n.mp4");
		activity.pager.setCurrentItem(1);
		// Right after the page switch the grid still holds the old list; the new listing only
		// arrives when the looper runs its posted result, giving 3.
		assertEquals(2, grid(activity).getAdapter().getCount());
		idle();
		assertEquals(3, grid(activity).getAdapter().getCount());
	}

	@Test
	public void streamPlaysTheAddressInStreamVideo() {
		MainActivity activity = MainActivityTest.start();
		press(pick(activity, MP4), R.id.stream);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(StreamVideo.class.getName(), intent.getComponent().getClassName());
		assertEquals("Streaming Started", ShadowToast.getTextOfLatestToast());

		// The intent that the Stream button sent starts the player, so the video_url extra that it
		// checks is the one the dialog put there.
		StreamVideo stream = Robolectric.buildActivity(StreamVideo.class, intent).setup().get();
		ShadowVideoView video = shadowOf(stream.video);
		assertEquals(MP4, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void cancelClosesTheDialogOnly() {
		MainActivity activity = MainActivityTest.start();
		Downloadingdialog dialog = pick(activity, MP4);
		// Cancel must start nothing, show no toast and leave intcheck at 0.
		press(dialog, R.id.cancel);
		assertNull(dialog.getDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, MainActivity.intcheck);
	}

	@Test
	public void downloadsPageShowsACellPerFileWithItsFrame() throws Exception {
		files("1.mp4", "2.mp4");
		// what a device reads from 1.mp4; nothing can be read from 2.mp4
		String path = Environment.getExternalStorageDirectory() + "/facebook_downloader/1.mp4";
		// Only 1.mp4 gets metadata and a frame, at time 1000; 2.mp4 gets none, so reading it
		// yields nothing.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
		ShadowMediaMetadataRetriever.addFrame(path, 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

		MainActivity activity = MainActivityTest.start();
		// The latest dialog is the Loading progress dialog; because the listing ran on the calling
		// thread, it is already closed when start returns.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading", shadowOf(progress).getMessage());
		assertFalse(progress.isShowing());
		GridView grid = grid(activity);
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			String name = ((TextView) cell.findViewById(R.id.text)).getText().toString();
			Bitmap shown = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.image)).getDrawable()).getBitmap();
			// Comparing two booleans checks both ways: 1.mp4 must show a bitmap and 2.mp4 must
			// show none.
			assertEquals(name.equals("1.mp4"), shown != null);
		}
	}

	@Test
	public void longPressAsksThenDeletesTheFileAndItsCell() throws Exception {
		files("1.mp4", "2.mp4");
		MainActivity activity = MainActivityTest.start();
		GridView grid = grid(activity);
		// The name is read from the grid because the test does not rely on the order in which the
		// folder lists its files.
		String first = label(grid, 0);

		longPress(grid);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.deleted), shadowOf(ask).getMessage());
		// No keeps both the file and its cell.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(folder(), first).exists());
		assertEquals(2, grid.getAdapter().getCount());

		longPress(grid);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(folder(), first).exists());
		assertEquals(1, grid.getAdapter().getCount());

		// a file removed behind the app's back stays listed and is reported
		String second = label(grid, 0);
		// Deleting on disk behind the app leaves the cell in place, so Yes finds no file, shows
		// "not exist" and keeps the count at 1.
		new File(folder(), second).delete();
		longPress(grid);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("not exist", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void deleteFolderRemovesEverythingUnderIt() throws Exception {
		File folder = new File(folder(), "old");
		new File(folder, "sub").mkdirs();
		new File(folder, "a.mp4").createNewFile();
		new File(folder, "sub/b.mp4").createNewFile();
		// Removes a nested tree holding a subfolder and a file at each level, so the delete has to
		// work depth-first.
		DownloadFragment.deleteFolder(folder);
		assertFalse(folder.exists());
	}
}
