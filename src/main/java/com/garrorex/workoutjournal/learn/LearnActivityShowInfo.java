package com.garrorex.workoutjournal.learn;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.BaseActivityWorkoutJournal;

/**
 * Shows one Learn item's text, passed as the "text" extra, as HTML. A missing extra shows an
 * empty page.
 */
public class LearnActivityShowInfo extends BaseActivityWorkoutJournal {
	WebView wvText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuAction="Learn";

		wvText = new WebView(this);
		setContentView(wvText);

		String text = getIntent().getStringExtra("text");
		if (text == null)
			text = "";
		wvText.loadDataWithBaseURL(null, text, "text/html; charset=utf-8", "utf-8", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home/up button closes this screen and returns to the item list.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
