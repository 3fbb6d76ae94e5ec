/*
 * Calls AppUtil.GetCurrentDB on a worker thread at more-favorable priority, passing forceDownload,
 * and logs the start and the end under the appdebug tag.
 */
package com.garrorex.services;

import android.content.Context;
import android.util.Log;

import com.App;
import com.garrorex.app.AppUtil;

public class DownloadClubDBService implements Runnable {
	
	public final static String ACTION_RESP_DATABASE = "com.garrorex.DownloadClubDBService.intent.DOWNLOAD_COMPLETE";
	public final static String ACTION_RESP_IMAGES = "com.garrorex.garrorex.intent.Image_Updated";
	/**
	 * False unless one of the boolean constructors sets it.
	 */
	boolean forceDownload = false;
	Context context = App.AppContext();
	
	public DownloadClubDBService() {
	}

	public DownloadClubDBService(boolean forceDownload) {
		this.forceDownload = forceDownload;
	}

	public DownloadClubDBService(boolean forceDownload, boolean imagesLive, boolean imagesSchedule) {
		this.forceDownload = forceDownload;
	}
	
	@Override
	public void run() {
		Log.d("appdebug","DownloadClubDBService run");
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
		(new AppUtil()).GetCurrentDB(App.AppContext(), forceDownload);
		Log.d("appdebug","DownloadClubDBService done");
	}

	
}
