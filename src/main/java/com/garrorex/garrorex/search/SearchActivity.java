/*
 * Hosts a four-page tabbed search (clubs, classes, amenities, leagues) whose pages all show
 * results for one shared search location. onCreate checks connectivity and the club database, adds
 * the search input fragment and calls preparePage to link the action-bar tabs with the ViewPager.
 * The input fragment reports searches through the two onNewSearchRequest callbacks. Each callback
 * stores either a city or coordinates plus a zip code in the activity's fields and calls
 * notifyDataSetChanged, so SearchPagerAdapter rebuilds every page from those fields.
 */
package com.garrorex.garrorex.search;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.App;
import com.BaseNonFragmentActivity;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.amenities.SearchAmenitiesFragment;
import com.garrorex.garrorex.search.classes.SearchClassesFragment;
import com.garrorex.garrorex.search.clubs.SearchClubFragment;
import com.garrorex.garrorex.search.leagues.SearchLeaguesFragment;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

public class SearchActivity extends BaseNonFragmentActivity implements SearchInputFragment.OnNewSearchRequestListener, SearchClubFragment.OnSearchByClubRequestListener {
	private ProgressBar pBar;
	private ViewPager viewPager;
	private SearchPagerAdapter adapter;
	/**
	 * Search location shared by all pages. A search sets either city or latitude, longitude and
	 * zipcode and clears the other, and getItem chooses its lookup by whether city is null.
	 */
	private double latitude;
	private double longitude;
	private String city;
	private String zipcode;
	/**
	 * Page to open first; it stays 0 unless the launching intent asks for the class tab.
	 */
	private int currentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		pBar=(ProgressBar)findViewById(R.id.progressBar);
		// Matched without regard to case: "club" gives page 0 and "class" gives page 1, while a
		// missing or other value keeps page 0.
		final String tabName = getIntent().getStringExtra("passedAction");
		if (tabName!=null) {
			if (tabName.toLowerCase().equals("club")) {
				currentPage = 0;
			}
			else if (tabName.toLowerCase().equals("class")) {
				currentPage = 1;
			}
		}
		//Add the clubsearchinputfragment only if there is no connection problem
		ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
		String path = App.AppContext().getFilesDir().getPath();
		clubDb.initializeDatabase(path);
		// The database is opened only to confirm it is usable before the pages are built, and it
		// is closed again right after. If the connection is fine but open fails, neither the input
		// nor the pages are set up and no message is shown.
		if (Lib.ConnectionState()>=0 && clubDb.open()) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentById(R.id.frameLayout_SearchInput);
			// Reuses an input fragment the fragment manager already holds, so a recreated activity
			// does not add a second one.
			if (fragment == null) {
				fragment = new SearchInputFragment();
				fm.beginTransaction().add(R.id.frameLayout_SearchInput, fragment).commit();
			}

			preparePage();

