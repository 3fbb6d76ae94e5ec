package com.garrorex.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives GCM messages and hands them to GcmIntentService, holding a partial wake lock until the
 * service calls completeWakefulIntent for that intent (released after 60 s at the latest).
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "com.garrorex.app.GcmBroadcastReceiver.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> mActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int mNextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		Intent service = intent.setComponent(comp);
		synchronized (mActiveWakeLocks) {
			int id = mNextId++;
			if (mNextId <= 0) mNextId = 1;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			if (context.startService(service) == null) return;
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "garrorex:gcm");
			wl.setReferenceCounted(false);
			wl.acquire(60 * 1000);
			mActiveWakeLocks.put(id, wl);
		}
		setResultCode(android.app.Activity.RESULT_OK);
	}

	/**
	 * Releases the wake lock taken for the intent; false when it holds none.
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		final int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) return false;
		synchronized (mActiveWakeLocks) {
			PowerManager.WakeLock wl = mActiveWakeLocks.get(id);
			if (wl != null) {
				wl.release();
				mActiveWakeLocks.remove(id);
				return true;
			}
			return false;
		}
	}
}
