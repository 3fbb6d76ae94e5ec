/*
 * Lets the user pick an activity to add to a workout, either from three tabbed lists or from a
 * search box. onCreate reads type from the launching intent, defaulting to 1, and builds the
 * pager. The options menu sets up the search view. Picking a suggestion loads that activity by id
 * and starts WorkoutEnterActivityActivity as a new entry, passing type along. The pager adapter
 * creates the All, Cardio and Body Part fragments when the pager asks for them.
 */
package com.garrorex.workoutjournal.workout;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.BaseActivityWorkoutJournal;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivity;

public class WorkoutSelectActivity extends BaseActivityWorkoutJournal {

	Context context;
	SectionsPagerAdapter sectionsAdapter;
	ViewPager pager;
	TabLayout tabs;
	SearchView searchViewAction;
	AutoCompleteTextView completeTextView;
	/**
	 * Forwarded unchanged to WorkoutEnterActivityActivity when a search suggestion is picked.
	 */
	int workoutType = 1;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		context = this;

        setContentView(R.layout.activity_select_workout);
        menuAction = "Workout";
        

        final Bundle extras = getIntent().getExtras();
        
    	if(extras != null)
    	{
            // When the extra is absent, or there are no extras at all, workoutType stays 1.
            workoutType = extras.getInt("type", 1);
    	}

		
    	setupPage();
    			

	}
	public boolean onCreateOptionsMenu(final Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.workoutjournal_search, menu);
				
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final MenuItem menuItem = menu.findItem(R.id.menu_search);
		searchViewAction = (SearchView) MenuItemCompat.getActionView(menuItem);

		// Resolves the searchable configuration declared for this activity, which drives the
		// suggestions offered in the search box.
		searchViewAction.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchViewAction.setQueryHint("Activity name");
		searchViewAction.setIconified(true);
		
		// search_src_text is the SearchView's own text field; treating it as an
		// AutoCompleteTextView lets a listener react when a suggestion is tapped.
		completeTextView = (AutoCompleteTextView) searchViewAction.findViewById(R.id.search_src_text);
		completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            CursorWrapper cw = (CursorWrapper) completeTextView.getAdapter().getItem(position);
			cw.getString(1);
			// The id handed to onItemClick is the suggestion row's id, narrowed to int and used as
			// the activity's id for the lookup.
			final WorkoutActivity activity = WorkoutLogDBOpenHelper.getInstance(context).getActivity((int) id);			
			final Intent enterActivityIntent =  new Intent(context, WorkoutEnterActivityActivity.class);
			enterActivityIntent.putExtra("activity", activity);
			// Marks the entry as new so the started screen adds the activity rather than editing
			// an existing one.
			enterActivityIntent.putExtra("newActivity",true);
			enterActivityIntent.putExtra("type", workoutType);
			startActivity(enterActivityIntent);
			
			
		}});

        return true;
    
	}
	
	private void setupPage()
	{
        tabs = (TabLayout) findViewById(R.id.tabs);

        // Initialize the ViewPager and set an adapter
        pager = (ViewPager) findViewById(R.id.pager);
        
        // Linked before the adapter is set; TabLayout listens for the pager's adapter change and
        // builds the tabs once the adapter is set below.
        tabs.setupWithViewPager(pager);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
	        	// Switching tabs hides the soft keyboard that the search box may have left open.
	        	Lib.HideKeyboard((Activity) context);
	    		final SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(context);
	    		prefManager.edit().commit();
			}
			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {
			}
			@Override
			public void onTabReselected(final TabLayout.Tab tab) {
			}
        });

        // Uses the support fragment manager, so the pages are child fragments of this activity's
        // manager.
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        
        pager.setAdapter(sectionsAdapter);		

		
	}

/**
 * Supplies the three tab pages. Being a FragmentStatePagerAdapter, it may destroy pages that leave
 * the screen and later recreate them through getItem.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		
		
		
	    @Override
	    public Fragment getItem(final int position) {
	    	
	    	Fragment fragment = new Fragment();
	    	
	    	switch (position)
	    	{
	    	case 0:
	            fragment = new WorkoutSelectAllFragment();
	    		break;

	    	case 1:
	            fragment = new WorkoutSelectCardioFragment();
	    		break;

	    	case 2:
	            fragment = new WorkoutSelectBodyPartFragment();
	    		break;

	    	case 3:

	    		break;
	    		
	    	}
	    		    	
	        return fragment;
	    }

	    @Override
	    public int getCount() {
	        // The page count that bounds the positions getItem and getPageTitle receive.
	        return 3;
	    }

	    @Override
	    public CharSequence getPageTitle(final int position) {
	    	
	    	String title = null;
	    	
	    	switch (position)
	    	{
	    	case 0:
	    		title = "All";
	    		break;
	    	case 1:
	    		title = "Cardio";
	    		break;
	    	case 2:
	    		title = "Body Part";
	    		break;
	    	case 3:
	    		title = "TBD";
	    		break;
	    	}
	    		    	
	        return title;
	    }
}

}
