package com.garrorex.garrorex.ptvideos;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Details of the video given by "VideoID", with download and play.
 */
public class PTVideoInfoActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new PTVideoInfoFragment();
	}
}
