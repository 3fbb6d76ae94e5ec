/*
 * Hosts a two-tab screen for booking personal training, with a ViewPager whose pages come from
 * SectionsPagerAdapter and a TabLayout that mirrors it. Page 0 is a favorites-trainer fragment
 * titled Favorites, and page 1 is TrainingBookByClubFragment titled Search. The tabs take their
 * labels from getPageTitle.
 */
package com.garrorex.garrorex.prototypes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.app.FavoriteClassListItem;
import com.garrorex.garrorex.R;

public class ReservePTActivity extends BaseNonFragmentActivity {
    private SectionsPagerAdapter sectionsAdapter;
    private ViewPager viewPager;
    TabLayout tabs;

    private static FavoriteClassListItem selectedClass;
    private static String selectedClub;
    private static int selectedInstructor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reserve_pt_activity);
        // Must run after setContentView because it looks up the pager and tabs in the inflated
        // layout.
        SetupPage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void SetupPage() {
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // A limit of 3 is more than the 2 pages, so both fragments stay alive when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(sectionsAdapter);

        tabs = findViewById(R.id.tabs);
        // Builds one tab per adapter page, labelled by getPageTitle, and keeps the tabs and pager
        // selection in sync.
        tabs.setupWithViewPager(viewPager);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Creates a fresh fragment for each position on demand; the state-saving base class may
     * destroy and recreate them.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fragManager) {
            super(fragManager);
        }

        @Override
        public Fragment getItem(int i) {
            // A plain Fragment is the fallback for any position other than 0 or 1, which getCount
            // never requests.
            Fragment fragment = new Fragment();

            switch (i) {
                case 0:
                    fragment = new TrainingBookByFavoriteTrainerFragment();
                    break;
                case 1:
                    fragment = new TrainingBookByClubFragment();
                    break;
            }

            return fragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 yield a null title.
            String ret = null;
            switch (position) {
                case 0:
                    ret = "Favorites";
                    break;
                case 1:
                    ret = "Search";
                    break;
            }

            return ret;
        }

        /**
         * The count must match the cases handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

    }
}
