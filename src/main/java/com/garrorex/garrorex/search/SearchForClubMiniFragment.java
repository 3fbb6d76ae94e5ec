/*
 * Lets the user pick a club from a list filled out of the local club database, searching by typed
 * text (a 5–7 character postal code or free text), by device GPS, or by the club or coordinates
 * already stored in searchCriteria. Each search is narrowed by the brand toggle and by
 * searchingFor, which can require a pickleball amenity or matching classes. searchCriteria is the
 * shared state that every search path reads and overwrites, and it is handed back through
 * OnSaveSearchCriteria whenever a text or location search finds clubs. A caller builds the
 * fragment with newInstance, sets listeners, then calls one of the show overloads. Picking a club
 * or pressing back or home removes the fragment again through hideSearch.
 */
package com.garrorex.garrorex.search;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassCategory;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reserve.ReserveViewModel;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.garrorex.workoutjournal.app.AppLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PermissionsPromptInterface so that the location permission prompt raised in
 * doGPSSearch reports back to OnPermessionPromptResult.
 */
public class SearchForClubMiniFragment extends Fragment implements PermissionsPromptInterface {
	/**
	 * Set in onAttach; the club database helper, the list adapter and the brand icon decoding all
	 * use it.
	 */
	private Context context;
	private float previousMapZoom;
	private LatLng previousMapLocation = new LatLng(0, 0);

	/**
	 * Receives the tapped club and the criteria, with clubId already set to that club.
	 */
	public interface OnClubSelected {
		void onClubSelected(Club club, SearchForClubCriteria searchForClubCriteria);
	}
	/**
	 * Like OnClubSelected but also gets the class categories; if both listeners are set, both fire
	 * for one tap.
	 */
	public interface OnFilteredClubSelected {
		void onFilteredClubSelected(Club club, SearchForClubCriteria searchForClubCriteria, ArrayList<ClassCategory> selectedClassCategoriesList);
	}

	public interface OnCancel {
		void onCancel();
	}
	/**
	 * Called after a text or location search that yields at least one club, with the criteria as
	 * they stand after that search.
	 */
	public interface OnSaveSearchCriteria {
		void onSaveSearchCriteriaListener(SearchForClubCriteria searchForClubCriteria);
	}
	OnClubSelected mOnClubSelectedListener = null;
	public void setOnClubSelected(OnClubSelected onClubSelectedListener) {
		mOnClubSelectedListener = onClubSelectedListener;
	}

	OnFilteredClubSelected mOnFilteredClubSelectedListener = null;
	public void setOnFilteredClubSelected(OnFilteredClubSelected onFilteredClubSelectedListener) {
		mOnFilteredClubSelectedListener = onFilteredClubSelectedListener;
	}

	OnCancel mOnCancelListener = null;
	public void setOnCancel(OnCancel onCancelListener) {
		mOnCancelListener = onCancelListener;
	}

	OnSaveSearchCriteria mOnSaveSearchCriteria = null;
	public void setOnSaveSearchCriteria(OnSaveSearchCriteria onSaveSearchCriteria) {
		mOnSaveSearchCriteria = onSaveSearchCriteria;
	}

	/**
	 * Self reference set in onCreate and passed to PromptForPermission so the permission result
	 * comes back to this instance.
	 */
	SearchForClubMiniFragment searchFragment = null;

	/**
	 * Set by the show overload used; hideSearch reads it to choose the host fragment's child
	 * manager or the activity's manager.
	 */
	boolean attachedToFragment = false;

	public boolean filtered;

	/**
	 * Shared search state: the method, name, coordinates, brandId, clubId and the current clubs
	 * list that the adapter shows.
	 */
	public SearchForClubCriteria searchCriteria = new SearchForClubCriteria();
	/**
	 * When non-empty and searchingFor is classes, searches switch to the class-aware database
	 * queries; the names are also shown as the current filter.
	 */
	public ArrayList<ClassCategory> selectedClassCategoriesList = new ArrayList<>();

	MenuProvider menuProvider;
	OnBackPressedCallback callback;

	/**
	 * Only the activity overload of show sets this; onDestroy removes whatever fragment occupies
	 * that container.
	 */
	int fragmentContainerId = 0;

	public static SearchForClubMiniFragment newInstance() {
		SearchForClubMiniFragment fragment = new SearchForClubMiniFragment();
		return fragment;
	}

	String savedSearchText = "";

	/**
	 * Zero means no restriction; a positive id replaces App.brandList in showBrandSelector so only
	 * that brand's button stays.
	 */
	int restrictedToBrand = 0;

