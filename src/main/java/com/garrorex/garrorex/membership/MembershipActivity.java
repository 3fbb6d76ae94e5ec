/*
 * Shows the member's account screens as action bar tabs, each swapping a new fragment into one
 * frame. onCreate loads the saved CustomerBasic. If it exists, preparePage builds the tabs; if
 * not, the activity starts CustomerInfoIntentService with the "MembershipProfile" start extra and
 * adds no tabs. The HasTraining flag decides whether there are three tabs or four, and the "tab"
 * extra can preselect one of them.
 */
package com.garrorex.garrorex.membership;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;

import com.App;
import com.BaseNonFragmentActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainingHistory;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class MembershipActivity extends BaseNonFragmentActivity {

	/**
	 * Values of the "tab" extra. The first four are the tab positions; contactus has no tab of its
	 * own and opens on the first one.
	 */
	public enum tabNames {
		account,
		receipts,
		checkins,
		training,
		contactus
	}

	private Util util;
	private CustomerBasic customerBasic;
	/**
	 * Number of tabs, 3 or 4; it also limits which "tab" extra values are honoured.
	 */
	private int count;
	private ArrayList<TrainingHistory> history;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_fragment);

		util = new Util();
		customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(),
				"CustomerBasic");

		// A null result from LoadObject leaves the page without tabs here.
		if (customerBasic != null) {
			preparePage();
		} else {
			Intent i = new Intent(this, CustomerInfoIntentService.class);
			i.putExtra("StartIntent", "MembershipProfile");
			startService(i);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void preparePage() {
		if (customerBasic.HasTraining)
			count = 4;
		else
			count = 3;

		final ActionBar actionBar = getSupportActionBar();
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
			}

			@Override
			public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				FragmentManager fm = getSupportFragmentManager();

				// Positions follow the order of the addTab loop below: 0 Profile, 1 Receipts, 2
				// Checkins, 3 Training.
				switch (arg0.getPosition()) {
				// Profile
				case 0:
					App.TrackEvent(
							getResources().getString(
									R.string.event_cat_membership),
							"M_Profile", "");
					actionBar
							.setSubtitle(getString(R.string.pageTitle_mProfile));
					App.TrackScreen(getClass().getName() + ".profile");
					// Each selection creates a new fragment, and replace removes the one shown
					// before.
					Fragment fragment = new MembershipProfileFragment();
					fm.beginTransaction()
							.replace(R.id.frameLayout_Membership, fragment)
							.commit();
					break;
				case 1:
					App.TrackEvent(
							getResources().getString(
									R.string.event_cat_membership),
							"M_Receipts", "");
					actionBar.setSubtitle(getString(R.string.pageTitle_mReceipts));
					App.TrackScreen(getClass().getName() + ".receipt");
					Fragment receiptFragment = new MembershipReceiptFragment();
					fm.beginTransaction()
							.replace(R.id.frameLayout_Membership,
									receiptFragment).commit();
					break;
				case 2:
					App.TrackEvent(
							getResources().getString(
									R.string.event_cat_membership),
							"M_Checkins", "");
					actionBar.setSubtitle(getString(R.string.pageTitle_mCheckins));
					App.TrackScreen(getClass().getName() + ".checkin");
					Fragment checkinFragment = new MembershipCheckinsFragment2();
					fm.beginTransaction()
							.replace(R.id.frameLayout_Membership,
									checkinFragment).commit();
					break;
				case 3:
					App.TrackEvent(
							getResources().getString(
									R.string.event_cat_membership),
							"M_Training", "");
					actionBar
							.setSubtitle(getString(R.string.pageTitle_mTraining));
					App.TrackScreen(getClass().getName() + ".training");
					Fragment trainingFragment = new MembershipTrainingFragment();
					fm.beginTransaction()
							.replace(R.id.frameLayout_Membership,
									trainingFragment).commit();
					break;
				}

			}

			@Override
			public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
			}

		};
		// Tab navigation mode must be set before the tabs are added.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The first tab added becomes selected, which fires onTabSelected for position 0 and shows
		// the profile.
		for (int i = 0; i < count; i++) {
			switch (i) {
			case 0:
				actionBar.addTab(actionBar.newTab().setText("Profile")
						.setTabListener(tabListener));
				break;
			case 1:
				actionBar.addTab(actionBar.newTab().setText("Receipts")
						.setTabListener(tabListener));
				break;
			case 2:
				actionBar.addTab(actionBar.newTab().setText("Checkins")
						.setTabListener(tabListener));
				break;
			case 3:
				actionBar.addTab(actionBar.newTab().setText("Training")
						.setTabListener(tabListener));
				break;
			}
		}

		tabNames tab = (tabNames) getIntent().getSerializableExtra("tab");
		// Ordinal 0 is skipped because the profile is already selected. contactus, ordinal 4, is
		// never below count, so it stays on Profile. training, ordinal 3, is ignored when count is
		// 3.
		if (tab != null && tab.ordinal() > 0 && tab.ordinal() < count)
			actionBar.setSelectedNavigationItem(tab.ordinal());
	}
}
