/*
 * A screen with three choices, shown before the club finder. The first opens the system
 * location-settings screen. The second goes straight to FindClubActivity. The third records a
 * "don't ask again" flag for fine location and then goes to FindClubActivity. Every button
 * finishes this activity, so Back does not return to it.
 */
package com.garrorex.garrorex.search.findclub;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.App;
import com.garrorex.garrorex.R;

public class FindClubGPSIntermediate extends Activity{

	private Button btnClubGPSYes;	
	private Button btnClubGPSContinue;
	private Button btnClubGPSDontAskAgain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.findclub_gps_intermediate);

		btnClubGPSYes = (Button)findViewById(R.id.clubGPSYes);
		btnClubGPSYes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//displays android system location services settings screen
				Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(i);
				// Only the settings screen is started here, so after leaving it the user is not
				// brought to FindClubActivity by this activity.
				finish();
			}
		});
		
		btnClubGPSContinue = (Button)findViewById(R.id.clubGPSContinue);
		btnClubGPSContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(FindClubGPSIntermediate.this, FindClubActivity.class);     
				startActivity(i);
				finish();
			}
		});
		
		btnClubGPSDontAskAgain = (Button)findViewById(R.id.clubGPSDontAskAgain);
		btnClubGPSDontAskAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The key is "DontAskAgain_" followed by the fine-location permission string. Any
				// code that checks the flag must build the same key and read the same
				// "private_preferences" file.
				editor.putBoolean("DontAskAgain_" + Manifest.permission.ACCESS_FINE_LOCATION, true);
				// commit writes synchronously, so the flag is stored before FindClubActivity
				// starts and can read it.
				editor.commit();

				Intent i = new Intent(FindClubGPSIntermediate.this, FindClubActivity.class);     
				startActivity(i);
				finish();
			}
		});
	}
}
