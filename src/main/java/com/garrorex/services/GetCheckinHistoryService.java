package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import com.App;
import com.garrorex.api.CheckinSummary;
import com.garrorex.api.Lib;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.garrorex.membership.MembershipCheckinFragment;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * Downloads the check-ins since startDate, names their clubs from the club database, merges them
 * with the cached ones (keyed on CheckLogID, fresh entries win), stores the list and broadcasts
 * ACTION_RESP.
 */
public class GetCheckinHistoryService implements Runnable {

	public final static String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_CHECKINS";

	boolean highPriority = false;
	String startDate = "";
	Context context = App.AppContext();

	public GetCheckinHistoryService() {
	}

	public GetCheckinHistoryService(boolean highPriority, String startDate) {
		this.highPriority = highPriority;
		this.startDate = startDate;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;
		try {
			Util util = new Util();
			ArrayList<CheckinSummary> checkins = new Lib().getCheckLog2(context, startDate);
			if (checkins == null) return;

			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(context);
			clubDb.open();
			for (int i = 0; i < checkins.size(); i++) {
				CheckinSummary cs = checkins.get(i);
				Club club = clubDb.getClubByClubID(String.valueOf(cs.Club_ID));
				if (club != null)
					cs.ClubName = club.getDescription();
				else
					cs.ClubName = "Unknown";
			}

			ArrayList<CheckinSummary> oldCheckins = (ArrayList<CheckinSummary>) util.LoadObject(context, Const.membershipCheckins);
			if (oldCheckins != null && oldCheckins.size() != 0) {
				ArrayList<Integer> comIDs = new ArrayList<Integer>();
				for (int i = 0; i < checkins.size(); i++) {
					comIDs.add(checkins.get(i).CheckLogID);
				}
				for (int k = 0; k < oldCheckins.size(); k++) {
					if (!comIDs.contains(oldCheckins.get(k).CheckLogID)) {
						checkins.add(oldCheckins.get(k));
					}
				}
			}
			util.SaveObject(context, Const.membershipCheckins, checkins);
			MembershipCheckinFragment.updateContent = false;
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_RESP);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception error) { }
	}
}
