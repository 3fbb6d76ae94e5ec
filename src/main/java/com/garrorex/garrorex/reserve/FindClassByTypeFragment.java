/*
 * Lets the member pick class categories offered by clubs near a location, then opens
 * ReserveActivity with the matching classes. The location comes from device GPS, the home club's
 * postal code, a typed ZIP or Canadian postal code, or a city picked from search suggestions. The
 * fields lat, lon, city, categories and ClubIDs are shared by all of these paths. Each search ends
 * by filling categories and ClubIDs from ClubDBOpenHelper and binding a new
 * FindClass_ByType_Adapter through setAdapter. The adapter edits the selectedCategories list it is
 * handed, and its change callback turns the Find button on or off. The search text and the GPS
 * flag are saved in private_preferences so onResume can replay the last search.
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
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassCategory;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;

import java.util.ArrayList;
import java.util.List;

public class FindClassByTypeFragment extends Fragment implements PermissionsPromptInterface {
    RecyclerView listView;
    Button btnFind;
    Button btnClear;
    ImageView btnGPS;
    SearchView searchView;
    AutoCompleteTextView completeTextView;
    private FindClass_ByType_Adapter adapter;

    /**
     * Current search coordinates. A lat of 0 is treated as "no position", and the distance queries
     * run only when lat is non-zero.
     */
    private double lat;
    private double lon;
    private String source;

    String SearchQuery;

    boolean UseGPS;

    /**
     * Set true by GPSSearch once a fix with non-zero latitude is found.
     */
    public boolean havegps = false;
    GPSTracker gps;
    Location location;
    /**
     * Search radius from AppUtil.GetSearchRadious, passed with lat and lon to both nearest-club
     * queries in loadData.
     */
    private int distance;

    /**
     * promptingForPermission is true only while the permission dialog from GPSSearch is open, and
     * finishPageSetup then leaves focus off the search box. promptedForPermission stops GPSSearch
     * from asking more than once per fragment instance.
     */
    boolean promptingForPermission = false;
    boolean promptedForPermission = false;

    /**
     * Stays null until the first search fills it. onResume uses null to tell a first start from a
     * return to the page.
     */
    private ArrayList<ClassCategory> categories;
    /**
     * Club IDs from the last search. They are sent to ReserveActivity and limit the class lookup
     * in GetSelectedClassIDs.
     */
    String ClubIDs;

    String classIDs;

    /**
     * Last city searched by name. Coordinate searches leave it unchanged, and it is still sent to
     * ReserveActivity.
     */
    String city = "";
    boolean firstSearch;

    /**
     * The same list object is handed to every adapter built here, which adds and removes entries
     * in place, so checked categories survive each rebuild.
     */
    private ArrayList<ClassCategory> selectedCategories;

 
    public static FindClassByTypeFragment newInstance() {
        return new FindClassByTypeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes an early fix so onResume can search by position without any button press.
        getLocation();

        AppUtil app = new AppUtil();
        distance = app.GetSearchRadious(getActivity());

        // Must exist before onCreateView reads its size to set the Find button.
        selectedCategories = new ArrayList<>();

 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.findclass_bytype, container, false);

        listView= (RecyclerView) view.findViewById(R.id.listView);
        btnGPS = (ImageView) view.findViewById(R.id.btnGPS);
        btnFind= (Button) view.findViewById(R.id.btnFind);
        btnClear= (Button) view.findViewById(R.id.btnClear);

        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Takes the selection from whichever adapter is bound, which also points the
                // adapter field at it for the Clear button.
                if ( listView.getAdapter(  ) != null)
                {
                    adapter = (FindClass_ByType_Adapter) listView.getAdapter();
                    selectedCategories =  adapter.getSelectedClassList();
                }


                classIDs = GetSelectedClassIDs();
                // Empty when nothing is selected or when no class at the found clubs matches the
                // selection; in both cases only the toast is shown.
                if (classIDs.equals(""))
                {
                    Toast.makeText(getActivity(), "Please select Class Types.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), ReserveActivity.class);
                intent.putExtra("selectedClubList", ClubIDs);
                intent.putExtra("selectedClassList", classIDs);
                intent.putExtra("latitude", lat);
                intent.putExtra("longitude", lon);
                intent.putExtra("city", city);
                // Opens ReserveActivity on its classes tab.
                intent.putExtra("tab", ReserveActivity.ReserveTabs.classes);
                startActivity(intent);
            }
        });

        btnGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GPSSearch();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter stays null until some search has bound one.
                if (adapter != null)
                {
                    adapter.ClearCheckbox();
                }
            }
        });

        //Search bar
        searchView = (SearchView) view.findViewById(R.id.search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Links the bar to this activity's searchable configuration, which supplies the suggestion
        // rows read in finishPageSetup.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getText(R.string.zipCodeOrCity));
        searchView.setFocusable(true);
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        // Expands the field and then drops focus, so the bar is open but not active.
        searchView.setIconified(false);
        searchView.clearFocus();
        completeTextView =  (AutoCompleteTextView)searchView.findViewById(R.id.search_src_text);


        // Attaches the suggestion and submit listeners now that searchView exists.
        finishPageSetup();

        // A recreated view keeps earlier selections, so Find starts enabled if any remain.
        if (selectedCategories.size() == 0)
        {
            btnFind.setEnabled(false);
        }
        else{
            btnFind.setEnabled(true);
        }

        searchView.setIconifiedByDefault(false);

        return view;
    }


    @Override
    public void OnPermessionPromptResult(boolean promptResult, int requestID) {
        promptingForPermission = false;
        GeofenceLib gf = new GeofenceLib( getActivity() );
        if (promptResult)
        {
            gf.SaveGeoFencingLocationState(1);  //Allowed
            ResumeAfterPermissionsPrompt();
        }
        else
        {
            gf.SaveGeoFencingLocationState(1);  //User Denied
        }

        finishPageSetup();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the saved search on every resume, since the search listeners and GPSSearch may
        // have changed it.
        Context context = App.AppContext();
        SharedPreferences settings = context.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        UseGPS = settings.getBoolean("Pref_GPS_SearchFlag", false);
        SearchQuery = settings.getString("ClubSearchCriteria","");


        if (categories == null)         //init
        {
            // With neither a fix nor saved text, falls back to the home club's postal code; the
            // check below then loads if that gave coordinates.
            if (lat == 0 && SearchQuery.equals("")) FindHomeClubLatLon();

            // A GPS search, or one with no saved text, goes by coordinates, but only once some
            // position exists.
            if ((SearchQuery.equals("") || UseGPS)  && lat != 0) {
                loadData();
            }
            else {

                Validators v = new Validators();

                // ZIP codes, and Canadian postal codes when App.BrandId is 1, become coordinates.
                // Any other non-empty text is searched as a city, and empty text with no position
                // loads nothing.
                if (v.isZipCode(SearchQuery) || ((App.BrandId == 1) && v.isCanadianPostalCode( SearchQuery ))) {

                    RetreiveLatLong(SearchQuery);
                    Lib.HideKeyboard(getView());
                } else {
                    if (!SearchQuery.equals("")) {

                        LoadClassesByCity(SearchQuery);
                        Lib.HideKeyboard(getView());
                    }
                }
            }
        }
            else {

            // On a return visit the cached categories are rebound with the kept selection instead
            // of querying again.
            if(categories.size() > 0){
                adapter = new FindClass_ByType_Adapter(getActivity(), categories,selectedCategories);
                adapter.setOnChange(new FindClass_ByType_Adapter.OnChange() {
                    @Override
                    public void onChange() {
                        checkFindButtonStatus();
                    }
                });
                setAdapter(adapter);
            }
        }


    }

    private void checkFindButtonStatus() {
        // Runs from the adapter's change callback after each checkbox click.
        selectedCategories =  adapter.getSelectedClassList();
        if (selectedCategories.size() == 0)
        {
            btnFind.setEnabled(false);
        }
        else{
            btnFind.setEnabled(true);
        }
    }

    /**
     * Used once location permission is granted: it refreshes the fix, then queries by it.
     */
    private void ResumeAfterPermissionsPrompt() {

        getLocation();
        loadData();
    }



    /**
     * Loads the stored CustomerBasic, finds its home club and sets lat/lon from the club's postal
     * code. Nothing changes when the club is not found, and no data is loaded here.
     */
    private void FindHomeClubLatLon() {

        Util u = new Util();
        CustomerBasic c = (CustomerBasic) u.LoadObject( App.AppContext(), CustomerBasic.class.getSimpleName() );

        Club club = ClubDBOpenHelper.getInstance(getActivity()).getClubByClubID(c.ClubID);
        if (club != null)
            RetreiveHomeClubLatLong(club.getZipCode());
    }

    /**
     * Takes a one-shot fix from GPSTracker and stops it at once, then lets GPSLocationLib replace
     * the result. Each source writes lat/lon only when its latitude is non-zero, so an earlier
     * position survives a failed read.
     */
    private void getLocation() {
        if (gps == null) {
            gps = new GPSTracker(getActivity());

        }
        location = gps.getLocation();
        gps.stopUsingGPS();
        gps = null;

        if (location != null) {
            if (location.getLatitude() != 0) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            }
        }

        //Check the new geolocation engine to see if it captured a lat/lon
        GPSLocationLib x = new GPSLocationLib(getActivity());
        x.update();
        Double[] coords = x.getLocation();
        if (coords[0] != 0 )
        {
            lat =  coords[0];
            lon =  coords[1];
        }
    }



    /**
     * Runs after the view exists and after each permission result; the null check makes calls
     * before onCreateView do nothing. Each run refreshes the fix, focuses the search box when
     * there is no position and no prompt is open, and sets the listeners again.
     */
    private void finishPageSetup()
    {

        if (searchView == null)
            return;

        getLocation();

        if  (lat == 0  && !promptingForPermission) {
            searchView.requestFocus();
        }
        completeTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The city name is read from column 1 of the suggestion cursor behind the tapped
                // row.
                CursorWrapper cursor = (CursorWrapper) completeTextView.getAdapter().getItem(i);
                city = cursor.getString( 1 );
                completeTextView.setText(city);
                firstSearch = false;
                LoadClassesByCity(city);

                // Saves the city and clears the GPS flag, so onResume replays this city search
                // instead of a GPS one.
                Context conetext = App.AppContext();
                SharedPreferences settings = conetext.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("ClubSearchCriteria", city);
                editor.putBoolean("Pref_GPS_SearchFlag", false);
                editor.apply();
                Lib.HideKeyboard(getView());
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String inputQuery) {

                // Saves the submitted text the same way, so a later resume repeats this search.
                Context conetext = App.AppContext();
                SharedPreferences settings = conetext.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("ClubSearchCriteria", inputQuery);
                editor.putBoolean("Pref_GPS_SearchFlag", false);
                editor.apply();
                Validators v = new Validators();
                // Same split as onResume: postal codes go through coordinates, anything else
                // non-empty is searched as a city.
                if (v.isZipCode(inputQuery) || ((App.BrandId == 1) && v.isCanadianPostalCode( inputQuery )) ) {
                    firstSearch = false;
                    RetreiveLatLong(inputQuery);
                    Lib.HideKeyboard(getView());


                } else {
                    firstSearch = false;
                    if (!inputQuery.equals("")) {
                        LoadClassesByCity(inputQuery);
                        Lib.HideKeyboard(getView());
                    }
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's own handling, such as
                // showing suggestions.
                return false;
            }
        });
    }

    /**
     * Sets coordinates for the home club without loading or reporting errors. A 5-character code
     * is looked up in the local postal database, and a 6- or 7-character code goes to the platform
     * Geocoder. Any other length leaves lat/lon unchanged.
     */
    private void RetreiveHomeClubLatLong(String zip) {


        if (zip.length() == 5) {
            PostalCodeDBOpenHelper zipdb = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            lon = zipdb.getLongitude(zip);
            lat = zipdb.getLatitude(zip);
        }
        if (zip.length() == 6 || zip.length() == 7) {

            // A ConnectionState of -1 clears the coordinates instead of geocoding.
            if (Lib.ConnectionState() == -1 ) {

                lat = 0.0;
                lon = 0.0;
            } else {
                Geocoder fwdGeocoder = new Geocoder(App.AppContext());
                try {
                    // Takes the first of up to 10 geocoder matches.
                    List<Address> ll = fwdGeocoder.getFromLocationName(zip, 10);
                    if (ll.size() > 0) {
                        lat = ll.get(0).getLatitude();
                        lon = ll.get(0).getLongitude();
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Marks the search as GPS-based, then reloads at once when coarse location is granted, or
     * otherwise asks once for fine location. Afterwards it takes another fix and loads whenever
     * one exists.
     */
    private void GPSSearch() {

        Context conetext = App.AppContext();
        SharedPreferences settings = conetext.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("Pref_GPS_SearchFlag", true);
        editor.apply();

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            ResumeAfterPermissionsPrompt();
        } else {

            if (!promptedForPermission)
            {
                promptingForPermission = true;
                promptedForPermission = true;
                ((BaseNonFragmentActivity) getActivity()).PromptForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, true, 0);
            }
        }

        getLocation();
        if (lat != 0) {
            havegps = true;
            loadData();
        }
    }


    /**
     * Queries categories and club IDs within distance of lat/lon and binds a new adapter. With lat
     * 0 no query runs and any earlier categories are bound again. Exceptions are only logged, so
     * the list keeps its previous adapter.
     */
    private void loadData() {

        try{
            //for gps position
                ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
                db.open();
                if (lat != 0)
                {
                    categories = db.getNearestClassCategories(lat, lon, distance);
                    ClubIDs = db.GetNearestClubIDs(lat,lon, distance);

                }

                if(categories != null && categories.size() > 0){
                    adapter = new FindClass_ByType_Adapter(getActivity(), categories,selectedCategories);
                    adapter.setOnChange(new FindClass_ByType_Adapter.OnChange() {
                        @Override
                        public void onChange() {
                            checkFindButtonStatus();
                        }
                    });
                    setAdapter(adapter);
                }


        }
        catch (Exception ex) {
            Log.d("lai", ex.getMessage());
        }

    }



    /**
     * Searches by city name and records it for ReserveActivity. When no category is found, the
     * list keeps its previous adapter while categories and ClubIDs hold the new result.
     */
    private void LoadClassesByCity( String city ) {

        this.city = city;
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();

        categories = db.getNearestClassCategories(city);
        ClubIDs = db.GetNearestClubIDs(city);

        if(categories.size() > 0){
            adapter = new FindClass_ByType_Adapter(getActivity(), categories ,selectedCategories);
            adapter.setOnChange(new FindClass_ByType_Adapter.OnChange() {
                @Override
                public void onChange() {
                    checkFindButtonStatus();
                }
            });
            setAdapter( adapter);
        }
        }



    /**
     * Gives the list a new vertical LinearLayoutManager on each bind, then attaches and refreshes
     * the adapter.
     */
    private void setAdapter(FindClass_ByType_Adapter adapter){
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a comma list of the selected category IDs, asks the database for classes at ClubIDs
     * in those categories, and returns their IDs quoted. For example, categories 3 and 7 give
     * "3,7", and matching classes A1 and B2 give "'A1','B2'". The result is also stored in
     * classIDs.
     */
    private String GetSelectedClassIDs() {

        String ClassIDList = "";
        classIDs = "";
        for (int i = 0; i < selectedCategories.size(); i++)
        {

            ClassIDList += selectedCategories.get(i).ClassCategoryID;

            if (i < selectedCategories.size()-1)
                ClassIDList += ",";
        }


        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
        ArrayList<AerobicClass> ClassList =  db.getClassesByClubsByCategories(ClubIDs, ClassIDList);
        for (int i = 0; i < ClassList.size(); i++) {
            AerobicClass aclass = ClassList.get(i);
            classIDs += "'" + aclass.getClassID() + "'";

            if (i < ClassList.size()-1)
                classIDs += ",";
        }
        return classIDs;
    }



    /**
     * Turns a typed postal code into coordinates and then loads. Unlike the home-club lookup, an
     * empty geocoder result sets both coordinates to zero.
     */
    private void RetreiveLatLong(String zip) {

        if (zip.length() == 5) {
            PostalCodeDBOpenHelper zipdb = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            lon = zipdb.getLongitude(zip);
            lat = zipdb.getLatitude(zip);
        }
        if (zip.length() == 6 || zip.length() == 7) {

            if (Lib.ConnectionState() == -1 )
            {

                lat = 0.0;
                lon = 0.0;
            }
            else {
                Geocoder fwdGeocoder = new Geocoder(App.AppContext());
                try {
                    List<Address> ll = fwdGeocoder.getFromLocationName(zip, 10);
                    if (ll.size() > 0) {
                        lat = ll.get(0).getLatitude();
                        lon = ll.get(0).getLongitude();
                    }
                    else{
                        lat = 0.0;
                        lon = 0.0;
                    }
                } catch (Exception e) {
                    // The list and coordinates stay as they are; the member is told why.
                    Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // When lat is still 0 here, loadData runs no query.
        loadData();

    }

}
