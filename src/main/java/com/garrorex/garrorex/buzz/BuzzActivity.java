/*
 * Activity whose createFragment override supplies the social-media list in BuzzFragment2.
 */
package com.garrorex.garrorex.buzz;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class BuzzActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() 
	{
		return new BuzzFragment2();
	}
}
