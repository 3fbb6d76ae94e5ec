/*
 * Lists clubs near a location so the user can pick one and open its classes, twenty rows per page
 * in a ListView. The location comes from the device on resume or from the GPS button (once
 * permission is granted), from a typed city or a picked suggestion, or from a postal code. A
 * five-character code is looked up in the local postal-code database; a six- or seven-character
 * code goes through Geocoder. Each search rebuilds originalList from ClubDBOpenHelper and resets
 * to page 1. FilterList then slices out the current page, and PutFooterAndHeader shows or hides
 * the next and previous buttons. Searches store their criteria and a GPS flag in
 * "private_preferences".
 */
package com.garrorex.garrorex.reserve;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.CursorWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclub.FindClubAdapter;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;

import java.util.ArrayList;
import java.util.List;

public class FindClassByLocationFragment extends Fragment implements PermissionsPromptInterface {

    /**
     * Set to true once a positive latitude is read; nothing in this class sets it back to false.
     */
    public boolean havegps = false;
    /**
     * A longitude of 0 means no location: ShowNearestClubsByCity then searches by city text only.
     */
    private double lon;
    private double lat;
    String SearchQuery;
    boolean UseGPS;
    SearchView searchView;
    AutoCompleteTextView completeTextView;
    ImageView btnGPS;
    private View footerView;
    private View headerView;
    private ListView listView;
    List<Club> clubs;
    private GPSTracker gps;
    /**
     * pageNumber is 1-based; FilterList derives minRecord (inclusive) and maxRecord (exclusive)
     * from it, and PutFooterAndHeader reads both.
     */
    private int pageNumber;
    private int maxRecord;
    private int minRecord;
    /**
     * True only while the permission prompt is showing, so finishPageSetup does not put focus on
     * the search box behind it.
     */
    boolean promptingForPermission = false;
    private PermissionsPromptInterface thisFragment;
    /**
     * Ensures the permission prompt is shown at most once per fragment instance.
     */
    boolean promptedForPermission = false;
    private FindClubAdapter adapter;
    /**
     * originalList holds every result of the last non-empty search, numbered from 1. filteredClubs
     * is the current page. unfilteredList points at the same list as originalList.
     */
    private ArrayList<ClubExtended>
            originalList,
            unfilteredList,
            filteredClubs;
    private String source;
    /**
     * When set, the next search drops its query text once and clears the flag.
     */
    boolean firstSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both coordinates start at zero, which the code treats as "no location" until GetLocation
        // runs.
        lat = 0;
        lon = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.findclass_bylocation, container, false);

        listView = view.findViewById(R.id.listView);

        btnGPS = view.findViewById(R.id.btnGPS);
        btnGPS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GPSSearch();
            }
        });

        searchView = view.findViewById(R.id.search);

        // Binding the activity's searchable configuration is what supplies the suggestion cursor
        // that finishPageSetup reads when a suggestion is picked.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getText(R.string.zipCodeOrCity));
        searchView.setFocusable(true);
        searchView.setIconifiedByDefault(true);

        searchView.setFocusable(true);
        // Expanding the view and then clearing focus shows the field without raising the keyboard;
        // finishPageSetup requests focus later only if no location was found.
        searchView.setIconified(false);
        searchView.clearFocus();

        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // The selected club id and the current coordinates are passed on so the reserve screen
            // opens on the classes tab.
            // The "previous" and "next" rows hold no club.
            Object item = parent.getItemAtPosition(position);
            if (!(item instanceof ClubExtended)) return;
            String clubId = ((ClubExtended) item).club.getClubId();
            Intent intent = new Intent(getActivity(), ReserveActivity.class);
            intent.putExtra("latitude", lat);
            intent.putExtra("longitude", lon);
            intent.putExtra("city", "");
            intent.putExtra("selectedClub", clubId);
            intent.putExtra("tab", ReserveActivity.ReserveTabs.classes);
            startActivity(intent);
        });

        // The SearchView's inner text field, needed to catch clicks on suggestion rows.
        completeTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        // Runs last because it needs searchView and completeTextView already assigned.
        finishPageSetup();

        return view;
    }

    /**
     * Without coordinates (lon == 0) the database filters by city only; otherwise it also limits
     * results to the search radius stored in preferences. An empty result shows the empty view and
     * clears the old adapter so stale rows vanish. Exceptions are only logged.
     */
    private void ShowNearestClubsByCity(String City) {

        if (firstSearch) {
            firstSearch = false;
            City = "";
        }

        originalList = new ArrayList<>();
        int i = 0;

        ClubDBOpenHelper clubsDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubsDB.open();

        if (lon == 0)
            clubs = clubsDB.getNearestClubs(City);
        else {
            AppUtil appUtil = new AppUtil();
            int Radious = appUtil.GetSearchRadious(App.AppContext());
            clubs = clubsDB.getNearestClubsByCity(City, lat, lon, Radious);
        }
        try {
            if (clubs.size() > 0) {
                for (i = 0; i < clubs.size(); i++) {
                    originalList.add(new ClubExtended(i + 1, clubs.get(i)));

                }
                unfilteredList = originalList;

                pageNumber = 1;
                filteredClubs = FilterList();

                adapter = new FindClubAdapter(getActivity(), filteredClubs);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                listView.requestFocus();

            } else {
                // getView() is non-null only after onCreateView has returned, so this branch must
                // not run earlier.
                listView.setEmptyView(getView().findViewById(R.id.textView_emptySearch));

                if (adapter != null) {
                    adapter.clear();
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("la", ex.getMessage());
        }
    }

    /**
     * Keeps indices in [minRecord, maxRecord). For example, with 45 clubs, page 2 gives 20..39 (20
     * rows) and page 3 gives 40..44 (5 rows). The bounds must be set before PutFooterAndHeader
     * runs, because it reads them to choose the buttons.
     */
    private ArrayList<ClubExtended> FilterList() {
        filteredClubs = new ArrayList<>();
        minRecord = (pageNumber * 20) - 20;
        maxRecord = (pageNumber * 20);
        for (int i = 0; i < originalList.size(); i++) {
            if (i >= minRecord && i < maxRecord) {
                filteredClubs.add(originalList.get(i));
            }
        }
        PutFooterAndHeader();
        return filteredClubs;
    }

    /**
     * Reads the location and attaches the suggestion and query listeners. It also runs again after
     * a permission result; the listeners are set rather than added, so calling it twice does not
     * stack handlers.
     */
    private void finishPageSetup() {
        if(searchView == null)
            return;

        GetLocation();

        if (lat == 0.0 && promptingForPermission == false) {
            searchView.requestFocus();
        }

        completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int arg2, long arg3) {
                // Column 1 of the picked suggestion row is taken as the city text.
                CursorWrapper cursorWrapper = (CursorWrapper) completeTextView.getAdapter().getItem(arg2);
                String city = cursorWrapper.getString(1);

                completeTextView.setText(city);
                firstSearch = false;
                ShowNearestClubsByCity(city);
                // Saving the criteria and clearing the GPS flag records that the last search was
                // by text, not by GPS.
                SharedPreferences prefs =
                        App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("ClubSearchCriteria", city);
                prefsEditor.putBoolean("Pref_GPS_SearchFlag", false);
                prefsEditor.apply();

                Lib.HideKeyboard(getView());
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                SharedPreferences prefs =
                        App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("ClubSearchCriteria", query);
                prefsEditor.putBoolean("Pref_GPS_SearchFlag", false);
                prefsEditor.apply();


                // Zip codes, and Canadian postal codes when App.BrandId is 1, are turned into
                // coordinates by RetreiveLatLong; every other query becomes a city search.
                Validators validators = new Validators();

                // Not a postal code: search by city name
                if (!validators.isZipCode(query) &&
                        (App.BrandId != 1 || !validators.isCanadianPostalCode(query))) {
                    firstSearch = false;
                    ShowNearestClubsByCity(query);
                    Lib.HideKeyboard(getView());
                    return true;
                }
                firstSearch = false;
                RetreiveLatLong(query);
                Lib.HideKeyboard(getView());

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves suggestion handling to the SearchView itself.
                return false;
            }
        });

    }

    /**
     * Records GPS as the search mode. If coarse location is already granted, it lists clubs around
     * the stored coordinates. Otherwise it asks the activity to prompt, and the answer comes back
     * through OnPermessionPromptResult. After that single prompt, further presses without
     * permission do nothing.
     */
    private void GPSSearch() {
        SharedPreferences prefs =
                App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("Pref_GPS_SearchFlag", true);
        prefsEditor.apply();

        try {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                ResumeAfterPermissionsPrompt();
            } else {

                if (!promptedForPermission) {
                    promptingForPermission = true;
                    promptedForPermission = true;
                    ((BaseNonFragmentActivity) getActivity())
                            .PromptForPermission(this,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    true, 0);
                }
            }
        } catch (Exception ex) {
            Log.d("la", ex.getMessage());
        }
    }

    /**
     * Index 0 of the returned array is read as latitude and index 1 as longitude; both fields are
     * overwritten on each call.
     */
    private void GetLocation() {
        GPSLocationLib gpsLocationLib = new GPSLocationLib(getContext());
        gpsLocationLib.update();
        Double[] result = gpsLocationLib.getLocation();
        lat = result[0];
        lon = result[1];
    }

    /**
     * Picks the lookup by query length. Length 5 uses the postal-code database. Length 6 or 7,
     * such as "K1A0B1" or "K1A 0B1", uses the first of up to 10 Geocoder matches. Any other
     * length, an empty match or a Geocoder exception leaves the coordinates at zero, and the query
     * is still passed on to ShowNearestClubs.
     */
    private void RetreiveLatLong(String query) {
        Geocoder geocoder;
        List<Address> addressList;
        double latitude = 0.0;
        double longitude = 0.0;

        if (query.length() == 5) {
            // Retrieve latitude and longitude from the postal code database
            PostalCodeDBOpenHelper lookupDB = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            longitude = lookupDB.getLongitude(query);
            latitude = lookupDB.getLatitude(query);
        }


        if (query.length() == 6 || query.length() == 7) {
            // When Lib.ConnectionState() returns -1, Geocoder is skipped and both coordinates stay
            // zero.
            if (Lib.ConnectionState() == -1) {
                latitude = 0;
                longitude = 0;
            } else {
                // Retrieve latitude and longitude
                geocoder = new Geocoder(App.AppContext());
                try {
                    // Get location from address
                    addressList = geocoder.getFromLocationName(query, 10);
                    if (addressList.size() > 0) {
                        latitude = addressList.get(0).getLatitude();
                        longitude = addressList.get(0).getLongitude();
                    } else {
                        longitude = 0;
                    }
                } catch (Exception e) {
                }
            }
        }
        ShowNearestClubs(latitude, longitude, query);
    }

    /**
     * Stops with a toast only when a coordinate is zero and the query is empty; a zero coordinate
     * with a query still goes to the database together with that query. A non-empty result
     * replaces originalList and shows page 1. An empty result keeps the old originalList but
     * clears the adapter. Exceptions are swallowed.
     */
    private void ShowNearestClubs(Double latitude, Double longitude, String query) {

        int numberOfRecordsPerPage = -1;

        int i_bckup;

        if ((latitude == 0.0 || longitude == 0.0) && query.length() == 0) {
            Toast.makeText(getActivity(), "Unable to get your current location.", Toast.LENGTH_SHORT).show();

            return;
        }
        if (firstSearch) {
            firstSearch = false;
            query = "";
        }

        int i = 0;

        AppUtil appUtil = new AppUtil();
        int Radious = appUtil.GetSearchRadious(App.AppContext());

        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDB.open();
        // The radius comes from preferences through AppUtil, the same as in the city search.
        clubs = clubDB.getNearestClubsByDistance(latitude, longitude, Radious, numberOfRecordsPerPage, query);
        try {
            if (clubs.size() > 0) {

                originalList = new ArrayList<>();
                for (i = 0; i < clubs.size(); i++) {
                    originalList.add(new ClubExtended(i + 1, clubs.get(i)));

                }
                unfilteredList = originalList;

                pageNumber = 1;
                filteredClubs  = FilterList();
                adapter = new FindClubAdapter(getActivity(), filteredClubs);



                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                listView.setEmptyView(getView().findViewById(R.id.textView_emptySearch));
                if (adapter != null) {
                    adapter.clear();
                }
            }

            i_bckup = clubs.size();

        } catch (Exception ex) {

        }
    }

    /**
     * Inflates each button once and reuses it afterward. The footer shows while rows remain after
     * the current page, and the header shows whenever the page does not start at 0. Example with
     * 45 clubs: on page 1, maxRecord 20 < 45 adds the footer and minRecord 0 removes the header;
     * on page 3, maxRecord 60 removes the footer and minRecord 40 adds the header.
     */
    private void PutFooterAndHeader() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (footerView == null) {
                footerView = inflater.inflate(R.layout.findclub_fragment_footerbutton, null, false);
                Button btn = (Button) footerView.findViewById(R.id.button_showNext);
                btn.setText("Show next 20 results");
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Changing the page and then calling FilterList recomputes the bounds,
                        // which in turn updates this same footer and header.
                        pageNumber++;
                        filteredClubs = FilterList();
                        adapter = new FindClubAdapter(getActivity(), filteredClubs);
                        adapter.getFilter().filter(String.valueOf(pageNumber));
                        listView.setAdapter(adapter);

                    }
                });
            }
            if (headerView == null) {
                headerView = inflater.inflate(R.layout.findclub_fragment_headerbutton, null, false);
                Button btn1 = (Button) headerView.findViewById(R.id.button_showNext);
                btn1.setText("Show Previous 20 results");
                btn1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        pageNumber--;
                        filteredClubs = FilterList();
                        adapter = new FindClubAdapter(getActivity(), filteredClubs);
                        adapter.getFilter().filter(String.valueOf(pageNumber));
                        listView.setAdapter(adapter);
                    }
                });
            }

            if (maxRecord < originalList.size()) {
                // The count check keeps the footer from being added twice when FilterList runs for
                // several pages in a row.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            } else {

                listView.removeFooterView(footerView);

            }
            if (minRecord != 0) {
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView);
                }
            } else {
                listView.removeHeaderView(headerView);
            }


        } catch (Exception ex) {

        }
    }


    /**
     * On a grant, it lists clubs with the current coordinates, then re-reads the location and
     * lists again. Both outcomes store geofencing state 1. finishPageSetup then runs in every
     * case, reading the location once more and re-attaching the listeners.
     */
    @Override
    public void OnPermessionPromptResult(boolean result, int requestCode) {
        promptingForPermission = false;
        GeofenceLib geofenceLib = new GeofenceLib(getActivity());
        if (result == true) {
            ResumeAfterPermissionsPrompt();

            geofenceLib.SaveGeoFencingLocationState(1);
            GetLocation();
            ResumeAfterPermissionsPrompt();


        } else {
            geofenceLib.SaveGeoFencingLocationState(1);
        }
        finishPageSetup();
    }

    private void ResumeAfterPermissionsPrompt() {

        // Only a positive latitude counts as a location here; zero or negative values skip the
        // listing.
        if (lat > 0) {
            // we have a location
            havegps = true;
            ShowNearestClubs(lat, lon, "");
        }

    }

    /**
     * Each resume re-reads the location and, when one is found, reloads the list from page 1, for
     * example after returning from ReserveActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        getLocationAndClubs();
    }

    private void getLocationAndClubs() {
        GetLocation();
        // Uses the same positive-latitude test as ResumeAfterPermissionsPrompt, so with no
        // location the list keeps what the last search showed.
        if (lat > 0) {
            // we have a location
            havegps = true;
            ShowNearestClubs(lat, lon, "");
        }
    }
}
