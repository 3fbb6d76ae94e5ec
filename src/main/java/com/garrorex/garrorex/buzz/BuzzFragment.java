/*
 * Shows the brand's social-media pages as action bar tabs over a single WebView. onCreateView sets
 * up the WebView and then adds four tabs. Selecting a tab calls ShowPage with its position, which
 * maps the position to a page number and a URL resource. SetPage loads that URL and two App
 * tracking calls are made. The fourth tab is YouTube when App.BrandId is 2 and Blog for any other
 * brand.
 */
package com.garrorex.garrorex.buzz;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.App;
import com.BaseActivity;
import com.garrorex.lafitnesslib.R;

public class BuzzFragment extends Fragment 
{
	BaseActivity base;
	WebView wv;

	/**
	 * Holds the last page number chosen by ShowPage, after the YouTube remap, in the range 0 to 4.
	 */
	int currentPage = 1;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) getActivity();
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.buzz_fragment, container, false);
		base = (BaseActivity) getActivity();

		base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_Buzz));
		
		// The WebView must be assigned before any tab is added. Adding the first tab to the action
		// bar selects it, and that calls ShowPage and SetPage, which use wv.
		wv = (WebView) v.findViewById(R.id.buzz_page);
		
		wv.setInitialScale(1);
		wv.setWebViewClient(new WebViewClient());
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		
		// Only selection matters. Unselect and reselect do nothing, so tapping the current tab
		// does not reload its page.
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
		
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				
			}
	
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				
			}
	
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				int position = tab.getPosition();
				ShowPage(position);
			}
		
		};
		
		ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar(); 
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText("Facebook").setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText("Twitter").setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText("Web").setTabListener(tabListener));
		
		// Tab positions run from 0 to 3 and this label must match the remap in ShowPage. For brand
		// 2, position 3 is shown as YouTube and handled as page 4.
		if (App.BrandId==2)
		{
			actionBar.addTab(actionBar.newTab().setText("YouTube").setTabListener(tabListener));
		}
		else
		{
			actionBar.addTab(actionBar.newTab().setText("Blog").setTabListener(tabListener));
		}
		
		return v;
	}

	private void ShowPage(int page)
	{
		currentPage = page;
		// Position 3 means Blog for every brand except 2. For brand 2 it becomes page 4, so
		// selecting the fourth tab loads buzz_URL_YouTube instead of buzz_URL_Blog.
		if (App.BrandId==2)
		{
			if (currentPage==3)
			{
				currentPage = 4;
			}
		}

		// Each case loads its URL, sends an event in the social category and records a screen name
		// made of the class name plus a suffix. For example, page 1 records
		// "….BuzzFragment.twitter". A value outside 0 to 4 does nothing.
		switch (currentPage)
		{
		case 0:  //facebook
			SetPage(getResources().getString(R.string.buzz_URL_Facebook));
			App.TrackEvent(getResources().getString(R.string.event_cat_social), "B_Facebook", "");
			App.TrackScreen(getClass().getName() + ".facebook");
			break;
		case 1:  //twitter
			SetPage(getResources().getString(R.string.buzz_URL_Twitter));
			App.TrackEvent(getResources().getString(R.string.event_cat_social), "B_Twitter", "");
			App.TrackScreen(getClass().getName() + ".twitter");
			break;
		case 2: //website
			SetPage(getResources().getString(R.string.buzz_URL_WebSite));
			App.TrackEvent(getResources().getString(R.string.event_cat_social), "B_Website", "");
			App.TrackScreen(getClass().getName() + ".website");
			break;
		case 3: //blog
			SetPage(getResources().getString(R.string.buzz_URL_Blog));
			App.TrackEvent(getResources().getString(R.string.event_cat_social), "B_Blog", "");
			App.TrackScreen(getClass().getName() + ".blog");
			break;
		case 4: //youtube
			SetPage(getResources().getString(R.string.buzz_URL_YouTube));
			App.TrackEvent(getResources().getString(R.string.event_cat_social), "B_YouTube", "");
			App.TrackScreen(getClass().getName() + ".youtube");
			break;
		}
		
	}
	
	private void SetPage(String url)
	{
		wv.loadUrl(url);
	}

}
