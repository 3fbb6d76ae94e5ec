/*
 * Shows a member's reservation screen: session counts, premium and court access, buttons to book a
 * court or personal training, and a list of upcoming reservations. onCreate loads the saved
 * CustomerBasic and reservation list, and onResume copies them into the views, registers the inner
 * receiver and starts ReserveIntentService when online and not already running. When a RESERVATION
 * broadcast arrives, the receiver reloads both saved objects and repeats the same three refresh
 * steps. Those steps share the fields customerBasic, upcomingReservations, CountryCode and
 * adapter, and CountryCode must be set before the adapter is built.
 */
package com.garrorex.garrorex.reservation;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReserveIntentService;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReservationFragment extends Fragment {	

	private ReservationAdapter adapter;
	private TextView mSessions25TextView, mSessions50TextView, mMasterTrainerTextView, mCourtTextView;
	private Button mReserveCourtButton, mReservePTButton;
	private ListView mReservationListView;
	private Util util;
	private CustomerBasic customerBasic;
	private ArrayList<UpcomingReservation> upcomingReservations;
	private BroadcastReceiver receiver;
	private IntentFilter filter, filter2;
	/**
	 * Static, so it is shared by every instance of this fragment; it keeps a second
	 * registerReceiver or unregisterReceiver call from being made for the same state.
	 */
	private static boolean registered;
	/**
	 * Set only by loadAccountInformation to "can" or "usa"; it stays null when customerBasic is
	 * null and is passed to the adapter as is.
	 */
	private String CountryCode;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        util = new Util();
        
        // Either loaded object may be null, and every method that reads them checks for that
        // first.
        customerBasic = (CustomerBasic)util.LoadObject(getActivity(), "CustomerBasic");
        upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingReservations");
        
        filter = new IntentFilter(ReservationBroadcastReceiver.ACTION_RESP);
        filter2 = new IntentFilter(ReservationBroadcastReceiver.ACTION_PICTURES);
        // Both filters need the default category to match intents that carry it.
        filter2.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ReservationBroadcastReceiver(); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.reservation_fragment, container, false);
        mSessions25TextView = (TextView)v.findViewById(R.id.textView_sessions25);
        mSessions50TextView = (TextView)v.findViewById(R.id.textView_sessions50);
        mMasterTrainerTextView = (TextView)v.findViewById(R.id.textView_masterTrainer);
        mCourtTextView = (TextView)v.findViewById(R.id.textView_courtAmenity);
        
        mReserveCourtButton = (Button)v.findViewById(R.id.button_reserveCourt);
        mReservePTButton = (Button)v.findViewById(R.id.button_reservePT);
        mReservationListView = (ListView)v.findViewById(R.id.listView_reservations);

		return v;
	}
	
	@Override
	public void onResume(){
		super.onResume();

		// Must run before loadCurrentReservation because it sets CountryCode, which the new
		// adapter receives.
		loadAccountInformation();
		loadCurrentReservation();
		// Listeners are set again on each resume, and each call replaces the previous listener on
		// the same view.
		loadListeners();

		if(registered == false){
			getActivity().registerReceiver(receiver, filter);
			getActivity().registerReceiver(receiver, filter2);
			registered = true;
		}

		if(Lib.WarnIfNoConnection()){
			mReservePTButton.setEnabled(true);
			mReserveCourtButton.setEnabled(true);
			// Avoids starting a second copy of the service if one is still working from an earlier
			// resume.
			if(!isServiceRunning()){
				Intent i = new Intent(getActivity(), ReserveIntentService.class);
				getActivity().startService(i);
				getActivity().setProgressBarIndeterminateVisibility(true);
			}
		}else{
			Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), 
					Toast.LENGTH_SHORT).show();
			mReservePTButton.setEnabled(false);
			mReserveCourtButton.setEnabled(false);
		}

	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(registered == true){
			// One unregisterReceiver call removes the receiver for both filters it was registered
			// with.
			getActivity().unregisterReceiver(receiver);
			registered = false;
		}
	}

	private void loadCurrentReservation(){
		if(upcomingReservations != null){
			// drop reservations whose start time has already passed
			for(int i = 0; i < upcomingReservations.size(); i++){
				Calendar cal = Calendar.getInstance(Locale.getDefault());
				String startTm = upcomingReservations.get(i).StartDateTime;
				
				Date date = Lib.ConvertStringToDate(startTm);
				
				// A reservation that started at 09:00 is dropped when the current time is 09:01,
				// and one starting at 09:01 is kept.
				if(cal.getTimeInMillis() > date.getTime()){
					upcomingReservations.remove(i);
					// After a removal the next item shifts down into slot i, so stepping back
					// keeps it from being skipped.
					i--;
				}
			}	
			
			// A new adapter is built on every refresh, so the list always reflects the filtered
			// reservation list.
			adapter = new ReservationAdapter(getActivity(), upcomingReservations, CountryCode);
			mReservationListView.setAdapter(adapter);
		}
	}

	private void loadAccountInformation(){
		if(customerBasic != null){
			mSessions25TextView.setText(String.valueOf(customerBasic.Total30MinSessions));
			mSessions50TextView.setText(String.valueOf(customerBasic.Total60MinSessions));
			
			if(customerBasic.HasPremium){
				mMasterTrainerTextView.setText("Yes");
			}else{
				mMasterTrainerTextView.setText("No");
			}
			
			if(customerBasic.HasCourts){
				mCourtTextView.setText("Yes");
			}else{
				mCourtTextView.setText("No");
			}
			
			ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
			String path = App.AppContext().getFilesDir().getPath();
			// The database is initialized with the app files directory before it is opened for the
			// club lookup.
			db.initializeDatabase(path);
			
			db.open();
			Club club = db.getClubByClubID(String.valueOf(customerBasic.ClubID));
			db.close();
			
			if(club != null){
				// The match ignores case, so "CAN" also selects Canada and the squash label; any
				// other code falls back to "usa" and the racquetball label.
				if(club.getCountryCode().equalsIgnoreCase("can")){
					CountryCode = "can";
					mReserveCourtButton.setText("Squash Court");
				}else{
					mReserveCourtButton.setText("Racquetball Court");
					CountryCode = "usa";
				}
			}else{
				// With no matching club the button keeps its layout text and reservations are
				// shown with the "usa" code.
				CountryCode = "usa";
			}
			
		}
	}

	private void loadListeners(){
		mReserveCourtButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(customerBasic != null){
					if(customerBasic.HasCourts){
						App.TrackScreenEvent("Reserve_Rcqtball");
						Intent i = new Intent(getActivity(), RQReserveStepOneActivity.class);
						startActivity(i);
					}else{
						FragmentManager fm = getActivity().getSupportFragmentManager();
						CustomDialogFragment.newInstance("Your membership does not include courts, contact your local club to have it added to your membership", 
								"Racquetball Court Reservation").show(fm, null);
					}
				}
			}
		});

		mReservePTButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(customerBasic != null){
					if(customerBasic.HasTraining == true){
						// The dialog appears only when both counts are zero or below; with 0
						// half-hour and 2 full-hour sessions the booking flow opens.
						if(customerBasic.Total30MinSessions <= 0 && customerBasic.Total60MinSessions <= 0){
							FragmentManager fm = getActivity().getSupportFragmentManager();
							CustomDialogFragment dialog = CustomDialogFragment.newInstance("You don't have "
									+ " any sessions left. Contact your local club to add more to your membership", 
									"Personal Training Reservation");
							dialog.show(fm, null);
						}else{
							App.TrackScreenEvent("Reserve_PT");
							Intent i = new Intent(getActivity(), PTReserveStepOneActivity.class);
							startActivity(i);
						}
					}else{
						FragmentManager fm = getActivity().getSupportFragmentManager();
						CustomDialogFragment dialog = CustomDialogFragment.newInstance("Your membership does not include personal training, contact your local club to have it added to your membership", 
								"Personal Training Reservation");
						dialog.show(fm, null);
					}
				}
			}
		});
		
		mReservationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter is set by loadCurrentReservation, which has filled this list.
				UpcomingReservation reservation = adapter.getItem(position);
				Intent i = new Intent(getActivity(), ReservationUpcomingActivity.class);
				// The key matches the one ReservationUpcomingActivity reads with
				// getSerializableExtra.
				i.putExtra("upcomingReservations", reservation);
				startActivity(i);
			}
		});
	}
	
	public class ReservationBroadcastReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.garrorex.garrorex.intent.RESERVATION";
		public static final String ACTION_PICTURES = "com.garrorex.garrorex.intent.PROFILE_PICTURES";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(ACTION_RESP)){
				// Reloads both saved objects from storage and then refreshes the views in the same
				// order as onResume, then hides the progress indicator that onResume showed.
				customerBasic = (CustomerBasic)util.LoadObject(getActivity(), "CustomerBasic");
				upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingReservations");
				loadAccountInformation();
				loadCurrentReservation();
				loadListeners();

				getActivity().setProgressBarIndeterminateVisibility(false);

				Toast.makeText(getActivity(), "Upcoming Reservations Updated.", 
						Toast.LENGTH_LONG).show();
			}else if(intent.getAction().equalsIgnoreCase(ACTION_PICTURES)){
				// adapter is null while no reservation list has been loaded, so there is nothing
				// to redraw.
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private boolean isServiceRunning(){
		boolean result = false;
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service.
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
		
		if(serviceList.size() > 0){
			for(int i = 0; i < serviceList.size(); i++){
				ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
				ComponentName serviceName = serviceInfo.service;
				// Matches by full class name, ignoring case.
				if(serviceName.getClassName().equalsIgnoreCase(ReserveIntentService.class.getName())){
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
