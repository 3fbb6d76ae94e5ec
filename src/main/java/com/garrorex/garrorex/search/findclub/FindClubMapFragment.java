/*
 * Shows a list of clubs as numbered markers on a Google map, either one page of 20 or the whole
 * list, and lets the user search again in the visible area or filter by amenities. The clubs, page
 * number and amenities arrive in the argument bundle written by newInstance. onResume runs again
 * once the map is ready, and it either draws the markers directly or starts a background filter.
 * Three AsyncTasks replace the list: one queries clubs inside the visible bounds, one narrows the
 * list by checked amenities, and one reloads the amenity set for the countries found. clubs,
 * unfilteredList, filtered and pageNumber are shared by all of them, and a non-empty result
 * renumbers clubs from 1 and sets pageNumber to -1 before SetupMarkers draws the markers and fits
 * the camera.
 */
package com.garrorex.garrorex.search.findclub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.garrorex.app.Amenity;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClubMapFragment extends SupportMapFragment {

	/**
	 * Clubs currently drawn. Each entry's rank is the number painted on its marker, and findClub
	 * searches this list to map a tapped marker back to its club.
	 */
	private ArrayList<ClubExtended> clubs;
	private GoogleMap mMap;
	/**
	 * One-based page of 20 clubs to show, or -1 to show the whole list.
	 */
	private int pageNumber;
	/**
	 * Bounding box of the shown clubs, computed by SetupMarkers and used to fit the camera.
	 */
	double minLat, minLong, maxLat, maxLong;
	/**
	 * Camera center saved by redoSearchArea; the background query reads this field rather than a
	 * task parameter.
	 */
	private double longitude;
	private double latitude;
	String city;
	/**
	 * Static so showRedoSearch can reach it without an instance; it holds the view from the most
	 * recent onCreateView.
	 */
	private static TextView redo;
	/**
	 * The list as it was before an amenity filter. Filtering starts from it, and the list screen
	 * receives it while a filter is active.
	 */
	private ArrayList<ClubExtended> unfilteredList;
	/**
	 * True once a filter result has replaced clubs; while false, clubs itself serves as the
	 * unfiltered base.
	 */
	public boolean filtered;
	private TextView filterTextView;
	double varMinLat;
	double varMaxLat;
	double varMinLong;
	double varMaxLong;
	/**
	 * Amenities with their checked flags; any checked entry means a filter is active.
	 */
	private ArrayList<Amenity> amenities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads back the list, page and amenities under the keys newInstance uses, so instances
		// need to be created through newInstance.
		super.onCreate(savedInstanceState);
		App.TrackScreenEvent("FindClub_Clubs_List");
        clubs = (ArrayList<ClubExtended>) this.getArguments().getSerializable("selectedClub");
		pageNumber = getArguments().getInt("pageSelection");
		amenities = (ArrayList<Amenity>) this.getArguments().getSerializable("selectedAmenity");
	}

	public static Fragment newInstance(ArrayList<ClubExtended> originalList,
			int pageSelection, ArrayList<Amenity> amenities) {
		// pageSelection is a one-based page number, or -1 for all clubs.
		Bundle args = new Bundle();
		args.putSerializable("selectedClub", originalList);
		args.putInt("pageSelection", pageSelection);
		args.putSerializable("selectedAmenity", amenities);
		Fragment fragment = new FindClubMapFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// The view the superclass returns is discarded; the fragment uses its own layout and
		// reaches the map through the nested map fragment.
		super.onCreateView(inflater, parent, savedInstanceState);
		View v = inflater.inflate(R.layout.findclub_fragment_map, parent, false);
		// The map comes from this fragment's child fragment manager by R.id.map, where the layout's
		// fragment tag puts it.
		SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		// The markers are set up by onResume, which runs again once the map is ready.
		map.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mMap = googleMap;
				// If the map arrives after onResume has already run, onResume is called again to
				// draw the markers. If the fragment is not resumed yet, the coming onResume draws
				// them.
				if (isResumed()) {
					onResume();
				}
			}
		});
		redo = (TextView) v.findViewById(R.id.textView_redo);
		filterTextView = (TextView) v.findViewById(R.id.textView_filterText);
		return v;
	}

	protected void redoSearchArea() {
		App.TrackScreenEvent("FindClub_Clubs_Map_RedoSearch");
		// Needs a ready map. The center goes into the fields that the query task reads, and the
		// visible bounds are passed to the task.
		LatLng latLng = mMap.getCameraPosition().target;
		VisibleRegion vr = mMap.getProjection().getVisibleRegion();
		LatLngBounds boundBox = vr.latLngBounds;

		latitude = latLng.latitude;
		longitude = latLng.longitude;
		mMap.clear();
		new RetreiveClosestClubs().execute(boundBox);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Until the map, clubs and amenities are all present, the map setup is skipped; only the
		// redo button and the menu are wired.
		if (mMap != null
				&& (clubs != null)
				&& (amenities != null)) {
			// While no filter is active, the current list becomes the base that a filter narrows.
			if (!filtered) {
				unfilteredList = clubs;
			}
			boolean filterEnable = false;
			for (Amenity a : amenities) {
				if (a.checked) {
					filterEnable = true;
				}
			}
			if (filterEnable) {
				String filterString = "Filter: ";
				ArrayList<Amenity> filter = new ArrayList<Amenity>();
				for (Amenity a : amenities) {
					if (a.checked) {
						filter.add(a);
					}
				}
				// With two checked amenities A and B this builds "Filter: A; B; ", and with one it
				// builds "Filter: A". Unlike onActivityResult, the prefix stays singular.
				for (Amenity a : filter) {
					if (filter.size() == 1)
						filterString += a.Description;
					else
						filterString += a.Description + "; ";
				}
				filterTextView.setText(filterString);
				filterTextView.setVisibility(View.VISIBLE);
				// When its result is non-empty, the filter task draws the markers itself, so
				// SetupMarkers is not called on this path.
				new FilterCurrentList().execute(filter);
			} else {
				mMap.clear();
				SetupMarkers();
			}
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					LatLng location = marker.getPosition();
					findClub(location.latitude, location.longitude);
					// Returning false keeps the map's default marker behavior of centering and
					// opening the info window; the club found here is not used.
					return false;
				}

			});
			if (mMap != null) {
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						App.TrackScreenEvent("FindClub_Clubs_SelectMarker");
						LatLng location = marker.getPosition();
						// A marker is matched to its club only by position, so two clubs within
						// the findClub tolerance resolve to the first one in list order.
						Club club = findClub(location.latitude, location.longitude);

						Intent i = new Intent(getActivity(),
								ClubDetailActivity.class);
						i.putExtra("selectedClub", club.getClubId());
						startActivity(i);
					}
				});
			}
		}
		redo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redo.setVisibility(View.GONE);
				redoSearchArea();
			}

		});
		// The background tasks switch the options menu off while they run; each resume switches it
		// back on.
		setHasOptionsMenu(true);
	}

	private Club findClub(double d, double e) {
		// Linear search for the first club whose latitude and longitude each lie within 0.0001 of
		// the given point; returns null when none match. For example, (40.00005, -74.0) matches a
		// club at (40.0, -74.0).
		for (ClubExtended c : clubs) {

			if (Math.abs(c.club.getLatitude() - d) < 0.0001
					&& Math.abs(c.club.getLongitude() - e) < 0.0001) {

				return c.club;
			}
		}
		return null;
	}

	private Bitmap createFromView(int position) {
		// Draws a blue circle with the club's rank in bold, white, centered text. By screen
		// density it is 40 px with size 30 text for high, 60 px with 36 for extra-high, and 80 px
		// with 40 for extra-extra-high or any other density. position indexes clubs.
		Bitmap bitmap;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		int color = 0xFF0094D9;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// Paint the background color
		paint.setAntiAlias(true);
		// Clears to fully transparent, so the corners outside the circle stay see-through on the
		// map.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// Draw the background circle
		canvas.drawCircle(bitmap.getHeight() / 2, bitmap.getWidth() / 2,
				bitmap.getWidth() / 2, paint);

		// Keep only the overlapping parts of the images
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// Create another paint object with different settings
		Paint font = new Paint();
		font.setColor(Color.WHITE);
		if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			font.setTextSize(30);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			font.setTextSize(36);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			font.setTextSize(40);
		} else {
			font.setTextSize(40);
		}
		font.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		font.setTextAlign(Paint.Align.CENTER);

		// Positioning of the text
		int xPos = (canvas.getWidth() / 2);
		// Ascent is negative and descent positive, so subtracting their average from the middle
		// centers the glyphs vertically. With height 80, ascent -30 and descent 8, the baseline is
		// 40 + 11 = 51.
		int yPos = (int) ((canvas.getHeight() / 2) - ((font.descent() + font
				.ascent()) / 2));

		String text = String.valueOf(clubs.get(position).rank);

		// Finally draw the text onto the canvas
		canvas.drawText(text, xPos, yPos, font);
		return bitmap;
	}

	private void SetupMarkers() {
		// Without a map nothing happens. An empty list adds no markers and leaves the camera and
		// info window adapter unchanged.
		if (mMap != null) {
			for (int i = 0; i < clubs.size(); i++) {
				Club c = clubs.get(i).club;
				if (pageNumber != -1) {
					// Only the 20 clubs of the selected page get a marker
					int minRecord = pageNumber * 20 - 20;
					int maxRecord = pageNumber * 20 - 1;
					if (i >= minRecord && i <= maxRecord) {
						mMap.addMarker(new MarkerOptions()
								.position(
										new LatLng(c.getLatitude(), c
												.getLongitude()))
								.icon(BitmapDescriptorFactory
										.fromBitmap(createFromView(i)))
								.title(c.getDescription()));
					}
				} else {
					mMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(c.getLatitude(), c.getLongitude()))
							.icon(BitmapDescriptorFactory
									.fromBitmap(createFromView(i)))
							.title(c.getDescription()));
				}
			}
			if (clubs.size() > 0) {
				if (pageNumber != -1) {
					int minRecord = pageNumber * 20 - 20;
					int maxRecord = pageNumber * 20 - 1;
					// The box starts from the page's first club, so pageNumber must name a page
					// that has at least one club.
					minLat = clubs.get(minRecord).club.getLatitude();
					minLong = clubs.get(minRecord).club.getLongitude();
					maxLat = clubs.get(minRecord).club.getLatitude();
					maxLong = clubs.get(minRecord).club.getLongitude();
					for (int i = 0; i < clubs.size(); i++) {
						if (i >= minRecord && i <= maxRecord) {
							if (minLat > clubs.get(i).club.getLatitude()) {
								minLat = clubs.get(i).club.getLatitude();
							}

							if (maxLat < clubs.get(i).club.getLatitude()) {
								maxLat = clubs.get(i).club.getLatitude();
							}
							if (minLong > clubs.get(i).club.getLongitude()) {
								minLong = clubs.get(i).club.getLongitude();
							}

							if (maxLong < clubs.get(i).club.getLongitude()) {
								maxLong = clubs.get(i).club.getLongitude();
							}
						}
					}

				} else {
					minLat = clubs.get(0).club.getLatitude();
					minLong = clubs.get(0).club.getLongitude();
					maxLat = clubs.get(0).club.getLatitude();
					maxLong = clubs.get(0).club.getLongitude();
					// Starts at 1 because index 0 has already seeded the box.
					for (int i = 1; i < clubs.size(); i++) {
						if (minLat > clubs.get(i).club.getLatitude()) {
							minLat = clubs.get(i).club.getLatitude();
						}

						if (maxLat < clubs.get(i).club.getLatitude()) {
							maxLat = clubs.get(i).club.getLatitude();
						}
						if (minLong > clubs.get(i).club.getLongitude()) {
							minLong = clubs.get(i).club.getLongitude();
						}

						if (maxLong < clubs.get(i).club.getLongitude()) {
							maxLong = clubs.get(i).club.getLongitude();
						}
					}
				}

				// The minimum values form the southwest corner and the maximum values the
				// northeast corner, the order LatLngBounds takes.
				LatLngBounds bounds = new LatLngBounds(new LatLng(minLat,
						minLong), new LatLng(maxLat, maxLong));

				// This overload takes an explicit width and height, here the full screen size, so
				// it can run before the map view is laid out; 125 is the padding in pixels around
				// the box.
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						getActivity().getResources().getDisplayMetrics().widthPixels,
						getActivity().getResources().getDisplayMetrics().heightPixels,
						125));

                ClubWindowAdapter adapter = new ClubWindowAdapter();
				mMap.setInfoWindowAdapter(adapter);

			}
		}
	}


	/**
	 * getInfoWindow returns null, so the default frame stays and getInfoContents fills it with the
	 * club's name, address and city line. The club is found again through findClub from the marker
	 * position.
	 */
	private class ClubWindowAdapter implements GoogleMap.InfoWindowAdapter {
		@Override
		public View getInfoContents(Marker marker) {
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.search_fragment_mapdetail, null);
			LatLng location = marker.getPosition();
			Club club = findClub(location.latitude, location.longitude);
			TextView description = (TextView) v.findViewById(R.id.textView_mapClubDescription);
			TextView address = (TextView) v.findViewById(R.id.textView_mapClubAddress);
			description.setText(club.getDescription());
			address.setText(club.getAddress() + "\n" + club.getCityState());
			return v;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

	}

	public static void showRedoSearch() {
		// Acts on the redo view of whichever instance last ran onCreateView, so that view must
		// already exist.
		redo.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The list item hands the unfiltered list to the list screen while a filter is active,
		// together with the page and amenities. The filter item targets this fragment with the
		// dialog, so its result returns through onActivityResult.
		int id = item.getItemId();
		if (id == R.id.menu_list) {
            Intent i = new Intent(getActivity(), FindClubActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK		| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (filtered) {
                i.putExtra("selectedClub", unfilteredList);
			} else {
                i.putExtra("selectedClub", clubs);
			}
            i.putExtra("pageSelection", pageNumber);
            i.putExtra("selectedAmenity", amenities);
			startActivity(i);
            return true;
        } else if (id == R.id.menu_filter) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			if (amenities != null) {
                FindClubFilterDialogFragment dialog = FindClubFilterDialogFragment
						.newInstance(amenities);
				dialog.setTargetFragment(this, FindClubFragment.FILTER_REQUEST);
				dialog.show(fm, null);
			}
			return true;
		}

		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.findclub_map, menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles the filter dialog's result. With checked amenities it updates the label and runs
		// the filter task; with none it restores the unfiltered list and shows all of it.
		if (requestCode == FindClubFragment.FILTER_REQUEST) {
			if (resultCode == FindClubFragment.FILTER_DATA) {
				if (data != null) {
					String filterString;
					boolean filterEnable = false;
					amenities = (ArrayList<Amenity>) data
							.getSerializableExtra("FindClub.Filter");

					int count = 0;
					for (Amenity a : amenities) {
						if (a.checked) {
							count++;
							filterEnable = true;
						}
					}

					if (filterEnable) {
						if (count == 1) {
							filterString = "Filter: ";
						} else {
							// Two or more checked amenities switch the prefix to the plural form.
							filterString = "Filters: ";
						}
						ArrayList<Amenity> filter = new ArrayList<Amenity>();
						for (Amenity a : amenities) {
							if (a.checked) {
								filter.add(a);
							}
						}
						for (Amenity a : filter) {
							if (filter.size() == 1)
								filterString += a.Description;
							else
								filterString += a.Description + "; ";
						}
						filterTextView.setText(filterString);
						filterTextView.setVisibility(View.VISIBLE);
						new FilterCurrentList().execute(filter);

					}
					// SelectedAmenity were Unchecked
					else {
						filterTextView.setVisibility(View.GONE);
						filtered = false;
						// Rebuilding each entry gives ranks 1 to n in list order, so marker
						// numbers start at 1 again. An empty base list leaves the map as it was.
						if (unfilteredList.size() > 0) {
							mMap.clear();
							clubs = new ArrayList<ClubExtended>();
							int length = unfilteredList.size();
							for (int i = 0; i < length; i++) {
								clubs.add(new ClubExtended(i + 1,
										unfilteredList.get(i).club));
							}
							// -1 so every restored club gets a marker instead of a single page.
							pageNumber = -1;
							SetupMarkers();
						}
						setHasOptionsMenu(true);
					}
				}
			}
		}

	}


	/**
	 * Works out which countries the clubs belong to and loads the amenity list for that country
	 * set, replacing amenities when done; the options menu is off while it runs.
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
			int length = params[0].size();
			// 1 = USA only, 2 = Canada only, 3 = both
			int countries = 0;
			// The switches move the code forward: an all-USA list ends at 1, an all-CAN list at 2,
			// and any mix at 3. A list with neither code stays 0. For example, USA, USA, CAN goes
			// 0, 1, 1, 3.
			for (int i = 0; i < length; i++) {
				if (params[0].get(i).club.getCountryCode().equalsIgnoreCase("USA")) {
					switch (countries) {
					case 0:
						countries = 1;
						break;
					case 1:
						countries = 1;
						break;
					case 2:
						countries = 3;
						break;
					case 3:
						countries = 3;
						break;
					}
				}
				if (params[0].get(i).club.getCountryCode().equalsIgnoreCase("CAN")) {
					switch (countries) {
					case 0:
						countries = 2;
						break;
					case 1:
						countries = 3;
						break;
					case 2:
						countries = 2;
						break;
					case 3:
						countries = 3;
						break;
					}
				}
			}
			ClubDBOpenHelper clubDb = new ClubDBOpenHelper(
					App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();
			// The database is opened only around this query and closed before the result goes back
			// to the UI thread.
			ArrayList<Amenity> result = clubDb
					.getAllAmenities(countries);
			clubDb.close();
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Amenity> result) {
			amenities = result;
			try {
				setHasOptionsMenu(true);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Queries the database for clubs inside the bounds around the saved center. A non-empty result
	 * replaces the lists, clears any filter, shows all clubs renumbered from 1 and reloads the
	 * amenities for the new set. An empty result shows a toast and leaves the map empty.
	 */
	private class RetreiveClosestClubs extends
			AsyncTask<LatLngBounds, Void, ArrayList<Club>> {
		@Override
		protected void onPreExecute() {
			try {
				setHasOptionsMenu(false);
			} catch (Exception ex) {

			}

		}

		@Override
		protected ArrayList<Club> doInBackground(LatLngBounds... bounds) {
			LatLng northeast = bounds[0].northeast;
			LatLng southwest = bounds[0].southwest;
			ClubDBOpenHelper clubDb = ClubDBOpenHelper
					.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();
			ArrayList<Club> temp = (ArrayList<Club>) clubDb.getNearestClubs(latitude, longitude,
					northeast.latitude, northeast.longitude,
					southwest.latitude, southwest.longitude);
			clubDb.close();
			return temp;
		}

		@Override
		protected void onPostExecute(ArrayList<Club> result) {
			try {
				if (result.size() > 0) {
					mMap.clear();
					clubs = new ArrayList<ClubExtended>();
					int length = result.size();
					for (int i = 0; i < length; i++) {
						clubs.add(new ClubExtended(i + 1, result.get(i)));
					}
					// The fresh result becomes the filter base, since any earlier filter no longer
					// applies to it.
					unfilteredList = clubs;
					// Runs on the new list so the amenity choices match the countries now on
					// screen.
					GetFilterItems filterItems = new GetFilterItems();
					filterItems.execute(clubs);
					pageNumber = -1;
					filterTextView.setVisibility(View.GONE);
					filtered = false;
					SetupMarkers();
				} else {
					Toast.makeText(getActivity(),
							"No Clubs with given search criteria in the area selected.", Toast.LENGTH_SHORT)
							.show();
					mMap.clear();
				}
				setHasOptionsMenu(true);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Narrows the base list in the database helper by the checked amenities. If anything remains,
	 * it marks the list filtered and shows the matching clubs renumbered from 1. An empty result
	 * only clears the map and leaves clubs and filtered as they were.
	 */
	private class FilterCurrentList extends
			AsyncTask<ArrayList<Amenity>, Void, ArrayList<ClubExtended>> {
		@Override
		protected ArrayList<ClubExtended> doInBackground(
				ArrayList<Amenity>... params) {
			// Filtering always starts from the unfiltered base, so applying a second filter
			// replaces the first rather than narrowing it further.
			if (!filtered) {
				unfilteredList = clubs;
			}
			ClubDBOpenHelper clubDb = ClubDBOpenHelper
					.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();
			ArrayList<ClubExtended> temp = clubDb
					.filterOutClubs(params[0], unfilteredList);
			clubDb.close();
			return temp;
		}

		@Override
		protected void onPostExecute(ArrayList<ClubExtended> newList) {
			try {
				if (newList.size() > 0) {

					filtered = true;
					mMap.clear();
					clubs = new ArrayList<ClubExtended>();
					int length = newList.size();
					for (int i = 0; i < length; i++) {
						clubs.add(new ClubExtended(i + 1, newList.get(i).club));
					}
					// -1 so every matching club gets a marker, whatever page was shown before.
					pageNumber = -1;
					SetupMarkers();
					setHasOptionsMenu(true);
				} else {

					mMap.clear();
				}

			} catch (Exception ex) {

			}
		}
	}

}