	/**
	 * A null argument keeps the default empty criteria.
	 */
	public static SearchForClubMiniFragment newInstance(SearchForClubCriteria searchCriteria) {
		SearchForClubMiniFragment fragment = new SearchForClubMiniFragment();
		if (searchCriteria != null) {
			fragment.searchCriteria = searchCriteria;
		}
		return fragment;
	}

	public static SearchForClubMiniFragment newInstance(SearchForClubCriteria searchCriteria, ArrayList<ClassCategory> selectedClassCategoriesList) {
		SearchForClubMiniFragment fragment = new SearchForClubMiniFragment();
		if (searchCriteria != null) {
			fragment.searchCriteria = searchCriteria;
		}
		if (selectedClassCategoriesList != null) {
			fragment.selectedClassCategoriesList = selectedClassCategoriesList;
		}
		return fragment;
	}

	/**
	 * Becomes true at the end of onCreateView; before that the brand buttons do not exist yet.
	 */
	boolean onViewCreated = false;

	/**
	 * Before the view exists this only stores the id, and onCreateView applies it later;
	 * afterwards it re-runs showBrandSelector, which can hide buttons but never shows them again.
	 */
	public void restrictToBrand(int brandId) {
		restrictedToBrand = brandId;
		if (onViewCreated) {
			showBrandSelector();
		}

	}
	private ReserveViewModel reserveData;

	/**
	 * Result of getClubsWithClassesCount for the current brand; a value below 1 sends doNewSearch
	 * to doBrandSearch.
	 */
	long clubCount = 0;
	@Override
	public void onCreate(Bundle onSaveInstanceState)
	{
		super.onCreate(onSaveInstanceState);

		searchFragment = this;

		// Scoped to the activity, so the same ViewModel instance is shared with other fragments of
		// that activity.
		reserveData = new ViewModelProvider(requireActivity()).get(ReserveViewModel.class);

		setupMenu();

		clubs_pickleball = new ArrayList<>();
	}



