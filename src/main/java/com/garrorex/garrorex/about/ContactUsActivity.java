/*
 * Shows the contact screen as two fragments: a search input marked for contact use and a
 * ContactUsFragment that shows a club phone number. Search requests from the input fragment arrive
 * through the OnNewSearchRequestListener callbacks and are passed straight to the contact
 * fragment's matching Search method.
 */
package com.garrorex.garrorex.about;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseNonFragmentActivity;
import com.garrorex.garrorex.search.SearchInputFragment;
import com.garrorex.lafitnesslib.R;

public class ContactUsActivity extends BaseNonFragmentActivity implements
																SearchInputFragment.OnNewSearchRequestListener {

	/***********************************
	 * Fields
	 ***********************************/
	private Fragment contactUs;

	/***********************************
	 * Overridden Methods
	 ***********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus_activity);

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.frameLayout_SearchInput);
		// The fragment is only created when the manager has none in that container, so a recreated
		// activity reuses the restored fragment instead of adding a second one.
		if (fragment == null) {
			fragment = new SearchInputFragment();
			((SearchInputFragment) fragment).ContactUs = true;
			fm.beginTransaction()
					.add(R.id.frameLayout_SearchInput, fragment)
					.commit();
		}

		FragmentManager fm2 = getSupportFragmentManager();
		contactUs = fm2.findFragmentById(R.id.frameLayout_ContactUs);
		// Same check as above; contactUs must be set before any search callback arrives, since
		// both callbacks cast and call it directly.
		if(contactUs == null){
			contactUs = new ContactUsFragment();
			fm2.beginTransaction().add(R.id.frameLayout_ContactUs, contactUs)
			.commit();
		}
	}

	/**
	 * Forwards a coordinate or zip search; ContactUsFragment decides whether the coordinates are
	 * usable.
	 */
	@Override
	public void onNewSearchRequest(double latitude, double longitude,
			int search, String zipCode) {
		((ContactUsFragment) contactUs)
				.Search(latitude, longitude, search, zipCode);
	}

	@Override
	public void onNewSearchRequest(String city, int search) {
		((ContactUsFragment) contactUs).Search(city, search);
	}

}
