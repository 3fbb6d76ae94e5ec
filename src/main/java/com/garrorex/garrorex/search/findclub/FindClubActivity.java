/*
 * Builds the find-club screen's fragment from the launching intent. When both the club list and
 * the amenity list extras are present, they and the page number seed the fragment through its
 * factory; otherwise a blank fragment is created.
 */
package com.garrorex.garrorex.search.findclub;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Amenity;
import com.garrorex.app.ClubExtended;

import java.util.ArrayList;

public class FindClubActivity extends BaseActivity {

    FindClubFragment fragment;

    @Override
    protected Fragment createFragment() {

        ArrayList<ClubExtended> clubs = (ArrayList<ClubExtended>) getIntent().getSerializableExtra("selectedClub");
        // Defaults to -1 when the extra is absent, and that value is passed on unchanged.
        int pageNumber = getIntent().getIntExtra("pageSelection", -1);
        ArrayList<Amenity> amenities = (ArrayList<Amenity>) getIntent().getSerializableExtra("selectedAmenity");

        if(clubs != null && amenities != null) {
            fragment = (FindClubFragment) FindClubFragment.newInstance(clubs, pageNumber, amenities);
            return fragment;
        }

        fragment = new FindClubFragment();

        return fragment;
    }
}
