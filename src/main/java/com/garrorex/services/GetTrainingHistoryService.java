/*
 * Fetches the member's training history on the calling thread and saves the list under
 * Const.membershipTraining. It then clears MembershipTrainingFragment.updateContent and sends
 * ACTION_RESP carrying the same list. With no connection or a null list it ends with nothing saved
 * or sent.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainingHistory;
import com.garrorex.app.Const;
import com.garrorex.garrorex.membership.MembershipTrainingFragment;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * Downloads the training history, stores it and broadcasts ACTION_RESP with the list as extra.
 */
public class GetTrainingHistoryService implements Runnable {

	public final static String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_TRAINING";

	boolean highPriority = false;
	Context context = App.AppContext();

	public GetTrainingHistoryService() {
	}

	public GetTrainingHistoryService(boolean highPriority) {
		this.highPriority = highPriority;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;
		try {
			ArrayList<TrainingHistory> trainingSummary = new Lib().GetTrainingHistory(context, "");
			if (trainingSummary == null) return;
			new Util().SaveObject(context, Const.membershipTraining, trainingSummary);
			// The flag is cleared before the broadcast, so a receiver reacting to ACTION_RESP
			// already sees it false.
			MembershipTrainingFragment.updateContent = false;
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_RESP);
			broadcastIntent.putExtra(Const.membershipTraining, trainingSummary);
			// This goes through Context.sendBroadcast, not LocalBroadcastManager, so only
			// receivers registered with the context hear it.
			context.sendBroadcast(broadcastIntent);
		} catch (Exception error) { }
	}
}
