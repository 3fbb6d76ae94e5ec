package com.garrorex.app;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a long toast when run; post it to a Handler of the main thread.
 */
public class DisplayToast implements Runnable {

	private final Context mContext;
	private final String mText;

	public DisplayToast(Context context, String text) {
		mContext = context;
		mText = text;
	}

	@Override
	public void run() {
		Toast.makeText(mContext, mText, Toast.LENGTH_LONG).show();
	}
}
