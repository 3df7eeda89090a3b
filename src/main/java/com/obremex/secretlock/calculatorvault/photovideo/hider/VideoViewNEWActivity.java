/*
 * Plays the file whose path arrives in the "videoPath" extra as soon as the screen is created,
 * with a MediaController for play, pause and seek.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obremex.secretlock.R;

/**
 * Plays the vault video whose path comes in "videoPath", with the system media controls.
 */
public class VideoViewNEWActivity extends Activity {
	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		videoView = (VideoView) findViewById(R.id.videoView);
		MediaController controller = new MediaController(this);
		// Anchoring places the controller bar over the video view.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
		videoView.start();
	}
}
