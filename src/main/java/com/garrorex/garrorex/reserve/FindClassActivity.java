/*
 * Hosts a two-tab screen for finding classes: the first page searches for a club and the second
 * lists classes by type. The device location is read once in onCreate, and picking a club opens
 * ReserveActivity on its classes tab with the club id and those coordinates. Swiping is off, so
 * pages change through the tabs or through back presses that step to the previous tab.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.App;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garrorex.app.Club;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.search.SearchForClubFragment;
import com.garrorex.lib.Util;

public class FindClassActivity extends BaseNonFragmentActivity
{
    public enum FindClassTabs
    {
        lastused,bylocation,bytype
    }
    TabLayout tabs;
    FragmentActivity activity;
    /**
     * Indexed by page position, so it must keep the two entries that getItemCount reports.
     */
    String[] tabTitles = new String[]{"By Location","By Type"};
    private ViewPager2 viewPager2;
    private double lat,lon;
    /**
     * Attached both in createFragment and in onAttachFragment, so club fragments that the system
     * recreates without calling createFragment still get the listener.
     */
    private final SearchForClubFragment.OnClubSelected onClubSelected = new SearchForClubFragment.OnClubSelected(){
        @Override
        public void onClubSelected(Club club, SearchForClubFragment.SearchCriteria criteria) {
            String  clubID  = club.getClubId();
            Intent intent = new Intent(activity,ReserveActivity.class);
            intent.putExtra("selectedClub",clubID);
            // lat and lon hold whatever GetLocation read in onCreate, not a fresh fix.
            intent.putExtra("latitude",lat);
            intent.putExtra("longitude",lon);
            intent.putExtra("tab", ReserveActivity.ReserveTabs.classes);
            activity.startActivity(intent);
        }
    };
    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        if (fragment instanceof SearchForClubFragment)
            ((SearchForClubFragment)fragment).setOnClubSelected(onClubSelected);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        // Runs before the pages exist, so coordinates are set before any club can be selected.
        GetLocation();
        setContentView(R.layout.tabbed_page);

        tabs = (TabLayout) findViewById(R.id.tabs);
        viewPager2 = (ViewPager2) findViewById(R.id.viewPager);
        // Paging is left to the tabs and back presses only.
        viewPager2.setUserInputEnabled(false);
        // A limit of 2 covers both pages, so neither page is destroyed while the other is shown.
        viewPager2.setOffscreenPageLimit(2);
        try {
            viewPager2.setAdapter(new PagerAdapter(this));
        } catch (Exception ex) {
            Log.d("krg","1: " + ex.getMessage());
        }
        try {

            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabs, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    tab.setText(tabTitles[position]);
                }
            });
            tabLayoutMediator.attach();
        }
        catch (Exception ex) {}

        // Opens on the club search tab with no scroll animation.
        viewPager2.setCurrentItem(0,false);
    }
    private void GetLocation()
    {
        // update() runs before getLocation; the result holds latitude at index 0 and longitude at
        // index 1.
        GPSLocationLib gpsLocationLib = new GPSLocationLib(this);
        gpsLocationLib.update();
        Double[] res = gpsLocationLib.getLocation();
        lat = res[0];
        lon = res[1];
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent i = new Intent(activity, MainActivity.class);
                // These flags clear the task and start MainActivity as its new root.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed()
    {
    //Allow back press if on first tab
    if(viewPager2.getCurrentItem() ==0)
        super.onBackPressed();
    else
        viewPager2.setCurrentItem(viewPager2.getCurrentItem()-1);
    }
    private class PagerAdapter extends FragmentStateAdapter
    {
        public PagerAdapter(FragmentActivity fragmentActivity)
        {
            super(fragmentActivity);
        }
        // Returns the fragment to display for that page
        @Override
        public Fragment createFragment(int position) {
            // Positions other than 0 and 1 get this empty fragment.
            Fragment fragment = new Fragment();

            switch (position)
            {
                case 0:
                    // Uses the search saved under "saved_search_criteria_findclub"; if none is
                    // saved, it defaults to a club search of the home club within the app's brand.
                    SearchForClubFragment.SavedSearchCriteria criteria = (SearchForClubFragment.SavedSearchCriteria) new Util().LoadObject(App.AppContext(), "saved_search_criteria_findclub"); //saved search conditions, if any
                    if(criteria==null) { //did we find the object?
                        criteria = new SearchForClubFragment.SavedSearchCriteria();
                        criteria.brandId = App.ClubBrandId;
                        criteria.clubId = App.homeClubId;
                        criteria.searchType = SearchForClubFragment.SearchType.club;//default to club
                    }
                    fragment = SearchForClubFragment.newInstance(new SearchForClubFragment.SearchCriteria(criteria),true);
                    ((SearchForClubFragment)fragment).setOnClubSelected(onClubSelected);
                    break;
                case 1:
                    fragment = new FindClassByTypeFragment();
            }
            return fragment;
        }
        @Override
        public int getItemCount() {
            // Fixed at two pages, matching tabTitles and the two cases in createFragment.
            return 2;
        }
    }
}
