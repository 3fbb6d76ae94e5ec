/*
 * Supplies the home-screen grid with NavigationIcon entries, exposing only icons whose visible
 * flag is set. LoadMenu rebuilds the whole list from login state, stored preferences, check-in
 * values, member status, the notifications table and MyZone data. Reload is the public entry
 * point, after which the caller runs notifyDataSetChanged. getCount and getItem walk the list with
 * the same visible-only numbering, and the public ID fields are what MainFragment compares icon
 * ids against.
 */
package com.garrorex.garrorex.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues;
import com.garrorex.app.NavigationIcon;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NavigationAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Insertion order in LoadMenu is the grid order; the list is replaced on every load.
	 */
	private ArrayList<NavigationIcon> icons;
	boolean HasNotifications = false;
	private Lib lib;
	
	/**
	 * Values must stay distinct: MainFragment.Navigate tests them in an if-else chain, so a
	 * duplicate would always hit the earlier branch.
	 */
	public int ID_QR = 10;
	public int ID_FINDCLUB = 3;
	public int ID_FINDCLASS = 4;
	public int ID_FAVORITES = 1;
	public int ID_RESERVE = 7;
	public int ID_MYACCOUNT = 6;
	public int ID_GUESTS = 8;
	public int ID_SOCIAL = 5;
	public int ID_ABOUT = 9;
	public int ID_NOTIFICATIONS = 15;
	public int ID_MYZONE = 16;
	public int ID_GUESTPASS = 13;
	public int ID_LEAGUES = 14;
	public int ID_GALLERY = 12;
	public int ID_STORE = 2;
	public int ID_WHYJOIN = 11;
	public int ID_WIFI = 17;
	boolean IsCancelled;
	boolean IsExpiredMember;

	/**
	 * Filled by CheckMemberStatus and kept between loads.
	 */
	Date ExpDate;
	Date ExpDatePlus1Year;
	
	
	public NavigationAdapter(Context context) {
		this.context = context;
		this.lib = new Lib();
		LoadMenu();
	}

	@Override
	public int getCount() {
		// Counts visible icons only, matching getItem's numbering.
		int ct = 0;
		for(int idx=0;idx<icons.size();idx++){
			if(icons.get(idx).visible){
				ct++;
			}
		}
		return ct;
	}

	@Override
	public NavigationIcon getItem(int position) {
		NavigationIcon icon;

		NavigationIcon ico = null;
		// Counting starts at -1 so the first visible icon is position 0. With icons [A visible, B
		// hidden, C visible], position 1 returns C; a position past the last visible icon returns
		// null.
		int ct = -1;
		for(int idx=0; idx<icons.size(); idx++){
			if(icons.get(idx).visible){
				ct++;
				if(ct == position){
					ico = icons.get(idx);
					break;
				}
			}
		}
		icon = ico;
	
		return icon;
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not the icon id; MainFragment reads the id through
		// getItem(position).getId().
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavigationIcon icon = getItem(position);

		View v;

		// A recycled view may arrive already dimmed, which is why the image alpha is set in both
		// branches below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_navigation, parent, false);
		} else {
			v = convertView;
		}

		ImageView imgView = (ImageView) v.findViewById(R.id.imageView_NavigationIcon);
		TextView txtView = (TextView) v.findViewById(R.id.textView_NavigationIcon);

		txtView.setText(icon.iconLabel);
		imgView.setImageResource(icon.thumb);
		
		// Any alpha other than 100 dims the image to 75 of 255 and makes the image and label
		// non-clickable.
		if( icon.alpha != 100){
			imgView.setClickable(false);
			txtView.setClickable(false);
			
			// setImageAlpha exists from API 16; older versions use the deprecated
			// ImageView.setAlpha(int), which is what the NewApi suppression covers.
			if(Build.VERSION.SDK_INT >= 16){
				imgView.setImageAlpha(75);
			} else{
				imgView.setAlpha(75);
			}
		} else{
			if(Build.VERSION.SDK_INT >= 16){
				imgView.setImageAlpha(255);
			} else{
				imgView.setAlpha(255);
			}
		}
		return v;
	}
	private void CheckMemberStatus(){
		AppUtil u = new AppUtil();
		MemberStatus memberStataus = u.GetMemberStatus(context);
		// With no stored status every field keeps its previous value.
		if(memberStataus!=null){
			String status = memberStataus.Status;
			if(status != null){
				// Case-insensitive match; a null Status leaves IsCancelled unchanged.
				if(status.equalsIgnoreCase("Cancelled")){
					IsCancelled = true;
				} else{
					IsCancelled = false;
				}
			}
			IsExpiredMember = memberStataus.getExpired();
			ExpDate = com.garrorex.lib.Lib.ConvertStringToDate2(memberStataus.ExpDate);

			// A missing or unparsable date counts as now.
			if(ExpDate == null){
				ExpDate = new Date();
			}

			// The API's "no date", 1900-01-01T00:00:00 in the device's zone, is replaced by now.
			if(ExpDate.equals(com.garrorex.lib.Lib.ConvertStringToDate2("1900-01-01T00:00:00"))){
				ExpDate = new Date();
			}

			ExpDatePlus1Year = new Date();
			// Adds 31,536,000,000 ms, which is 365 × 86,400,000, so across a leap day the result
			// lands one calendar day early.
			ExpDatePlus1Year.setTime(ExpDate.getTime() + 31536000000L);

		}
	}
	
	public void Reload(){
		LoadMenu();
	}
	
	private void LoadMenu() {
		// Starts from an empty list, so Reload drops every earlier icon.
		icons = new ArrayList<NavigationIcon>();

		AppUtil util = new AppUtil();

		if (lib.IsUserLoggedIn(App.AppContext())) {

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
			boolean showCheckin = true;
			CheckinValues c = util.GetCheckinValues();
			// The owner check runs only when check-in is shown and a SecretKey exists. A stored
			// qr_customer_id of 0, or one equal to the loaded customer's ID, keeps the card; a
			// different nonzero id (42 against ID 7) hides it.
			if(c.ShowCheckin && c.SecretKey.length() > 0){

				// get device owner ID from app prefs
				Util util2 = new Util();
				CustomerBasic cb = (CustomerBasic)util2.LoadObject(App.AppContext(), "CustomerBasic");
				int qrCustomerId = settings.getInt("qr_customer_id", 0);

				if(qrCustomerId != cb.ID && qrCustomerId != 0){
					showCheckin = false;
				}
			}

			
			if(showCheckin){
				boolean IsQRAvailableForMember = settings.getBoolean("clubIsQRAvailableFromLastCheckin", false);

				// The card appears only when the last check-in's club had QR available. If ExpDate
				// plus 365 days is already past, it is added with 75, which getView dims and
				// Navigate ignores.
				if(IsQRAvailableForMember){
					CheckMemberStatus();
					if(ExpDatePlus1Year.getTime() < Calendar.getInstance().getTimeInMillis()){
						icons.add(new NavigationIcon(ID_QR, R.drawable.check, "Membership Card", true, 75));
					} else{
						icons.add(new NavigationIcon(ID_QR, R.drawable.check, "Membership Card"));
					}
				}
			}

			icons.add(new NavigationIcon(ID_FINDCLUB, R.drawable.clubicon, "Find Club"));
			icons.add(new NavigationIcon(ID_FINDCLASS, R.drawable.classicon, "Find Class"));
			icons.add(new NavigationIcon(ID_FAVORITES, R.drawable.favorite, "Favorites"));
			icons.add(new NavigationIcon(ID_RESERVE, R.drawable.reserve, "Reserve"));
			icons.add(new NavigationIcon(ID_MYACCOUNT, R.drawable.membership, "My Account"));
			icons.add(new NavigationIcon(ID_GUESTS, R.drawable.guest, "Guests"));
			icons.add(new NavigationIcon(ID_SOCIAL, R.drawable.social, "Social"));
			icons.add(new NavigationIcon(ID_ABOUT, R.drawable.about, "About"));
			
			// Messages and My Zone are always added; the four-argument form with false is used
			// when there are no active notifications or no MyZone data.
			if(checkNotifications() == true){	
				icons.add(new NavigationIcon(ID_NOTIFICATIONS, R.drawable.notifications, "Messages"));
			} else{
				icons.add(new NavigationIcon(ID_NOTIFICATIONS, R.drawable.notifications, "Messages", false));
			}
			
			
			MyZone myzone = util.GetMyZone();
			if(myzone!=null){
				icons.add(new NavigationIcon(ID_MYZONE, R.drawable.myzone, "My Zone"));
			} else{
				icons.add(new NavigationIcon(ID_MYZONE, R.drawable.myzone, "My Zone", false));
			}
		} else {
			// Logged out, the card appears only when a guest pass can be created; tapping it shows
			// Navigate's login prompt.
			if(util.CanCreateGuestPass()){
				icons.add(new NavigationIcon(ID_QR, R.drawable.check, "Membership Card"));
			}
			icons.add(new NavigationIcon(ID_FINDCLUB, R.drawable.clubicon, "Find Club"));
			icons.add(new NavigationIcon(ID_FINDCLASS, R.drawable.classicon, "Find Class"));
			icons.add(new NavigationIcon(ID_GUESTPASS, R.drawable.freepass, "Guest Pass"));
			icons.add(new NavigationIcon(ID_GALLERY, R.drawable.gallery, "Gallery"));
			icons.add(new NavigationIcon(ID_SOCIAL, R.drawable.social, "Social"));
			icons.add(new NavigationIcon(ID_ABOUT, R.drawable.about, "About"));
		}

	}
	
	private boolean checkNotifications(){
		NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
		// True only for a positive active count.
		int activeNotifications = db.getActiveNotificationCount();

		if(activeNotifications > 0)
			return true;

		return false;
	}
}
