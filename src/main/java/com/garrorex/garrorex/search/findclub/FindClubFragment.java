/*
 * Shows a list of clubs split into pages of 20, taken from the fragment arguments or found by a
 * search on GPS position, a city picked from the search suggestions, or a typed zip or postal
 * code. Each search runs in an AsyncTask that reads the club database into the shared clubs field,
 * loads the amenity list that fits the result, then numbers the clubs into originalList and shows
 * page 1 on the UI thread. unfilteredList keeps the full search result, and originalList is the
 * list the pages are cut from. When the amenity dialog returns, CheckForFilters either filters
 * unfilteredList again or restores it. FilterList and PutFooterAndHeader work together to cut a
 * page and to show the previous and next buttons.
 */
package com.garrorex.garrorex.search.findclub;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.CursorWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.app.Amenity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FindClubFragment extends Fragment {
	/**
	 * Result of the latest club search; each search task writes it in doInBackground and reads it
	 * in onPostExecute.
	 */
	private ArrayList<Club> clubs;

	private ListView listView;
	/**
	 * Ranked list that pages are cut from; after a filter pass returns clubs it holds only the
	 * matching clubs, renumbered from 1.
	 */
	private ArrayList<ClubExtended> originalList;
	/**
	 * Full result of the last search; every filter pass starts from it, and clearing all filters
	 * rebuilds originalList from it.
	 */
	private ArrayList<ClubExtended> unfilteredList;
	private TextView filterTextView;
	/**
	 * Current page, starting at 1; FilterList turns it into the bounds below.
	 */
	private int pageNumber;
	private FindClubAdapter adapter;
	private View footerView, headerView;
	private GPSTracker gps;
	private SearchView searchViewAction;
	/**
	 * Exclusive upper index of the current page, set by FilterList and read by PutFooterAndHeader
	 * to decide on the footer.
	 */
	private int maxRecord;
	/**
	 * Lower index of the current page; any value other than 0 means an earlier page exists and the
	 * header is shown.
	 */
	private int minRecord;
	private ArrayList<ClubExtended> filteredClubs;
	/**
	 * Request code given to the amenity dialog as target request code; onActivityResult acts only
	 * on this code together with the FILTER_DATA result code, and reads the amenities from the
	 * FILTER_DATASET extra.
	 */
	public static final int FILTER_REQUEST = 1000;
	public static final int FILTER_DATA = 2000;
	public static final String FILTER_DATASET = "FindClub.Filter";
	ArrayList<Amenity> amenities;
	/**
	 * Set only by a filter pass that returns clubs, and cleared when no amenity is checked; it
	 * decides whether unfilteredList may be overwritten and which list the map screen gets.
	 */
	public boolean filtered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.TrackScreenEvent("FindClub_Clubs_List");

		// Keys match those written by newInstance and by the map intent built in
		// onOptionsItemSelected.
		if (getArguments() != null) {
			originalList = (ArrayList<ClubExtended>) getArguments()
					.getSerializable("selectedClub");
			amenities = (ArrayList<Amenity>) getArguments().getSerializable(
					"selectedAmenity");
			pageNumber = getArguments().getInt("pageSelection");
			// Values below 2, such as 0 or -1, become 1, so FilterList never gets a negative
			// range.
			if (pageNumber < 2)
				pageNumber = 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.findclub_fragment, parent, false);

		listView = (ListView) v.findViewById(R.id.listView);
		filterTextView = (TextView) v.findViewById(R.id.textView_filterText);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				App.TrackScreenEvent("FindClub_Clubs_SelectClub");
				// The "previous" and "next" rows hold no club.
				Object item = parent.getItemAtPosition(position);
				if (!(item instanceof ClubExtended)) return;
				Club club = ((ClubExtended) item).club;

				// Started for a result (a club picker), the chosen club goes back to the caller.
				if (getActivity().getCallingActivity() != null) {
					// The same club goes under two extra keys.
					getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("selectedClub", club).putExtra("club", club));
					getActivity().finish();
					return;
				}

				Intent intent = new Intent(getActivity(),
						ClubDetailActivity.class);
				intent.putExtra("selectedClub", club.getClubId());
				startActivity(intent);
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new tracker on each resume; onPause stops it and drops it.
		gps = new GPSTracker(FindClubFragment.this.getActivity());

		// Three cases: a list was passed with no amenities, so page it as it is; amenities were
		// passed, so apply them; nothing was passed, so search near the GPS position.
		if ((originalList != null)
				&& (amenities == null)) {
			filteredClubs = FilterList();

			adapter = new FindClubAdapter(getActivity(), filteredClubs);

			adapter.getFilter().filter(String.valueOf(pageNumber));

			listView.setAdapter(adapter);
			setHasOptionsMenu(true);
		} else if (amenities != null) {
			// The snapshot is taken only before the first filter pass, because afterwards
			// originalList holds the already narrowed list.
			if (!filtered)
				unfilteredList = originalList;
			CheckForFilters();
		} else {
			if (gps.getLocation() != null)
				new ShowNearestClubs().execute(gps.getLatitude(),
						gps.getLongitude());
			else {
				Toast.makeText(FindClubFragment.this.getActivity(),
						getResources().getString(R.string.search_nogps),
						Toast.LENGTH_LONG).show();
				// Without a location the menu is still built, so the user can search by code or
				// city instead.
				setHasOptionsMenu(true);
			}
		}
	}

	/**
	 * Builds the two paging buttons once and then adds or removes them each time a page is cut; it
	 * reads the bounds that FilterList sets just before it.
	 */
	private void PutFooterAndHeader() {
		try {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Button button;

			if (footerView == null) {
				footerView = inflater.inflate(
						R.layout.findclub_fragment_footerbutton, null, false);
				button = (Button) footerView.findViewById(R.id.button_showNext);

				button.setText("Show next 20 results");
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Going forward moves the page, cuts it again and replaces the adapter;
						// the header and footer are updated inside FilterList.
						pageNumber++;
						filteredClubs = FilterList();

						adapter = new FindClubAdapter(FindClubFragment.this
								.getActivity(), filteredClubs);

						adapter.getFilter().filter(String.valueOf(pageNumber));

						listView.setAdapter(adapter);
					}
				});
			}

			if (headerView == null) {
				headerView = inflater.inflate(
						R.layout.findclub_fragment_headerbutton, null, false);
				// The header layout uses the same button id as the footer layout.
				button = (Button) headerView
						.findViewById(R.id.button_showNext);

				button.setText("Show Previous 20 results");
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pageNumber--;
						filteredClubs = FilterList();

						adapter = new FindClubAdapter(FindClubFragment.this
								.getActivity(), filteredClubs);

						adapter.getFilter().filter(String.valueOf(pageNumber));

						listView.setAdapter(adapter);
					}
				});
			}

			// Decide whether the footer and the header should be shown on
			// the list view
			if (maxRecord < originalList.size()) {
				// The count check keeps a second footer from being added when moving between
				// pages; with 45 clubs, page 2 has maxRecord 40, below 45, so the footer stays.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerView);
				}
			} else {
				listView.removeFooterView(footerView);
			}

			// Page 1 gives minRecord 0, so the previous button is removed; every later page shows
			// it.
			if (minRecord != 0) {
				if (listView.getHeaderViewsCount() == 0) {
					listView.addHeaderView(headerView);
				}
			} else {
				listView.removeHeaderView(headerView);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Cuts the page out of originalList: page 3 gives minRecord 40 and maxRecord 60, so indices 40
	 * to 59 are copied, fewer if the list is shorter, and none if the page lies past the end.
	 */
	private ArrayList<ClubExtended> FilterList() {
		filteredClubs = new ArrayList<ClubExtended>();
		minRecord = (pageNumber * 20) - 20; // first index of the page
		maxRecord = (pageNumber * 20); // first index of the next page
		int size = originalList.size();

		for (int i = 0; i < size; i++) {
			if ((i >= minRecord) && (i < maxRecord))
				filteredClubs.add(originalList.get(i));
		}

		// Called only after both bounds are set, because the button decisions read them.
		PutFooterAndHeader();

		return filteredClubs;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Setting the field to null makes the next onResume build a new tracker.
		if (gps != null) {
			gps.stopUsingGPS();
			gps = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == FILTER_REQUEST) {
			// The dialog reports through this result code rather than RESULT_OK.
			if (resultCode == FILTER_DATA) {
				if (data != null) {
					amenities = (ArrayList<Amenity>) data
							.getSerializableExtra(FILTER_DATASET);

					CheckForFilters();
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.findclub_list, menu);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);

		final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);

		searchViewAction = (SearchView) MenuItemCompat
				.getActionView(searchMenuItem);

		// Ties the search widget to the searchable configuration of the hosting activity, which
		// supplies the suggestion cursor used below.
		searchViewAction.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		searchViewAction.setQueryHint(getText(R.string.zipCodeOrCity));

		// Iconify the widget by default
		searchViewAction.setIconifiedByDefault(true);

		final AutoCompleteTextView completeTextView = (AutoCompleteTextView) searchViewAction
				.findViewById(R.id.search_src_text);

		completeTextView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The suggestion row is a cursor, and its column 1 is taken as the city
						// name.
						CursorWrapper cursor = (CursorWrapper) completeTextView
								.getAdapter().getItem(position);
						String cityName = cursor.getString(1);

						completeTextView.setText(cityName);

						new ShowNearestClubsByCity().execute(cityName);

						Lib.HideKeyboard(getView());
					}
				});

		searchViewAction
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextChange(String newText) {
						// Returning false leaves typing to the SearchView's default handling.
						return false;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						boolean valid = false;

						Validators util = new Validators();
						// A US zip code is always accepted, and a Canadian postal code only when
						// BrandId is 1; anything else returns false and is left to the SearchView.
						if (util.isZipCode(query)
								|| ((App.BrandId == 1) && util
										.isCanadianPostalCode(query))) {
							(new RetreiveLatLong()).execute(query);
							Lib.HideKeyboard(getView());
							valid = true;
						}

						return valid;
					}
				});

		MenuItem amenitiesMenu = menu.findItem(R.id.menu_filter);
		// The filter item shows only once an amenity list is known, from the arguments or from a
		// search that found clubs.
		if (amenities != null)
			amenitiesMenu.setVisible(true);
		else
			amenitiesMenu.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;

		int itemId = item.getItemId();
		if (itemId == R.id.menu_map) {
			Intent intent = new Intent(getActivity(), FindClubMapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// The map gets the full search result even while a filter narrows the list here.
			if (filtered)
				intent.putExtra("selectedClub", unfilteredList);
			else
				intent.putExtra("selectedClub", originalList);
			// These keys are read by FindClubMapActivity and passed on to the map fragment.
			intent.putExtra("pageSelection", pageNumber);
			intent.putExtra("selectedAmenity", amenities);

			startActivity(intent);
		} else if (itemId == R.id.menu_search) {
			App.TrackScreenEvent("FindClub_Clubs_Search");
			getActivity().onSearchRequested();
		} else if (itemId == R.id.menu_filter) {
			App.TrackScreenEvent("FindClub_Clubs_Amenities");
			// Create the fragment and show it as a dialog.
			FragmentManager fm = getActivity().getSupportFragmentManager();

			FindClubFilterDialogFragment dialog = FindClubFilterDialogFragment
					.newInstance(amenities);
			// The target fragment lets the dialog's result come back through onActivityResult
			// above.
			dialog.setTargetFragment(FindClubFragment.this, FILTER_REQUEST);
			dialog.show(fm, null);
		} else {
			res = super.onOptionsItemSelected(item);
		}

		return res;
	}

	/**
	 * Finds the clubs for a city name picked from the suggestions and then shows page 1.
	 */
	private class ShowNearestClubsByCity extends
			AsyncTask<String, Void, Void> {
		private ArrayList<Amenity> found;

		@Override
		protected Void doInBackground(String... params) {
			ClubDBOpenHelper clubDb = new ClubDBOpenHelper(App.AppContext());
			clubDb.initializeDatabase(App.AppContext().getFilesDir().getPath());
			clubDb.open();

			// Written on the background thread and read in onPostExecute, which runs after
			// doInBackground has finished.
			clubs = (ArrayList<Club>) clubDb.getNearestClubs(params[0]);

			clubDb.close();
			// Amenities are loaded on this same background thread, before the UI update.
			found = loadAmenities(clubs);

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			try {
				if (clubs.size() > 0) {
					originalList = new ArrayList<ClubExtended>();

					int size = clubs.size();
					// Clubs are numbered from 1 in the order the database returned them.
					for (int i = 0; i < size; i++)
						originalList.add(new ClubExtended(i + 1, clubs.get(i)));

					// A new search replaces the snapshot and goes back to page 1.
					unfilteredList = originalList;
					pageNumber = 1;

					filteredClubs = FilterList();

					adapter = new FindClubAdapter(getActivity(), filteredClubs);

					listView.setAdapter(adapter);
					
					filterTextView.setVisibility(View.GONE);
				} else {
					// With no clubs the empty search view is shown, and the old rows are cleared
					// if an adapter exists.
					listView.setEmptyView(getView().findViewById(
							R.id.textView_emptySearch));
					if (adapter != null)
						adapter.clear();
				}

				// The amenity list was loaded with the clubs in the background, so the menu
				// rebuilt below already sees it.
				if (clubs.size() > 0)
					amenities = found;

				setHasOptionsMenu(true);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Finds the clubs within the search radius of a latitude and longitude, then shows page 1 the
	 * same way as the city search.
	 */
	private class ShowNearestClubs extends AsyncTask<Double, Void, Void> {
		private ArrayList<Amenity> found;

		@Override
		protected Void doInBackground(Double... params) {
			AppUtil u = new AppUtil();
			// Radius comes from AppUtil and is passed with the coordinates to the distance query.
			int distance = u.GetSearchRadious(App.AppContext());

			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App
					.AppContext());
			clubDb.initializeDatabase(App.AppContext().getFilesDir().getPath());
			clubDb.open();

			clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(
					params[0], params[1], distance);

			clubDb.close();
			found = loadAmenities(clubs);

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			try {
				if (clubs.size() > 0) {
					originalList = new ArrayList<ClubExtended>();

					int size = clubs.size();
					for (int i = 0; i < size; i++)
						originalList.add(new ClubExtended(i + 1, clubs.get(i)));

					unfilteredList = originalList;

					pageNumber = 1;

					filteredClubs = FilterList();

					adapter = new FindClubAdapter(getActivity(), filteredClubs);

					listView.setAdapter(adapter);
					
					filterTextView.setVisibility(View.GONE);
				} else {
					listView.setEmptyView(getView().findViewById(
							R.id.textView_emptySearch));
					if (adapter != null)
						adapter.clear();
				}

				if (clubs.size() > 0)
					amenities = found;

				setHasOptionsMenu(true);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Turns a zip or postal code into coordinates, then starts a distance search from them.
	 */
	private class RetreiveLatLong extends AsyncTask<String, Void, String> {
		private double latitude;
		private double longitude;
		private List<Address> addressList;

		@Override
		protected String doInBackground(String... args) {
			// Five characters means a US zip code, which is looked up in the local postal code
			// database.
			if (args[0].length() == 5) {
				PostalCodeDBOpenHelper postalDB = new PostalCodeDBOpenHelper(
						App.AppContext());
				String path = App.AppContext().getFilesDir().getPath();
				postalDB.initializeDatabase(path);
				postalDB.open();
				longitude = postalDB.getLongitude(args[0]);
				latitude = postalDB.getLatitude(args[0]);
				postalDB.close();
			}

			// Six or seven characters go to the Geocoder; offline, or with no match, the search
			// runs from 0.0, 0.0.
			if ((args[0].length() == 6) || (args[0].length() == 7)) {
				if (Lib.ConnectionState() == -1) {
					latitude = 0.0;
					longitude = 0.0;
				} else {
					Geocoder geocoder = new Geocoder(App.AppContext());
					try {
						// Up to 10 matches are asked for, and only the first one is used.
						addressList = geocoder.getFromLocationName(args[0], 10);

						if (addressList.size() > 0) {
							latitude = addressList.get(0).getLatitude();
							longitude = addressList.get(0).getLongitude();
						} else {
							latitude = 0.0;
							longitude = 0.0;
						}
					} catch (Exception ex) {

					}
				}
			}

			return args[0];
		}

		@Override
		protected void onPostExecute(String param) {
			(new ShowNearestClubs()).execute(latitude, longitude);
		}
	}

	/**
	 * Builds the filter label from the checked amenities and starts a filter pass, or restores the
	 * unfiltered list when nothing is checked.
	 */
	private void CheckForFilters() {
		int count = 0;
		boolean filterEnable = false;
		// One pass counts the checked amenities, to choose between the singular and plural label.
		for (Amenity a : amenities) {
			if (a.checked) {
				count++;
				filterEnable = true;
			}
		}

		if (filterEnable) {
			String selectedAmenities;

			if (count == 1)
				selectedAmenities = "Filter: ";
			else
				selectedAmenities = "Filters: ";

			ArrayList<Amenity> filter = new ArrayList<Amenity>();

			for (Amenity a : amenities) {
				if (a.checked) {
					filter.add(a);

					// The separator depends on the size of the whole amenity list, not on the
					// count of checked ones: with five amenities and two of them checked, the
					// label reads "Filters: A; B; ".
					if (amenities.size() == 1)
						selectedAmenities += a.Description;
					else
						selectedAmenities += a.Description + "; ";
				}
			}

			filterTextView.setText(selectedAmenities);
			filterTextView.setVisibility(View.VISIBLE);

			(new FilterCurrentList()).execute(filter);
		} else {
			filterTextView.setVisibility(View.GONE);
			filtered = false;
			// Restoring renumbers the saved search result from 1 and goes back to page 1.
			if ((unfilteredList != null) && (unfilteredList.size() > 0)) {
				originalList = new ArrayList<ClubExtended>();

				int size = unfilteredList.size();
				for (int i = 0; i < size; i++)
					originalList.add(new ClubExtended(i + 1, unfilteredList
							.get(i).club));

				pageNumber = 1;

				filteredClubs = FilterList();

				adapter = new FindClubAdapter(getActivity(), filteredClubs);

				listView.setAdapter(adapter);
				setHasOptionsMenu(true);
			} else {
				listView.setEmptyView(getView().findViewById(
						R.id.textView_emptySearch));
				setHasOptionsMenu(true);

				adapter.clear();
			}
		}
	}

	/**
	 * Asks the database which clubs of the unfiltered search result have the chosen amenities,
	 * then shows page 1 of the matches.
	 */
	private class FilterCurrentList extends
			AsyncTask<ArrayList<Amenity>, Void, ArrayList<ClubExtended>> {

		@Override
		protected ArrayList<ClubExtended> doInBackground(
				ArrayList<Amenity>... params) {
			// This is the same snapshot rule as in onResume, applied here on the background
			// thread.
			if (!filtered)
				unfilteredList = originalList;

			ClubDBOpenHelper clubDb = new ClubDBOpenHelper(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();

			// Every pass filters unfilteredList, so a new choice of amenities replaces the last
			// one instead of narrowing it further.
			ArrayList<ClubExtended> temp = clubDb.filterOutClubs(params[0],
					unfilteredList);

			clubDb.close();

			return temp;
		}

		@Override
		protected void onPostExecute(ArrayList<ClubExtended> newList) {
			try {

				if (newList.size() > 0) {
					// Only a pass that returns clubs sets filtered; an empty result leaves the
					// previous list state as it was.
					filtered = true;
					originalList = new ArrayList<ClubExtended>();

					int size = newList.size();
					for (int i = 0; i < size; i++)
						originalList.add(new ClubExtended(i + 1, newList.get(i).club));

					pageNumber = 1;

					filteredClubs = FilterList();

					adapter = new FindClubAdapter(getActivity(), filteredClubs);

					listView.setAdapter(adapter);
				} else {
					if (adapter != null)
						adapter.clear();

					// A separate empty view tells "no club matches the filter" apart from "no club
					// found".
					listView.setEmptyView(getView().findViewById(
							R.id.textView_emptyFilter));
				}

				setHasOptionsMenu(true);
			} catch (Exception ex) {

			}
		}
	}

	/** Runs on a search task's background thread. */
	private ArrayList<Amenity> loadAmenities(ArrayList<Club> result) {
		// Clubs are wrapped with number 0, since only their country codes are read.
		ArrayList<ClubExtended> list = new ArrayList<ClubExtended>();
		for (Club c : result)
			list.add(new ClubExtended(0, c));
		// Calling doInBackground directly runs it on the calling search thread, and onPreExecute
		// is never run.
		return new GetFilterItems().doInBackground(list);
	}

	/**
	 * Loads the amenities that apply to the countries present in a club list.
	 */
	private class GetFilterItems extends
			AsyncTask<ArrayList<ClubExtended>, Void, ArrayList<Amenity>> {

		@Override
		protected void onPreExecute() {
			try {
				setHasOptionsMenu(false);
			} catch (Exception ex) {

			}
		}

		@Override
		protected ArrayList<Amenity> doInBackground(
				ArrayList<ClubExtended>... params) {
			// Country mask: 0 means no club found, 1 US only, 2 Canada only, 3 both. For USA, CAN,
			// USA it goes 0 to 1, then 3, and stays 3.
			int country = 0;

			int size = params[0].size();
			for (int i = 0; i < size; i++) {
				if (params[0].get(i).club.getCountryCode()
						.equalsIgnoreCase("USA")) {
					switch (country) {
					case 0:
						country = 1;
						break;

					case 1:
						country = 1;
						break;

					case 2:
						country = 3;
						break;

					case 3:
						country = 3;
						break;
					}
				}

				if (params[0].get(i).club.getCountryCode()
						.equalsIgnoreCase("CAN")) {
					switch (country) {
					case 0:
						country = 2;
						break;

					case 1:
						country = 3;
						break;

					case 2:
						country = 2;
						break;

					case 3:
						country = 3;
						break;
					}
				}
			}

			ClubDBOpenHelper clubDb = new ClubDBOpenHelper(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();

			// The country mask picks which amenities the database returns.
			ArrayList<Amenity> amenities = clubDb.getAllAmenities(country);

			clubDb.close();
			return amenities;
		}
	}

	/**
	 * Packs the list, page and amenities under the keys that onCreate reads back.
	 */
	public static Fragment newInstance(ArrayList<ClubExtended> clubs,
			int pageSelection, ArrayList<Amenity> amenities) {

		Bundle args = new Bundle();
		args.putSerializable("selectedClub", clubs);
		args.putInt("pageSelection", pageSelection);
		args.putSerializable("selectedAmenity", amenities);

		FindClubFragment fragment = new FindClubFragment();
		fragment.setArguments(args);

		return fragment;
	}
}
