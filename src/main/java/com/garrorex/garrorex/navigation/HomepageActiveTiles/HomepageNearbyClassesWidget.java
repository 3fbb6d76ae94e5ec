/*
 * Shows a horizontal list of suggested classes near the device's location, or a "no classes" text
 * when none are found. The constructor reads the location once, gets the club database helper and
 * calls draw. draw queries suggestions through ShowNearestClasses and then either binds a
 * HomepageNearbyClassesAdapter or shows the empty text in place of the list. Favorite classes and
 * instructors saved on the device, along with the app's search radius, feed the query. A tap
 * fetches the full class record from the club database and opens the class description screen with
 * it.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.GPSTracker;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.lib.Util;

import java.util.ArrayList;

@Deprecated
public class HomepageNearbyClassesWidget extends LinearLayout {

	ArrayList<HomePageSuggestedClasses> classes;
	ClubDBOpenHelper clubDb;

	HomepageNearbyClassesWidget thisControl;
	private Context context;


	private int itemNumber;
	

	private HomepageNearbyClassesAdapter adapter;

	private double lat;
	private double lon;
	private GPSTracker gps;
	String[] data;
	TextView tvNoClasses;

	public HomepageNearbyClassesWidget(Context context) {
		super(context, null);
		init(context, null);
	}

	public HomepageNearbyClassesWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public HomepageNearbyClassesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr, 0);
		init(context, attrs);
	}

	public HomepageNearbyClassesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		thisControl = this;
		this.context = context;

		// Both coordinates stay at 0.0 when no location fix is available, and that pair goes to
		// the query unchanged.
		lat = 0.0;
		lon = 0.0;
		gps = new GPSTracker(context);
		if (gps.getLocation() != null)
		{
			lat = gps.getLatitude();
			lon = gps.getLongitude();
			// GPS updates are stopped only after a fix has been read.
			gps.stopUsingGPS();
		}

		itemNumber = itemNumber;
		Util util = new Util();
		clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
		draw();
	}

	private void draw() {

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.homepage_nearby_classes_widget, this, true);

		RecyclerView lvList = (RecyclerView) view.findViewById(R.id.lvList);
		tvNoClasses = (TextView) view.findViewById(R.id.tvNoClasses);

		// Fills classes, which the checks below depend on.
		ShowNearestClasses(lat, lon);
		// Any exception while binding is swallowed, which leaves the layout as inflated, with the
		// list showing and no adapter.
		try {
			if(classes.size()>0) {
				adapter = new HomepageNearbyClassesAdapter(context, classes);
				lvList.setHasFixedSize(true);
				lvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
				lvList.setAdapter(adapter);

				// Set after setAdapter, but the adapter attaches it only to rows as they are
				// created in onCreateViewHolder.
				adapter.setOnItemClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The layout position of the tapped row view within the RecyclerView.
						int position = lvList.getChildLayoutPosition(v);
						HomepageNearbyClassesAdapter adapter = (HomepageNearbyClassesAdapter) lvList.getAdapter();
						HomePageSuggestedClasses hClass = adapter.get(position);

						// The suggestion carries only keys, so the full class record is fetched
						// from the club database for the detail screen.
						AerobicClass classDetail = clubDb.getClassDetail(hClass.clubId, hClass.classId, hClass.classDayId, hClass.classTime);
						Intent myIntent = new Intent(context, FindClassDescriptionActivity.class);
						// Passed as an Intent extra, so AerobicClass must be Serializable or
						// Parcelable.
						myIntent.putExtra("classDetail", classDetail);
						context.startActivity(myIntent);
					}
				});
			}
			else {
				tvNoClasses.setVisibility(View.VISIBLE);
				lvList.setVisibility(View.GONE);
			}
		}
		catch (Exception ex) {
			// continue on
		}
	}

	private void ShowNearestClasses(Double lat, Double lon) {
		Util util = new Util();
		// Favorites saved under "FavoriteClasses" go through FavoriteClasses3.from, and a null
		// result falls back to an empty set of favorites.
		FavoriteClasses3 favClasses = FavoriteClasses3.from(util.LoadObject(context, "FavoriteClasses"));
		if(favClasses==null) {
			favClasses = new FavoriteClasses3();
		}

		// Cast directly from storage; a missing entry is replaced by a new, empty
		// FavoriteInstructors2.
		FavoriteInstructors2 favInstructors = (FavoriteInstructors2) util.LoadObject(context, "FavoriteInstructors");
		if(favInstructors==null) {
			favInstructors = new FavoriteInstructors2();
		}

		AppUtil appUtil = new AppUtil();
		int radious = appUtil.GetSearchRadious(App.AppContext());

		// The database is opened before the query runs.
		clubDb.open();
		// lat and lon arrive boxed from the double fields passed in by draw.
		classes = clubDb.getSuggestedClassesMultiDays(2, lat, lon, radious, favInstructors, favClasses);
		Log.d("krg","found " + classes.size() + " suggested classes");
	}
}
