/*
 * Lets the user find a club on a map and in a list, by typed zip, postal code or name, by GPS
 * location, around a home club, or within the visible map area, narrowed to one brand.
 * onCreateView picks the starting SearchCriteria and runs doMapSearch, onResume requests the map,
 * and onMapReady restores the saved camera or starts a GPS search. Each search path fills
 * searchCriteria.clubs, narrows it with filterClubsByBrand, then draws numbered markers and the
 * list through showSelectedClubs and SetupMarkers. A host places the fragment with show or resume
 * and gets results through the OnClubSelected, OnCancel and OnSaveSearchCriteria callbacks;
 * hideSearch removes it again.
 */
package com.garrorex.garrorex.search;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.DistanceCalc;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchForClubFragment extends Fragment implements OnMapReadyCallback, PermissionsPromptInterface {
    private TextView btnRedoSearch;
    ClubDBOpenHelper clubDb;
    CardView cvSearchBox;
    Button btnLAF;
    Button btnCSC;
    Button btnESP;
    Button btnCST;
    MaterialButtonToggleGroup tbSelectBy;
    ListView lvClub;
    ListViewNoScroll lvClubSearch;
    ImageView btnClear;
    ImageView btnGps;
    EditText txtSearch;
    LinearLayout bottomSheet;
    FragmentContainerView mapFragment;
    Fragment fragmentAttachedTo;
    public boolean filtered;
    /**
     * Bounding box of the marked clubs, computed by SetupMarkers to fit the camera; minLong and
     * maxLong hold longitudes and the lat fields hold latitudes.
     */
    double minLat;
    double minLong;
    double maxLat;
    double maxLong;
    private SearchView searchView;
    private SearchForClubAdapter clubListAdapter;
    private GoogleMap mMap;
    private SupportMapFragment supportMapFragment;
    private Context context;
    private double latitude;
    private double longitude;
    // used to determine if you have moved the map beyond a certain percent and thus want to do a redo map search.
    private float previousMapZoom;
    /**
     * Starts at (0,0) and is replaced with the real camera target at the end of onMapReady, so the
     * first idle comparison in configureCameraIdle uses a true baseline.
     */
    private LatLng previousMapLocation = new LatLng(0, 0);
    SearchForClubFragment searchFragment = null;
    boolean attachedToFragment = false;
    /**
     * Shared search state read and written by every search path; its clubs list is the current
     * result set behind the markers, both list adapters, findClub and the info windows.
     */
    public SearchCriteria searchCriteria = new SearchCriteria();
    /**
     * Set only by resume(FragmentActivity, ...), and onDestroy uses it to remove whatever fragment
     * then sits in that activity container.
     */
    int fragmentContainerId = 0;
    /**
     * doSearch returns early when the current text equals this value and the brand equals
     * savedBrand; beforeTextChanged fills it with the text as it was before each edit.
     */
    String savedSearchText = "";
    int savedBrand = 0;
    /**
     * Set by ShowSearch to mirror whether the search card is visible for the current brand.
     */
    boolean ShowSearchBox = true;
    boolean HaveCurrentLocation = false;
    boolean HavePreviousSearch = false;
    boolean HaveGPSPermission = false;
    /**
     * Two elements, latitude then longitude, from GPSLocationLib; a first element greater than 0
     * is the only test used for having a fix.
     */
    Double[] myLocation = new Double[2];
    /**
     * Starts true, so the idle event after the map first loads hides the Redo button instead of
     * comparing against the placeholder location.
     */
    boolean movingMap = true;  // flag is used to know if the camera idle is do to user dragging the map or moving the pin or doing a radius search.
    /**
     * Starts true, so the first doSearch that finds clubs goes straight to the map without opening
     * the drop-down list; doMapSearch sets it again when the list is hidden.
     */
    private boolean loadingPage = true;
    // Callback from parent activity/fragment for when user taps on a club or selects a location.
    OnClubSelected mOnClubSelectedListener = null;

    // Callback from parent activity/fragment for when user cancels club search.
    OnCancel mOnCancelListener = null;

    // Callback from parent activity/fragment for when the search criteria should be saved.
    OnSaveSearchCriteria mOnSaveSearchCriteria = null;
    /**
     * Shown in a 750 ms Snackbar whenever a search yields no clubs and the user is not in the
     * middle of typing.
     */
    String NoClubsMsg = "No Clubs with given search criteria in the area selected.";
    /**
     * One-shot flag: set before each programmatic setText so afterTextChanged clears it instead of
     * starting a search for that change.
     */
    boolean ignoreSearchTextChange = false;
    /**
     * While true, showSelectedClubs skips redrawing markers and the empty-result Snackbar, so each
     * keystroke updates only the list.
     */
    boolean userIsTyping = false;
    long clubCount = 0;
    /**
     * When false, onCreate registers a back-press callback that cancels the search; when true,
     * back presses go to the host's normal handling.
     */
    public boolean allowBackKey = false;
    /**
     * Container id used by both show overloads and later by hideSearch to find and hide the
     * container view.
     */
    int searchViewId = 0;
    FragmentContainerView fl = null;
    private boolean reloadingMap = false;
    /**
     * Kept so setupMenu can remove the earlier provider before adding a new one;
     * findClubsForMapArea calls setupMenu again, and without the removal each call would stack
     * another provider.
     */
    private MenuProvider registeredMenuProvider = null;

    /**
     * The provider is tied to this fragment's lifecycle through addMenuProvider(provider, this),
     * so it is dropped when the fragment's lifecycle is destroyed.
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                onCreateOptionsMenuNew(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return onOptionsItemSelectedNew(menuItem);
            }
        };

        if (registeredMenuProvider != null) {
            getActivity().removeMenuProvider(registeredMenuProvider);
        }
        registeredMenuProvider = menuProvider;
        getActivity().addMenuProvider(menuProvider, this);
    }

    /**
     * Inflates nothing, so the fragment contributes no menu items of its own; only the home/up
     * item is acted on.
     */
    public void onCreateOptionsMenuNew(Menu menu, MenuInflater inflater) {
    }

    /**
     * Returns true for every item, so the selection is treated as consumed even for ids other than
     * home.
     */
    public boolean onOptionsItemSelectedNew(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            cancelSearch();
        }
        return true;
    }

    /**
     * Shows the club list layout in a separate bottom-sheet dialog whose dismiss listener takes no
     * action.
     */
    private void initBottomSheetDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.search_for_club_list);
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        bottomSheetDialog.show();
    }

    public void setOnClubSelected(OnClubSelected OnClubSelectedListener) {
        this.mOnClubSelectedListener = OnClubSelectedListener;
    }

    public void setOnCancel(OnCancel OnCancelListener) {
        this.mOnCancelListener = OnCancelListener;
    }

    /**
     * When no listener is set, doSearch and doLocationSearch persist the criteria themselves
     * through saveSearchCriteria.
     */
    public void setOnSaveSearchCriteria(OnSaveSearchCriteria OnSaveSearchCriteria) {
        this.mOnSaveSearchCriteria = OnSaveSearchCriteria;
    }

    public static SearchForClubFragment newInstance() {
        return new SearchForClubFragment();
    }

    /**
     * A null argument keeps the default criteria: type unknown, club id 0 and brand -1, which
     * onCreateView then fills from the location or customer data.
     */
    public static SearchForClubFragment newInstance(SearchCriteria searchCriteria) {
        SearchForClubFragment searchFragmentp = new SearchForClubFragment();
        if (searchCriteria != null) {
            searchFragmentp.searchCriteria = searchCriteria;
        }
        return searchFragmentp;
    }

    /**
     * allowBackKey is set before the fragment is attached, so onCreate sees it when deciding
     * whether to intercept back presses.
     */
    public static SearchForClubFragment newInstance(SearchCriteria searchCriteria, boolean allowBackKey) {
        SearchForClubFragment searchFragmentp = new SearchForClubFragment();
        searchFragmentp.allowBackKey = allowBackKey;
        if (searchCriteria != null) {
            searchFragmentp.searchCriteria = searchCriteria;
        }
        return searchFragmentp;
    }

    /**
     * Complete in-memory state of a search, including the camera position, result list and
     * bottom-sheet state, handed to OnClubSelected so a host can reopen the search where it left
     * off.
     */
    public static class SearchCriteria implements Serializable {
        private static final long serialVersionUID = 1L;
        public SearchType searchType = SearchType.unknown;

        public int clubId = 0;
        public double latitude = 0;
        public double longitude = 0;
        public String name = "";
        public int brandId = -1;
        /**
         * Null until a club is chosen or onPause records it; onMapReady restores the camera from
         * it when it is present.
         */
        public CameraPosition cameraPosition = null;
        public List<Club> clubs = new ArrayList<Club>();
        /**
         * -9999 matches no BottomSheetBehavior state, so onResume's default branch opens the sheet
         * half-expanded until onPause records a real state.
         */
        public int bottomState = -9999;

        public SearchCriteria() {
        }

        /**
         * Copies only the persisted fields; clubs, cameraPosition and bottomState keep their
         * defaults, so the result list is rebuilt by the next search.
         */
        public SearchCriteria(SavedSearchCriteria savedSearchCriteria) {
            searchType = savedSearchCriteria.searchType;
            clubId = savedSearchCriteria.clubId;
            latitude = savedSearchCriteria.latitude;
            longitude = savedSearchCriteria.longitude;
            name = savedSearchCriteria.name;
            brandId = savedSearchCriteria.brandId;
        }
    }

    /**
     * The subset of SearchCriteria that saveSearchCriteria writes to storage, leaving out the
     * camera, the club list and the sheet state.
     */
    public static class SavedSearchCriteria implements Serializable {
        private static final long serialVersionUID = 1L;
        public SearchType searchType = SearchType.unknown;

        public int clubId = 0;
        public double latitude = 0;
        public double longitude = 0;
        public String name = "";
        public int brandId = -1;

        public SavedSearchCriteria() {
        }

        public SavedSearchCriteria(SearchCriteria searchCriteria) {
            searchType = searchCriteria.searchType;
            clubId = searchCriteria.clubId;
            latitude = searchCriteria.latitude;
            longitude = searchCriteria.longitude;
            name = searchCriteria.name;
            brandId = searchCriteria.brandId;
        }
    }

    /**
     * Selects which branch doMapSearch runs: gps uses the stored coordinates, csz the typed text,
     * club a club's coordinates and maparea the visible map; unknown matches none of them.
     */
    public enum SearchType {
        unknown,
        gps,
        csz,
        club,
        maparea
    }

    /**
     * Stores this instance in searchFragment, which doGPSSearch passes as the permission-result
     * target, and registers the menu provider once per creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchFragment = this;

        if (allowBackKey == false) {
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {

                @Override
                public void handleOnBackPressed() {
                    // Handle the back button event
                    cancelSearch();
                }
            };
            // Registered against this fragment's lifecycle, so the back interception ends when the
            // fragment is destroyed.
            requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        }
        setupMenu();
    }

    /**
     * Removes whatever fragment sits in the activity container recorded by resume; any failure,
     * such as having no activity, is swallowed so destruction carries on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment frag = fm.findFragmentById(fragmentContainerId);
            if (frag != null) {
                FragmentTransaction oldTran = fm.beginTransaction();
                oldTran.remove(frag);
                oldTran.commit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The attached context is kept for adapters, the permission checks and decoding the brand
     * icons.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.search_for_club_fragment, container, false);
        // Called before any criteria are chosen so HaveCurrentLocation is already known when the
        // initial search type is picked below.
        getCurrentLocation();
        clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDb.open();

        tbSelectBy = rootView.findViewById(R.id.tbSelectBy);
        cvSearchBox = rootView.findViewById(R.id.cvSearchBox);

        btnLAF = rootView.findViewById(R.id.btnLAF);
        btnCSC = rootView.findViewById(R.id.btnCSC);
        btnESP = rootView.findViewById(R.id.btnESP);
        btnCST = rootView.findViewById(R.id.btnCST);

        // Each brand button is wired only when App.brandList contains that brand's id string;
        // otherwise it is hidden. A click sets the brand and reruns the search.
        if (App.brandList.indexOf("2") >= 0) {
            btnLAF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userIsTyping = false;
                    searchCriteria.brandId = 2;
                    doNewSearch();

                }
            });
        } else {
            btnLAF.setVisibility(View.GONE);
        }


        if (App.brandList.indexOf("3") >= 0) {
            btnCSC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userIsTyping = false;
                    searchCriteria.brandId = 3;
                    doNewSearch();
                }
            });
        } else {
            btnCSC.setVisibility(View.GONE);
        }


        if (App.brandList.indexOf("4") >= 0) {
            btnESP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userIsTyping = false;
                    searchCriteria.brandId = 4;
                    doNewSearch();

                }
            });
        } else {
            btnESP.setVisibility(View.GONE);
        }

        if (App.brandList.indexOf("5") >= 0) {
            btnCST.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userIsTyping = false;
                    searchCriteria.brandId = 5;
                    doNewSearch();

                }
            });
        } else {
            btnCST.setVisibility(View.GONE);
        }


        bottomSheet = rootView.findViewById(R.id.bottomSheet);
        btnRedoSearch = rootView.findViewById(R.id.btnRedoSearch);
        mapFragment = rootView.findViewById(R.id.mapFragment);
        lvClub = rootView.findViewById(R.id.lvClub);
        lvClubSearch = rootView.findViewById(R.id.lvClubSearch);
        btnClear = rootView.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the clear as programmatic so emptying the box does not itself start a
                // search.
                ignoreSearchTextChange = true;
                txtSearch.setText("");
            }
        });

        btnGps = rootView.findViewById(R.id.btnGps);
        btnGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGPSSearch();
            }
        });

        txtSearch = rootView.findViewById(R.id.txtSearch);
        // Restoring the saved name is programmatic, so the watcher must not treat it as user
        // typing.
        ignoreSearchTextChange = true;
        txtSearch.setText(searchCriteria.name);
        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter on key-up ends typing, hides the keyboard and shows the current results on
                // the map with the list sheet, or the no-clubs message when there are none; the
                // key is consumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    userIsTyping = false;
                    HideKeyboard();
                    if (searchCriteria.clubs.size() > 0) {
                        hideLvClub();
                        showSelectedClubs(true);
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), NoClubsMsg, 750).show();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the text before the edit so doSearch can tell whether the edit changed
                // anything.
                savedSearchText = txtSearch.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A user edit collapses the sheet and marks typing before searching, so doSearch
                // only refreshes the list; a flagged programmatic change just resets the flag.
                if (ignoreSearchTextChange == false) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    userIsTyping = true;
                    doSearch();
                } else {
                    ignoreSearchTextChange = false;
                }
            }
        });

        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus shows the drop-down list and hides the sheet; losing focus changes
                // nothing.
                if (b) {
                    showLvClub();
                }
            }
        });

        Util util = new Util();
        // Loaded customer record used below for the home club id and zip code.
        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");

        // For brand 5 the search always starts as a text search on the zip code of the customer's
        // home club, when that club is found in the local database.
        if (App.BrandId == 5) {
            searchCriteria.brandId = 5;
            searchCriteria.searchType = SearchType.csz;
            Club club = clubDb.getClubByClubID(customerBasic.ClubID);
            if (club != null) {
                searchCriteria.name = club.getZipCode();
                ignoreSearchTextChange = true;
                txtSearch.setText(searchCriteria.name);
            }
            userIsTyping = false;
        }
        if (App.BrandId != 5) {
            // Only fills in criteria when none was handed in. A GPS fix wins; otherwise a saved
            // zone with IsEmployee 1 searches the customer's zip, and no saved zone searches
            // around the home club. A zone with any other IsEmployee value leaves the criteria
            // unchanged.
            if ((searchCriteria.searchType == SearchType.unknown) || (searchCriteria.clubId == 0)) {
                if (HaveCurrentLocation) {
                    searchCriteria.searchType = SearchType.gps;
                    searchCriteria.latitude = myLocation[0];
                    searchCriteria.longitude = myLocation[1];
                } else {
                    MyZone myZone = (MyZone) util.LoadObject(App.AppContext(), "myzone");
                    if (myZone != null) {
                        if (myZone.IsEmployee == 1) {
                            searchCriteria.searchType = SearchType.csz;
                            searchCriteria.name = customerBasic.Zipcode;
                            searchCriteria.brandId = App.ClubBrandId;
                            ignoreSearchTextChange = true;
                            txtSearch.setText(searchCriteria.name);
                            userIsTyping = false;
                        }
                    } else {
                        // no saved zone, so search around the home club.
                        searchCriteria.searchType = SearchType.club;
                        searchCriteria.clubId = customerBasic.ClubID;
                        Club club = clubDb.getClubByClubID(customerBasic.ClubID);
                        if (club != null) {
                            searchCriteria.brandId = club.BrandID;
                        }
                    }
                }
            }
        }
        // Decides from the club count for the selected brand whether the search card is visible
        // before any results are drawn.
        ShowSearch(); // do this first.
        doMapSearch();
        return rootView;
    }

    /**
     * Counts the brand's clubs with classes and hides the search card when there are 0 or 1 of
     * them, returning whether the card is shown.
     */
    private boolean ShowSearch() {
        ClubDBOpenHelper dbmanager = clubDb;
        // A brandId of -1 is passed straight to the database helper, which decides how to count
        // it.
        clubCount = dbmanager.getClubsWithClassesCount(searchCriteria.brandId);

        if (clubCount > 1) // if only 1 club then no need for search box.
        {
            cvSearchBox.setVisibility(View.VISIBLE);
            ShowSearchBox = true;
        } else {
            cvSearchBox.setVisibility(View.GONE);
            ShowSearchBox = false;
            return false;
        }
        return true;
    }

    /**
     * Brand-button handler. Clearing savedSearchText stops doSearch from skipping. With no clubs
     * for the brand, or with the list closed, the map search for the current type runs instead of
     * the text search.
     */
    private void doNewSearch() {
        savedSearchText = "";

        // Persists the new brand before searching, so it is kept even when the search finds
        // nothing.
        saveSearchCriteria(searchCriteria);
        ShowSearch(); // update search box to new brand.
        if (clubCount < 1) {
            doMapSearch();
            return;
        }

        if (lvClub.getVisibility() == View.GONE) {
            doMapSearch();
            return;
        }
        doSearch();  // search by zip code.
    }


    /**
     * Text search. The text 90210 is longer than 4 and a valid zip, so its coordinates come from
     * RetreiveLatLong and nearby clubs are loaded. The text 9021 or a town name takes the name
     * branch. Either result is then narrowed to the brand.
     */
    private void doSearch() {
        String searchText;

        // Skips the repeat work when neither the text nor the brand changed since the last edit.
        if (savedSearchText.equals(txtSearch.getText().toString()) && savedBrand == searchCriteria.brandId) {
            return;
        }
        searchCriteria.searchType = SearchType.csz;
        savedBrand = searchCriteria.brandId;
        Validators validators = new Validators();
        searchText = txtSearch.getText().toString();

        // Empty text clears the results, so the later branch below empties the list adapter.
        if (searchText.length() == 0) {
            searchCriteria.clubs.clear();
        }

        if ((searchText.length() > 4) && ((validators.isZipCode(searchText)) || (validators.isCanadianPostalCode(searchText)))) {
            LatLng latLng = RetreiveLatLong(searchText);
            // RetreiveLatLong returns (0,0) when the code cannot be resolved, and the database
            // query then runs around that point.
            searchCriteria.clubs = clubDb.getNearestClubs(latLng.latitude, latLng.longitude);
            filterClubsByBrand(searchCriteria.brandId, true);
            showSelectedClubs(true);

        } else if (searchText.length() > 0) {
            AppUtil appUtil = new AppUtil();
            searchCriteria.clubs = clubDb.getNearestClubsByBrand(searchText, searchCriteria.brandId);
            filterClubsByBrand(searchCriteria.brandId, true);
            showSelectedClubs(true);
        }
        if (searchCriteria.clubs.size() > 0) {
            // The first non-empty result after entering the page consumes loadingPage and leaves
            // the drop-down closed; later results open the list with a fresh adapter.
            if (loadingPage == true) {
                loadingPage = false;
            } else {
                showLvClub();

                clubListAdapter = new SearchForClubAdapter(context, searchCriteria.clubs);
                clubListAdapter.setShowDistance(HaveCurrentLocation);

                this.lvClub.setAdapter(clubListAdapter);

                // A tapped row records the club id and the current camera in the criteria before
                // handing both to the host and removing the fragment; without a listener, taps do
                // nothing.
                lvClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        if (mOnClubSelectedListener != null) {
                            Club club = clubListAdapter.getItem(position);
                            searchCriteria.clubId = Integer.parseInt(club.getClubId());
                            searchCriteria.cameraPosition = mMap.getCameraPosition();
                            mOnClubSelectedListener.onClubSelected(club, searchCriteria);
                            hideSearch();
                        }
                    }
                });
            }
        } else {
            // No results: the existing list adapter is emptied rather than replaced.
            if (lvClub.getAdapter() != null) {
                ((SearchForClubAdapter) lvClub.getAdapter()).clear();
            }
        }

        // Only a search that found clubs stores the text as the criteria name and is saved, either
        // by the host callback or locally.
        if (searchCriteria.clubs.size() > 0) {

            // view to map
            showSelectedClubs(true);
            searchCriteria.searchType = SearchType.csz;
            searchCriteria.name = searchText;
            if (mOnSaveSearchCriteria != null) {
                mOnSaveSearchCriteria.onSaveSearchCriteriaListener(searchCriteria);
            } else {
                saveSearchCriteria(searchCriteria);
            }
        }
    }


    /**
     * The drop-down list and the bottom sheet are shown one at a time: opening the list hides the
     * sheet.
     */
    private void showLvClub() {
        lvClub.setVisibility(View.VISIBLE);
        bottomSheet.setVisibility(View.GONE);
    }

    /**
     * Closes the list, hides the keyboard and brings back the sheet, sized by
     * openBottomSheetHalfWay for the current results.
     */
    private void hideLvClub() {
        HideKeyboard();
        lvClub.setVisibility(View.GONE);
        bottomSheet.setVisibility(View.VISIBLE);
        openBottomSheetHalfWay();
    }

    /**
     * With results, the half-expanded state is set 100 ms later on the main looper, after the
     * current pass has run, such as the visibility change hideLvClub just made; with none, the
     * sheet collapses at once.
     */
    private void openBottomSheetHalfWay() {
        if (searchCriteria.clubs.size() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                }
            }, 100);
        } else {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState((BottomSheetBehavior.STATE_COLLAPSED));
        }
    }


    /**
     * Runs the search for the current searchType using the user's radius setting. If the brand has
     * no clubs with classes, it instead loads clubs within 99999 of the stored coordinates,
     * filters them to the brand and stops.
     */
    private void doMapSearch() {
        AppUtil appUtil = new AppUtil();
        int maxDistance = appUtil.GetSearchRadious(App.AppContext());

        long mapSearchClubCount = clubDb.getClubsWithClassesCount(searchCriteria.brandId);
        if (mapSearchClubCount < 1) {
            searchCriteria.clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(searchCriteria.latitude, searchCriteria.longitude, 99999, -1, "");
            filterClubsByBrand(searchCriteria.brandId, true);
            showSelectedClubs(true);
            openBottomSheetHalfWay();
            return;
        }

        // The GPS search uses the coordinates stored in the criteria, set either in onCreateView
        // or by doLocationSearch.
        if (searchCriteria.searchType == SearchType.gps) {
            searchCriteria.clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(searchCriteria.latitude, searchCriteria.longitude, maxDistance, -1, "");
            filterClubsByBrand(searchCriteria.brandId, true);
            showSelectedClubs(true);
            openBottomSheetHalfWay();
        }

        if (searchCriteria.searchType == SearchType.csz) {
            // An empty name clears the results and closes the list; neither text branch below then
            // runs.
            if (searchCriteria.name.length() == 0) {
                hideLvClub();
                searchCriteria.clubs.clear();
            }

            Validators validators = new Validators();
            if ((searchCriteria.name.length() > 4) && ((validators.isZipCode(searchCriteria.name)) || (validators.isCanadianPostalCode(searchCriteria.name)))) {
                // if lvClub is not visible then user is coming into page at firt time so force getNearBy clubs in the zip code.
                if (lvClub.getVisibility() == View.GONE) {
                    loadingPage = true;
                }
                LatLng latLng = RetreiveLatLong(searchCriteria.name);
                searchCriteria.clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(latLng.latitude, latLng.longitude, maxDistance, -1, "");
                filterClubsByBrand(searchCriteria.brandId, true);
                showSelectedClubs(true);
                openBottomSheetHalfWay();
            } else if (searchCriteria.name.length() > 0) {
                searchCriteria.clubs = clubDb.getNearestClubsByBrand(searchCriteria.name, searchCriteria.brandId);
                filterClubsByBrand(searchCriteria.brandId, true);
                showSelectedClubs(true);
                openBottomSheetHalfWay();
            }
        }

        // Searches around the saved club's coordinates; a zero or unknown club id leaves the
        // current results untouched.
        if (searchCriteria.searchType == SearchType.club) {
            if (searchCriteria.clubId > 0) {
                Club club = clubDb.getClubByClubID(searchCriteria.clubId);
                if (club != null) {
                    searchCriteria.clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(club.getLatitude(), club.getLongitude(), maxDistance, -1, "");
                    filterClubsByBrand(searchCriteria.brandId, true);
                    showSelectedClubs(true);
                    openBottomSheetHalfWay();
                }
            }
        }

        // Needs the map; before onMapReady, findClubsForMapArea does nothing because mMap is still
        // null.
        if (searchCriteria.searchType == SearchType.maparea) {
            findClubsForMapArea();
        }
    }

    /**
     * Syncs the brand toggle with the criteria; brand -1 or any other unmatched value checks the
     * first button.
     */
    @Override
    public void onResume() {
        super.onResume();
        switch (searchCriteria.brandId) {
            case 2:
                tbSelectBy.check(btnLAF.getId());
                break;
            case 3:
                tbSelectBy.check(btnCSC.getId());
                break;
            case 4:
                tbSelectBy.check(btnESP.getId());
                break;
            case 5:
                tbSelectBy.check(btnCST.getId());
                break;
            default:
                tbSelectBy.check(btnLAF.getId());
                break;

        }

        // getMapAsync is called on every resume, so onMapReady runs again and reinstalls the map
        // listeners and camera restore each time.
        supportMapFragment = (SupportMapFragment) mapFragment.getFragment();
        supportMapFragment.getMapAsync(this);

        btnRedoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Redo button hides itself and searches the area now visible on the map.
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "redoSearchInThisArea");
                btnRedoSearch.setVisibility(View.GONE);
                findClubsForMapArea();
            }

        });

        // Restores the sheet state saved in onPause; a state not listed, including the initial
        // -9999, opens it half-expanded.
        switch (searchCriteria.bottomState) {
            case BottomSheetBehavior.STATE_COLLAPSED:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case BottomSheetBehavior.STATE_HIDDEN:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case BottomSheetBehavior.STATE_HALF_EXPANDED:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                break;
            default:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                break;

        }

    }

    /**
     * Saves the camera and the sheet state into the criteria so onMapReady and onResume can put
     * them back after the fragment returns.
     */
    @Override
    public void onPause() {
        App.clubSearchType = "";
        super.onPause();
        if (mMap != null) {
            searchCriteria.cameraPosition = mMap.getCameraPosition();
        }
        searchCriteria.bottomState = BottomSheetBehavior.from(bottomSheet).getState();
    }

    /**
     * Limits the camera target to a fixed rectangle, installs the marker, info-window, map-click
     * and idle listeners, then restores the view or starts a search.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        LatLng southWest = new LatLng(28.058, -125.417);
        LatLng northEast = new LatLng(50.375, -61.368);
        LatLngBounds bounds = new LatLngBounds(southWest, northEast);
        mMap.setLatLngBoundsForCameraTarget(bounds);

        configureCameraIdle();

        // Tapping a marker hides the Redo button and flags the camera move the map makes for it,
        // so that move does not offer a redo; returning false keeps the map's default marker
        // behaviour.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                btnRedoSearch.setVisibility(View.GONE);
                movingMap = true;
                return false;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The info window maps back to its club by position through findClub, because the
                // markers carry no club reference.
                LatLng latLng = marker.getPosition();
                Club club = findClub(latLng.latitude, latLng.longitude);
                if (mOnClubSelectedListener != null && club != null) {
                    searchCriteria.clubId = Integer.parseInt(club.getClubId());
                    searchCriteria.cameraPosition = mMap.getCameraPosition();
                    mOnClubSelectedListener.onClubSelected(club, searchCriteria);
                    hideSearch();
                }
            }
        });

        // Tapping the map closes the drop-down list and brings back the sheet.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideLvClub();
            }
        });

        // With a saved camera, the camera is restored exactly and markers are drawn without
        // refitting the view to the clubs.
        if (searchCriteria.cameraPosition != null) {
            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(searchCriteria.cameraPosition));
                if (searchCriteria.clubs.size() > 0) {
                    hideLvClub();
                    SetupMarkers(false);
                }
            }
        } else {
            // With no saved camera and no results, a GPS search runs only when coarse location is
            // already granted; existing results are drawn and the camera is fitted to them.
            if (searchCriteria.clubs.size() == 0) {
                // check to see if app has access to GPS.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    doGPSSearch();
                }
            } else {
                showSelectedClubs(true);
            }
        }
        // Records the baseline that configureCameraIdle compares later camera positions against.
        previousMapLocation = mMap.getCameraPosition().target;
        previousMapZoom = mMap.getCameraPosition().zoom;
    }

    //============================================================================================================================================
    @Override
    public void OnPermessionPromptResult(boolean isGranted, int tag) {
        // After a grant, a fresh GPSLocationLib is asked to update and read 1 second later; only a
        // reading whose first coordinate is above 0 clears the text and runs a location search. A
        // denial, or a missing reading, leaves the screen unchanged.
        if (isGranted) {
            GPSLocationLib gpsLocationLib = new GPSLocationLib(getContext());
            gpsLocationLib.update();

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myLocation = gpsLocationLib.getLocation();
                    if (myLocation[0] > 0) {
                        HaveCurrentLocation = true;
                        ignoreSearchTextChange = true;
                        txtSearch.setText("");
                        userIsTyping = false;
                        doLocationSearch(myLocation[0], myLocation[1], false);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Draws markers for non-empty results unless typing. Empty results show the message when not
     * typing, clear the map and reset the list adapter through SetupMarkers(false), then end
     * typing mode.
     */
    private void showSelectedClubs(boolean useLL) {
        if (searchCriteria.clubs.size() > 0) {
            if (userIsTyping == false) {
                SetupMarkers(useLL);
            }
        } else {
            if (userIsTyping == false) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), NoClubsMsg, 750).show();
            }

            if (mMap != null) {
                mMap.clear();
            }
            SetupMarkers(false);
            userIsTyping = false;
        }
    }

    /**
     * Same as resume: shows the fragment inside an activity container.
     */
    public void show(FragmentActivity fragmentActivity, SearchForClubFragment searchFragmentp, int fragmentContainerId) {
        resume(fragmentActivity, searchFragmentp, fragmentContainerId);
    }

    /**
     * Puts searchFragmentp into the activity container under the class-name tag that hideSearch
     * looks up. The container, id and attachedToFragment flag are recorded on the instance this
     * method is called on. The keyboard is hidden 100 ms later, after the transaction has been
     * queued.
     */
    public void resume(FragmentActivity fragmentActivity, SearchForClubFragment searchFragmentp, int fragmentContainerId) {
        attachedToFragment = false;
        this.fragmentContainerId = fragmentContainerId;
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        fl = fragmentActivity.findViewById(fragmentContainerId);
        searchViewId = fragmentContainerId;
        fm.beginTransaction().replace(searchViewId, searchFragmentp, SearchForClubFragment.class.getName()).commit();

        fl.setVisibility(View.VISIBLE);
        fl.bringToFront();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                HideKeyboard();
            }
        }, 100);
    }

    /**
     * Puts the fragment into a container inside parentFragment's view through its child fragment
     * manager, and sets attachedToFragment so hideSearch removes it from that same manager.
     */
    public void show(Fragment parentFragment, SearchForClubFragment searchFragmentp, int searchViewId) {
        attachedToFragment = true;
        fragmentAttachedTo = parentFragment;
        FragmentManager fm = parentFragment.getChildFragmentManager();
        fl = (FragmentContainerView) parentFragment.getView().findViewById(searchViewId);
        this.searchViewId = searchViewId;
        fl.setVisibility(View.VISIBLE);
        fl.bringToFront();
        fm.beginTransaction().replace(this.searchViewId, searchFragmentp, SearchForClubFragment.class.getName()).commit();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                HideKeyboard();
            }
        }, 100);
    }

    /**
     * Hides the fragment first, then tells the host; an exception in either step is swallowed, so
     * a failing hide can also skip the callback.
     */
    private void cancelSearch() {
        try {
            hideSearch();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Finds the fragment by its class-name tag in whichever manager show or resume used, removes
     * it and hides the container; errors, such as a detached parent, are ignored.
     */
    private void hideSearch() {
        FragmentManager fm = null;
        try {
            if (attachedToFragment) {
                fm = fragmentAttachedTo.getChildFragmentManager();
                Fragment frag = fm.findFragmentByTag(SearchForClubFragment.class.getName());
                if (frag != null) {
                    FragmentTransaction oldTran = fm.beginTransaction();
                    oldTran.remove(frag);
                    oldTran.commit();
                }
                FragmentContainerView fl = (FragmentContainerView) fragmentAttachedTo.getView().findViewById(searchViewId);
                fl.setVisibility(View.GONE);
            } else {
                FragmentActivity activity = getActivity();
                fm = activity.getSupportFragmentManager();
                Fragment frag = fm.findFragmentByTag(SearchForClubFragment.class.getName());
                if (frag != null) {
                    FragmentTransaction oldTran = fm.beginTransaction();
                    oldTran.remove(frag);
                    oldTran.commit();
                }
                FragmentContainerView fl = (FragmentContainerView) activity.findViewById(searchViewId);
                fl.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    // ===================================================================================================================
    private void HideKeyboard() {
        // Uses the decor view's window token, so the keyboard closes whichever view has focus;
        // failures, such as having no activity, are ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getWindow().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    /**
     * Matches a marker position to a club within 0.0001 degrees on both axes, returning the first
     * match or null. A marker at 40.71280 matches a club at 40.71285, which is 0.00005 away.
     */
    private Club findClub(double latitude, double longitude) {
        for (Club club : searchCriteria.clubs) {
            if ((Math.abs(club.getLatitude() - latitude) < 0.0001) && (Math.abs(club.getLongitude() - longitude) < 0.0001)) {
                return club;
            }
        }
        return null;
    }

    // ===================================================================================================================

    private Bitmap createFromView(int mapPosNum) {
        // Builds a marker icon: a filled circle with the 1-based position number centred on it, so
        // index 0 shows 1.
        Rect rect;
        Canvas canvas;
        Paint paint;
        Bitmap bitmap;

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        // Size follows the exact density bucket: 40 px for high, 60 for extra-high and 80 for
        // every other density, with a matching text size below.
        if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        } else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        } else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        }

        canvas = new Canvas(bitmap);
        paint = new Paint();
        // ============================================= Circle =============================================
        rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF0094D9);
        // Uses half the bitmap's side as both the centre and the radius, so the circle fills the
        // square bitmap.
        canvas.drawCircle(bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // ============================================= Number =============================================
        Paint p = new Paint();
        p.setColor(Color.WHITE);

        if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            p.setTextSize(30);
        } else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            p.setTextSize(36);
        } else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            p.setTextSize(40);
        } else {
            p.setTextSize(40);
        }

        p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        p.setTextAlign(Paint.Align.CENTER);

        int xPos = (canvas.getWidth() / 2);
        // Centres the text vertically. Ascent is negative and descent positive, so with ascent -30
        // and descent 8 on an 80 px canvas the baseline is 40 - (-22 / 2) = 51.
        int yPos = (int) ((canvas.getHeight() / 2) - ((p.descent() + p.ascent()) / 2));

        canvas.drawText(String.valueOf(mapPosNum + 1), xPos, yPos, p);

        return bitmap;
    }

    /**
     * Decodes the brand's logo for the info window; any brand id other than 2 to 5 gets the brand
     * 2 icon.
     */
    private Bitmap getBrandIcon(int brandId) {
        switch (brandId) {
            case 2: {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.laf_icon);
            }
            case 3: {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.csc_icon);
            }
            case 4: {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.esp_icon);
            }
            case 5: {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.cst_icon);
            }
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.laf_icon);
    }

    /**
     * Clears the map and adds markers for at most the first 16 clubs, because the loop stops after
     * index 15.
     */
    private void SetupMarkers(boolean usingLatLongs) {
        if (mMap != null) {
            mMap.clear();
            for (int i = 0; i < searchCriteria.clubs.size(); ++i) {
                Club club = searchCriteria.clubs.get(i);
                mMap.addMarker(new MarkerOptions().position(new LatLng(club.getLatitude(), club.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(createFromView(i))).title(club.getDescription()));

                if (i >= 15) {
                    break;
                }
            }

            // With one club the camera zooms to level 15 on it. With several, the camera fits the
            // box around the first 16 clubs, for example clubs at (40,-75) and (41,-74) give
            // south-west (40,-75) and north-east (41,-74), with 125 px of padding on the full
            // screen size.
            if (usingLatLongs == true) {
                if (searchCriteria.clubs.size() == 1) {  // if only 1 club then center on that club, else zoom in on all clubs.
                    Club club = searchCriteria.clubs.get(0);
                    // Flags the coming camera move as programmatic so the idle it causes does not
                    // offer Redo.
                    movingMap = true;
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(club.getLatitude(), club.getLongitude()), 15));
                } else if (searchCriteria.clubs.size() > 1) {
                    minLat = searchCriteria.clubs.get(0).getLatitude();
                    minLong = searchCriteria.clubs.get(0).getLongitude();
                    maxLat = searchCriteria.clubs.get(0).getLatitude();
                    maxLong = searchCriteria.clubs.get(0).getLongitude();
                    for (int i = 1; i < searchCriteria.clubs.size(); i++) {
                        if (minLat > searchCriteria.clubs.get(i).getLatitude()) {
                            minLat = searchCriteria.clubs.get(i).getLatitude();
                        }
                        if (maxLat < searchCriteria.clubs.get(i).getLatitude()) {
                            maxLat = searchCriteria.clubs.get(i).getLatitude();
                        }

                        if (minLong > searchCriteria.clubs.get(i).getLongitude()) {
                            minLong = searchCriteria.clubs.get(i).getLongitude();
                        }
                        if (maxLong < searchCriteria.clubs.get(i).getLongitude()) {
                            maxLong = searchCriteria.clubs.get(i).getLongitude();
                        }
                        if (i >= 15) {
                            break;
                        }
                    }
                    movingMap = true;
                    LatLngBounds latLngBounds = new LatLngBounds(new LatLng(minLat, minLong), new LatLng(maxLat, maxLong));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getActivity().getResources().getDisplayMetrics().widthPixels, getActivity().getResources().getDisplayMetrics().heightPixels, 125));
                }
            }

            // The results list is rebuilt on every call, even when the camera is not moved; it
            // runs only once the map exists.
            clubListAdapter = new SearchForClubAdapter(context, searchCriteria.clubs);
            this.lvClubSearch.setAdapter(clubListAdapter);
            clubListAdapter.setShowDistance(HaveCurrentLocation);

            // Same selection handling as the drop-down list: record the club and camera, notify
            // the host, then remove the fragment.
            lvClubSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    if (mOnClubSelectedListener != null) {
                        Club club = clubListAdapter.getItem(position);
                        searchCriteria.clubId = Integer.parseInt(club.getClubId());
                        searchCriteria.cameraPosition = mMap.getCameraPosition();
                        mOnClubSelectedListener.onClubSelected(club, searchCriteria);
                        hideSearch();
                    }
                }
            });

            // Installed on each call so info windows look up clubs in the current result list.
            ClubWindowAdapter clubWindowAdapter = new ClubWindowAdapter();
            mMap.setInfoWindowAdapter(clubWindowAdapter);

        }
    }

    /**
     * Searches the area visible on the map. It clears any typed text without starting a text
     * search, queries clubs inside the visible bounds around the camera centre, filters them by
     * brand, and then either draws them or shows the no-clubs message.
     */
    private void findClubsForMapArea() {
        LatLng latLng;
        if (mMap != null) {
            searchCriteria.searchType = SearchType.maparea;
            if (txtSearch.getText().length() > 0) {
                ignoreSearchTextChange = true;
                txtSearch.setText("");
                userIsTyping = false;
            }

            reloadingMap = true;
            latLng = mMap.getCameraPosition().target;

            // search the area currently visible on the map.
            LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

            // The camera centre is kept in the fields and passed to the query along with the
            // visible region's corners.
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            mMap.clear();

            LatLng northEastLatLng = latLngBounds.northeast;
            LatLng sountWestLatLng = latLngBounds.southwest;

            searchCriteria.clubs = clubDb.getNearestClubs(latitude, longitude, northEastLatLng.latitude, northEastLatLng.longitude, sountWestLatLng.latitude, sountWestLatLng.longitude);
            filterClubsByBrand(searchCriteria.brandId, false);
            try {
                // SetupMarkers(false) draws without moving, then showSelectedClubs(true) redraws
                // and fits the camera to the results unless the user is typing; the menu provider
                // is then registered again.
                if (searchCriteria.clubs.size() > 0) {
                    mMap.clear();
                    SetupMarkers(false);
                    showSelectedClubs(true);
                    openBottomSheetHalfWay();

                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), NoClubsMsg, 750).show();
                    mMap.clear();
                }
                setupMenu();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the Redo button and collapses the sheet, leaving the map uncovered.
     */
    public void showRedoSearch() {
        btnRedoSearch.setVisibility(View.VISIBLE);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Receives the chosen club and the criteria, with clubId and cameraPosition already filled in
     * so a later search can reopen the same view.
     */
    public interface OnClubSelected {
        void onClubSelected(Club club, SearchCriteria searchCriteria);
    }

    public interface OnCancel {
        void onCancel();
    }

    public interface OnSaveSearchCriteria {
        void onSaveSearchCriteriaListener(SearchCriteria searchCriteria);
    }

    /**
     * Resolves a code to coordinates. Five characters are looked up in the local postal-code
     * database. Six or seven, such as A1A1A1 or A1A 1A1, go to the platform Geocoder, but only
     * when a connection is available. Any other length, no connection, no match or a Geocoder
     * error gives (0,0).
     */
    private LatLng RetreiveLatLong(String locationName) {
        double stdLat = 0;
        double stdLong = 0;
        if (locationName.length() == 5) {
            PostalCodeDBOpenHelper postalCodeDbOpenHelper = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            stdLong = postalCodeDbOpenHelper.getLongitude(locationName);
            stdLat = postalCodeDbOpenHelper.getLatitude(locationName);
        }

        if ((locationName.length() == 7) || (locationName.length() == 6)) {
            if (Lib.ConnectionState() == -1) {
                stdLong = 0;
                stdLat = 0;
            } else {
                Geocoder geocoder = new Geocoder(App.AppContext());
                try {
                    // Asks for up to 10 matches and takes only the first.
                    List<Address> addresses = geocoder.getFromLocationName(locationName, 10);
                    if (addresses.size() > 0) {
                        stdLat = addresses.get(0).getLatitude();
                        stdLong = addresses.get(0).getLongitude();
                    } else {
                        stdLong = 0;
                    }
                } catch (Exception e) {
                }

            }
        }
        return new LatLng(stdLat, stdLong);
    }

    /**
     * Decides after each camera stop whether to offer the Redo button. Programmatic moves just
     * hide it and update the baseline.
     */
    private void configureCameraIdle() {
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng latLng = mMap.getCameraPosition().target;
                float zoom = mMap.getCameraPosition().zoom;

                // check to make sure user is moving the map.
                if (movingMap) {
                    btnRedoSearch.setVisibility(View.GONE);
                } else {

                    // Compares the centre's movement with the visible span: latitude span is
                    // far-left minus near-right latitude, longitude span is far-right minus
                    // far-left longitude.
                    double dLatitude = Math.abs(previousMapLocation.latitude - latLng.latitude);
                    double dLongitude = Math.abs(previousMapLocation.longitude - latLng.longitude);
                    VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
                    double dVisibleLatitude = visibleRegion.farLeft.latitude - visibleRegion.nearRight.latitude;
                    double dVisibleLongitude = visibleRegion.farRight.longitude - visibleRegion.farLeft.longitude;
                    double dZoomChange = Math.abs(previousMapZoom - zoom);

                    // only offer a redo search when the map moved more than 10 percent of the visible area or the zoom changed.
                    if ((dLatitude < (dVisibleLatitude * .1)) && (dLongitude < (dVisibleLongitude * .1)) && (dZoomChange < .4)) {
                        return;
                    } else {
                        showRedoSearch();
                    }
                }

                // The baseline is updated only after a programmatic move or after the Redo button
                // has been offered.
                previousMapLocation = latLng;
                previousMapZoom = zoom;
                movingMap = false;
            }
        });
    }

    /**
     * Refreshes the location if none is known. A fix clears the text and searches around it. With
     * permission but no fix, a Snackbar says so. Without permission, the host activity is asked
     * for fine location with tag 1 and the result comes back to OnPermessionPromptResult.
     */
    private void doGPSSearch() {
        if (HaveCurrentLocation == false) {
            getCurrentLocation();
        }

        if (HaveCurrentLocation == true) {
            ignoreSearchTextChange = true;
            txtSearch.setText("");
            userIsTyping = false;
            doLocationSearch(myLocation[0], myLocation[1], false);
        } else {
            // HaveGPSPermission is set only by getCurrentLocation, from the coarse-location check.
            if (HaveGPSPermission == true) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.search_nogps), 1000).show();
            } else {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity instanceof BaseNonFragmentActivity) {
                    ((BaseNonFragmentActivity) getActivity()).PromptForPermission(searchFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
                } else if (fragmentActivity instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).PromptForPermission(searchFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
                }
            }
        }
    }

    /**
     * Without coarse-location permission, neither flag nor myLocation changes; the method returns
     * whatever HaveCurrentLocation already held.
     */
    private boolean getCurrentLocation() {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            HaveGPSPermission = true;
            GPSLocationLib gpsLocationLib = GPSLocationLib.getInstance(App.AppContext());
            myLocation = gpsLocationLib.getLocation();
            if (myLocation[0] > 0) {
                HaveCurrentLocation = true;
            } else {
                HaveCurrentLocation = false;
            }
        }
        return HaveCurrentLocation;
    }

    /**
     * Searches within the user's radius, or within 99999 when all is true. Whether anything is
     * found is judged before the brand filter, so the criteria are saved even when the filter
     * leaves no clubs; an empty query only closes the list.
     */
    private void doLocationSearch(Double latitude, Double longitude, boolean all) {
        searchCriteria.searchType = SearchType.gps;
        AppUtil appUtil = new AppUtil();
        int maxDistance = appUtil.GetSearchRadious(App.AppContext());
        if (all == true) {
            maxDistance = 99999;
        }

        searchCriteria.clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(latitude, longitude, maxDistance, -1, "");
        if (searchCriteria.clubs.size() > 0) {
            hideLvClub();
            filterClubsByBrand(searchCriteria.brandId, true);
            if (searchCriteria.clubs.size() > 0) {
                showSelectedClubs(true);
                openBottomSheetHalfWay();
            }
            // Stores the searched point and clears the name, so a later doMapSearch repeats this
            // GPS search.
            searchCriteria.searchType = SearchType.gps;
            searchCriteria.latitude = latitude;
            searchCriteria.longitude = longitude;
            searchCriteria.name = "";
            if (mOnSaveSearchCriteria != null) {
                mOnSaveSearchCriteria.onSaveSearchCriteriaListener(searchCriteria);
            } else {
                saveSearchCriteria(searchCriteria);
            }
        } else {
            hideLvClub();
        }
    }

    /**
     * A negative brand leaves the list unchanged and computes no distances. Otherwise matching
     * clubs are copied into a new list in their original order, each with its distance from the
     * current fix when one exists.
     */
    private void filterClubsByBrand(int brandId, boolean usingLatLongs) {
        if (brandId < 0) {
            return;
        }
        List<Club> filterClubList = new ArrayList<Club>();
        for (int clubNum = 0; clubNum < searchCriteria.clubs.size(); ++clubNum) {
            Club club = searchCriteria.clubs.get(clubNum);
            if (club.BrandID == brandId) {
                if (HaveCurrentLocation == true) {
                    club.setDistance(DistanceCalc.calculateDistance2(club.getLatitude(), club.getLongitude(), myLocation[0], myLocation[1]));
                }
                filterClubList.add(club);
            }
        }
        searchCriteria.clubs = filterClubList;
    }

    /**
     * Copies the persistable fields into a SavedSearchCriteria and writes it to app storage
     * through Util under a fixed key.
     */
    public void saveSearchCriteria(SearchCriteria searchCriteria) {
        SavedSearchCriteria savedSearchCriteria = new SavedSearchCriteria();
        savedSearchCriteria.searchType = searchCriteria.searchType;
        savedSearchCriteria.clubId = searchCriteria.clubId;
        savedSearchCriteria.latitude = searchCriteria.latitude;
        savedSearchCriteria.longitude = searchCriteria.longitude;
        savedSearchCriteria.name = searchCriteria.name;
        savedSearchCriteria.brandId = searchCriteria.brandId;

        Util util = new Util();
        util.SaveObject(App.AppContext(), "saved_search_criteria_findclub", savedSearchCriteria);
    }

    /**
     * getInfoWindow returns null so the map keeps its default window frame and only the contents
     * come from getInfoContents; a marker with no matching club also returns null there, which
     * leaves the default contents.
     */
    private class ClubWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.search_fragment_mapdetail, null);
            LatLng latLng = marker.getPosition();
            Club club = findClub(latLng.latitude, latLng.longitude);
            if (club == null) {
                return null;
            }
            TextView clubDescription = contentView.findViewById(R.id.textView_mapClubDescription);
            TextView clubAddress = contentView.findViewById(R.id.textView_mapClubAddress);
            ImageView imageView = contentView.findViewById(R.id.imageView_mapLogo);

            clubDescription.setText(club.getDescription());
            // Joins the street address and the city/state on two lines.
            String clubAddressTxt = club.getAddress() + '\n' + club.getCityState();
            clubAddress.setText(clubAddressTxt);
            imageView.setImageBitmap(getBrandIcon(club.BrandID));

            return contentView;
        }
    }
}
