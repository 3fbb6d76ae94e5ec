package com.garrorex.garrorex.ptvideos;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Plays the video passed as "VIDEOINFO"; "showHeader" false hides the action bar.
 */
public class VideoPlayerActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new VideoPlayerFragment();
	}
}
