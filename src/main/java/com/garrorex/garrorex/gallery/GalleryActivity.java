/*
 * Hosts a single GalleryFragment, which it hands to BaseActivity through createFragment.
 */
package com.garrorex.garrorex.gallery;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class GalleryActivity extends BaseActivity {
	
	@Override
	protected Fragment createFragment() {
		return new GalleryFragment();
	}
}
