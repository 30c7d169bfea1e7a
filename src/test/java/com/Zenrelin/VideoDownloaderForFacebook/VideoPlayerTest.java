/*
 * Robolectric tests for the player that a tap on a downloaded file opens. setUp creates 1.mp4 with
 * a duration and empties FileProvider's cache, and play() taps the first grid cell and builds
 * VideoPlayer from the intent that the tap sent. The tests check playback, the replay overlay,
 * pause and resume, the Back button, sharing through a chooser, and the per-app share buttons,
 * whose icon and click depend on whether that app's package is installed. Shared files have to
 * come out as content URIs from the app's FileProvider authority.
 */
package com.Zenrelin.VideoDownloaderForFacebook;

import static com.Zenrelin.VideoDownloaderForFacebook.MainActivityTest.files;
import static com.Zenrelin.VideoDownloaderForFacebook.MainActivityTest.grid;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	/**
	 * Absolute path of the test file; the player is expected to play this path directly.
	 */
	String path;

	@Before
	public void setUp() throws Exception {
		files("1.mp4");
		path = Environment.getExternalStorageDirectory() + "/facebook_downloader/1.mp4";
		// what a device reads from the file
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		// FileProvider keeps the roots that it read in an earlier test, whose storage folder is gone
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static map, so setAccessible is needed before clearing it through
		// reflection.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Taps the downloaded file's cell and starts the player with the intent that the tap sends. */
	ActivityController<VideoPlayer> play() {
		MainActivity activity = MainActivityTest.start();
		GridView grid = grid(activity);
		// performItemClick calls the grid's item listener with the first cell, at position 0 with
		// id 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
		// setup runs onCreate, so the player reads the same extras that the tap put into the
		// intent.
		return Robolectric.buildActivity(VideoPlayer.class, intent).setup();
	}

	static void assertSharedUri(Uri uri) {
		assertEquals("content", uri.getScheme());
		// Only the scheme, the authority and the file name are checked, because how the provider
		// maps the folder into the path is left to its configuration.
		assertEquals("com.Zenrelin.VideoDownloaderForFacebook.myfileprovider", uri.getAuthority());
		assertTrue(uri.getPath().endsWith("/1.mp4"));
	}

	@Test
	public void tapPlaysTheFileAndTheOverlayReplaysIt() {
		ActivityController<VideoPlayer> controller = play();
		VideoPlayer player = controller.get();
		ShadowVideoView video = shadowOf(player.video);
		assertEquals(path, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, player.play.getVisibility());

		// Simulates the end of playback; pausing afterwards makes the START that follows the
		// overlay click come from that click alone.
		video.getOnCompletionListener().onCompletion(null);
		player.video.pause();
		assertEquals(View.VISIBLE, player.play.getVisibility());
		player.play.performClick();
		assertEquals(View.GONE, player.play.getVisibility());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		player.video.pause();
		// A video that was paused before the activity paused should still be playing after resume.
		controller.pause().resume();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		player.back.performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void shareOffersTheFileThroughTheProvider() {
		VideoPlayer player = play().get();
		// Sharing wraps ACTION_SEND in a chooser; the read permission flag lets the chosen app
		// open the content URI.
		player.share.performClick();
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertSharedUri((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void anInstalledAppGetsItsColouredIconAndTheVideoAMissingOneNothing() {
		// Installs only these two packages, so the app behind the twitter button counts as
		// missing.
		for (String app : new String[] {"com.facebook.katana", "com.instagram.android"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = app;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		VideoPlayer player = play().get();
		// An installed app's button shows its coloured icon, and a click sends the video straight
		// to that package.
		assertEquals(R.drawable.facebook, shadowOf(player.facebook.getDrawable()).getCreatedFromResId());
		player.facebook.performClick();
		Intent send = shadowOf(player).getNextStartedActivity();
		assertEquals("com.facebook.katana", send.getPackage());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertSharedUri((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));

		player.instagram.performClick();
		assertEquals("com.instagram.android", shadowOf(player).getNextStartedActivity().getPackage());

		// The missing app keeps the twitter1 icon, and a click starts nothing.
		assertEquals(R.drawable.twitter1, shadowOf(player.twitter.getDrawable()).getCreatedFromResId());
		player.twitter.performClick();
		assertNull(shadowOf(player).getNextStartedActivity());
	}
}
