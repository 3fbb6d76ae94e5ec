/*
 * Opens the map view of a club search: it passes the list, page and amenities from the list
 * screen's intent on to FindClubMapFragment, and sends map touch callbacks to that fragment's
 * static showRedoSearch.
 */
package com.garrorex.garrorex.search.findclub;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Amenity;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.TouchableWrapper;

import java.util.ArrayList;

public class FindClubMapActivity extends BaseActivity implements
		TouchableWrapper.UpdateMapAfterUserInterection {
	@Override
	protected Fragment createFragment() {
		ArrayList<ClubExtended> originalList = (ArrayList<ClubExtended>) getIntent()
				.getSerializableExtra("selectedClub");

		// When the extra is missing the page is -1.
		int pageNumber = getIntent().getIntExtra("pageSelection", -1);

		ArrayList<Amenity> amenities = (ArrayList<Amenity>) getIntent().getSerializableExtra("selectedAmenity");
		
		return FindClubMapFragment.newInstance(originalList, pageNumber, amenities);
	}

	@Override
	public void onUpdateMapAfterUserInterection() {
	    FindClubMapFragment.showRedoSearch();
	}
}
