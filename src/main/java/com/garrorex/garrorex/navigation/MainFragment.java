/*
 * Shows the home screen: a grid of icons from NavigationAdapter plus an options menu with a login
 * item. Each tap is turned by Navigate into a tracked event and then an alert, a dialog or a
 * started activity. onCreate prunes expired notifications, builds the adapter and reads the
 * member's expired flag once. A local broadcast received between onStart and onStop reloads the
 * adapter and rebuilds the menu. The fragment is retained across configuration changes, so its
 * fields outlive a single host activity, and taps are dispatched on icon ids rather than grid
 * positions.
 */
package com.garrorex.garrorex.navigation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberStatus;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.GuestPassBarcode;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.buzz.BuzzActivity;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.checkin.CheckinTermsActivity;
import com.garrorex.garrorex.favorites.FavoritesActivity;
import com.garrorex.garrorex.freepass.FreePassBarcodeActivity;
import com.garrorex.garrorex.gallery.GalleryActivity;
import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.garrorex.login.DigitPinLoginActivity2;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.membership.MembershipActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.search.findclass.FindClassDialog;
import com.garrorex.garrorex.search.findclass.FindClassGPSDialog;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class MainFragment extends Fragment {
	public static boolean firstRun = false;
	
	/**
	 * Built once in onCreate from the first host activity; the grid shows it and the receiver
	 * reloads it.
	 */
	private NavigationAdapter adapter;
	private Lib lib;
	private BroadcastReceiver receiver;
	/**
	 * Set only in onCreate, from the stored member status and only when logged in; Navigate reads
	 * it to block reservations, so it reflects the status at creation time.
	 */
	private boolean IsExpiredMember = false;
	/**
	 * Dismissed in onDetach if showing; the local named dialog in onCreate is a different
	 * variable.
	 */
	private ProgressDialog dialog;
	/**
	 * Shared by the login menu (HasPin) and Navigate (check-in values).
	 */
	private AppUtil util;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Rebuilds the icon list and the menu's Messages item whenever the new-notices local
		// broadcast arrives. It is registered only between onStart and onStop.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				intent.getStringExtra("com.garrorex.garrorex.newnotices");
				adapter.Reload();
				adapter.notifyDataSetChanged();
				getActivity().invalidateOptionsMenu();
			}
		};
		

		// Expired rows are deleted from the notifications store before the adapter is built, so
		// the adapter's active-notification count is read after pruning; each deleted id is then
		// also passed to NotificationsLib.
		NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
		NotificationsLib nlib = new NotificationsLib();
		ArrayList<Integer> itemsDeleted = db.deleteExpired();
		for(Integer msgId : itemsDeleted){
			// A failure for one id is swallowed so the remaining ids are still processed.
			try{
				nlib.RemoveNotification(msgId.intValue());
			} catch (Exception ex){
				
			}
		}
		adapter = new NavigationAdapter(getActivity());
		lib = new Lib();
		util = new AppUtil();
		
		// Keeps this instance across rotation, so the pruning, the member-status read and the
		// first-run check run once per fragment, not once per activity recreation.
		setRetainInstance(true);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
		setHasOptionsMenu(true);
		
		boolean loggedIn = lib.IsUserLoggedIn(getActivity());
		if(loggedIn){
			AppUtil u = new AppUtil();
			// A null status leaves IsExpiredMember at false.
			MemberStatus memberStataus = u.GetMemberStatus(getActivity());
			if(memberStataus!=null){
				IsExpiredMember = memberStataus.getExpired();
			}
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The key defaults to true when absent; this code only reads it, so the dialog appears on
		// each creation while logged out until something stores false.
		Boolean firstRunSetting = settings.getBoolean("firstRunDialog", true);
		if(firstRunSetting && !lib.IsUserLoggedIn(getActivity())){
			FragmentManager fm = getActivity().getSupportFragmentManager();
			DialogFragment dialog = new FirstTimeDialogFragment();
			dialog.show(fm, null);
		}
		
	}
	@Override
	public void onStart() {
		super.onStart();
		// Only intents sent through LocalBroadcastManager in this process with exactly this action
		// reach the receiver; onStop unregisters it, so the two calls must stay paired.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.garrorex.garrorex.newnotices"));
	}
	@Override
	public void onStop() {
		// Unregister since the activity is not visible
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onStop();
	}

	 @Override
	    public void onDetach() {
	        super.onDetach();
	        // Dismisses a showing progress dialog so it is not left attached once the fragment
	        // leaves its activity.
	        if (dialog!=null && dialog.isShowing()){
	            dialog.dismiss();
	        }
	 }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.navigation_fragment, container, false);

		GridView gridview = (GridView) v.findViewById(R.id.gridView_Navigation);
		gridview.setAdapter(adapter);

		// The clicked position counts visible icons only; Navigate maps it back to an icon through
		// adapter.getItem.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Navigate(position);
			}
		});

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
		// Hides the login item when logged in; invalidateOptionsMenu from the receiver re-runs
		// this check.
		if (lib.IsUserLoggedIn(getActivity())) {
			MenuItem item = menu.findItem(R.id.menu_Login);
			item.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtnValue = false;
		if (item.getItemId() == R.id.menu_Login) {

			// The login screen opens only when WarnIfNoConnection returns true, but the item is
			// reported as handled either way.
			if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "HNM_MemberLogin", "");
				// A stored PIN selects the PIN screen instead of the full login form.
				if (!util.HasPin(getActivity())) {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(getActivity(), DigitPinLoginActivity2.class);
					startActivity(i);
				}
			}

			rtnValue = true;
		} else {
			// Other items fall through to the default handling, which returns false so the
			// activity can process them.
			rtnValue = super.onOptionsItemSelected(item);
		}

		return rtnValue;
	}

	private void Navigate(int position) {
		
		// Only items with full visibility should navigate
		if(adapter.getItem(position).alpha >= 100){
			Intent i = null;
			
			// Dispatch is on the icon's id, so the order in which LoadMenu added icons does not
			// matter here.
			int id = adapter.getItem(position).getId();
			
			if (id == adapter.ID_FAVORITES){
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "H_Favorites", "");
				i = new Intent(getActivity(), FavoritesActivity.class);
			} else if (id == adapter.ID_FINDCLUB){
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "H_FindClub", "");
				i = new Intent(getActivity(), FindClubActivity.class);
			} else if (id == adapter.ID_FINDCLASS){
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "H_FindClass", "");
				// Whether a location can be obtained picks which dialog opens; both use the same
				// tag.
				GPSTracker gps = new GPSTracker(getActivity());
				if(gps.canGetLocation()){
					App.TrackScreenEvent("FindClass_GPS");
					DialogFragment dialog = new FindClassDialog();
					dialog.show(this.getFragmentManager(), "Find Class Dialog");
				} else{
					App.TrackScreenEvent("FindClass_NoGPS");
					DialogFragment dialog = new FindClassGPSDialog();
					dialog.show(this.getFragmentManager(), "Find Class Dialog");
				}
				
			} else if (id == adapter.ID_SOCIAL){
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "H_Social", "");
				if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
					i = new Intent(getActivity(), BuzzActivity.class);
				}
			} else if (id == adapter.ID_MYACCOUNT){
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "H_Membership", "");
				i = new Intent(getActivity(), MembershipActivity.class);
			} else if (id == adapter.ID_RESERVE){
				// Expired members get an alert instead of the reservation screen.
				if(IsExpiredMember){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					String message = "Please reactivate your membership to make reservations.";
					builder.setMessage(message);
					builder.setTitle("Membership Card");
					AlertDialog dialog = builder.create();
					dialog.show();
				} else{
					App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "H_Reserve", "");
					App.TrackScreenEvent("Reserve_Home");
					i = new Intent(getActivity(), ReservationActivity.class);
				}
			} else if (id == adapter.ID_GUESTS){
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "H_Guest", "");
				i = new Intent(getActivity(), GuestsActivity.class);
			} else if (id == adapter.ID_ABOUT){
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "H_About", "");
				i = new Intent(getActivity(), AboutActivity.class);
			} else if (id == adapter.ID_QR){
				// Logged-out users reach this id when the adapter shows the card because a guest
				// pass can be created; they get this prompt instead of check-in.
				if(!lib.IsUserLoggedIn(getActivity())){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					String message = "Unlock the convenience of checking into the club with your mobile device. Activate your Mobile Membership ID today by logging into the App.";
					builder.setMessage(message);
					builder.setTitle("Membership Card");
					AlertDialog dialog = builder.create();
					dialog.show();
				} else{
					App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "HNM_Checkin", "");
					// With an empty SecretKey the terms screen opens, gated on WarnIfNoConnection;
					// with a key, the IsCustomerDeviceActiveForQRCode preference (default false)
					// chooses between the terms and the check-in screen.
					CheckinValues c = util.GetCheckinValues();
					if(c.SecretKey.length()==0){
						if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
							i = new Intent(getActivity(), CheckinTermsActivity.class);
						}
					} else{
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
						boolean IsCustomerDeviceActiveForQRCode = settings.getBoolean("IsCustomerDeviceActiveForQRCode", false);
						if(!IsCustomerDeviceActiveForQRCode){
							i = new Intent(getActivity(), CheckinTermsActivity.class);
						} else{
							i = new Intent(getActivity(), CheckinActivity.class);
						}
					}
				}
			} else if (id == adapter.ID_WHYJOIN){
				// No action for this item
			} else if (id == adapter.ID_GALLERY){
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "HNM_Gallery", "");
				i = new Intent(getActivity(), GalleryActivity.class);
			} else if (id == adapter.ID_GUESTPASS){
				App.TrackEvent(this.getResources().getString(R.string.event_cat_home), "HNM_FreePass", "");
				AppUtil u = new AppUtil();
				// When a pass can still be created the user goes to club search first; otherwise
				// the stored barcode is loaded and its Barcode sent as the GuestPassbarcode extra.
				if(u.CanCreateGuestPass()){
					i = new Intent(getActivity(), FindClubActivity.class);
				} else{
					GuestPassBarcode gp = u.LoadGuestPassBarcode();
					i = new Intent(getActivity(), FreePassBarcodeActivity.class);
					i.putExtra("GuestPassbarcode", gp.Barcode);
				}
			} else if (id == adapter.ID_NOTIFICATIONS){
				i = new Intent(getActivity(), NotificationsActivity.class);
			} else if (id == adapter.ID_MYZONE){
				LaunchMyZone();
			}
			
			// i stays null for branches that showed a dialog, failed a connection check, launched
			// MyZone or have no action.
			if (i != null) {
				startActivity(i);
			}
		}
	}

	/**
	 * Opens the MyZone app when installed, else its store listing.
	 */
	private void LaunchMyZone(){
		String packageName = "com.myzonemoves.MYZONE";
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the package is not installed, which switches
		// to a market: URI for the store page.
		if (intent != null) {
		    // NEW_TASK starts the other app in its own task rather than on this app's back stack.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app can open the store page; nothing to launch.
			}
		}
	}
	

}
