/*
 * Records app activity, errors and message actions as JSON rows in a local tracking database, and
 * posts tracking payloads and message responses to web service endpoints. UserTrack, ErrorTrack
 * and LogMessageAction only serialize a record with Gson and insert it through the shared
 * TrackingDBOpenHelper instance, swallowing any exception. The Upload methods send an object the
 * caller has already built and report whether the post succeeded. UploadMessageResponse
 * authenticates with credentials that GetUser reads from private preferences and decrypts.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.App;
import com.google.gson.Gson;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.MessageResponse;
import com.garrorex.api.TrackError;
import com.garrorex.api.TrackUser;
import com.garrorex.lib.EncryptionLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;

import java.util.Calendar;

public class TrackingLib {

	/**
	 * Key handed to EncryptionLib.DecryptString when GetUser decodes the stored username and
	 * password.
	 */
	private final String _userkey = "dr0w55aPy1gUgiBA";


	public boolean UploadUserTrackingData(Context context, TrackUser userMessages) {

		boolean ok = true;
		Gson gson = new Gson();
		Json j = new Json();

		try {
			String rdata = gson.toJson(userMessages);
			// The result is the response's Success flag; any exception during serialization or
			// posting yields false instead.
			ok = j.LafPost3(rdata, "Public.svc/TrackAppUser").Success;
		} catch (Exception e) {
			ok = false;
		}

		return ok;
	}



	public void UserTrack(Context context, String table)  {

		try {
			Lib lib = new Lib();
			Util util = new Util();

			// The connection counts as available when ConnectionState returns zero or more.
			boolean cs = com.garrorex.lib.Lib.ConnectionState() >= 0;
			boolean loggedin = lib.IsUserLoggedIn(context);

			CustomerBasic customerBasic = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");

			// The customer id stays 0 unless the user is logged in and a saved CustomerBasic
			// object was loaded.
			int cid = 0;
			if (loggedin && customerBasic != null)
				cid =  customerBasic.ID;

			// new object
			TrackingAppActiveRecord t = new TrackingAppActiveRecord(table, cid, Calendar.getInstance().getTimeInMillis(), loggedin, cs );

			Gson gson = new Gson();
			String message = gson.toJson(t);


			TrackingDBOpenHelper tdbo = TrackingDBOpenHelper.getInstance(App.AppContext());
			tdbo.Insert(TrackingDBOpenHelper.RecordType.AppActivity, message); //save in sqlite
		} catch 	(Exception e) {}

	}

	/**
	 * Works like UserTrack, but builds the record from the app code with the app name added, and
	 * stores it as an AppError row instead of AppActivity.
	 */
	public void ErrorTrack(Context context, String AppCode, String AppName)  {

		try {
			Lib lib = new Lib();
			Util util = new Util();


			boolean cs = com.garrorex.lib.Lib.ConnectionState() >= 0;

			boolean loggedin = lib.IsUserLoggedIn(context);

			CustomerBasic customerBasic = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");

			int cid = 0;
			if (loggedin && customerBasic != null)
				cid =  customerBasic.ID;

			// new object
			TrackingAppActiveRecord t = new TrackingAppActiveRecord(AppCode, cid, Calendar.getInstance().getTimeInMillis(), loggedin, cs, AppName );

			Gson gson = new Gson();
			String message = gson.toJson(t);


			TrackingDBOpenHelper tdbo = TrackingDBOpenHelper.getInstance(App.AppContext());
			tdbo.Insert(TrackingDBOpenHelper.RecordType.AppError, message); //save in sqlite
		} catch 	(Exception e) {}

	}




    public boolean UploadAppErrorTrack(Context context, TrackError trackError) {

        boolean ok = true;
        Gson gson = new Gson();
        Json j = new Json();

        try {

            String rdata = gson.toJson(trackError);
            ok = j.LafPost3(rdata, "Public.svc/TrackAppError").Success;

        } catch (Exception e) {
            ok = false;
        }

        return ok;

    }



	/**
	 * The flags are stored as given in a MessageStatus row for later upload; nothing is sent here,
	 * and any failure is silently ignored.
	 */
	public void LogMessageAction(int messageId, boolean actionClick, boolean dismissClick, boolean readMessage, boolean remindClick, boolean messageIsDismissed) {


		try {
			MessageResponse messageResponse = new MessageResponse(messageId, actionClick, dismissClick,readMessage, remindClick, messageIsDismissed);

			Gson gson = new Gson();
			String message = gson.toJson(messageResponse);


			TrackingDBOpenHelper tdbo = TrackingDBOpenHelper.getInstance(App.AppContext());
			tdbo.Insert(TrackingDBOpenHelper.RecordType.MessageStatus, message); //save in sqlite


		} catch 	(Exception e) {}
	}

	private class MessageResponseOld {
		public int MessageId = 0;
		public boolean ActionClick = false;
		public boolean DismissClick= false;
		public boolean ReadMessage = false;
		public boolean RemindClick= false;
	}



	/**
	 * Posts to the private endpoint using the decrypted username and password from GetUser;
	 * returns false on any exception, including a failed credential lookup.
	 */
	public boolean UploadMessageResponse( Context context , MessageResponse userMessageResponse) {

		boolean ok = true;
		Gson gson = new Gson();
		Json j = new Json();



		try {

			MemberAccount ucredintials = GetUser();

			String rdata = gson.toJson(userMessageResponse);
			ok = j.LafPost3(rdata, "Private.svc/UpdateMessageResponse", ucredintials.Username, ucredintials.Password).Success;

		} catch (Exception e) {
			ok = false;
		}

		return ok;

	}

	/**
	 * Missing preferences read as empty strings, which are returned without decryption, so a user
	 * with no stored login gets an empty username and password.
	 */
	public MemberAccount GetUser() {

		MemberAccount acc = new MemberAccount();

		SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
		acc.Username = settings.getString("username", "");
		acc.Password = settings.getString("password", "");

		// decrypt the stored username and password
		EncryptionLib enc = new EncryptionLib();
		// Only non-empty values are decrypted, so an empty string is never passed to
		// DecryptString.
		if (acc.Username.length() > 0)
			acc.Username = enc.DecryptString(_userkey, acc.Username);
		if (acc.Password.length() > 0)
			acc.Password = enc.DecryptString(_userkey, acc.Password);

		return acc;
	}
}
