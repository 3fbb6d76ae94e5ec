package com.garrorex.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.App;
import com.garrorex.app.AppUtil;

/**
 * Downloads the current app configuration and applies it (AppUtil.GetCurrentAppConfig). With
 * showMessage a short notice tells the user once it is done.
 */
public class AppConfigUpdateService implements Runnable {

	boolean highPriority = false;
	boolean showMessage = false;
	Context context = App.AppContext();

	public AppConfigUpdateService() {
	}

	public AppConfigUpdateService(boolean highPriority, boolean showMessage) {
		this.highPriority = highPriority;
		this.showMessage = showMessage;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Offline only the stored configuration can be applied.
		boolean online = com.garrorex.lib.Lib.ConnectionState() >= 0;
		try {
			new AppUtil().GetCurrentAppConfig(context, online);
			if (showMessage && online) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "App configuration updated.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception error) { }
	}
}
