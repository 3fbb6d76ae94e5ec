/*
 * Lists the scheduled sessions of one class at one club, read from the local club database, with
 * an options menu for sharing, favoriting or a guest pass. Club and class ids come from fragment
 * arguments. When either is missing, onAttach sends the user back to SearchActivity and the later
 * lifecycle methods skip their work. onCreate loads the club and sessions once; because the
 * instance is retained, onResume only rebinds them to the new list view, or loads them through
 * GetClassSchedule if they are absent. Tapping a session opens FindClassDescriptionActivity with
 * that class.
 */
package com.garrorex.garrorex.search.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClasses;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.search.SearchActivity;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.garrorex.search.findclass.FindClassListAdapter;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class ClassDetailFragment extends Fragment
{
	private Lib lib;
	
	private String classID;
	private String clubID;
	
	private Club club;
	
	private Util util;
	private AppUtil appUtil;
	private FavoriteClasses classFavorites;
	
	private ListView listView;
	private FindClassListAdapter adapter;
	private ArrayList<AerobicClass> classes;
	private ShareActionProvider mShareActionProvider;
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		util = new Util();
		lib = new Lib();
		appUtil = new AppUtil();
		
		// Arguments are read here rather than in onCreate because onAttach runs first, and
		// onCreate depends on these fields.
		classID = getArguments().getString("selectedClass");
		clubID = getArguments().getString("selectedClub");
		
		// Stays null until any favorites have been saved; the menu code treats null as none.
		classFavorites = (FavoriteClasses)util.LoadObject(getActivity(), "FavoriteClasses");
		
		
		// Missing ids send the user back to SearchActivity and finish the host activity.
		if (classID == null || clubID == null)
    	{
    		Intent i = new Intent(getActivity(), SearchActivity.class);
    		startActivity(i);
    		getActivity().finish();
    	}
	}
	
	
	/**
	 * These keys must match the ones read in onAttach.
	 */
	public static ClassDetailFragment newInstance(String clubID, String classID) 
	{
		Bundle args = new Bundle();
		args.putString("selectedClass", classID);
		args.putString("selectedClub", clubID);
	
		ClassDetailFragment fragment = new ClassDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	 @Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			setRetainInstance(true);
			// Without this call onCreateOptionsMenu is not invoked.
			setHasOptionsMenu(true);
			
			// Returning here leaves club and classes null when either id is missing.
			if (classID == null || clubID == null)
			{
				return;
			}
			
			// The helper is initialised with the app files directory, then opened, queried and
			// closed in that order; GetClassSchedule repeats the same steps.
			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();
			
			club = clubDb.getClubByClubID(clubID);
		
		  	// classID must be numeric text, or Integer.parseInt throws NumberFormatException.
		  	classes = clubDb.getClassScheduleforClubClassTimeSensitive(clubID, Integer.parseInt(classID));
			clubDb.close();	
		}
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
		{
			// club was loaded in onCreate, so the subtitle is only set when both ids exist.
			if (classID != null && clubID != null)
			{
				((BaseActivity)getActivity()).getSupportActionBar().setSubtitle(club.getDescription());
			}
			
			View v = inflater.inflate(R.layout.findclass_fragment_list, parent, false);
			
	    	listView = (ListView) v.findViewById(R.id.listView_findclass);
	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					App.TrackEvent(getResources().getString(R.string.event_cat_findclass), "F_ClassbyType", "F_ClassType_ClassDetails");
					
					 Intent i = new Intent(getActivity(), FindClassDescriptionActivity.class);
					 // The tapped session is passed on under the "classDetail" extra.
					 AerobicClass classSelected = adapter.getClass(position);
					 i.putExtra("classDetail", classSelected);
					 startActivity(i);
				}
			});
			
		  return v;
		}
		
		
		@Override
		public void onResume()
		{
			super.onResume();
			
			if (classID == null || clubID == null)
			{
				return;
			}
						
			// After a retained-instance recreation, classes is still set, so only a new adapter on
			// the new list view is needed.
			if (classes == null)
			{
				GetClassSchedule();
			}
			else
			{
				adapter = new FindClassListAdapter(getActivity(), classes);
				adapter.ShowDistance = false;
				listView.setAdapter(adapter);
			}
		}
		
				
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
		{
			super.onCreateOptionsMenu(menu, inflater);
			
			inflater.inflate(R.menu.search_favoriteshare, menu);
					    
			//set up sharing menu item
			MenuItem shareItem = menu.findItem(R.id.menu_SearchShare);
		    mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);   
	        // The share provider gets the plain-text intent built by getDefaultIntent.
	        mShareActionProvider.setShareIntent(getDefaultIntent());
	        
	        MenuItem menuItem = menu.findItem(R.id.menu_SearchAddToContacts);
			// Hides add-to-contacts only if this menu contains that item.
			if (menuItem != null)
			{menuItem.setVisible(false);}
			
			//check if user is logged in, set guest pass or favorite option menu
			if (!lib.IsUserLoggedIn(getActivity())) //not logged in, set guest pass
			{menu.findItem(R.id.menu_SearchFavorite).setVisible(false);}
			else //logged in, set favorite
			{menu.findItem(R.id.menu_guestpass).setVisible(false);}
			
			//check if class is part of favorites
			if (classFavorites != null)
			{
				menuItem = menu.findItem(R.id.menu_SearchFavorite);
				// The star is turned on only when this club and class id pair is saved; otherwise
				// the menu's own icon stays.
				if (classFavorites.containsId(clubID, String.valueOf(classID))) // class is part of favorite
				{
					menuItem.setIcon(getResources().getDrawable(R.drawable.star_big_on));
				}
			}
		}
		
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			boolean value = false;
			
			// Toggles the favorite and reloads the favorites from storage after each change, so
			// the next tap sees the saved state. Null favorites means none are saved yet, so the
			// tap adds one.
			if (item.getItemId() == R.id.menu_SearchFavorite) //user selected Favorite menu button
			{
				if (classFavorites == null)
				{
					appUtil.AddFavoriteClass(clubID, String.valueOf(classID)); //first time, add favorite id
					classFavorites = (FavoriteClasses)util.LoadObject(getActivity(), "FavoriteClasses");
					item.setIcon(getResources().getDrawable(R.drawable.star_big_on));
				}
				else if (classFavorites.containsId(clubID, String.valueOf(classID))) // class is part of favorite
				{
					appUtil.RemoveFavoriteClass(clubID, String.valueOf(classID));
					classFavorites = (FavoriteClasses)util.LoadObject(getActivity(), "FavoriteClasses");
					item.setIcon(getResources().getDrawable(R.drawable.star_big_off));
				}
				else // add the class to favorites
				{
					appUtil.AddFavoriteClass(clubID, String.valueOf(classID));
					classFavorites = (FavoriteClasses)util.LoadObject(getActivity(), "FavoriteClasses");
					item.setIcon(getResources().getDrawable(R.drawable.star_big_on));
				}
				
				value = true;
			}
			else if (item.getItemId() == R.id.menu_guestpass)
			{
				App.TrackEvent(getResources().getString(R.string.event_cat_findclass), "F_Clubs", "Club_GuestPass");
				
				// The guest pass screen receives the Club object loaded in onCreate under
				// "selectedClub".
				Intent i = new Intent(getActivity(), FreePassActivity.class);
				i.putExtra("selectedClub", club);
				startActivity(i);
				
				value = true;
			}
			
			// True only for the two handled items. Any other item returns false, so normal menu
			// processing can continue.
			return value;
		}
		

		/**
		 * Builds the ACTION_SEND plain-text intent used for sharing, with the app name followed by
		 * ": " as the subject.
		 */
		private Intent getDefaultIntent() 
		{
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        
	        //set the data
	        StringBuilder sb = new StringBuilder();	        
	        
	        String data = sb.toString();
	        
	        //set the subject
	        String subject = getString(R.string.app_name);
	        
	        intent.putExtra(Intent.EXTRA_TEXT, data);
	        intent.putExtra(Intent.EXTRA_SUBJECT, subject + ": ");
	        
	        return intent;
	    }
		
		
		private void GetClassSchedule()
		{
			//populate class schedule
		  	ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();
			
		  	classes = clubDb.getClassScheduleforClubClassTimeSensitive(clubID, Integer.parseInt(classID));
			clubDb.close();	
			
			adapter = new FindClassListAdapter(getActivity(), classes);
			adapter.ShowDistance = false;
			
			// The subtitle and adapter are set only when sessions exist, so an empty result leaves
			// the list blank and the subtitle unchanged. The query result must not be null.
			if (classes.size() > 0)
			{
				((BaseActivity)getActivity()).getSupportActionBar().setSubtitle(classes.get(0).getClassName());
				listView.setAdapter(adapter);
			}
		}
}
