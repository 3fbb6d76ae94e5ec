/*
 * Shows one social-media page, passing the URL from the "buzzSelection" intent extra to
 * BuzzFragment3.
 */
package com.garrorex.garrorex.buzz;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class BuzzActivityList extends BaseActivity {

	@Override
	protected Fragment createFragment() 
	{
		return BuzzFragment3.newInstance(getIntent().getStringExtra("buzzSelection")); 
	}
}