			clubDb.close();
		}
		else if (Lib.ConnectionState()<0) {
			Toast.makeText(this, getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onNewSearchRequest(String city, int search) {
		// A city search zeroes the coordinates and clears the zip code so each rebuilt page takes
		// its city branch.
		this.city = city;
		this.latitude = 0;
		this.longitude = 0;
		this.zipcode = null;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNewSearchRequest(double latitude, double longitude, int search, String zip) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.zipcode = zip;
		this.city = null;
		// The analytics event depends on the visible page and on whether search is 0 (logged as
		// GPS) or any other value (logged as no GPS).
		int pg = viewPager.getCurrentItem();

		switch(pg) {
		case 0:
			if (search==0)
				App.TrackEvent(getResources().getString(R.string.event_cat_findclub),"F_Clubs","F_Clubs_GPS");
			else	
				App.TrackEvent(getResources().getString(R.string.event_cat_findclub),"F_Clubs","F_Club_noGPS");
		    break;
		case 1:
			if (search==0)
				App.TrackEvent(getResources().getString(R.string.event_cat_findclass),"F_Classes","F_Classes_GPS");
			else	
				App.TrackEvent(getResources().getString(R.string.event_cat_findclass),"F_Classes","F_Classes_noGPS");
		    break;
		case 2:
			if (search==0)
				App.TrackEvent(getResources().getString(R.string.event_cat_amenities),"Amenities","S_Amenities_GPS");
			else	
				App.TrackEvent(getResources().getString(R.string.event_cat_amenities),"Amenities","S_Amenities_noGPS");
		    break;
		case 3:
			if (search==0)
				App.TrackEvent(getResources().getString(R.string.event_cat_amenities),"Leagues","S_Leagues_GPS");
			else	
				App.TrackEvent(getResources().getString(R.string.event_cat_amenities),"Leagues","S_Leagues_noGPS");
		    break;
	    }	
		// Because getItemPosition returns POSITION_NONE, this drops every page and rebuilds it
		// through getItem with the new location.
		adapter.notifyDataSetChanged();
	}


	/**
	 * Builds the four result pages from the activity's search fields; pages are never reused after
	 * a data change.
	 */
	public class SearchPagerAdapter extends FragmentStatePagerAdapter {
		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object)
		{
		    // Reports every existing page as gone, so notifyDataSetChanged forces recreation
		    // instead of keeping pages with old results.
		    return POSITION_NONE;
		} 

		@Override
		public Fragment getItem(int position) {
			// Each call makes a fresh fragment and starts its lookup at once. Before any search,
			// city is null and the coordinates are 0, so the coordinate branch runs with 0, 0 and
			// a null zip code.
			Fragment fragment=null;
			switch (position) {
			case 0:
				fragment = new SearchClubFragment();
				if (city==null)
					((SearchClubFragment) fragment).lookupNearestClubs(latitude, longitude, SearchActivity.this.zipcode, null);
				else
					((SearchClubFragment) fragment).lookupNearestClubs(city);
				((SearchClubFragment) fragment).refreshTable();
				break;
			case 1:
				fragment = new SearchClassesFragment();
				if (city==null)
					((SearchClassesFragment) fragment).lookupNearestClubs(latitude, longitude, SearchActivity.this.zipcode);
				else
					((SearchClassesFragment) fragment).lookupNearestClubs(city);
				((SearchClassesFragment) fragment).refreshTable();				
				break;
			case 2:
				fragment = new SearchAmenitiesFragment();
				if (city==null)
					((SearchAmenitiesFragment) fragment).lookupNearestClubs(latitude, longitude, SearchActivity.this.zipcode);
				else
					((SearchAmenitiesFragment) fragment).lookupNearestClubs(SearchActivity.this.city);
				((SearchAmenitiesFragment) fragment).refreshTable();				
				break;
			case 3:
				fragment = new SearchLeaguesFragment();
				if (city==null)
					((SearchLeaguesFragment) fragment).lookupNearestClubs(latitude, longitude, SearchActivity.this.zipcode);
				else
					((SearchLeaguesFragment) fragment).lookupNearestClubs(SearchActivity.this.city);
				((SearchLeaguesFragment) fragment).refreshTable();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the four cases in getItem and the four tabs added in preparePage.
			return 4;
		}
	}

	private void preparePage() {
        viewPager = (ViewPager)findViewById(R.id.viewPager_SearchActivity);
		adapter = new SearchPagerAdapter(getSupportFragmentManager());
		
		final ActionBar actionBar = getSupportActionBar();
		// Clears any tabs already on the bar so the loop below does not add a second set.
		actionBar.removeAllTabs();
        
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
               // not implemented
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Tab selection drives the pager, and onPageSelected below drives the tabs back,
				// keeping the two in step in both directions.
				viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
               // not implemented
            }
          };
          
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
  			@Override
  			public void onPageSelected(int position) {
  	 			// Swiping selects the matching tab and logs a screen name made of the class name
  	 			// plus a page suffix.
  	 			actionBar.setSelectedNavigationItem(position);
            	switch (position) {
  				case 0:
  					App.TrackScreen(getClass().getName() + ".clubs");
            		break;
  				case 1:
  					App.TrackScreen(getClass().getName() + ".Classes");
            		break;
  				case 2:
  					App.TrackScreen(getClass().getName() + ".amenities");
            		break;
  				case 3:
  					App.TrackScreen(getClass().getName() + ".leagues");
            		break;
            	}
  			}
  		});
        
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are added in page order 0 to 3, so a tab's position equals its page number.
        for (int i = 0; i < adapter.getCount(); i++) {
			switch (i) {
			case 0:
     			actionBar.addTab(actionBar.newTab().setText(getString(R.string.clubs)).setTabListener(tabListener));					
            	break;
			case 1:
     			actionBar.addTab(actionBar.newTab().setText(getString(R.string.classes)).setTabListener(tabListener));					
            	break;
			case 2:
     			actionBar.addTab(actionBar.newTab().setText(getString(R.string.amenities)).setTabListener(tabListener));					
            	break;
			case 3:
     			actionBar.addTab(actionBar.newTab().setText(getString(R.string.leagues)).setTabListener(tabListener));					
            	break;
            }  
        }

        viewPager.setAdapter(adapter);
		// One visible page plus three offscreen pages keeps all four pages alive while the user
		// switches tabs.
		viewPager.setOffscreenPageLimit(3);
		
		// The pager already starts on page 0, so only another starting page needs to be set.
		if (currentPage!=0) viewPager.setCurrentItem(currentPage);
        
	}


	@Override
	public void OnSearchByClubRequest(Club club) {
	}
}
