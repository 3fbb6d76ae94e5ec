package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;

import java.util.ArrayList;

/**
 * Downloads the banners of every category into BannersOpenHelper, fetches the images that are
 * missing or changed, removes banners the server no longer sends and broadcasts ACTION_DONE.
 */
public class DownloadBannersService implements Runnable {

	public final static String ACTION_DONE = "com.garrorex.DownloadBanners.intent.RECEIVER_DONE";

	boolean highPriority = false;
	Context context = App.AppContext();

	public DownloadBannersService() {
	}

	public DownloadBannersService(boolean highPriority) {
		this.highPriority = highPriority;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Without a connection the stored banners stay as they are.
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;
		try {
			Lib lib = new Lib();
			BannersOpenHelper db = BannersOpenHelper.getInstance(context);
			String bannerIDs = "";
			for (BannersOpenHelper.BannerCategory category : BannersOpenHelper.BannerCategory.values()) {
				ArrayList<Banner> banners = lib.GetBanners(context, category.name());
				// A failed download keeps every stored banner.
				if (banners == null) return;
				for (Banner banner : banners) {
					// Checked before the row is written, since the row records the image file name.
					boolean needImage = db.needToUpdateImage(banner.ImageID, banner.ImageName) || !db.IsImageExist(banner.ImageID);
					db.Insert_Banner(banner, category);
					bannerIDs += (bannerIDs.length() > 0 ? "," : "") + banner.BannerID;
					if (needImage) {
						byte[] image = lib.GetBannerImage(context, banner.ImageID);
						if (image != null) db.Insert_BannerImage(banner.ImageID, image);
					}
				}
			}
			db.deleteExpired(bannerIDs);
			db.deleteExpired();
			db.deleteImages();
			db.SetBannerReady();

			Intent i = new Intent();
			i.setAction(ACTION_DONE);
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		} catch (Exception error) { }
	}
}
