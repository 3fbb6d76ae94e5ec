package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.ReceiptSummary;
import com.garrorex.app.Const;
import com.garrorex.garrorex.membership.MembershipReceiptFragment;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the receipt list, merges it with the cached one (fresh entries first, cached ones
 * whose CustomerCommunicationID is absent after them), stores it and broadcasts ACTION_RESP.
 */
public class DownloadReceiptService implements Runnable {

	public final static String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_RECEIPTS";

	boolean highPriority = false;
	Context context = App.AppContext();

	public DownloadReceiptService() {
	}

	public DownloadReceiptService(boolean highPriority) {
		this.highPriority = highPriority;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;
		try {
			Util util = new Util();
			List<ReceiptSummary> list = new Lib().GetReceiptList(context, "");
			// A failed download leaves the cache untouched and sends no broadcast.
			if (list == null) return;
			List<ReceiptSummary> oldList = (List<ReceiptSummary>) util.LoadObject(context, Const.membershipReceiptSummary);
			if (oldList != null && oldList.size() != 0) {
				ArrayList<Integer> comIDs = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++) {
					comIDs.add(list.get(i).CustomerCommunicationID);
				}
				for (int k = 0; k < oldList.size(); k++) {
					if (!comIDs.contains(oldList.get(k).CustomerCommunicationID)) {
						list.add(oldList.get(k));
					}
				}
			}
			util.SaveObject(context, Const.membershipReceiptSummary, list);
			MembershipReceiptFragment.updateContent = false;
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_RESP);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception error) { }
	}
}
