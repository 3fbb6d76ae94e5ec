/*
 * Runs on a worker thread. Once the device is online and a user is logged in, it fetches the
 * customer info and the account profile and saves each non-null result with Util.SaveObject. It
 * copies the customer's IDs and access list into static App fields, and looks up the brand ID in
 * the local club database. Listeners registered with LocalBroadcastManager get ACTION_DONE only
 * when the customer info was stored.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * Refreshes the stored CustomerBasic and account profile of the logged-in user and broadcasts
 * ACTION_DONE when the customer info was stored.
 */
public class GetCustomerInfoService implements Runnable {

	public final static String ACTION_DONE = "com.garrorex.GetCustomerInfo.intent.RECEIVER_DONE";

	boolean highPriority = false;
	Context context = App.AppContext();

	public GetCustomerInfoService() {
	}

	public GetCustomerInfoService(boolean highPriority) {
		this.highPriority = highPriority;
	}

	@Override
	public void run() {
		// setThreadPriority without a thread ID changes the calling thread, so the choice applies
		// to whichever thread runs this.
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;
		try {
			Lib lib = new Lib();
			if (!lib.IsUserLoggedIn(context)) return;
			Util util = new Util();

			CustomerBasic customerBasic = lib.GetCustomerInfo(context);
			ArrayList<AccountProfile> accountProfile = lib.GetAccountProfile(context);
			// The profile is saved even when the customer fetch gave null, because the two results
			// are stored independently.
			if (accountProfile != null) {
				util.SaveObject(context, Const.accountProfile, accountProfile);
			}
			if (customerBasic != null) {
				util.SaveObject(context, Const.customerBasic, customerBasic);
				App.homeClubId = customerBasic.ClubID;
				ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(context);
				clubDb.initializeDatabase(context.getFilesDir().getPath());
				// If the database does not open, ClubBrandId keeps its previous value while the
				// other App fields are still set.
				Club homeClub = clubDb.open() ? clubDb.getClubByClubID(App.homeClubId) : null;
				if (homeClub != null) App.ClubBrandId = homeClub.BrandID;
				App.memberId = customerBasic.ID;
				App.memberAccessList = customerBasic.MemberAccessList;

				Intent i = new Intent();
				i.setAction(ACTION_DONE);
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}
		} catch (Exception error) { }
	}
}
