/*
 * Two-tab screen of the member's reservations. A ViewPager2 holds an upcoming and a history
 * MyScheduleFragment, and a TabLayoutMediator labels the tabs from tabTitles. An optional
 * serializable "tab" extra of type ReserveTabs picks the starting page. Position 0 means upcoming
 * and 1 means history in PagerAdapter, tabTitles and the enum, so the three must be changed
 * together.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garrorex.garrorex.R;

public class MyReservationActivity extends BaseNonFragmentActivity {

    FragmentActivity activity;
    public TabLayout reservationsTabs;
    private ViewPager2 viewPager2;
    String[] tabTitles = new String[]{"Upcoming", "History" };

    /**
     * Looks up the tab bar on first use if onCreate has not set it yet.
     */
    public TabLayout getReservationsTabs() {
        if (reservationsTabs == null)
            reservationsTabs = findViewById(R.id.tabs);
        return reservationsTabs;
    }

    public enum ReserveTabs {
        upcoming,
        history
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_page);
        activity = this;
        getSupportActionBar();

        reservationsTabs = findViewById(R.id.tabs);
        viewPager2 = findViewById(R.id.viewPager);

        // Stays 0 (upcoming) when the extra is missing or holds any other value.
        int currentTab = 0;

        Intent intent = getIntent();
        if (intent.hasExtra("tab")) {
            MyReservationActivity.ReserveTabs tabID = (MyReservationActivity.ReserveTabs) intent.getSerializableExtra("tab");

            if (tabID == ReserveTabs.upcoming)
                currentTab = 0;
            if (tabID == ReserveTabs.history)
                currentTab = 1;
        }

        try {
            // Failures while wiring the pager or the tabs are only logged, so the screen still
            // opens.
            viewPager2.setAdapter(new PagerAdapter(this));
        }
        catch (Exception ex)
        {
            Log.d("krg", "1: "+ex.getMessage());
        }

        try {
            TabLayoutMediator tm  =  new TabLayoutMediator(reservationsTabs, viewPager2,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                            tab.setText( tabTitles[position] );
                        }
                    }                                                            );
            // attach needs the pager adapter set above; it builds one tab per page, labeled by
            // position.
            tm.attach();
        }
        catch (Exception ex)
        {
            Log.d("krg", "1: "+ex.getMessage());
        }
        //Let's set the tab now
        viewPager2.setCurrentItem(currentTab, false);
    }


    //Create the page adapters - this is how we will swipe through the left-right gestures
    private class PagerAdapter extends FragmentStateAdapter {
        public PagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int pageNumber) {
            // Creates the page for each position; the plain Fragment fallback is never reached
            // while getItemCount returns 2.
            switch (pageNumber) {
                case 0:
                    return MyScheduleFragment.newInstance("upcoming");
                case 1:
                    return MyScheduleFragment.newInstance("history");
                default:
                    break;
            }
            return new Fragment();
        }

        @Override
        public int getItemCount() {
            return 2;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defers all menu handling to the base activity.
        return super.onOptionsItemSelected(item);
    }
}
