/*
 * Shows the why-join screen. onCreate caches the hosting activity as a BaseActivity, and
 * onCreateView then inflates the layout, sets the action-bar subtitle and hides the location row
 * when App.BrandId is 2.
 */
package com.garrorex.garrorex.whyjoin;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.App;
import com.BaseActivity;
import com.garrorex.lafitnesslib.R;

public class WhyJoinFragment extends Fragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// This cast requires the host to be a BaseActivity, and onCreateView relies on the field
		// already being set here.
		base = ((BaseActivity) getActivity());
	}

	private BaseActivity base;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.wayjoin_fragment, container, false);

        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_WhyJoin));
		
		if (App.BrandId == 2) {
			LinearLayout configBtn = (LinearLayout) v  .findViewById(R.id.whyJoinLocation);
			configBtn.setVisibility(View.GONE);
		}
				
		return v;
	}
}
