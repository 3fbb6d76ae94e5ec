/*
 * Gives the user three ways forward when class search can't use location. One button opens the
 * system location settings. A second goes straight to the club search in "findclass" mode. A third
 * first saves a don't-ask-again flag for fine location and then continues the same way. Both
 * continue paths send the same analytics screen event.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.App;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.lib.AnalyticsLib;

public class FindClassGPSIntermediate extends FragmentActivity {

	private Button btnClubGPSContinue,btnClubGPSDontAskAgain,btnClubGPSYes;
	private String source;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.source = getIntent().getStringExtra("source");
		
		setContentView(R.layout.findclub_gps_intermediate);
		
		btnClubGPSYes = (Button)findViewById(R.id.clubGPSYes);
		btnClubGPSYes.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Only launches the system location settings screen and doesn't finish this
				// activity, so pressing back from settings returns here.
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		
		btnClubGPSContinue = (Button)findViewById(R.id.clubGPSContinue);
		btnClubGPSContinue.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				AnalyticsLib.TrackScreenEvent("FindClass_NoGPS");
				// The "ClubSearchType" extra is set to "findclass", and the don't-ask-again
				// handler below builds an identical intent, so both paths must be changed
				// together.
				Intent intent = new Intent(App.AppContext(), FindClubActivity.class);
				intent.putExtra("ClubSearchType", "findclass");
				startActivity(intent);
			}
		});
				
		btnClubGPSDontAskAgain = (Button)findViewById(R.id.clubGPSDontAskAgain);
		btnClubGPSDontAskAgain.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = App.AppContext().getSharedPreferences("private_preferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The key is "DontAskAgain_" plus the fine-location permission name, stored in
				// "private_preferences". commit() writes synchronously, so the flag is on disk
				// before the next activity starts and could read it.
				editor.putBoolean("DontAskAgain_" + android.Manifest.permission.ACCESS_FINE_LOCATION, true);
				editor.commit();
				AnalyticsLib.TrackScreenEvent("FindClass_NoGPS");
				Intent intent = new Intent(App.AppContext(), FindClubActivity.class);
				intent.putExtra("ClubSearchType", "findclass");
				startActivity(intent);
			}
		});		
	}
}
