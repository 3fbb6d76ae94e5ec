/*
 * Asks the member to confirm registering this device for check-in and, on yes, registers it in a
 * background task, then picks the next screen from the server's reply. BtnYes_Click builds
 * barcodeRequest, RegisterDevice fills barcodeResponse off the UI thread, and onPostExecute reads
 * it. On StatusCode 0 it stores the member id, secret key, username and a device-to-server clock
 * offset, marks the device active in two preference stores, and opens CheckinActivity. StatusCodes
 * 1 and 2 open re-register screens, and anything else shows txtError. The fragment is retained
 * across configuration changes, so a running request and its progress state outlive a recreated
 * view.
 */
package com.garrorex.garrorex.checkin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.App;
import com.BaseActivity;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.BarcodeResponse;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CheckinTermsFragment extends Fragment {
	Button btnYes;
	Button btnNo;
	RadioButton radio_Clubsignage;
	RadioButton radio_Website;
	RadioButton radio_Email;
	
	RadioButton radio_InApp;
	RadioButton radio_Facebook;
	RadioButton radio_YouTube;
	RadioButton radio_Twitter;
	RadioButton radio_Other;	
	

	RadioButton radio_ClubTelevisions;
	
	/**
	 * Compared case-sensitively in TrackSource to pick an analytics label; the initial empty
	 * string matches no branch, so nothing is tracked for it.
	 */
	String Source = "";
	
	/**
	 * Built on the UI thread before the task starts and read in doInBackground; barcodeResponse is
	 * written there and read in onPostExecute, so both live on the fragment rather than on the
	 * task.
	 */
	private BarcodeRequest barcodeRequest;
	private BarcodeResponse barcodeResponse;

	/**
	 * True from onPreExecute until onPostExecute; onCreateView reads it to show the progress bar
	 * again when the retained fragment gets a new view in the middle of a request.
	 */
	private boolean isTaskRunning;

	private ProgressBar pBar;

	private TextView txtError;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        App.TrackScreenEvent("MMI_Setup_Activate?");
        App.TrackScreenEvent("QR_SourceQuestion");

		base = (BaseActivity) this.getActivity();

		// Retaining the instance keeps the fields the task writes, and onCreateView reassigns pBar
		// and txtError, so onPostExecute updates the widgets of the current view.
		setRetainInstance(true);
		setHasOptionsMenu(true);
    }
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	BaseActivity base;
	boolean SourceSelected;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.checkin_terms_fragment, container, false);

	    pBar = (ProgressBar) v.findViewById(R.id.progressBar);
	    base = (BaseActivity) this.getActivity();
	    base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_CheckIn_Reregister));
		btnYes = (Button) v.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				App.TrackEvent(getResources().getString(R.string.event_cat_QR), "QR_Agreement", "QR_Agreement_Yes");
				App.TrackScreenEvent("MMI_Setup_Activate?_Activate");		
				BtnYes_Click();
			}
		});
		btnNo = (Button) v.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				App.TrackEvent(getResources().getString(R.string.event_cat_QR), "QR_Agreement", "QR_Agreement_Cancel");
				App.TrackScreenEvent("MMI_Setup_Activate?_Cancel");		
				// Starts MainActivity without finishing the host activity, so the host stays in
				// the back stack.
				Intent i = new Intent(getActivity(), MainActivity.class);
				startActivity(i);
				
			}
		});	

	    App.TrackScreen(getClass().getName() + ".terms");
	    if (isTaskRunning){
	    	pBar.setVisibility(View.VISIBLE);
	    }

	    txtError = (TextView) v.findViewById(R.id.txtError);

        return v;


    }
    
    public void BtnYes_Click(){
    	// Register device  	
    	if(Lib.WarnIfNoConnection()){
	    	
			// Register this device
			AppUtil u = new AppUtil();
			NetLib n = new NetLib();
			
			this.barcodeRequest = new BarcodeRequest();
			this.barcodeRequest.DeviceID = u.GetDeviceId(App.AppContext());
			this.barcodeRequest.IPAddress = n.getIPAddress(true);
			// Sent with IsOverwriteExisting false; onPostExecute sends StatusCode 1 and 2 replies
			// to the re-register screens.
			this.barcodeRequest.IsOverwriteExisting = false;
			
	    	// A new task is created for each tap, because an AsyncTask instance can be executed
	    	// only once.
	    	new RegisterDevice().execute();
    	}
    }
    
	/**
	 * The result is "" when the call returns and "error" when it throws. onPostExecute shows
	 * txtError on "error"; otherwise it reads barcodeResponse.
	 */
	private class RegisterDevice extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
	        String ret = "";

	        try{
	        	com.garrorex.api.Lib l = new com.garrorex.api.Lib();
	    		// Any exception here, including a null activity when the fragment is detached, is
	    		// caught and becomes the "error" result.
	    		barcodeResponse = l.RegisterDeviceForCheckin(getActivity().getApplicationContext(), barcodeRequest);
	 

	
	        }
	        catch(Exception ex){
	        	ret = "error";
	        }

			return ret;
		}
		
		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			pBar.setVisibility(View.VISIBLE);
		}


		/**
		 * Maps Source to one QR_Source analytics label, with InApp reported as
		 * QR_Source_InAppNotification. It is called only on the successful registration path, just
		 * before CheckinActivity opens.
		 */
		protected void TrackSource(){
	 		if(Source.compareTo("Clubsignage") == 0){
	 			App.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_Clubsignage");
	 		}
	 		else 	 		if(Source.compareTo("ClubTelevisions") == 0){
	 			App.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_ClubTelevisions");
	 		}
	 		else if(Source.compareTo("Website") == 0){
	 			App.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_Website");
	 		}
	 		else if(Source.compareTo("Email") == 0){
	 			App.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_Email");
	 		}
	 		   		
	 		else if(Source.compareTo("InApp") == 0){
	 			App.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_InAppNotification");
	 		}
	 		else if(Source.compareTo("Facebook") == 0){
	 			App.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_Facebook");
	 		}
	 		else if(Source.compareTo("YouTube") == 0){
	 			App.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_YouTube");
	 		}
	 		else if(Source.compareTo("Twitter") == 0){
	 			App.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_Twitter");
	 			SourceSelected = true;
	 		}	 		
	 		else if(Source.compareTo("Other") == 0){
	 			App.TrackScreen("QR_SourceQuestion", "QR_Source", "QR_Source_Other");
	 		}

		}

		@Override

		protected void onPostExecute(String result) {
			

			try{

					pBar.setVisibility(View.GONE);
					isTaskRunning = false;
					
					// A null response with an empty result means the call returned null without
					// throwing, and it is treated as an error as well.
					if("error".equals(result) || barcodeResponse == null){
						txtError.setVisibility(View.VISIBLE);
					}
					else if(barcodeResponse.StatusCode == 0){
						App.TrackEvent(getResources().getString(R.string.event_cat_QR), "Registered","");
						Intent i = null;
					 	  AppUtil u = new AppUtil();
						  CheckinValues c = u.GetCheckinValues();
						  c.MemberId = barcodeResponse.MobileBarcodeID;
						  c.SecretKey = barcodeResponse.SecretKey;
						  c.ShowCheckin= true;
						  com.garrorex.api.Lib l = new com.garrorex.api.Lib();
						  MemberAccount m = l.GetUser(App.AppContext());
						  c.Username = m.Username;
						  
						  Date dt = Lib.ConvertStringToDate2(barcodeResponse.ServerTime);
						  

						  Calendar cal2 = Calendar.getInstance();
						  cal2.setTime(dt);
						  cal2.setTimeZone(TimeZone.getTimeZone("UTC"));

						  // The offset in seconds is device time minus server time. Both are epoch
						  // millis, so the time zone settings do not change it. A device at
						  // 12:00:30 against a server at 12:00:00 gives 30000 ms, stored as 30.
						  // The division happens on the long value before the int cast.
						  Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						  long ret = cal.getTimeInMillis() - cal2.getTimeInMillis();
						  int ds = (int) (ret / 1000);
						  
						  
						  c.TimeDiff = ds;
						  
						  
							// Saved before the preferences are written. If CustomerBasic does not
							// load and b.ID throws, these values stay saved while neither active
							// flag is written.
							u.SaveCheckinValues(c);	
							
				    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
							SharedPreferences.Editor prefEditor = prefs.edit();

							prefEditor.putBoolean("IsCustomerDeviceActiveForQRCode", true);

							Util util = new Util();
							CustomerBasic b = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
							prefEditor.putInt("qr_customer_id", b.ID);

							// commit writes synchronously, so the active flag and customer id are
							// stored before CheckinActivity starts. The widgets and home tiles read
							// the flag from private_preferences.
							prefEditor.commit();
							App.AppContext().getSharedPreferences("private_preferences", android.content.Context.MODE_PRIVATE).edit().putBoolean("IsCustomerDeviceActiveForQRCode", true).commit();
							
							TrackSource();
							 i = new Intent(getActivity(), CheckinActivity.class);
					 	    // CLEAR_TOP closes any activities above an existing CheckinActivity in
					 	    // the task, so it comes to the top instead of being stacked again.
					 	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(i);
					}
					else if(barcodeResponse.StatusCode == 1){
						// StatusCode 1 opens CheckinReregisterActivity and 2 opens
						// CheckinCannotReregisterActivity; neither branch stores anything.
						Intent i = new Intent(getActivity(), CheckinReregisterActivity.class);
						startActivity(i);					
					}
					else if(barcodeResponse.StatusCode == 2){
						Intent i = new Intent(getActivity(), CheckinCannotReregisterActivity.class);
						startActivity(i);					
					}
					else{
						txtError.setVisibility(View.VISIBLE);					
					}
			
			}catch (Exception ex){
				txtError.setVisibility(View.VISIBLE);
				
			}
		}
		
	}
 
}
