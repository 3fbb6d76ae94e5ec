/*
 * Lists the user's reservation passes sorted by class time and can open a cancel prompt for one
 * reservation named by the host activity's intent. onCreate reads that reservation id and sends a
 * logged-out user to LoginActivity. onCreateView binds the list and the empty-state text, which
 * LoadPasses needs before it runs. Each onResume rebuilds the rows through LoadPasses, then hands
 * the pending id to the adapter once and clears it. LoadPasses joins each pass with its class and
 * club from the local club database.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.TrackingLib;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageReminderItem;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ReservationPassListFragment extends Fragment{
	ReservationPassListAdapter adapter;
	ListView listViewPasses;
	TextView txtNoReservations;
	Context context;
	Util util;
	ArrayList<UpcomingReservation> upcomingCTReservations;
	ArrayList<UpcomingReservation> upcomingPTReservations;
	CustomerBasic customerBasic; 
	AppUtil u;
	/**
	 * Id of the reservation to prompt for; 0 means nothing is pending.
	 */
	int cancelReservationId = 0;
	ArrayList<HomepageReminderItem> reservationList = new ArrayList<HomepageReminderItem>();
	private BaseActivity base;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		base = (BaseActivity)getActivity();
		// A retained fragment is not re-created on a configuration change, so onCreate does not
		// re-read the intent extra and a cleared cancel id stays cleared.
		setRetainInstance(true);
		
		//get extra values passed in intent 
		util = new Util();
		u = new AppUtil();
		customerBasic = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");
		// Defaults to 0 when the extra is absent, which onResume treats as no pending cancel.
		cancelReservationId = getActivity().getIntent().getIntExtra("CancelReservationId", 0);

		//loggedin?
		Lib l = new Lib();
		// The login screen is started on top of this one, and this fragment still goes on to build
		// its views.
		if(!l.IsUserLoggedIn(getActivity())){
			Intent i = new Intent(getActivity(), LoginActivity.class);
			i.putExtra("camefrom", "reservationpassListactivity");
			startActivity(i);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.reservation_pass_list, container, false);

		listViewPasses = (ListView)v.findViewById(R.id.listViewPasses);
		txtNoReservations = (TextView)v.findViewById(R.id.txtNoReservations);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The adapter must be rebuilt first so that the lookup below searches the current passes.
		LoadPasses();
		if(cancelReservationId > 0){
			//open cancel dialog for the passed reservation id
			ReservationPassListAdapter passAdapter = (ReservationPassListAdapter)listViewPasses.getAdapter();
			if(passAdapter != null && passAdapter.Contains(cancelReservationId)){
				passAdapter.PromptToCancel(cancelReservationId);
			}else{
				Toast.makeText(this.getActivity(), "Reservation not found.", Toast.LENGTH_SHORT).show();
			}
			// Cleared after one attempt, found or not, so later resumes do not prompt again.
			cancelReservationId = 0;
		}
	}

	private void LoadPasses() {

		// A fresh list each time, so rows from an earlier resume are not duplicated.
		reservationList = new ArrayList<HomepageReminderItem>();

		//get todays date
		final Calendar c = Calendar.getInstance(Locale.getDefault());
		
		ReservationPasses passes = new ReservationPasses();

		if(passes.size() > 0){
			ClubDBOpenHelper oDB = ClubDBOpenHelper.getInstance(App.AppContext());
			oDB.open();
			
			for(int ii = 0; ii < passes.size(); ii++ )
			{
				ReservationPass rp = passes.get(ii);
	            // rp.time is treated as epoch milliseconds, as the Date(long) constructor expects.
	            Date classDate = new Date(rp.time);
	            ClassInfo ci = oDB.getClassByClassID(rp.classID);
	            Club c2 = oDB.getClubByClubID(rp.clubId);
	            // A pass whose class or club is missing from the local database is reported and
	            // left out instead of being shown with a blank title.
	            if(ci != null && c2 != null){
			        // The title joins the class name and club description, for example "Yoga at
			        // Downtown".
			        reservationList.add(new HomepageReminderItem(classDate,
							ci._name + " at " + c2.getDescription(),
							3
							,rp.id,rp.classID, rp.IsCancelledClass, rp.id, rp.clubId, rp.reservationId));
	            }else{
	            	TrackingLib l = new TrackingLib();
	            	l.ErrorTrack(App.AppContext(), "Catch Error", "ReservationPassList: Class or Club not found");
	            }
			}
		}
		
		//handle no classes
		if(reservationList.size() == 0){
			txtNoReservations.setVisibility(View.VISIBLE);
		}
		else
		{
			//sort by time
			Collections.sort(reservationList, new Comparator<HomepageReminderItem>() {
			    // Sorts ascending by time, earliest first. It uses comparisons rather than
			    // subtracting the times, so large values cannot overflow the int result.
			    public int compare(HomepageReminderItem c1, HomepageReminderItem c2) {
		    		if (c1.time < c2.time) return -1;
		    		if (c1.time > c2.time) return 1;
			    	return 0;
			    }
			});
			
			adapter = new ReservationPassListAdapter(context, reservationList);
			listViewPasses.setAdapter(adapter);			
		}	         
	
	}
	
}
