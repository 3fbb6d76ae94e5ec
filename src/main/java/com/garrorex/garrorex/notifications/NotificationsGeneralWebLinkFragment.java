/*
 * Looks up a stored notification by the id from the hosting activity's intent when the fragment is
 * created, then builds a full-screen web view in onCreateView and loads that notification's URL.
 * onCreate has to run first, because onCreateView reads notice.
 */
package com.garrorex.garrorex.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;

/**
 * Shows the URL of the notification given by the "msgId" extra in a web view; links stay inside
 * it.
 */
public class NotificationsGeneralWebLinkFragment extends Fragment {

	long msgId;
	Notification notice;
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps msgId and notice across configuration changes, so the database
		// lookup is not repeated on rotation.
		setRetainInstance(true);
		Intent intent = getActivity().getIntent();
		// A missing extra gives 0.
		msgId = intent.getLongExtra("msgId", 0);
		NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
		notice = db.getNotification(msgId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		// A null notice, a null URL or a blank URL skips loading and leaves an empty web view.
		if (notice != null && notice.URL != null && notice.URL.trim().length() > 0) {
			String url = notice.URL.trim();
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
				url = "http://" + url;
			webView.loadUrl(url);
		}
		return webView;
	}
}
