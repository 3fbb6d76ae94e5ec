/*
 * Shows one club as a tabbed pager, with the club ID and the caller's coordinates read from intent
 * extras and the Club record loaded once from the local database. The pager's pages are fragments
 * for details, hours and classes, plus trainers for logged-in users. Two listeners keep the action
 * bar tabs and the pager in step: picking a tab moves the pager, and swiping selects the tab. The
 * options menu offers sharing, a favourite toggle, adding to contacts, directions and guest
 * screens, with items shown or hidden by login state. The menu handlers and the share intent all
 * read the club loaded in onCreate.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.App;
import com.BaseNonFragmentActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClubs;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.guests.GuestsAddActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ClubDetailActivity extends BaseNonFragmentActivity {
		
	private ViewPager viewPager;
	private ClubPageAdapter adapter;
	/**
	 * Passed as-is to every page fragment, which each do their own lookup with it.
	 */
	private String clubID;
	/**
	 * Both coordinates default to 0 when the caller sent no extras; only the details page receives
	 * them.
	 */
	private double currLatitude;
	private double currLongitude;
	private Club club;
	/**
	 * Used for the login checks in the adapter constructor, the tab loop and the menu.
	 */
	private Lib lib;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be created before the adapter below, because the ClubPageAdapter constructor calls
		// lib.IsUserLoggedIn.
		lib=new Lib();
						
		setContentView(R.layout.search_fragment_viewpager);

		// Get selected Club ID from previous activity
		Intent intent = getIntent();
		// The same "selectedClub" key is used for the fragment arguments and for the Club extra
		// sent to other screens.
		clubID = intent.getStringExtra("selectedClub");
		
		// Retrieve club information DB
		ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
		// The database path must be set before open; open and close bracket this single lookup.
		clubDb.initializeDatabase(getFilesDir().getPath());
		clubDb.open();
		club = clubDb.getClubByClubID(clubID);
		clubDb.close();
		
		// Show club description in sub title
		getSupportActionBar().setSubtitle(club.getDescription());
		
		// Get values passed in.
		currLatitude = intent.getDoubleExtra("latitude", 0);
		currLongitude = intent.getDoubleExtra("longitude", 0);
		viewPager = (ViewPager)findViewById(R.id.viewPager_Search);	
		
		// Built before the tab loop, which uses getCount to decide how many tabs to add.
		adapter = new ClubPageAdapter(getSupportFragmentManager());
		
		final ActionBar actionBar = getSupportActionBar();
		
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {				
			}
			
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Tab positions follow the adapter order: 0 details, 1 hours, 2 classes. Each logs
				// an event and a screen name made from the class name plus a suffix, such as
				// ".hours". Position 3 logs nothing and only moves the pager.
				switch(tab.getPosition()){
					case 0:
						App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs","Club_Details");
						App.TrackScreen(getClass().getName() + ".details");
						break;
					case 1:
						App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs","Club_Hours");
						App.TrackScreen(getClass().getName() + ".hours");
						break;
					case 2:
						App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs","Club_Classes");
						App.TrackScreen(getClass().getName() + ".classes");
						break;
				}
				viewPager.setCurrentItem(tab.getPosition());		
			}
			
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {				
			}
		};
		
		/** Defining a listener for pageChange */
		ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When the tab changes, this fires onTabSelected, which tracks the page and calls
				// setCurrentItem with the position already shown.
				actionBar.setSelectedNavigationItem(position);
			}
		};
		/** Setting the pageChange listener to the viewPager */
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		/** Adding tabs */
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	
		// Runs getCount times, so 3 tabs when logged out and 4 when logged in. Tab labels must
		// stay in the same order as getItem in ClubPageAdapter.
		for(int i = 0; i < adapter.getCount(); i ++){
			if(i==0)
				actionBar.addTab(actionBar.newTab().setText(
						getString(R.string.details)).setTabListener(tabListener));
			else if(i==1)
				actionBar.addTab(actionBar.newTab().setText(
						getString(R.string.hours)).setTabListener(tabListener));
			else if (i==2)
				actionBar.addTab(actionBar.newTab().setText(
						getString(R.string.classes)).setTabListener(tabListener));
			else if (i==3 && lib.IsUserLoggedIn(this))
				actionBar.addTab(actionBar.newTab().setText(
						getString(R.string.trainers)).setTabListener(tabListener));
		}
		
		// Keep the neighbouring pages loaded so they are not rebuilt when swiping back and forth.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(adapter);
	}
			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        // Inflated first, because every findItem call below depends on this menu resource.
        inflater.inflate(R.menu.search_favoriteshare, menu);       
		
		MenuItem item = menu.findItem(R.id.menu_SearchShare);
		ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
	    // getDefaultIntent logs the Share_Info event, so that event fires each time the menu is
	    // built, not when the user actually shares.
	    mShareActionProvider.setShareIntent(getDefaultIntent());
	        
		// If user is not logged in, hide vip and favorites
		if (!lib.IsUserLoggedIn(this))
		{
			item = menu.findItem(R.id.menu_SearchFavorite );
			item.setVisible(false);
			
			item = menu.findItem(R.id.menu_vipguest);
			item.setVisible(false);		
		}
		else
		{
			// Hide default guest pass for logged in users.
			item = menu.findItem(R.id.menu_guestpass);
			item.setVisible(false);
		}
		
		Util util= new Util();
		// Stored under the key "FavoriteClubs"; null means nothing has been saved yet, and the
		// star keeps its default icon from the menu resource.
		FavoriteClubs clubFavorites=(FavoriteClubs) util.LoadObject(this, "FavoriteClubs");
		if (clubFavorites != null){
			item = menu.findItem(R.id.menu_SearchFavorite);
			// If club is in favorite list turn the star on.
			if(clubFavorites.containsId(club.getClubId()))
				item.setIcon(getResources().getDrawable(R.drawable.star_big_on));		

		}
		return super.onCreateOptionsMenu(menu);
	}
	
	private Intent getDefaultIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
	
		// The text has four lines (description, address, city/state, phone) followed by a blank
		// line; the subject is "<app name>: <description>".
		String message=club.getDescription() + "\n";
		message=message + club.getAddress() + "\n";
		message=message + club.getCityState() +"\n";
		message=message + club.getPhone() + "\n\n";
		String subject = getString(R.string.app_name);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject + ": " + club.getDescription());
		App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "Find Club","Share_Info");
		return intent;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// True for each item handled here; any other item is passed to the superclass.
		boolean ret = true;
		
		int itemID = item.getItemId();
		// Toggles the favourite in three cases: no saved list yet, club already in the list
		// (remove), or club not in the list (add). The star icon is swapped to match.
		if(itemID == R.id.menu_SearchFavorite){
			Util util = new Util();
			AppUtil appUtil = new AppUtil();
			FavoriteClubs clubFavorites =(FavoriteClubs) util.LoadObject(this, "FavoriteClubs");

			// With no saved list, AddFavoriteClub is called and the list is reloaded.
			if (clubFavorites==null)
			{
				//New list of favorites
				appUtil.AddFavoriteClub(club.getClubId());
				clubFavorites = (FavoriteClubs) util.LoadObject(this, "FavoriteClubs");
				item.setIcon(getResources().getDrawable(R.drawable.star_big_on));

			}
			else
			{
				if(clubFavorites.containsId(club.getClubId()))
				{
					//Remove Favorite if it is already set
					appUtil.RemoveFavoriteClub(club.getClubId());
					clubFavorites = (FavoriteClubs) util.LoadObject(this, "FavoriteClubs");
					item.setIcon(getResources().getDrawable(R.drawable.star_big_off));

				}
				else
				{
					//Add to favorites list
					appUtil.AddFavoriteClub(club.getClubId());
					// Only this path tracks AddtoFavClub; the first-ever add above logs no event.
					App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs","AddtoFavClub");
					clubFavorites = (FavoriteClubs) util.LoadObject(this, "FavoriteClubs");
					item.setIcon(getResources().getDrawable(R.drawable.star_big_on));
				}
			}       
		}
		else if(itemID == R.id.menu_SearchAddToContacts) {
			AddToContacts();
		}
		else if(itemID == R.id.menu_SearchDirections){
			// The club's coordinates become the destination parameter. For example, latitude 40.1
			// and longitude -75.2 give "...daddr=40.1,-75.2", opened with ACTION_VIEW.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("http://maps.google.com/maps?f=d&daddr=" + club.getLatitude() + "," + club.getLongitude()));
			startActivity(intent);
		}
		else if(itemID == R.id.menu_guestpass)
		{
			App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs","Club_GuestPass");
			Intent i = new Intent(this, FreePassActivity.class);
			// The whole Club is passed as an extra, which requires Club to be Serializable or
			// Parcelable for putExtra to accept it.
			i.putExtra("selectedClub",club);
			startActivity(i);
		}
		else if(itemID == R.id.menu_vipguest ){
			// Logged under the home category, unlike the other items here.
			App.TrackEvent(getResources().getString(R.string.event_cat_home), "H_Guest","");
			Intent i = new Intent(this, GuestsAddActivity.class);
			i.putExtra("selectedClub",club);
			startActivity(i);
		}
		else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
	/**
	 * Opens the system insert-contact screen prefilled with the club's name, phone, company,
	 * address and a photo, leaving the save to the user.
	 */
	private void AddToContacts() {
		App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs","Club_AddContact");
		 String DisplayName = club.getDescription(); 
		 String WorkNumber = club.getPhone();
		 String company = getString(R.string.app_name);
		 String Address = club.getAddress() + "\n" + club.getCityState();
		 
	     // Both the phone number and the postal address are typed as work entries.
	     int phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
	     int postalType = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
	     
	     // The launcher icon is decoded and compressed to PNG bytes for the contact photo; PNG is
	     // lossless, so the quality value of 100 has no effect.
	     Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	     ByteArrayOutputStream stream = new ByteArrayOutputStream();
	     bit.compress(Bitmap.CompressFormat.PNG, 100, stream);

	     byte[] byteArray = stream.toByteArray();
	      
	      // The DATA extra takes a list of rows, each with its own MIMETYPE; here there is one
	      // photo row.
	      ArrayList<ContentValues> data = new ArrayList<ContentValues> ();

      	  ContentValues row1 = new ContentValues();
	      row1.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
	      row1.put(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray); 
	      data.add(row1);

	      Intent intent = new Intent(Intent.ACTION_INSERT);
	      intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
	      intent.putExtra(ContactsContract.Intents.Insert.PHONE, WorkNumber)
	            .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,phoneType)
	            .putExtra(ContactsContract.Intents.Insert.COMPANY, company)
	            .putExtra(ContactsContract.Intents.Insert.NAME, DisplayName)
	            .putExtra(ContactsContract.Intents.Insert.POSTAL, Address)
	            .putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, postalType)
	            .putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

	      startActivity(intent);

	}

	/**
	 * An inner, non-static class, so it can read lib, clubID and the coordinates of the enclosing
	 * activity.
	 */
	public class ClubPageAdapter extends FragmentPagerAdapter {

		private final int pageCount;

		public ClubPageAdapter(FragmentManager fm) {
			super(fm);
			// For example, a logged-in user gets 4 pages (details, hours, classes, trainers), and
			// anyone else gets 3.
			pageCount = lib.IsUserLoggedIn(ClubDetailActivity.this) ? 4 : 3;
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment;
			
			// Positions match the tab order set in onCreate; any other position yields an empty
			// Fragment.
			switch(pos){
				case 0: 
					// Only the details page receives the coordinates, which it forwards to the map
					// screen.
					fragment = ClubDetailsFragment.newInstance(clubID, currLatitude, currLongitude);
					break;
				case 1:
					fragment = ClubHoursFragment.newInstance(clubID);
					break;
				case 2: 
					fragment = ClubClassesFragment.newInstance(clubID);
					break;
				case 3:
					fragment = ClubTrainersFragment.newInstance(clubID);
					break;
				default:
					fragment = new Fragment();
					break;
			}
			
			return fragment;
		}
		
		@Override
		public int getCount() {
			// Login state is read once, when the adapter is built, so the count stays matched to
			// the tabs added in onCreate.
			return pageCount;
		}
	}
}
