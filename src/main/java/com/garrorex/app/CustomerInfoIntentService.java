/*
 * Fetches a member's account data from the server on a worker thread and caches it, choosing what
 * to fetch from the Const.START_INTENT extra. Each branch calls a Lib getter and saves a non-null
 * result through Util.SaveObject under a Const name. For the membership screens it then clears
 * that fragment's static updateContent flag and sends a broadcast. The receipt and check-in
 * branches merge the fresh list with the cached one by ID, and check-ins are also labelled with
 * club names from ClubDBOpenHelper. IntentService handles one intent at a time, so the fields hold
 * only the current request's data.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CheckinSummary;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.ReceiptSummary;
import com.garrorex.api.TrainingHistory;
import com.garrorex.garrorex.membership.MembershipCheckinFragment;
import com.garrorex.garrorex.membership.MembershipProfileFragment;
import com.garrorex.garrorex.membership.MembershipReceiptFragment;
import com.garrorex.garrorex.membership.MembershipTrainingFragment;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.List;

public class CustomerInfoIntentService extends IntentService {

	private CustomerBasic customerBasic;
	private ArrayList<AccountProfile> accountProfile;
	private List<ReceiptSummary> list;
	private List<ReceiptSummary> oldList;
	private ArrayList<CheckinSummary> checkins;
	private ArrayList<CheckinSummary> oldCheckins;
	private ArrayList<TrainingHistory> trainingSummary;
	private ArrayList<TrainingHistory> oldTraining;
	
	private Lib lib; 
	private Util util;

	/**
	 * One Lib and one Util are created per service instance and reused for every intent it
	 * handles.
	 */
	public CustomerInfoIntentService() {
		super("LoginIntentService");
		lib = new Lib();
		util = new Util();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		String from = intent.getStringExtra(Const.START_INTENT);
		
		// Login path: refreshes both the customer record cache and the account profile cache, but
		// sends no broadcast. Each save is skipped when its fetch returns null, which leaves the
		// earlier cache in place.
		if(from.equals(Const.loginIntent)) {
			customerBasic = lib.GetCustomerInfo(App.AppContext());
			if(customerBasic != null) {
				util.SaveObject(App.AppContext(), Const.customerBasic, customerBasic);
			}
			accountProfile = lib.GetAccountProfile(App.AppContext());
			if(accountProfile != null) {
				util.SaveObject(App.AppContext(), Const.accountProfile, accountProfile);
			}
		} else if(from.equals(Const.membershipProfile)) {
			accountProfile = lib.GetAccountProfile(App.AppContext());
			if(accountProfile != null) {
				util.SaveObject(App.AppContext(), Const.accountProfile, accountProfile);
				// The flag is cleared and the broadcast sent only after a successful save. A null
				// fetch changes nothing.
				MembershipProfileFragment.updateContent = false;
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.garrorex.garrorex.intent.ACCOUNT_PROFILE");
				sendBroadcast(broadcastIntent);
			}
		} else if (from.equals(Const.membership)) {
			customerBasic = lib.GetCustomerInfo(App.AppContext());
			if(customerBasic != null) {
				util.SaveObject(App.AppContext(), Const.customerBasic, customerBasic);
			}
		} else if(from.equals(Const.membershipReceiptSummary)){
			// Get Receipt Summary set
			String lastDate=intent.getStringExtra("LastDate");
			// The LastDate extra, which may be null, goes straight to GetReceiptList.
			list =lib.GetReceiptList(App.AppContext(),lastDate);
			oldList=(List<ReceiptSummary>) util.LoadObject(App.AppContext(), Const.membershipReceiptSummary);
			if(list != null) {
			// Merge: cached receipts whose CustomerCommunicationID is not in the fresh list are
			// appended after it, so a fresh entry wins over a cached duplicate. Example: fresh IDs
			// [5, 6] and cached [4, 5] are saved as [5, 6, 4]. If the cache is missing or empty,
			// the fresh list is saved as is.
			if(oldList!=null&&oldList.size()!=0 ){
				// comIDs.contains is a linear scan, so the merge costs about fresh × cached
				// comparisons.
				ArrayList<Integer>comIDs=new ArrayList();
				for(int i=0; i <list.size();i++){
					comIDs.add(list.get(i).CustomerCommunicationID);
				}
				// append cached receipts that are missing from the new list
				for(int k=0;k<oldList.size();k++){
                  if(!comIDs.contains(oldList.get(k).CustomerCommunicationID)) {
                	  list.add(oldList.get(k));
                  }
				}
			}
			// Reached only when the fetch returned a list. A failed fetch leaves the cache and the
			// fragment flag untouched and sends no broadcast.
			util.SaveObject(App.AppContext(), Const.membershipReceiptSummary, list);
			Intent broadcastIntent = new Intent();
			MembershipReceiptFragment.updateContent = false;
			broadcastIntent.setAction("com.garrorex.garrorex.intent.ACCOUNT_RECEIPTS");
			sendBroadcast(broadcastIntent);
			}
		} else if(from.equals(Const.membershipCheckins)){
			String date=intent.getStringExtra("CheckinLastDate");
			checkins=lib.getCheckLog2(App.AppContext(), date);
			
			if(checkins != null) {
			// The club database is initialised from the app's files directory and opened only when
			// there are check-ins to label. It is closed after the loop.
			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			clubDb.initializeDatabase(App.AppContext().getFilesDir().getPath());
			clubDb.open();
			Club club;
			CheckinSummary cs;
			for (int i=0; i < checkins.size();i++){
				club=clubDb.getClubByClubID(String.valueOf(checkins.get(i).Club_ID));
				cs=checkins.get(i);
				// Each check-in gets its club's description as ClubName, or "Unknown" when no club
				// matches its Club_ID. The int ID is turned into a String for the lookup.
				if(club!=null){
				cs.ClubName=club.getDescription();}
		    	else
		    	cs.ClubName="Unknown";

		    	 checkins.set(i, cs);
			}
			clubDb.close();
			}
			
			// The cache is loaded even when the fetch failed, but it is only used when checkins is
			// non-null.
			oldCheckins=(ArrayList<CheckinSummary>) util.LoadObject(App.AppContext(), Const.membershipCheckins);
			
			// This is the same merge as for receipts, keyed on CheckLogID. Cached entries missing
			// from the fresh list are appended and keep the ClubName they were saved with.
			if(checkins != null && oldCheckins!=null&&oldCheckins.size()!=0){
				ArrayList<Integer>comIDs=new ArrayList<Integer>();
				for(int i=0; i <checkins.size();i++){
					comIDs.add(checkins.get(i).CheckLogID);
				}
				for(int k=0;k<oldCheckins.size();k++){
					// if not contained, append it to the end
                  if(!comIDs.contains(oldCheckins.get(k).CheckLogID)) {
                	  checkins.add(oldCheckins.get(k));
                  }
				}
			}
			// The save and the broadcast happen only for a successful fetch.
			if(checkins != null) {
			util.SaveObject(App.AppContext(), Const.membershipCheckins, checkins);
			Intent broadcastIntent = new Intent();
			MembershipCheckinFragment.updateContent = false;
			broadcastIntent.setAction("com.garrorex.garrorex.intent.ACCOUNT_CHECKINS");
			sendBroadcast(broadcastIntent);
			}
			
		}else if(from.equals(Const.membershipTraining)){
			// Get Training History set
			trainingSummary =lib.GetTrainingHistory(App.AppContext(),"");
			// Training history is fetched with an empty date string and saved without any merge,
			// so it replaces the cache outright. The list is also put into the broadcast as an
			// extra under the same Const name.
			if(trainingSummary != null) {
			util.SaveObject(App.AppContext(), Const.membershipTraining, trainingSummary);
			Intent broadcastIntent = new Intent();
			MembershipTrainingFragment.updateContent = false;
			broadcastIntent.setAction("com.garrorex.garrorex.intent.ACCOUNT_TRAINING");		                    
			broadcastIntent.putExtra(Const.membershipTraining, trainingSummary);
			sendBroadcast(broadcastIntent);
		  }
		} 
	}
}
