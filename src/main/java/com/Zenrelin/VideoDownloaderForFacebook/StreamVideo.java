/*
 * Sets up the player in one onCreate pass: it attaches a MediaController for pause and seek, gives
 * the VideoView the address from the starting intent and starts playback.
 */
package com.Zenrelin.VideoDownloaderForFacebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the address passed as the "video_url" extra without saving it.
 */
public class StreamVideo extends Activity{

	/**
	 * Package-visible, so DownloadsTest can read its URI and play state through the view's shadow.
	 */
	VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stream_video);
		video=(VideoView) findViewById(R.id.streamview);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
		video.start();
	}
}
