package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.App;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberPhoto;
import com.garrorex.lib.Util;

public class MobileMembershipService extends IntentService {

	public MobileMembershipService(String name) {
		super(name);
	}

	public MobileMembershipService(){
		super("MobileMembershipService");
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		// Any exception is logged and ends the work. Steps already done stay done, and later ones,
		// including the broadcasts, are skipped.
		try {
			App.AppContext().getFileStreamPath("MemberPhoto.jpg"); 

			Lib achLib = new Lib();

			//download and save member photo
			AppUtil lib = new AppUtil();
			MemberPhoto je = achLib.GetMemberPhoto(this);
			if (!(je == null)) {
				lib.SaveMemberPhoto(je.Photo, this);
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefEditor = prefs.edit();

			// get and save customer profile information.
			Util myUtil = new Util();
			// Each part of the profile is saved only when present. A missing part leaves whatever
			// was stored before untouched here.
			CustomerProfile cp = achLib.GetCustomerProfile(this);
			if (!(cp == null)) {
				if (!(cp.customerBasic == null))
					myUtil.SaveObject(App.AppContext(), "CustomerBasic", cp.customerBasic);
				if (!(cp.accountProfile == null))
					myUtil.SaveObject(App.AppContext(), "AccountProfile", cp.accountProfile);
				if (!(cp.memberStatus == null)) {
					// Expiry is set from the server time and expiry date before the status is
					// stored.
					cp.memberStatus.setExpired(cp.memberStatus.ServerTime, cp.memberStatus.ExpDate);
					lib.SaveMemberStatus(cp.memberStatus);
				}
				if (!(cp.MyZone == null))
					myUtil.SaveObject(App.AppContext(), "myzone", cp.MyZone);
				prefEditor.putBoolean("clubIsQRAvailableFromLastCheckin", cp.isQRCodeAvailableToMember);
				prefEditor.putBoolean("IsCustomerDeviceActiveForQRCode", cp.isCustomerDeviceActiveForQRCode);
				prefEditor.putBoolean("loggedIn", true);
				// The commit happens before broadcasting, so receivers read the new login and QR
				// flags.
				prefEditor.commit();

				// broadcast results, plus a second broadcast if the device is not active for QR codes
				Intent s = new Intent();
				s.setAction("com.garrorex.clubvisit.intent.RECEIVER");
				sendBroadcast(s);
				// The same intent is reused. Its action changes only after the first broadcast has
				// been sent.
				if (!cp.isCustomerDeviceActiveForQRCode) {
					s.setAction("com.garrorex.clubvisit.intent.RECEIVER.QRInactive");
					sendBroadcast(s);
				}
			}
		} catch (Exception ex) {
			Log.e("MobileMembershipService", "Membership refresh failed", ex);
		}
	}
}
