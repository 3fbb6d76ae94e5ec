/*
 * Shows the terms and conditions page in an embedded WebView inside a BaseActivity. onCreateView
 * sets the action bar subtitle, records a tracking event and loads the URL from string resources.
 * Zoom and wide-viewport settings let the page open scaled to fit the screen.
 */
package com.garrorex.garrorex.about;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.App;
import com.BaseActivity;
import com.garrorex.lafitnesslib.R;

public class TermsAndConditionsFragment extends Fragment {

	private BaseActivity base;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setRetainInstance(true) keeps this fragment object across configuration changes, so the
		// activity reference set here can be stale later; onCreateView assigns it again.
		base = (BaseActivity) getActivity();

		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about_fragment_terms_and_conditions, container, false);
		base = (BaseActivity) getActivity();
		base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_TermsAndConditions));
		
		//add tracker
		App.TrackEvent(getResources().getString(R.string.event_cat_about), "A_TC", "Open in Browser");
		
		String url =getResources().getString(R.string.URL_TermsAndConditions);
		WebView wv = (WebView) v.findViewById(R.id.TermsAndConditions_page);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Returning true cancels navigation from links tapped inside the page, so the
				// WebView stays on the terms page. The first loadUrl call below does not go
				// through this callback.
				return true; // Indicates WebView to NOT load the url;
			}
		});
		
		WebSettings ws = wv.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		// Setting the initial scale to 1 percent, together with the wide viewport, starts the page
		// fully zoomed out to the screen width.
		wv.setInitialScale(1);
		wv.loadUrl(url);
		
		return v;
	}
}