	/**
	 * Registered with this fragment as lifecycle owner, so the provider leaves the activity when
	 * hideSearch removes it or when this fragment is destroyed.
	 */
	private void setupMenu() {
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                onCreateOptionsMenuNew(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return onOptionsItemSelectedNew(menuItem);
            }
        };
		getActivity().addMenuProvider(menuProvider, this);
	}
    /**
     * Removes the fragment held in fragmentContainerId from the activity's manager; any exception,
     * such as getActivity returning null after detach, is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            FragmentActivity activity = getActivity();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment containerFrag = fragmentManager.findFragmentById(fragmentContainerId);
            if(containerFrag != null) {
                FragmentTransaction removeHistoryTrans = fragmentManager.beginTransaction();
                removeHistoryTrans.remove(containerFrag);
                removeHistoryTrans.commit();
            }
        }
        catch (Exception er) {

        }
    }


    @Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		this.context = context;

	}

	SearchForClubAdapter clubListAdapter;
	LinearLayout llFilter;
	TextView tvCurrentFilter;
	TextView tvFilterTitle;
	MaterialButtonToggleGroup tbSelectBy;
	Button btnLAF;
	Button btnCSC;
	Button btnESP;
	Button btnCST;

	CardView cvSearchBox;

	/**
	 * Joins the category names with ", " and then cuts the trailing two characters, e.g. [Yoga,
	 * Spin] gives "Yoga, Spin, " and then "Yoga, Spin". An empty list makes both views INVISIBLE,
	 * which keeps their layout space.
	 */
	private void showFilterData(ArrayList<ClassCategory> classCategories) {
		if (classCategories.size() == 0) {
			tvCurrentFilter.setVisibility(View.INVISIBLE);
			tvFilterTitle.setVisibility(View.INVISIBLE);
		}
		else {
			tvCurrentFilter.setVisibility(View.VISIBLE);
			tvFilterTitle.setVisibility(View.VISIBLE);
			String cats = "";
			for (ClassCategory cc : classCategories) {
				cats += cc.ClassCategoryName + ", ";
			}
			cats = cats.substring(0, cats.length() - 2);
			tvCurrentFilter.setText(cats);
		}
	}
	LinearLayout incl_Brands;
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.search_for_club_mini_fragment, container, false);

		llFilter = v.findViewById(R.id.llFilter);
		tvCurrentFilter = v.findViewById(R.id.tvCurrentFilter);
		tvFilterTitle = v.findViewById(R.id.tvFilterTitle);
		showFilterData(selectedClassCategoriesList);

		// The helper is a shared singleton; it is opened here before the count and club lookups
		// below.
		ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
		clubDB.open();

		incl_Brands = v.findViewById(R.id.incl_Brands);

		if (App.BrandId == 5) { //CST App
			incl_Brands.setVisibility(View.GONE);
		}

		tbSelectBy = v.findViewById(R.id.tbSelectBy);
		cvSearchBox = v.findViewById(R.id.cvSearchBox);

		btnLAF = v.findViewById(R.id.btnLAF);
		btnCSC = v.findViewById(R.id.btnCSC);
		btnESP = v.findViewById(R.id.btnESP);
		btnCST = v.findViewById(R.id.btnCST);

		// Runs before the toggle group is checked below, so buttons for brands outside the list
		// are already hidden.
		showBrandSelector();

		// In classes mode the search box shows only when the count is above one, e.g. a count of 1
		// hides it because there is nothing to choose between.
		if (searchCriteria.searchingFor == SearchForClubCriteria.SearchingFor.classes) {
			clubCount = clubDB.getClubsWithClassesCount(searchCriteria.brandId);
			if (clubCount > 1 ) {
				cvSearchBox.setVisibility(View.VISIBLE);
			}
			else {
				cvSearchBox.setVisibility(View.GONE);
			}
		}
		else {
			cvSearchBox.setVisibility(View.VISIBLE);
		}

		lvClub = (ListView) v.findViewById(R.id.lvClub);
		lvClubSearch = (ListViewNoScroll) v.findViewById(R.id.lvClubSearch);
		btnClear = (ImageView) v.findViewById(R.id.btnClear);
		// Clearing the text fires afterTextChanged, so doTextSearch takes its empty branch, hides
		// the list and empties the clubs.
		btnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
			}
		});
		
		btnGps = (ImageView) v.findViewById(R.id.btnGps);
		btnGps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doGPSSearch();
			}
		});
		

		
		txtSearch = (EditText) v.findViewById(R.id.txtSearch);
		// Enter only hides the keyboard; returning false leaves the key for the EditText to handle
		// as usual.
		txtSearch.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{

				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					HideKeyboard();
				} 

				return false;
			}
		});
		
		txtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// nothing to do

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// nothing to do

			}

			// Every edit reruns the search against the database, including the setText calls made
			// later in this method.
			@Override
			public void afterTextChanged(Editable s) {

				doTextSearch();
			}
		});
		
		// Restored criteria: the toggle follows brandId, and any id other than 3, 4 or 5 checks
		// the first button.
		if (searchCriteria.searchMethod != SearchForClubCriteria.SearchMethod.unknown) {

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
			// The text watcher is already attached, so this runs doTextSearch with the restored
			// name before doNewSearch at the end of the method.
			txtSearch.setText(searchCriteria.name);

			// Nothing to search by: the device location is read, and the method switches to gps
			// only if a non-zero latitude came back.
			if (searchCriteria.name.length() == 0 && searchCriteria.clubId == 0 && searchCriteria.latitude == 0 && searchCriteria.clubs.size() <= 0) {
				if (searchCriteria.latitude != 0) {
					searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.gps;
				}
				else {
					getLocation();
					if (searchCriteria.latitude != 0) {
						searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.gps;
					}
				}
			}
			else {
				// A name together with stored coordinates switches to gps, unless the criteria are
				// tied to a club.
				if (searchCriteria.searchMethod != SearchForClubCriteria.SearchMethod.club) {
					if (searchCriteria.name.length() != 0) {
						if (searchCriteria.latitude != 0) {
							searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.gps;
						}
					}
				}
			}
		}
		else {
			// First open with no method yet: the stored CustomerBasic zip becomes the csz name.
			// The box shows the criteria club's zip and that club's brand when clubId resolves,
			// otherwise the customer zip with App.ClubBrandId.
			CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(getActivity(), "CustomerBasic");
			searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.csz;
			searchCriteria.name = customerBasic.Zipcode;

			Club searchClub = clubDB.getClubByClubID(searchCriteria.clubId);
			int brandId = App.ClubBrandId;
			if (searchClub != null) {
				brandId = searchClub.BrandID;
				txtSearch.setText(searchClub.getZipCode());
			}
			else {
				txtSearch.setText(customerBasic.Zipcode);
			}
			switch (brandId) {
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

		}
		onViewCreated = true;

    	// In the brand 5 app the brand always comes from App.ClubBrandId, overriding any restored
    	// brandId before the first search.
    	if (App.BrandId == 5 ) {
			searchCriteria.brandId = App.ClubBrandId;
		}
    	doNewSearch();

		return v;
	}

	/**
	 * update refreshes the fix before getLocation reads it; element 0 is latitude and element 1 is
	 * longitude, written straight into the criteria.
	 */
	private void getLocation() {

		GPSLocationLib lib = new GPSLocationLib(getContext());
		lib.update(); //Updates the location
		Double[] coord = lib.getLocation(); //Actually gets the location
		searchCriteria.latitude = coord[0];
		searchCriteria.longitude = coord[1];
	}

	/**
	 * Tests the brand list as text with indexOf, e.g. a list "2,4" wires the buttons for 2 and 4
	 * and hides those for 3 and 5. Each wired button sets brandId and restarts the search.
	 */
	private void showBrandSelector() {
		String brandList = App.brandList;
		if (restrictedToBrand > 0) {
			brandList = "" + restrictedToBrand;
		}
		if (brandList.indexOf("2") >= 0) {
			btnLAF.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchCriteria.brandId = 2;
					doNewSearch();
				}
			});
		}
		else {
			btnLAF.setVisibility(View.GONE);
		}
		if (brandList.indexOf("3") >= 0) {
			btnCSC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchCriteria.brandId = 3;
					doNewSearch();
				}
			});
		}
		else {
			btnCSC.setVisibility(View.GONE);
		}
		if (brandList.indexOf("4") >= 0) {
			btnESP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchCriteria.brandId = 4;
					doNewSearch();
				}
			});
		}
		else {
			btnESP.setVisibility(View.GONE);
		}
		if (brandList.indexOf("5") >= 0) {
			btnCST.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchCriteria.brandId = 5;
					doNewSearch();
				}
			});
		}
		else {
			btnCST.setVisibility(View.GONE);
		}

	}

	/**
	 * Recounts for the current brand. With no clubs counted it hides the search box and searches
	 * around a location. Otherwise typed text goes to doTextSearch and an empty box goes to
	 * doSearch.
	 */
	private void doNewSearch() {
		savedSearchText = "";
		ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
		clubCount = clubDB.getClubsWithClassesCount(searchCriteria.brandId);

		if (clubCount < 1 ) {
			doBrandSearch();
			cvSearchBox.setVisibility(View.GONE);
		}
		else {
			cvSearchBox.setVisibility(View.VISIBLE);
			if (txtSearch.getText().toString().length() > 0) {
				doTextSearch();
			}
			else {
				doSearch();
			}
		}
	}

	/**
	 * Fills in missing coordinates (either one at zero) from the criteria club, or, for a stored
	 * myzone marked as employee, from a fixed club id. Only that employee case keeps the
	 * configured radius; every other case reaches doLocationSearch with withinRadius true, which
	 * widens the radius to 99999.
	 */
	private void doBrandSearch() {

		boolean withinRadius = true;
		Club club = null;
		if (searchCriteria.latitude == 0 || searchCriteria.longitude == 0) {
			ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
			club = clubDB.getClubByClubID(searchCriteria.clubId);

			if (club == null) {
				//Not sure what we want to do if we're not an employee.
				//For the moment - nothing
				MyZone myZone = (MyZone) new Util().LoadObject(App.AppContext(), "myzone");
				if (myZone != null) {
					if (myZone.IsEmployee == 1) {
						club = clubDB.getClubByClubID(918);
						withinRadius = false;
					}
				}

			}

			if (club != null) {
				searchCriteria.latitude = club.getLatitude();
				searchCriteria.longitude = club.getLongitude();
			}

		}
		doLocationSearch(searchCriteria.latitude, searchCriteria.longitude, withinRadius);
	}
	/**
	 * Branches on searchMethod. A successful doLocationSearch sets the method to gps, so a gps or
	 * club search that finds clubs leaves the criteria as gps.
	 */
	private void doSearch() {


		if (searchCriteria.searchMethod == SearchForClubCriteria.SearchMethod.csz) {
			// An empty name clears the list but does not return; both lookups below are then
			// skipped and the size check hides the list.
			if (searchCriteria.name.length() == 0) {
				lvClub.setVisibility(View.GONE);
				searchCriteria.clubs.clear();
			}

			Validators validate = new Validators();
			// Postal codes longer than four characters are turned into coordinates with
			// RetreiveLatLong; an unresolved code gives (0,0) and the nearest-club query runs from
			// there.
			if (searchCriteria.name.length() > 4 && (validate.isZipCode(searchCriteria.name) || validate.isCanadianPostalCode(searchCriteria.name))) {

				LatLng loc = RetreiveLatLong(searchCriteria.name);

				ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(context);
				AppLib appLibutil = new AppLib();
				searchCriteria.clubs = cdb.getNearestClubs(loc.latitude, loc.longitude);
				filterClubsByBrand(searchCriteria.brandId);

			} else if (searchCriteria.name.length() > 0) {

				ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(context);
				AppUtil appUtil = new AppUtil();
				int distance = appUtil.GetSearchRadious(App.AppContext());

				searchCriteria.clubs = cdb.getNearestClubs(searchCriteria.name);
				filterClubsByBrand(searchCriteria.brandId);

			}

			if (searchCriteria.clubs.size() > 0) {
				lvClub.setVisibility(View.VISIBLE);

				showClubs();

			} else {
				lvClub.setVisibility(View.GONE);
			}
		}

		// Uses the configured radius from AppUtil because withinRadius is false.
		if (searchCriteria.searchMethod == SearchForClubCriteria.SearchMethod.gps) {

			ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(context);
			cdb.open();
			boolean withinRadius = false;
			doLocationSearch(searchCriteria.latitude, searchCriteria.longitude, withinRadius);
		}

		// Centers on the criteria club when clubId is positive, or does nothing if that id is not
		// in the database; otherwise it uses the stored coordinates.
		if (searchCriteria.searchMethod == SearchForClubCriteria.SearchMethod.club) {
			if (searchCriteria.clubId > 0) {

				ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
				clubDB.open();
				Club club = clubDB.getClubByClubID(searchCriteria.clubId);
				if (club != null) {
					doLocationSearch(club.getLatitude(), club.getLongitude(), false);
				}
			} else {
				doLocationSearch(searchCriteria.latitude, searchCriteria.longitude, false);
			}
		}
	}

	/**
	 * Reads the box directly instead of searchCriteria.name, so the text on screen decides the
	 * search.
	 */
	private void doTextSearch() {

		Validators validate = new Validators();
		String searchText = txtSearch.getText().toString();

		// Empty text returns before the save callback, so the criteria are not reported back.
		if (searchText.length() == 0) {
			lvClub.setVisibility(View.GONE);
			searchCriteria.clubs.clear();
			return;
		}

		else if ( searchText.length() > 4 && (validate.isZipCode(searchText) || validate.isCanadianPostalCode(searchText)) ) {

			LatLng loc = RetreiveLatLong(searchText);

			ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(context);

			AppLib appLibutil = new AppLib();
			boolean withinRadius = false;
			doLocationSearch(loc.latitude, loc.longitude, withinRadius);
			filterClubsByBrand(searchCriteria.brandId);
		}
		else if (searchText.length() > 0) {


			ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(context);

			AppUtil appUtil = new AppUtil();
			int distance = appUtil.GetSearchRadious(App.AppContext());

			// With selected categories in classes mode the brand is passed to the query and no
			// extra filter runs; otherwise results are filtered by brand afterwards.
			if (searchCriteria.searchingFor == SearchForClubCriteria.SearchingFor.classes && selectedClassCategoriesList.size() > 0) {
				searchCriteria.clubs = cdb.getNearestClubsByBrandWithClasses(searchText, searchCriteria.brandId, selectedClassCategoriesList);
			}
			else {
				searchCriteria.clubs = cdb.getNearestClubsByBrand(searchText, searchCriteria.brandId);
				filterClubsByBrand(searchCriteria.brandId);
			}
		}

		// A hit records the typed text as a csz search so that reopening restores it.
		if(searchCriteria.clubs.size() > 0){
			lvClub.setVisibility(View.VISIBLE);
			showClubs();
			searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.csz;
			searchCriteria.name = searchText;
			if (mOnSaveSearchCriteria != null) {
				mOnSaveSearchCriteria.onSaveSearchCriteriaListener(searchCriteria);
			}

		}
		else{
			lvClub.setVisibility(View.GONE);
		}		
	}

	ListView lvClub;
	ListViewNoScroll lvClubSearch;
	EditText txtSearch;
	ImageView btnClear;
	ImageView btnGps;

	/**
	 * The callback is registered with this fragment as lifecycle owner, so the dispatcher drops it
	 * when the fragment is destroyed; back presses run cancelSearch.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		setHasOptionsMenu(true);
        callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
				cancelSearch();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
	}

	/**
	 * Parses the club id string to an int, so a non-numeric id throws NumberFormatException. Each
	 * listener that is set gets the club and then calls hideSearch.
	 */
	private void processItemSelected (AdapterView<?> parent, View view, int position, long id)
	{

		if (mOnClubSelectedListener != null) {
			Club club = clubListAdapter.getItem(position);
			searchCriteria.clubId = Integer.parseInt(club.getClubId());
			mOnClubSelectedListener.onClubSelected(club, searchCriteria);
			hideSearch();
		}
		if (mOnFilteredClubSelectedListener != null) {
			Club club = clubListAdapter.getItem(position);
			searchCriteria.clubId = Integer.parseInt(club.getClubId());
			mOnFilteredClubSelectedListener.onFilteredClubSelected(club, searchCriteria, selectedClassCategoriesList);
			hideSearch();
		}
	}
	/**
	 * Clears the global App.clubSearchType whenever this fragment pauses.
	 */
	@Override
	public void onPause() {
		App.clubSearchType = "";
		super.onPause();
	}

	/**
	 * Runs after the permission prompt. Only a latitude above zero counts as a fix; zero or less
	 * shows the no-GPS toast. Results use the configured radius and the brand filter but leave
	 * searchMethod and the coordinates unchanged and do not call the save listener.
	 */
	@Override
	public void OnPermessionPromptResult(boolean granted, int requestCode) {
		if (granted) {
			GPSLocationLib lib = new GPSLocationLib(getContext());
			lib.update();
			Double[] location = lib.getLocation();
			if (location[0] > 0) {
				ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(context);
				cdb.open();
				AppUtil appUtil = new AppUtil();
				int distance = appUtil.GetSearchRadious(App.AppContext());
				searchCriteria.clubs = (ArrayList<Club>) cdb.getNearestClubsByDistance(location[0], location[1], distance, -1, "");
				filterClubsByBrand(searchCriteria.brandId);
				if (searchCriteria.clubs.size() > 0) {
					lvClub.setVisibility(View.VISIBLE);
					showClubs();
				} else {
					lvClub.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.search_nogps), Toast.LENGTH_SHORT).show();
			}
		}
	}

    public void onCreateOptionsMenuNew(Menu menu, MenuInflater inflater) {
    }

    /**
     * Home cancels the search; returning true reports every item as handled.
     */
    public boolean onOptionsItemSelectedNew(MenuItem item) {
   		if (item.getItemId() == android.R.id.home) {
			cancelSearch();
		}
        return true;
    }

    /**
     * Returns the first club within 0.0001 degrees on both axes, e.g. a marker at 40.00005 matches
     * a club at 40.0. Returns null when none matches.
     */
    private Club findClub(double lat, double lng) {
        for (Club club : searchCriteria.clubs) {
            if (Math.abs(club.getLatitude() - lat) < 0.0001 && Math.abs(club.getLongitude() - lng) < 0.0001) {
                return club;
            }
        }
        return null;
    }
	/**
	 * Any brand other than 3, 4 or 5 falls back to the first icon; each call decodes a new Bitmap.
	 */
	private Bitmap getBrandIcon(int brandId) {
		Bitmap icon;
		switch (brandId) {
			case 2: //LAF
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.laf_icon);
				break;
			case 3: //CSC
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.csc_icon);
				break;
			case 4: //ESP
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.esp_icon);
				break;
			case 5: //CST
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cst_icon);
				break;
			default:
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.laf_icon);
		}
		return icon;
	}
    /**
     * getInfoWindow returning null keeps the default window frame, so only the body comes from
     * getInfoContents; a marker with no matching club gets null contents.
     */
    private class ClubWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.search_fragment_mapdetail, null);

            LatLng latLng = marker.getPosition();
            Club club = findClub(latLng.latitude, latLng.longitude);
            if (club == null) {
                return null;
            }

            TextView desc = view.findViewById(R.id.textView_mapClubDescription);
            TextView address = view.findViewById(R.id.textView_mapClubAddress);
            ImageView logo = view.findViewById(R.id.imageView_mapLogo);

            desc.setText(club.getDescription());
            address.setText(club.getAddress() + "\n" + club.getCityState());

            Bitmap brandIcon = getBrandIcon(club.BrandID);
            logo.setImageBitmap(brandIcon);

            return view;
        }
    }


	/**
	 * Five characters are looked up in the local postal code database. Six or seven go to the
	 * platform Geocoder, using the first of up to 10 results, unless the connection state is -1.
	 * Any other length, a miss or an exception returns (0,0).
	 */
	private LatLng RetreiveLatLong(String searchText) {
		double lat = 0;
		double lng = 0;

		if (searchText.length() == 5) {
			PostalCodeDBOpenHelper pcdb = PostalCodeDBOpenHelper.getInstance(App.AppContext());
			lng = pcdb.getLongitude(searchText);
			lat = pcdb.getLatitude(searchText);
		}

		if (searchText.length() == 6 || searchText.length() == 7) {
			int ConnectionState = Lib.ConnectionState();
			if (ConnectionState == -1) {
				return new LatLng(lat, lng);
			}

			Geocoder fwdGeocoder = new Geocoder(App.AppContext());
			try {
				List<Address> address = fwdGeocoder.getFromLocationName(searchText, 10);
				if (address.size() > 0) {
					lat = address.get(0).getLatitude();
					lng = address.get(0).getLongitude();
				}
			} catch (Exception ex1) {
			}
		}
		LatLng loc = new LatLng(lat, lng);
		return loc;

	}


	/**
	 * Checks the coarse location permission but prompts for the fine one, with request code 1; the
	 * answer arrives at OnPermessionPromptResult. A latitude above zero clears the text box,
	 * stores the fix as a gps search and runs doLocationSearch.
	 */
	private void doGPSSearch() {

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


			GPSLocationLib locationLibrary = GPSLocationLib.getInstance(App.AppContext());
			Double[] location = locationLibrary.getLocation();
			if (location[0] > 0) {
				txtSearch.setText("");
				searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.gps;
				searchCriteria.latitude = location[0];
				searchCriteria.longitude = location[1];


				doLocationSearch(location[0], location[1], false);
			} else {
				Toast.makeText(getActivity(), getString(R.string.search_nogps), Toast.LENGTH_SHORT).show();
			}
		} else {
			FragmentActivity activity = getActivity();
			// Only these two activity base types can show the prompt; any other activity leaves
			// the tap without effect.
			if (activity instanceof BaseNonFragmentActivity) {
				((BaseNonFragmentActivity)getActivity()).PromptForPermission(searchFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
			}
			else if (activity instanceof BaseActivity) {
				((BaseActivity)getActivity()).PromptForPermission(searchFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
			}
		}
	}

	/** Lists searchCriteria.clubs; tapping a row goes to processItemSelected. */
	private void showClubs() {
		// A new adapter is built each time because filterClubsByBrand replaces the list object, so
		// an older adapter would keep showing the previous list.
		clubListAdapter = new SearchForClubAdapter(context, searchCriteria.clubs);
		lvClub.setAdapter(clubListAdapter);
		lvClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				processItemSelected(parent, view, position, id);
			}
		});
	}

	/**
	 * Gets clubs around a point and records it as a gps search when any are found, saving the
	 * coordinates and notifying the save listener. An empty result only hides the list and leaves
	 * the criteria's method and coordinates unchanged.
	 */
	private void doLocationSearch(Double lat, Double lng, boolean withinRadius) {
		ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(context);
		cdb.open();

		AppUtil appUtil = new AppUtil();
		int distance = appUtil.GetSearchRadious(App.AppContext());

		if (withinRadius) {
			// Widens the search to 99999 in place of the configured radius.
			distance = 99999;
		}

		// A brandId below 2, such as the default 0, falls back to App.ClubBrandId before any query
		// or filter runs.
		if (searchCriteria.brandId < 2) {
			searchCriteria.brandId = App.ClubBrandId;
		}

		if (searchCriteria.searchingFor == SearchForClubCriteria.SearchingFor.classes && selectedClassCategoriesList.size() > 0) {
			searchCriteria.clubs = cdb.getNearestClubsByDistanceWithClasses(lat, lng, distance, searchCriteria.brandId, selectedClassCategoriesList);
		}
		else {
			// Queries all brands with -1 and an empty string, then narrows by brand in memory.
			searchCriteria.clubs = (ArrayList<Club>) cdb.getNearestClubsByDistance(lat.doubleValue(), lng.doubleValue(), distance, -1, "");
			filterClubsByBrand(searchCriteria.brandId);
		}
		filterClubsByBrand(searchCriteria.brandId);

		if (searchCriteria.clubs.size() > 0) {
			lvClub.setVisibility(View.VISIBLE);
			searchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.gps;
			searchCriteria.latitude = lat;
			searchCriteria.longitude = lng;
			if (mOnSaveSearchCriteria != null) {
				mOnSaveSearchCriteria.onSaveSearchCriteriaListener(searchCriteria);
			}

			showClubs();

		} else {
			lvClub.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new list holding only clubs of brandId. In pickleball mode each club must also pass
	 * checkClubAmenity with 40, and in classes mode checkClubHasClasses with the selected
	 * categories. A negative brandId leaves the list as it is.
	 */
	private void filterClubsByBrand(int brandId) {
		if (brandId < 0) return;

		ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(App.AppContext());
		cdb.open();
		List<Club> clubs  = new ArrayList<Club>();
		for (int i=0; i<searchCriteria.clubs.size(); i++) {
			if (searchCriteria.clubs.get(i).BrandID == brandId) {
				if (searchCriteria.searchingFor == SearchForClubCriteria.SearchingFor.pickleball) {
					if (cdb.checkClubAmenity(searchCriteria.clubs.get(i).getClubId(), 40) == true){
						clubs.add(searchCriteria.clubs.get(i));
					}
				}
				else if (searchCriteria.searchingFor == SearchForClubCriteria.SearchingFor.classes) {
					if (cdb.checkClubHasClasses(searchCriteria.clubs.get(i).getClubId(), selectedClassCategoriesList) == true){
						clubs.add(searchCriteria.clubs.get(i));
					}
				}

				else{
					clubs.add(searchCriteria.clubs.get(i));
				}
			}
		}
		searchCriteria.clubs = (ArrayList<Club>) clubs;
	}

	/**
	 * Replaces the container's content in the activity's manager using the class name as tag,
	 * which hideSearch uses to find it again. The keyboard is hidden 100 ms later, after the
	 * transaction has had a chance to run; the Handler binds to the calling thread's looper.
	 */
	public void show(FragmentActivity activity, SearchForClubMiniFragment searchFragment, int fragmentContainerId){
		attachedToFragment = false;

		this.fragmentContainerId = fragmentContainerId;

		FragmentManager fm = activity.getSupportFragmentManager();
		fl = activity.findViewById(fragmentContainerId);
		searchViewId = fragmentContainerId;
		fm.beginTransaction().replace(searchViewId, searchFragment, SearchForClubMiniFragment.class.getName()).commit();
		fl.setVisibility(View.VISIBLE);
		fl.bringToFront();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				HideKeyboard();
			}
		}, 100);
	}

	/**
	 * Same as the activity overload but uses the host fragment's child manager, so the host's view
	 * must already exist; fragmentContainerId is not set here.
	 */
	public void show(Fragment fragment, SearchForClubMiniFragment searchFragment, int fragmentContainerId){
		attachedToFragment = true;

		fragmentAttachedTo = fragment;

		FragmentManager fm = fragment.getChildFragmentManager();
		fl = fragment.getView().findViewById(fragmentContainerId);
		searchViewId = fragmentContainerId;
		fl.setVisibility(View.VISIBLE);
		fl.bringToFront();
		fm.beginTransaction().replace(searchViewId, searchFragment, SearchForClubMiniFragment.class.getName()).commit();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				HideKeyboard();
			}
		}, 100);
	}

	/**
	 * Set by show and read by hideSearch to hide the same container again.
	 */
	FragmentContainerView fl = null;
	int searchViewId = 0;
	Fragment fragmentAttachedTo;
	/**
	 * The cancel listener is only reached if hideSearch returns normally; any exception from the
	 * listener is swallowed.
	 */
	private void cancelSearch() {
		try {
			hideSearch();
			if (mOnCancelListener != null) {
				mOnCancelListener.onCancel();
			}
		}
		catch (Exception ex) {

		}
	}
	/**
	 * Disables the back callback, drops the menu provider, removes this fragment by tag from
	 * whichever manager show used, and hides the container. If onResume has not run, callback is
	 * null and the exception ends the method before anything is removed.
	 */
	private void hideSearch() {
		try {
			callback.setEnabled(false);
			getActivity().removeMenuProvider(menuProvider);
			if (attachedToFragment) {
				FragmentManager fm = fragmentAttachedTo.getChildFragmentManager();
				Fragment fragment = fm.findFragmentByTag(SearchForClubMiniFragment.class.getName());
				if (fragment != null) {
					fm.beginTransaction().remove(fragment).commit();
				}
				FragmentContainerView fl = fragmentAttachedTo.getView().findViewById(searchViewId);
				fl.setVisibility(View.GONE);
			}
			else {
				FragmentActivity activity = getActivity();
				FragmentManager fm = activity.getSupportFragmentManager();
				Fragment fragment = fm.findFragmentByTag(SearchForClubMiniFragment.class.getName());
				if (fragment != null) {
					fm.beginTransaction().remove(fragment).commit();
				}
				FragmentContainerView fl = activity.findViewById(searchViewId);
				fl.setVisibility(View.GONE);
			}
		}
		catch (Exception ex){

		}
	}

	/**
	 * Uses the decor view's window token, so it works whichever view holds focus; failures such as
	 * a detached activity are ignored.
	 */
	private void HideKeyboard() {
		try
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getWindow().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
		}
		catch (Exception e)
		{
		}			
	}

    List<Club> clubs_pickleball;

}
