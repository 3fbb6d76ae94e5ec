/*
 * Shows the privacy policy page from a resource URL inside a WebView, sets the action bar subtitle
 * and records a tracking event each time the view is built. The fragment is retained across
 * configuration changes, so the activity reference is fetched again in onCreateView.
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

@SuppressWarnings("deprecation")
public class PrivacyPolicyFragment extends Fragment {
	/***********************************
	 * Fields
	 ***********************************/
	private BaseActivity base;

	/***********************************
	 * Overridden Methods
	 ***********************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) getActivity();
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about_fragment_privacy_policy,
				container, false);
		base = (BaseActivity) getActivity();
		base.getSupportActionBar().setSubtitle(
				getResources().getString(R.string.pageTitle_PrivacyPolicy));
		
		// Runs on every view creation, so a rebuilt view, for example after rotation, records
		// another event.
		App.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Privacy Policy", "Open in Browser");
		String url = getResources().getString(R.string.URL_PrivacyPolicy);
		WebView wv = (WebView) v.findViewById(R.id.PrivacyPolicy_page);
		// Block navigation away from the policy page
		wv.setWebViewClient(new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the load was handled, so link taps after the
				// first page do not navigate.
				return true;
		    }
		});
		WebSettings ws = wv.getSettings();
		ws.setBuiltInZoomControls(true);

		// With a wide viewport and initial scale 1, the page is laid out at its full width and
		// shown zoomed all the way out; the built-in zoom controls let the user enlarge it.
		ws.setUseWideViewPort(true);
		wv.setInitialScale(1);

		wv.loadUrl(url);

		return v;
	}

}
