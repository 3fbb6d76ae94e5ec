/*
 * Hosts a SearchForClubFragment in the activity's clubSearchFragment container. When the user
 * picks a club, it opens that club's detail screen. onCreate records where the search came from.
 * The first onResume builds the search with the last saved criteria or defaults and wires its
 * cancel and select callbacks. Later resumes reuse the same search fragment. Each selection saves
 * its criteria under the same key that is read back when the search is created.
 */
package com.garrorex.garrorex.search.findclub;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.Club;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.SearchForClubFragment;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lib.Util;

public class FindClubRedesignFragment extends Fragment {

    /**
     * Comes from the host intent's "ClubSearchType" extra and picks which detail tab opens after a
     * club is selected.
     */
    String source = "";
    SearchForClubFragment frag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        source = getActivity().getIntent().getStringExtra("ClubSearchType");
        // Normalized to empty so that the length and equals checks in the selection callback
        // cannot throw.
        if(source == null) source = "";

    }

    /**
     * Takes no arguments, so the search source is always read from the host activity's intent
     * instead.
     */
    public static FindClubRedesignFragment newInstance() {
        FindClubRedesignFragment fragment = new FindClubRedesignFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentContainerView vg = getActivity().findViewById(R.id.clubSearchFragment);
        // Without the container view there is nowhere to place the search, so nothing is shown.
        if(vg != null) {
            // The field survives because the instance is retained, so the search is built only on
            // the first resume.
            if (frag == null) {
                Util u = new Util();
                CustomerBasic customerBasic = (CustomerBasic) u.LoadObject(getActivity(), "CustomerBasic");

                // restore the last search criteria, or create new search criteria
                SearchForClubFragment.SavedSearchCriteria criteria = (SearchForClubFragment.SavedSearchCriteria) u.LoadObject(App.AppContext(), "saved_search_criteria_findclub");
                // On first use, the search defaults to a club search around the app's brand and
                // home club.
                if (criteria == null) {
                    criteria = new SearchForClubFragment.SavedSearchCriteria();
                    criteria.brandId = App.ClubBrandId;
                    criteria.clubId = App.homeClubId;
                    criteria.searchType = SearchForClubFragment.SearchType.club;
                }

                // create the search fragment with the given search criteria
                frag = SearchForClubFragment.newInstance(new SearchForClubFragment.SearchCriteria(criteria));

                // handle cancel operation
                frag.setOnCancel(new SearchForClubFragment.OnCancel() {
                    @Override
                    public void onCancel() {
                        Log.d("krg", "search canceled");
                        // Cancelling the search closes the whole host activity, not only this
                        // fragment.
                        getActivity().finish();
                    }
                });

                // handle club selected operation
                frag.setOnClubSelected(new SearchForClubFragment.OnClubSelected() {
                    @Override
                    public void onClubSelected(Club club, SearchForClubFragment.SearchCriteria criteria) {
                        Log.d("krg", "search selected " + club.getDescription());

                        // save the search criteria for next time we need to find a club
                        Util u = new Util();
                        SearchForClubFragment.SavedSearchCriteria saved = new SearchForClubFragment.SavedSearchCriteria(criteria);
                        // This overwrites the criteria that the next search restores, so the user
                        // returns to the same search.
                        u.SaveObject(App.AppContext(), "saved_search_criteria_findclub", saved);

                        //now go to club detail view
                        Intent intent = new Intent();
                        intent = new Intent(getActivity(), ClubDetailActivity.class);
                        intent.putExtra("selectedClub", club.getClubId());
                        // An empty source and any unknown source both open tab "0". Only
                        // "findclass" opens tab "2".
                        if(source.length() == 0) {
                            intent.putExtra("ClubDetailsTab", "0");
                        }else if(source.equals("findclass")){
                            intent.putExtra("ClubDetailsTab", "2");

                        }else{
                            //default
                            intent.putExtra("ClubDetailsTab", "0");

                        }
                        startActivity(intent);
                    }
                });

                // display the fragment
                frag.show(getActivity(), frag, R.id.clubSearchFragment);
            } else {
                // resume with the search fragment's current state
                frag.resume(getActivity(), frag, R.id.clubSearchFragment);
            }
        }
    }

}
