/*
 * Lists the member's personal training history from a local cache and refreshes it through
 * CustomerInfoIntentService. onCreate loads the cached list and, on the first creation only,
 * starts the service with the start time of the first cached entry. onResume registers a receiver
 * that reloads the cache and rebuilds the list when the service broadcasts ACCOUNT_TRAINING. The
 * options menu opens the reservation screen. The static flags registered and updateContent
 * coordinate the receiver and the one-time refresh across instances.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.garrorex.api.TrainingHistory;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class MembershipTrainingFragment extends Fragment {
	private MembershipTrainingAdapter adapter;
	private ArrayList<TrainingHistory> history;
	private Util util;
	private BroadcastReceiver receiver;
	private IntentFilter filter;
	private Intent serviceIntent;
	private String date;
	private static boolean registered;
	/**
	 * Starts false; the first onCreate sets it and this file never clears it, so later instances
	 * reuse the cache without asking the service again.
	 */
	public static boolean updateContent;
	private ListView list;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		util = new Util();
		
		filter = new IntentFilter(MembershipTrainingReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MembershipTrainingReceiver();
		
		// The receiver reloads from the same "MembershipTraining" key after the service finishes.
		history = (ArrayList<TrainingHistory>) util.LoadObject(getActivity(), "MembershipTraining");
		
		
		if (!updateContent){
			updateContent = true;
			serviceIntent = new Intent(getActivity(), CustomerInfoIntentService.class);
			serviceIntent.putExtra("StartIntent", "MembershipTraining");
			// Example: a cached first entry with StartDateTime S sends TrainingLastDate=S; a
			// missing or empty cache sends an empty string.
			if (history != null){
				if(history.size() != 0){
					date = history.get(0).StartDateTime;
					serviceIntent.putExtra("TrainingLastDate", date);
				}else{
					serviceIntent.putExtra("TrainingLastDate","");
				}
			}else{
				serviceIntent.putExtra("TrainingLastDate","");
			}
			
			getActivity().startService(serviceIntent);		
		}
		
		setHasOptionsMenu(true);
		// The retained instance keeps history and the receiver across rotation, so onCreate does
		// not run again then.
		setRetainInstance(true);	
		
	}
	
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.membership_fragment_list, container, false);
		
		list = (ListView) v.findViewById(R.id.listView_MembershipList);
		// Without a cache the list stays empty until the receiver sets an adapter.
		if (history != null){
			adapter = new MembershipTrainingAdapter(getActivity(), history);
			list.setAdapter(adapter);
		}
		
		return v;
	}
	
	public void onResume(){
		// Registers only while a refresh is pending and not already registered by any instance.
		if (updateContent && !registered){
			getActivity().registerReceiver(receiver, filter);
			registered = true;
		}
				
		super.onResume();
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu,
            MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.membership_menu_training, menu);
        
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
		Intent i;
        boolean handled = false;
        
        // Returns true when the reservation screen is launched; otherwise the superclass result is
        // returned.
        if (item.getItemId() == R.id.menu_MembershipTraining){
        	 i = new Intent(getActivity(), ReservationActivity.class);
        	 startActivity(i);
        	 handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        } 
		
		return handled;
	}

	public class MembershipTrainingReceiver extends BroadcastReceiver{

		public static final String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_TRAINING";
		@Override
		public void onReceive(Context context, Intent intent) {

			history = (ArrayList<TrainingHistory>) util.LoadObject(getActivity(), "MembershipTraining");
			
			// Only a non-empty reload replaces the adapter and unregisters; after an empty reload
			// the receiver stays registered so a later broadcast can still fill the list, and the
			// toast shows either way.
			if (history.size() != 0){
				adapter = new MembershipTrainingAdapter(getActivity(), history);
				list.setAdapter(adapter);
				getActivity().unregisterReceiver(receiver);
				registered = false;
			}
			
			Toast.makeText(getActivity(), "Account Training Updated", 
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public void onPause(){
		// Clearing the flag lets the next onResume register again while updateContent is true.
		if (registered){
			getActivity().unregisterReceiver(receiver);
			registered = false;
		}
		
		super.onPause();
	}
}
