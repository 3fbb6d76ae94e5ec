/*
 * Refreshes cached data in the background when a network connection is available. It first forces
 * a club database download. Then, for a logged-in user, it saves the parts of the customer profile
 * and the member status, and falls back to a separate member-status call when the profile request
 * returns null. Finally it refreshes the trainer schedule for the personal-training club cached
 * under Const.reserve_ptclub, if one was cached.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.App;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DownloadDBService extends IntentService {

	
	public DownloadDBService(String name) {
		super(name);
	}

	public DownloadDBService() {
		super("DownloadDBService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// check for connectivity
		if(Lib.ConnectionState() != -1){
			DownloadDb();	
		}
	}

	private void DownloadDb() {

		AppUtil au = new AppUtil();
		Util util = new Util();
		com.garrorex.api.Lib lib = new com.garrorex.api.Lib();

		// Login state is read before the database download, and the download runs whether or not
		// the user is logged in.
		boolean loggedIn = lib.IsUserLoggedIn(App.AppContext());

		// Attempt to download the database
		au.ForceGetCurrentDB(App.AppContext());

		if (loggedIn) {

			// allow saving of preferences
			SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			
			CustomerProfile cp = lib.GetCustomerProfile(this);
			if (cp != null) {
				if (cp.customerBasic != null) {
					util.SaveObject(App.AppContext(), Const.customerBasic, cp.customerBasic);
				}
				if (cp.accountProfile != null) {
					util.SaveObject(App.AppContext(), Const.accountProfile, cp.accountProfile);
				}
				if (cp.memberStatus != null) {
					// setExpired is given the server time and the expiry date before the status is
					// saved.
					cp.memberStatus.setExpired(cp.memberStatus.ServerTime,cp.memberStatus.ExpDate);
					au.SaveMemberStatus(cp.memberStatus);
				}
				if(cp.MyZone!=null){
					util.SaveObject(App.AppContext(), Const.myzone, cp.MyZone);
				}
					// The QR flags are written on every successful profile fetch, even when other
					// parts were null. commit blocks until they are written, which happens on this
					// worker thread.
					prefEditor.putBoolean(Const.IsQRAvailableForMember, cp.isQRCodeAvailableToMember);
					prefEditor.putBoolean(Const.IsCustomerDeviceActiveForQRCode, cp.isCustomerDeviceActiveForQRCode);
					prefEditor.commit();
			} else {
				// When the profile fetch fails, only the member status is retried, and the other
				// caches keep their earlier contents.
				MemberStatus memberStatus = lib.GetMemberStatus(this);
				if(memberStatus != null) {
					memberStatus.setExpired(memberStatus.ServerTime,memberStatus.ExpDate);
					au.SaveMemberStatus(memberStatus);
				}
			}
		}
		//For Reservation List
		Club ptClub=(Club) util.LoadObject(this, Const.reserve_ptclub);
		// This runs for logged-out users too, and does nothing unless a PT club was cached
		// earlier.
		if(ptClub!=null){
		ArrayList<TrainerBioWithPhoto> schedule=lib.GetScheduledTrainerBiosWithPhoto(this, ptClub.getClubId());
			if(schedule!=null){
				// The club ID is stored with the schedule, so a reader can tell which club the
				// cached schedule belongs to. A null fetch leaves the old cached schedule in
				// place.
				ClubPTSchedule ptSchedule=new ClubPTSchedule();
				ptSchedule.clubID=ptClub.getClubId();
				ptSchedule.schedule=schedule;
				util.SaveObject(this,Const.ptSchedule,ptSchedule);
			}
		}
	}

	@SuppressWarnings("unused")
	private boolean CanMakePrivateCall() {
		AppUtil u = new AppUtil();
		boolean canMake = true;

		MemberStatus memberStataus = u.GetMemberStatus(this);

		if (memberStataus != null) {
			Date expDate = Lib.ConvertStringToDate2(memberStataus.ExpDate);
			if (expDate == null) {
				expDate = new Date();
			}
			if (expDate.getTime() == -2208960000000L) {
				expDate = new Date();
			}
			Date expDatePlus1Year = new Date();
			expDatePlus1Year
					.setTime(expDate.getTime() + (1000L * 60 * 60 * 24 * 365));
			if (expDatePlus1Year.getTime() < Calendar.getInstance()
					.getTimeInMillis()) {
				canMake = false;
			}
		}
		return canMake;
	}
}
