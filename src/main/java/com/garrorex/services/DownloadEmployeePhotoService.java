/*
 * Fetches one trainer's or instructor's photo and saves a cropped bitmap, or a cropped placeholder
 * when no photo comes back. It then records the id in a cached-photos list that is kept separately
 * for each employee type. Adding to that list can return an older id, and that employee's saved
 * photo is then deleted. ACTION_DONE is broadcast only for a real photo.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CachedPhoto;
import com.garrorex.app.CachedPhotos;
import com.garrorex.lib.Util;

public class DownloadEmployeePhotoService implements Runnable {
	
	public final static String ACTION_DONE = "com.garrorex.DownloadPhoto.intent.RECEIVER_DONE";
	public DownloadEmployeePhotoService() {
	}

	public DownloadEmployeePhotoService(boolean highPriority, int EmployeeId, int employeeType) {
		this.highPriority = highPriority;
		this.employeeId = EmployeeId;
		this.employeeType = employeeType;
	}

	boolean highPriority = false;
	int employeeId = 0;
	int employeeType = 0;
	Context context = App.AppContext();
	
	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Id 0 means there is no employee; the no-argument constructor leaves it at 0, so such a
		// runner does nothing.
		if (employeeId == 0) return;
		Util util = new Util();
		String cache = "";
		// Type 1 selects the trainer cache, and every other value uses the instructor cache.
		if (employeeType == 1) cache = "cachedTrainerPictures";
		else cache = "cachedInstructorPictures";
		try {
			Lib lib = new Lib();
			AppUtil au = new AppUtil();
			boolean cachedPlaceholder = true;
			TrainerPhoto b = lib.getEmployeePhoto(context, employeeId);
			if (b == null) {
				au.SaveEmployeePhoto(App.AppContext(), employeeId, com.garrorex.lib.Lib.getCroppedPlaceHolder(context));
			} else {
				cachedPlaceholder = false;
				au.SaveEmployeePhoto(App.AppContext(), employeeId, com.garrorex.lib.Lib.getCroppedBitmap(context,b.Photo));
			}
			CachedPhotos cachedPhotos  = (CachedPhotos) util.LoadObject(App.AppContext(), cache);
			if (cachedPhotos == null) cachedPhotos = new CachedPhotos();
			// A positive return names an employee whose saved photo is deleted next, keeping the
			// stored photos in step with the list.
			int removeId = cachedPhotos.add(new CachedPhoto(employeeId, cachedPlaceholder));
			if (removeId > 0)  {
				au.DeleteEmployeePhoto(App.AppContext(), removeId);
			}
			util.SaveObject(App.AppContext(), cache, cachedPhotos);
			if (!cachedPlaceholder) {
				Intent i = new Intent();
				i.setAction(ACTION_DONE);
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}
		} catch (Exception error) {
			// On any failure the list for this type is overwritten with an empty one; no saved
			// photos are deleted here.
			util.SaveObject(App.AppContext(), cache, new CachedPhotos());
		}
	}

	
}
