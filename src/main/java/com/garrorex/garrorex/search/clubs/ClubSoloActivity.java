/*
 * Hosts a search input panel above a club list and passes each new search from the input panel to
 * the list. The reservation screen that started this activity for a result decides mode, either
 * "RQ" or "PT". Mode is given to the list fragment when it is created, is used in coordinate
 * searches, and chooses where the home button leads back to.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.MenuItem;

import com.BaseNonFragmentActivity;
import com.garrorex.app.Club;
import com.garrorex.garrorex.reservation.PTReserveStepOneActivity;
import com.garrorex.garrorex.reservation.RQReserveStepOneActivity;
import com.garrorex.garrorex.search.SearchInputFragment;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.lafitnesslib.R;

public class ClubSoloActivity extends BaseNonFragmentActivity implements SearchInputFragment.OnNewSearchRequestListener, SearchClubFragment.OnSearchByClubRequestListener {

	private String mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_club);

		// getCallingActivity is only set when this activity was started with
		// startActivityForResult; the caller's class name then picks the mode, and any other
		// caller leaves mode null.
		ComponentName callingActivity = getCallingActivity();
		String callingActivityName = callingActivity.getClassName();

		if (callingActivityName.equalsIgnoreCase(RQReserveStepOneActivity.class
				.getName())) {
			mode = "RQ";
		} else if (callingActivityName
				.equalsIgnoreCase(PTReserveStepOneActivity.class.getName())) {
			mode = "PT";
		}

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.frameLayout_SearchInput);
		// Fragments are added only when their container is empty, so recreating the activity
		// reuses the restored ones rather than stacking duplicates.
		if (fragment == null) {
			fragment = new SearchInputFragment();
			fm.beginTransaction()
					.add(R.id.frameLayout_SearchInput, fragment).commit();
		}

		fragment = fm.findFragmentById(R.id.frameLayout_ClubListings);

		if (fragment == null) {
			fragment = SearchClubFragment.newInstance(mode);
			fm.beginTransaction()
					.add(R.id.frameLayout_ClubListings, fragment)
					.commit();
		}
	}

	@Override
	public void onNewSearchRequest(double latitude, double longitude,int searchRadius,String address) {
		FragmentManager fm = getSupportFragmentManager();
		// Expects the list container to already hold a SearchClubFragment, which onCreate adds.
		Fragment fragment = fm
				.findFragmentById(R.id.frameLayout_ClubListings);

		((SearchClubFragment) fragment).lookupNearestClubs(latitude,
				longitude,address,mode);
		((SearchClubFragment) fragment).refreshTable();
	}

	@Override
	public void onNewSearchRequest(String city, int searchRadius) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm
				.findFragmentById(R.id.frameLayout_ClubListings);

		// When the container is empty, a plain SearchClubFragment without a mode argument is put
		// in and searched right away.
		if (fragment == null) {
			fragment = new SearchClubFragment();
			fm.beginTransaction()
					.replace(R.id.frameLayout_ClubListings, fragment)
					.commit();
			((SearchClubFragment) fragment).lookupNearestClubs(city);
			((SearchClubFragment) fragment).refreshTable();
		} else {
			((SearchClubFragment) fragment).lookupNearestClubs(city);
			((SearchClubFragment) fragment).refreshTable();
		}
	}

	@Override
	public void OnSearchByClubRequest(Club club) {

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_Settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (item.getItemId() == android.R.id.home) {
			// Home returns to the reservation step that matches mode; with a null mode nothing is
			// started, yet the item still counts as handled.
			if ("PT".equalsIgnoreCase(mode))
				startActivity(new Intent(this, PTReserveStepOneActivity.class));
			else if ("RQ".equalsIgnoreCase(mode))
				startActivity(new Intent(this,RQReserveStepOneActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	
	
}
