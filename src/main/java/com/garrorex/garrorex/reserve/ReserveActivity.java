/*
 * Shows the reservation screen as swipeable tabs: a ViewPager2 gets its pages from the inner
 * FragmentStateAdapter, and a TabLayoutMediator supplies the tab labels. onCreate restores or
 * creates the shared ReserveViewModel, copies the launch intent's class type and class ids into it
 * and saves it back. It then picks the starting tab from either a "data" string or a "tab" enum
 * extra. Club, class and banner extras are read into fields that createFragment later uses to
 * build the classes page. Club brand 5 has no Courts tab, and the Pickleball tab is added only for
 * members whose access list holds 807.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.App;
import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import java.util.Locale;

public class ReserveActivity extends BaseNonFragmentActivity {

    private ViewPager2 viewPager2 = null;
    TabLayout tabs;
    FragmentActivity activity;
    /**
     * Titles are looked up by pager position, so their order has to match the switch in
     * createFragment; getItemCount decides how many of them appear.
     */
    String[] tabTitles = new String[] { "Classes", "Personal Training", "Courts", "Pickleball" };
    /**
     * Used for brand 5, which has no Courts page; entry 2 only appears when the pickleball tab is
     * counted.
     */
    String[] tabTitlesCST = new String[] { "Classes", "Personal Training", "Pickleball" };

    private ReserveViewModel reserveData;
    Util util;
    int clubId = 0;

    /**
     * Builds each page when the pager first needs it, reading the activity's intent-derived fields
     * at that moment rather than when the adapter is constructed.
     */
    private class PagerAdapter extends FragmentStateAdapter
    {

        public PagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

                // Brand 5 pages are 0 classes, 1 personal training and 2 pickleball; any other
                // position yields an empty Fragment.
                if (App.ClubBrandId == 5) {
                    switch (position) {
                        case 0:
                            // A banner launch wins over a club/class selection; with neither, the
                            // classes page is built with no arguments.
                            if (FromBanner)
                                return ReserveClassCSTFragment.newInstanceFromBanner(ServiceHomeClub, classType);
                            else if (ClubIDs != null && ClassIDs != null)
                                return ReserveClassCSTFragment.newInstance(ClubIDs, ClassIDs);
                            else
                                return new ReserveClassCSTFragment();
                        case 1:
                            return new ReservePtFragment();
                        case 2:
                            return new ReservePBFragment();
                        default:
                            return new Fragment();
                    }

                } else {
                        // Other brands use 0 classes, 1 personal training, 2 courts and 3
                        // pickleball; the classes page is kept in the fragment field as well as
                        // returned.
                        switch (position) {
                            case 0:
                                // Without a banner or a club/class list, the classes page gets the
                                // shortcut flag and the service home club instead.
                                if (FromBanner)
                                    fragment = ReserveClassCSTFragment.newInstanceFromBanner(ServiceHomeClub,classType);
                                else if (ClubIDs != null && ClassIDs != null)
                                    fragment = ReserveClassCSTFragment.newInstance(ClubIDs, ClassIDs,strClubID,lon,lat,"");
                                else
                                    fragment = ReserveClassCSTFragment.newInstance(FromShortcut,ServiceHomeClub);
                                return fragment;
                            case 1:
                                return new ReservePtFragment();
                            case 2:
                                return new ReserveCourtsFragment();
                            case 3:
                                return new ReservePBFragment();
                            default:
                                return new Fragment();
                        }
                }
        }

        @Override
        public int getItemCount() {
            // Example: brand 5 starts at 2 (Classes, PT), and ",807," in the access list makes it
            // 3, adding Pickleball at position 2; other brands go from 3 to 4 the same way.
            int count = App.ClubBrandId!=5?3:2;
            // The last tab is only shown when the member's access list contains 807
            if (App.memberAccessList.contains(",807,"))
                count = count + 1;
            return count;
        }

    }

    /**
     * Holds the most recently built classes page for brands other than 5; it is set only inside
     * createFragment.
     */
    ReserveClassCSTFragment fragment;
    String ClassIDs;
    String ClubIDs;
    String strClubID;
    String ServiceHomeClub;
    private boolean FromShortcut;
    private boolean FromByLocation;
    private double lat;
    private double lon;
    String classType = "";
    String classIds = "";
    /**
     * Filled in onCreate from the "frombanner" extra; when true, the classes page is built from
     * ServiceHomeClub and classType.
     */
    private boolean FromBanner = false;
    /**
     * Callers pass these as the serializable "tab" extra, or by name as the "data" string;
     * lastused and any unknown value open tab 0.
     */
    public enum ReserveTabs {
        lastused,
        classes,
        courts,
        pt,
        pickleball
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FromByLocation = false;
        setContentView(R.layout.tabbed_page);
        util = new Util();
        activity = this;
        // A previously saved model under this key takes precedence; the ViewModelProvider instance
        // is used only when nothing was saved.
        reserveData = (ReserveViewModel)util.LoadObject(this, "Reservation_reservedata");
        if (reserveData==null)
            reserveData = new ViewModelProvider(this).get(ReserveViewModel.class);

        getSupportActionBar();

        // Find the view pager that will allow the user to swipe between fragments
        tabs  = (TabLayout)findViewById(R.id.tabs);
        viewPager2 = (ViewPager2) findViewById(R.id.viewPager);

        Intent intent = getIntent();
        int currentItem = 0;

        // The "data" string takes priority over the "tab" extra; it is lowercased, so "PT" matches
        // the enum name pt.
        if (intent.hasExtra("data") && intent.getStringExtra("data").toLowerCase(Locale.ROOT).equals("") == false) {
            String data =intent.getStringExtra("data").toLowerCase(Locale.ROOT);
            if (App.ClubBrandId == 5)
            {
                // Example for brand 5: "pt" gives 1 and "pickleball" gives 2, while "courts" falls
                // back to 0 because that brand has no courts page.
                currentItem = data.equals(ReserveTabs.classes.name())?0:(data.equals(ReserveTabs.pt.name()))?1:0;
                currentItem = data.equals(ReserveTabs.pickleball.name())?2:currentItem;

            } else {
                currentItem = data.equals(ReserveTabs.classes.name()) ? 0 : (data.equals(ReserveTabs.pt.name())) ? 1 : 0;
                currentItem = data.equals(ReserveTabs.courts.name()) ? 2 : currentItem;
                currentItem = data.equals(ReserveTabs.pickleball.name()) ? 3 : currentItem;
            }

        } else if (intent.hasExtra("tab")) {
            // The tab route also carries a location: a non-null "city" marks the launch as
            // by-location, and missing coordinates default to 0.
            if (intent.getStringExtra("city") != null )
                FromByLocation = true;
            this.lat = intent.getDoubleExtra("latitude", 0);
            this.lon = intent.getDoubleExtra("longitude", 0);
            // A missing "tab" value casts to null, which matches no case and leaves the pager on
            // tab 0.
            ReserveTabs tab = (ReserveTabs)intent.getSerializableExtra("tab");
            if (App.ClubBrandId == 5)
            {
                currentItem = tab==ReserveTabs.classes?0:(tab==ReserveTabs.pt)?1:0;
                currentItem = tab==ReserveTabs.pickleball?2:currentItem;
            } else {
                currentItem = tab == ReserveTabs.classes ? 0 : (tab == ReserveTabs.pt) ? 1 : 0;
                currentItem = tab == ReserveTabs.courts ? 2 : currentItem;
                currentItem = tab == ReserveTabs.pickleball ? 3 : currentItem;
            }
        }

        // The model's class type resets to "0" on each create, while the activity's own classType
        // stays empty unless a "type" extra is given.
        reserveData.classType="0";
        if( intent.hasExtra("type"))
        {
            reserveData.classType = intent.getStringExtra("type");
            if (reserveData.classType.length()==0)
                reserveData.classType = "";
            this.classType = reserveData.classType;
        }
        if( intent.hasExtra("classids"))
        {
            reserveData.classIds = intent.getStringExtra("classids");
            this.classIds = reserveData.classIds;
        }
        // Writes the updated model back under the key it was loaded from, so the next create
        // starts from these values.
        util.SaveObject(this, "Reservation_reservedata", reserveData);

        try {
            // Failures while setting the adapter or attaching the mediator are only logged,
            // leaving the screen without pages or labels rather than crashing.
            viewPager2.setAdapter(new PagerAdapter(this));
        } catch (Exception e) {
            Log.d("krg", "1: "+e.getMessage());
        }
        try {

            new TabLayoutMediator(tabs, viewPager2,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                            // The chosen title array must be at least as long as getItemCount, or
                            // this index goes out of range.
                            if (App.ClubBrandId == 5)
                                tab.setText(tabTitlesCST[position]);
                            else
                                tab.setText(tabTitles[position]);
                        }
                    }).attach();
        } catch (Exception e) {
            Log.d("krg", "1: "+e.getMessage());
        }


        // Smooth scrolling is off, so the chosen tab opens directly. ViewPager2 clamps an index
        // past the last page: a non-5 brand without 807 given "pickleball" asks for 3 of 3 pages
        // and lands on 2, Courts.
        viewPager2.setCurrentItem(currentItem,false);

        getIntent();
        // These fields feed createFragment. Setting them after the adapter works because the pager
        // builds its pages during layout, not inside setAdapter.
        if (getIntent().getExtras() != null) {


            ServiceHomeClub = intent.getStringExtra("ServiceHomeClub");
            FromShortcut = intent.getBooleanExtra("shortcut", false);
            FromBanner = intent.getBooleanExtra("frombanner", false);
            strClubID = intent.getStringExtra("selectedClub");
            ClassIDs = (String) intent.getSerializableExtra("selectedClassList");
            ClubIDs = (String) intent.getSerializableExtra("selectedClubList");
            clubId = intent.getIntExtra("RESERVE_CLUBID", 0);
            // ClubIDs falls back to the selected club before strClubID gets its default, so it
            // stays null when neither extra is present and the classes page takes its no-list
            // branch.
            if (ClubIDs == null)
                ClubIDs = strClubID;
            if (ClassIDs == null)
                ClassIDs = "";

            if (strClubID == null)
                strClubID = "";
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        startActivity(intent);
        finish();

    }
}
