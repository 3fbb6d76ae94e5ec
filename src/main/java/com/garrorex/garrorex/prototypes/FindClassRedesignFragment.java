/*
 * Lets the user pick a brand, choose a club through a search dialog, and then browse that club's
 * classes. The search button opens SearchForClubFragment with criteria built from the chosen brand
 * and the stored customer and zone objects. When a club comes back, its criteria and id are kept
 * and findClasses loads its classes from the local club database into the list, scrolled near the
 * current time. The adapter and the last criteria are fields of a retained instance, so they
 * outlive view recreation, and tapping a row opens that class's detail screen.
 */
package com.garrorex.garrorex.prototypes;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.SearchForClubFragment;
import com.garrorex.garrorex.search.clubs.ClubClassesAdapter2;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class FindClassRedesignFragment extends Fragment  {

    private IntentFilter intentFilters;
    boolean receiverRegistered;
    private ListView listView,classView;
    /**
     * Class rows last loaded by findClasses, shared with the adapter built from them.
     */
    private ArrayList<AerobicClass> classes;
    /**
     * Numeric id of the club chosen in the search dialog.
     */
    int ClubId;

    AppCompatSpinner spBrand;
    /**
     * Display order here fixes the spinner positions that the search click handler turns into
     * brand ids.
     */
    ArrayList<String> brandList = new ArrayList<String>(Arrays.asList("City Sports",
            "Club Studio",
            "Esporta",
            "LA Fieness"));
    Button btnSearch;

    /**
     * Criteria returned by the last club selection, reused for non-employee searches.
     */
    SearchForClubFragment.SearchCriteria savedSearchCriteria;
    /**
     * Adapter last built by findClasses; null until a club has been chosen.
     */
    ClubClassesAdapter2 classAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes preserves classAdapter and
        // savedSearchCriteria, which onCreateView reattaches.
        setRetainInstance(true);
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.UpdateFavorite");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
    }

    public static FindClassRedesignFragment newInstance() {

        FindClassRedesignFragment fragment = new FindClassRedesignFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.find_class_redesign, container, false);
        classView = layout.findViewById(R.id.listView_findclass);
        // Restores the previous class list when the view is rebuilt for a retained instance.
        if (classAdapter != null) {
            classView.setAdapter(classAdapter);
        }

        // Same list view as classView, so rows map directly to positions in classAdapter.
        listView = (ListView) layout.findViewById(R.id.listView_findclass);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;

                intent = new Intent(getActivity(), FindClassDescriptionActivity.class);
                // Rows only exist once findClasses has set classAdapter, so the lookup by position
                // has an adapter to read from.
                intent.putExtra("classDetail", classAdapter.getClass(position));
                startActivity(intent);
            }
        });

        spBrand = (AppCompatSpinner) layout.findViewById(R.id.spBrand);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, brandList);
        spBrand.setAdapter(arrayAdapter);

        btnSearch = (Button) layout.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Map the selected spinner entry to its brand id
                int brandId = -1;
                // For example, "Club Studio" at position 1 gives brand id 5. Any other position,
                // such as -1 with nothing selected, keeps -1.
                switch (spBrand.getSelectedItemPosition()){
                    case 0:
                        brandId = 3;
                        break;
                    case 1:
                        brandId = 5;
                        break;
                    case 2:
                        brandId = 4;
                        break;
                    case 3:
                        brandId = 2;
                        break;
                }

                SearchForClubFragment searchForClubFragment = SearchForClubFragment.newInstance();

                Util util = new Util();
                CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
                MyZone myZone = ((MyZone) util.LoadObject(App.AppContext(), "myzone"));
                // Employees get a csz search filtered by brand. Other customers reuse the last
                // returned criteria object if one exists, and otherwise start from their own club
                // id. If either stored object is missing, a csz search runs and no brand id is set
                // here.
                if (customerBasic != null && myZone != null) {
                    if (myZone.IsEmployee == 1) {
                        searchForClubFragment.searchCriteria.searchType = SearchForClubFragment.SearchType.csz;
                        searchForClubFragment.searchCriteria.brandId = brandId;
                    } else if(savedSearchCriteria != null){
                        // Assigns the saved object itself, so the type and brand changes below
                        // also alter savedSearchCriteria.
                        searchForClubFragment.searchCriteria = savedSearchCriteria;
                        searchForClubFragment.searchCriteria.searchType = SearchForClubFragment.SearchType.club;
                        searchForClubFragment.searchCriteria.brandId = brandId;
                    } else {
                        searchForClubFragment.searchCriteria.searchType = SearchForClubFragment.SearchType.club;
                        searchForClubFragment.searchCriteria.clubId = customerBasic.ClubID;
                        searchForClubFragment.searchCriteria.brandId = brandId;

                    }
                } else {
                    searchForClubFragment.searchCriteria.searchType = SearchForClubFragment.SearchType.csz;

                }

                searchForClubFragment.setOnCancel(new SearchForClubFragment.OnCancel() {
                    @Override
                    public void onCancel() {
                        Log.d("krg", "search canceled");
                    }
                });

                searchForClubFragment.setOnClubSelected(new SearchForClubFragment.OnClubSelected() {
                    @Override
                    public void onClubSelected(Club selectedClub, SearchForClubFragment.SearchCriteria searchCriteria) {
                        Log.d("krg", "search selected " + selectedClub.getDescription());
                        // Keeps the dialog's final criteria so the next non-employee search starts
                        // from them.
                        savedSearchCriteria = searchCriteria;
                        btnSearch.setText(selectedClub.getDescription());
                        // Integer.parseInt throws NumberFormatException if the club id string is
                        // not a plain integer.
                        ClubId = Integer.parseInt(selectedClub.getClubId());
                        findClasses(ClubId);
                    }
                });

                searchForClubFragment.show(getActivity(), searchForClubFragment, R.id.clubSearchFragment);
            }
        });

        return layout;
    }

    /**
     * Reads the club's time-sensitive classes from the singleton database helper, closing it
     * before the list is used, then replaces the list adapter.
     */
    private void findClasses(int clubId) {

        ClubDBOpenHelper dbHelper;

        dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbHelper.open();
        classes = dbHelper.getClassesByClubIdTimeSensitive(clubId);
        dbHelper.close();

        // The cutoff is the current epoch millis minus 900,000, which is 15 minutes.
        long lookupTime = Calendar.getInstance().getTimeInMillis() - 1000 * 60 * 15;
        ClubClassesAdapter2 classesAdapter = new ClubClassesAdapter2(getActivity(), classes);
        classView.setAdapter(classesAdapter);
        // Scrolls to the first class in list order that starts after the cutoff. For example, at
        // 10:00 the cutoff is 9:45, so a 9:50 class is selected before a 10:30 one. With no such
        // class, or an empty list, the selection stays unchanged.
        for (int i = 0; i < classes.size(); i++) {
            AerobicClass aerobicClass = classes.get(i);
            if (aerobicClass.getStartTm() > lookupTime) {
                classView.setSelection(i);
                break;
            }
        }

        // Stored last so that the row click handler and later view rebuilds use the new adapter.
        classAdapter = classesAdapter;
    }
}
