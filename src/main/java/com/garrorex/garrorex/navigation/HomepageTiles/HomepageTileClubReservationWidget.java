/*
 * A home-page tile that opens the club reservation web page in WebPageActivity. A click that is
 * neither for layout nor on the active button records a tracking event, then continues only if the
 * connection check passes. It reads the landing page address from the club database and loads the
 * saved zone and customer. When both objects exist, it appends the customer's encrypted id,
 * substitutes the club id into the address, and opens the page immediately. Unlike the other
 * tiles, it sends no drawer close broadcast and has no drawer delay.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileClubReservationWidget extends HomepageTileWidgetBase {
	private Context context;
	FragmentActivity activity;
	boolean loggedIn = false;
	HashMap<String,HomePageParameter> homePageParameters;

	public HomepageTileClubReservationWidget(Context context ) {
		super(context);
		init(context, null);
	}

	public HomepageTileClubReservationWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public HomepageTileClubReservationWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);
		init(context, attrs);
	}

	public HomepageTileClubReservationWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}
	
	public HomepageTileClubReservationWidget(Context context, Style style, HomePageParameter parameters) {
		super(context,style,parameters);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.activity = (FragmentActivity) getContext();
		
		draw();
	}
	
	private void draw() {
		View inflatedView = draw(R.drawable.amen_club_reservation);
		LinearLayout ll = (LinearLayout)inflatedView.findViewById(R.id.btnAction);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processOnClick();
			}
		});
	}

	private String GetclubreservationURL()
	{
		// Reads the address stored under "ClubReservationLandingPage" on every click, so a changed
		// value takes effect without rebuilding the tile.
		ClubDBOpenHelper appdb = ClubDBOpenHelper.getInstance( context); 
		String url = appdb.GetDynamic("ClubReservationLandingPage");
		return url;
	}

	private void processOnClick()
	{
		if (!forLayout && !isActiveButton) {
			
			// track click
	        AnalyticsLib.TrackHome("home", "clubreservation", "");

			// Everything below runs only when Lib.WarnIfNoConnection() returns true; the tracking
			// call above is recorded either way.
			if (Lib.WarnIfNoConnection()) {
				String baseURL = GetclubreservationURL();
				Util util = new Util();
				
				MyZone myZone = (MyZone) util.LoadObject(context, "myzone");	
				CustomerBasic customer = (CustomerBasic) util.LoadObject(context,"CustomerBasic");

				// Both saved objects must exist; if either is missing, the click ends silently and
				// nothing opens.
				if(customer != null && myZone != null) {
					// Worked case, with E standing for customer.EncryptedID: "page" becomes
					// "page?CustId=E", and "page?lang=en" becomes "page?lang=en&CustId=E". The
					// test is indexOf > 0, so a '?' found only at index 0 counts as absent.
					String url;
					
					// If trailing URL has ? we need to add data to existing segment.
					if (baseURL.indexOf("?") > 0)
						url = baseURL + "&CustId=" + customer.EncryptedID;
					else
						url = baseURL + "?CustId=" + customer.EncryptedID;

					// Every {clubid} placeholder anywhere in the address is replaced by the
					// customer's ClubID; for example, club 42 turns "clubs/{clubid}" into
					// "clubs/42".
					url = url.replace("{clubid}", String.valueOf(customer.ClubID));

					// Starts at once with the finished address under the "url" key; no close
					// broadcast is sent first.
					Intent myIntent = new Intent(context, WebPageActivity.class);
					myIntent.putExtra("url", url);
					context.startActivity(myIntent);

				}
			}
		}
	}

}
