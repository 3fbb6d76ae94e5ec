/*
 * Shows the member's upcoming court reservations, loaded from local object storage, after dropping
 * those whose start time has passed, and offers a button to start a new reservation. onCreate
 * loads the customer and reservation objects. onResume binds the list and listeners, registers a
 * local broadcast receiver and, when connected, starts ReserveCourtService. onPause unregisters
 * the receiver. When the CTRESERVATION broadcast arrives, the receiver reloads both objects from
 * storage and repeats the same binding. Tapping a reservation hides the list panel and adds a
 * ReservationUpcomingFragment into the activity's PermissionsPrompt frame.
 */
package com.garrorex.garrorex.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CTReservationFragment extends Fragment {

	LinearLayout linearlayout_reservation;
	private Button mReserveCourtButton;
	private ListView mReservationListView;
	private TextView myImageViewText;
	private ArrayList<UpcomingReservation> upcomingReservations;
	private CTReservationAdapter adapter;

	private BroadcastReceiver receiver;
	private IntentFilter filter;
	/**
	 * Keeps registration and unregistration paired across repeated resume and pause cycles.
	 */
	private boolean registered;
	private Util util;
	private CustomerBasic customerBasic;

	public CTReservationFragment() {

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util = new Util();
		customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
		// loadCurrentReservation skips all list binding when this is null, so the count text and
		// list stay as inflated.
		upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingCTReservations");

		// onReceive checks this same action string again before reloading.
		filter = new IntentFilter("com.garrorex.garrorex.intent.CTRESERVATION");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new CTReservationBroadcastReceiver();
	}


	public void onResume() {
		super.onResume();

		// Order matters: loadCurrentReservation creates the adapter that the item-click listener
		// from loadListeners reads.
		loadAccountInformation();
		loadCurrentReservation();
		loadListeners();

		if (!registered) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
			registered = true;
		}

		// A true result starts ReserveCourtService and enables the reserve button. A false result
		// shows the no-network toast and disables it.
		if (Lib.WarnIfNoConnection()) {
			ServiceUtil.ReserveCourtService(true);
			mReserveCourtButton.setEnabled(true);
		} else {
			Toast toast = Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT);
			toast.show();
			// The button is enabled again on a later resume with a connection.
			mReserveCourtButton.setEnabled(false);
		}

	}

	public void onPause() {
		super.onPause();

		// Broadcasts sent while the fragment is paused are not received. The next onResume rebinds
		// from the in-memory list last loaded by onCreate or by the receiver.
		if (registered) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			registered = false;
		}
	}

	private void loadCurrentReservation() {

		if (upcomingReservations != null) {
			//remove any items with time before now.
			Date myDate;
			// Removes from the list while iterating over it. After remove(i) the next element
			// shifts into index i, so i-- makes the loop check that index again. For example, with
			// [past, past, future], index 0 is removed twice and the future item stays.
			for (int i = 0; i < upcomingReservations.size(); i++) {
				Calendar calendar = Calendar.getInstance(Locale.getDefault());
				myDate = Lib.ConvertStringToDate(upcomingReservations.get(i).StartDateTime);
				// Strict comparison, so an item starting at exactly the current millisecond is
				// kept.
				if (calendar.getTimeInMillis() > myDate.getTime()) {
					upcomingReservations.remove(i);
					i--;
				}
			}
			// A new adapter replaces the previous one on each call, and the count text shows how
			// many reservations remain after filtering.
			adapter = new CTReservationAdapter(this.getActivity(), upcomingReservations);
			mReservationListView.setAdapter(adapter);
			myImageViewText.setText(String.valueOf(upcomingReservations.size()));
		}
	}

	private void loadAccountInformation() {
		if (customerBasic != null) {
			ClubDBOpenHelper clubHelper = ClubDBOpenHelper.getInstance(getActivity());
			clubHelper.open();
			clubHelper.getClubByClubID(String.valueOf(customerBasic.ClubID));
			clubHelper.close();
		}
	}

	/**
	 * These setters replace any earlier listener, so calling this on every resume and broadcast
	 * does not stack handlers.
	 */
	private void loadListeners() {
		mReserveCourtButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no stored customer, the tap does nothing.
				if (customerBasic != null) {
					//check to see if they have a court before allowing them to reserve.
					if (customerBasic.HasCourts) {
						AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball");
						Intent intent = new Intent(getActivity(), RQReserveStepOneActivity.class);
						startActivity(intent);
					} else {
						// DO YOU HAVE A COURT?
						FragmentManager fm = getActivity().getSupportFragmentManager();
						CustomDialogFragment e = CustomDialogFragment.newInstance("Your membership does not include courts, contact your local club to have it added to your membership", "Racquetball Court Reservation");
						e.show(fm, null);
					}
				}
			}
		});

		mReservationListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// INVISIBLE hides the list panel but keeps its layout space.
				linearlayout_reservation.setVisibility(View.INVISIBLE);

				// Position refers to the adapter built by the latest loadCurrentReservation, which
				// is the list currently displayed.
				UpcomingReservation reservation = adapter.getItem(position);

				FrameLayout frame = getActivity().findViewById(R.id.PermissionsPrompt);
				if (frame != null) {
					frame.setVisibility(View.VISIBLE);
					FragmentManager manager = getActivity().getSupportFragmentManager();
					// The lookup by class-name tag stops a second detail fragment being added
					// while one is already attached.
					Fragment fragment = manager.findFragmentByTag(ReservationUpcomingFragment.class.getName());

					if (fragment == null) {
						fragment = ReservationUpcomingFragment.newInstance(reservation, 2);
						FragmentTransaction fragmentTransaction = manager.beginTransaction();
						fragmentTransaction.add(R.id.PermissionsPrompt, fragment, ReservationUpcomingFragment.class.getName());
						fragmentTransaction.commit();
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These views are used by the loaders that onResume calls, and onResume always runs after
		// onCreateView.
		View v = inflater.inflate(R.layout.ct_reservation_fragment, container, false);

		mReserveCourtButton = v.findViewById(R.id.button_reserveCourt);
		mReservationListView = v.findViewById(R.id.listView_reservations);
		myImageViewText = v.findViewById(R.id.myImageViewText);
		linearlayout_reservation = v.findViewById(R.id.linearlayout_reservation);

		return v;
	}

	public class CTReservationBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads both objects from storage instead of reading extras from the intent, then
			// rebinds in the same way as onResume and confirms with a toast.
			if (intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.CTRESERVATION")) {
				customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
				upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingCTReservations");
				loadAccountInformation();
				loadCurrentReservation();
				loadListeners();
				Toast toast = Toast.makeText(getActivity(), "Upcoming Reservations Updated.", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
}
