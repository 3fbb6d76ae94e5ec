package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.app.EmployeePhotoDBOpenHelper;

import java.util.ArrayList;

/**
 * Downloads employee photos into EmployeePhotoDBOpenHelper, a cropped photo or, when the employee
 * has none, a placeholder marked as such (retried later by GetRefreshList). ACTION_DONE is
 * broadcast when at least one real photo was stored.
 */
public class DownloadEmployeePhotoService2 implements Runnable {

	public final static String ACTION_DONE = "com.garrorex.DownloadEmployeePhotoService2.intent.RECEIVER_DONE";

	boolean highPriority = false;
	ArrayList<Integer> employeeIDs = new ArrayList<Integer>();
	Context context = App.AppContext();

	public DownloadEmployeePhotoService2(boolean highPriority, int employeeID) {
		this.highPriority = highPriority;
		this.employeeIDs.add(employeeID);
	}

	public DownloadEmployeePhotoService2(boolean highPriority, ArrayList<Integer> employeeIDs) {
		this.highPriority = highPriority;
		this.employeeIDs = employeeIDs;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;

		Lib lib = new Lib();
		EmployeePhotoDBOpenHelper db = EmployeePhotoDBOpenHelper.getInstance(context);
		boolean photoStored = false;
		for (int i = 0; i < employeeIDs.size(); i++) {
			int employeeID = employeeIDs.get(i);
			if (employeeID <= 0) continue;
			// A failure for one employee does not stop the others.
			try {
				TrainerPhoto photo = lib.getEmployeePhoto(context, employeeID);
				if (photo == null || photo.Photo == null) {
					db.Insert(employeeID, com.garrorex.lib.Lib.getCroppedPlaceHolder(context), true);
				} else {
					if (db.Insert(employeeID, com.garrorex.lib.Lib.getCroppedBitmap(context, photo.Photo), false))
						photoStored = true;
				}
			} catch (Exception error) { }
		}

		if (photoStored) {
			Intent intent = new Intent();
			intent.setAction(ACTION_DONE);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
