/*
 * Background worker that runs once per start. When the device reports a connection, it first
 * re-checks the member's login. It then drains the app-activity tracking table, uploading each row
 * and deleting it after a successful upload. A failed upload or a lost connection ends the run and
 * keeps the remaining rows; any exception is swallowed.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.TrackUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TrackingUploadService extends IntentService {

	public TrackingUploadService(String name) {
		super(name);
	}

	public TrackingUploadService() {
        super("TrackingUploadService");
    }
	
    /**
     * Created along with the service object, so posted work runs on that thread's looper rather
     * than on the worker thread that runs onHandleIntent.
     */
    Handler mHandler = new Handler();
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			
			Lib api = new Lib();
			Context context = App.AppContext();
			
			if (com.garrorex.lib.Lib.ConnectionState() != -1) {
				if (api.IsUserLoggedIn(context) || (!App.firstRun && api.IsUserPwdChanged(context)))
				{
	            	boolean success = authenticate();
	            	if (!success) {
	            		String errorMessage = "Please log back into the App with your new username and password.";
                        mHandler.post(new DisplayToast(this, errorMessage));

                        // Marks the user logged out and leaves the password-changed flag set, so
                        // the next run tries again.
                        api.SetLoggedInFlag(context, success);
                        api.SetPwdChangedFlag(context, true);
 
	            	}
				}
			}
			
			TrackingDBOpenHelper tracking = TrackingDBOpenHelper.getInstance(App.AppContext());
			ArrayList<TrackingAppActiveRecord> records;
			// Re-reads the table after each pass so rows queued during the upload are sent too;
			// the loop ends once a read comes back empty.
			do {
				
				records = tracking.activeTracking_GetAll();
				if (records.size() == 0) break;
				for (int idx = 0; idx < records.size(); idx++) {
					if (com.garrorex.lib.Lib.ConnectionState() == 0) return;
					TrackingAppActiveRecord row = records.get(idx);
					TrackUser content = new TrackUser();
					content.CustomerID = row.memberId;
					content.Operation = row.type;
					content.ClubID = 0;
					content.IsNetworkConnected = row.networkConnecion;
					
					// Formats the time as month-day-year with a 12-hour clock and an AM/PM marker.
					SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy h:mm:ss a");
					content.EventDateTime = formatter.format(row.dt);
					content.IsLoggedIn = row.loggedIn;
					if (!api.UploadUserTrackingData(App.AppContext(), content)) return;
					
					tracking.activeTracking_Delete(row.id);
				}//end for
				 
			} while (records.size() > 0);
		
		} catch (Exception error)
		{
			
		}
	}
	
	
	private boolean authenticate() {
		boolean result = false;
		try {
	        Context context = App.AppContext();
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
	        String password = prefs.getString("password", ""); 
	        // With no saved password there is nothing to re-check, so this counts as success; an
	        // exception counts as failure.
	        if (password.length() > 0) {
	        	Lib api = new Lib();
	        	MemberAccount account = api.GetUser(context);
    			result = api.Login(context,account.Username,account.Password);
	        }
	        else {
	        	result = true;
	        }
		} catch (Exception error) {			
		}
		return result;
	}
	
	
}
