/*
 * Shows a single web page whose URL is fixed when the fragment is created. newInstance stores the
 * URL in the fragment's arguments. onCreate reads it back, and onCreateView loads it into a
 * WebView with JavaScript, zoom and wide viewport turned on.
 */
package com.garrorex.garrorex.buzz;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrorex.lafitnesslib.R;

public class BuzzFragment3 extends Fragment 
{
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Expects arguments holding "buzzSelection", so this fragment must be built through
		// newInstance. Arguments are kept by the framework, so the URL is still here when the
		// fragment is recreated.
		url = getArguments().getString("buzzSelection");
			
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.buzz_fragment, container, false);

		WebView wv = (WebView) v.findViewById(R.id.buzz_page);
		
		wv.setInitialScale(1);
		wv.setWebViewClient(new WebViewClient());
		// An exception from any settings call is swallowed. Settings applied before the failing
		// call stay on, the later ones keep their defaults, and the page still loads.
		try
		{
			WebSettings ws = wv.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setUseWideViewPort(true);
			ws.setBuiltInZoomControls(true);
		}
		catch (Exception ex)
		{
		}
		
        int iv = Build.VERSION.SDK_INT;
        if (iv>=11)
        {
        	wv.setInitialScale(1);
        }	

		wv.loadUrl(url);
					
		return v;
	}
	
	/**
	 * Puts the selection in an arguments Bundle rather than a constructor field, because the
	 * framework keeps arguments when it recreates a fragment.
	 */
	public static Fragment newInstance(String selection)
	{
		Bundle args = new Bundle();
		args.putString("buzzSelection", selection);
			
		BuzzFragment3 fragment = new BuzzFragment3();
		fragment.setArguments(args);
			
		return fragment;
	}
}
