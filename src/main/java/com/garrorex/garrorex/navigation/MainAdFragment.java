/*
 * Shows one page of a banner slider from a Banner passed in the fragment arguments. It loads the
 * banner's stored image by ID, can overlay a title, description, button and background colour, and
 * draws position dots. A tap logs analytics and tracking events, then picks a destination by
 * action type: an in-app screen parsed from an endpoint such as "clubdetail?clubid=5", a web page,
 * or nothing. onCreate must run before onCreateView, because the view and click code read the
 * banner and action fields it sets.
 */
package com.garrorex.garrorex.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailsServiceActivity;
import com.garrorex.garrorex.search.findclass.FindClassByTypeOneListActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class MainAdFragment  extends Fragment {
	public static final String ARG_CURRENTPAGE = "currentpage";
	public static final String ARG_TOTALPAGES = "totalpages";
	public static final String ARG_LOGGEDIN = "loggedin";
	public static final String ARG_BANNER = "BANNER";
	private int _currentPage;
	private int _totalPages;
	private boolean _loggedIn;
	FrameLayout framelayoutBanner;
	private Banner banner;
	private String _url;
	private int ActionTypeID;
	private String ActionEndPoint;

	/**
	 * Puts every value in the argument bundle so onCreate can read it back, including after the
	 * fragment is re-created. The banner goes in with putSerializable, so Banner must be
	 * Serializable.
	 */
	public static MainAdFragment create(Banner banner, int currentPage, int totalPages, boolean loggedIn) {
		MainAdFragment fragment = new MainAdFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_BANNER, banner);
		args.putInt(ARG_CURRENTPAGE, currentPage);
		args.putBoolean(ARG_LOGGEDIN, loggedIn);
		args.putInt(ARG_TOTALPAGES, totalPages);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 			
        // The arguments must have been set through create; otherwise getArguments() returns null
        // and these reads throw.
        _currentPage = getArguments().getInt(ARG_CURRENTPAGE);
        _totalPages = getArguments().getInt(ARG_TOTALPAGES);
        _loggedIn = getArguments().getBoolean(ARG_LOGGEDIN,false);
        banner = (Banner) getArguments().getSerializable(ARG_BANNER);
        // _url and ActionEndPoint are never null. A missing endpoint becomes "", so the length
        // checks and the navigate parsing below don't need a null test.
        _url = banner.ActionEndPoint == null ? "" : banner.ActionEndPoint;
        ActionTypeID = banner.BannerActionTypeID;
        ActionEndPoint = _url;

    }
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
	    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.navigation_ad_fragment, container, false);
	    ImageView iv = (ImageView)rootView.findViewById(R.id.imageViewBanner);
	    // The image bytes are read from the local banner store each time the view is built, and
	    // are set back to null below once the bitmap exists.
	    banner.ImageBinary = GetImageBinary(banner.ImageID);
	    // A BannerID of 0 skips all image handling, so the ImageView keeps whatever the layout
	    // gives it.
	    if (banner.BannerID != 0) { 
            if (banner.ImageBinary != null) {
            	// The stored image is Base64 text. decodeByteArray returns null for bytes it
            	// cannot read, and then the view is left without a bitmap.
            	byte[] decodedString = Base64.decode(banner.ImageBinary, Base64.DEFAULT);
            	if (decodedString.length > 0) {
            		try {
            			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                		if (decodedByte != null) {
                			iv.setImageBitmap(decodedByte);
                		}
                	} catch (Exception ex) {}
            	}
            } 
            else {
            	// INVISIBLE hides the image but keeps its space in the layout.
            	iv.setVisibility(View.INVISIBLE);
            }
	    }
	    banner.ImageBinary = null;
	    
	    LinearLayout linearLayoutBodyCopy = (LinearLayout)rootView.findViewById(R.id.linearLayoutBanner);
	    framelayoutBanner = (FrameLayout)rootView.findViewById(R.id.framelayoutBanner);
	    // Manual banners show their own text and a call-to-action button. The button runs the same
	    // OnClick as an image tap.
	    if (banner.IsManualBanner) {
	    	linearLayoutBodyCopy.setVisibility(View.VISIBLE);
	    	TextView textViewTitle = (TextView)rootView.findViewById(R.id.textviewBannerTitle);
	    	TextView textViewDescription = (TextView)rootView.findViewById(R.id.textviewBannerDescription);
	    	Button buttonCTA = (Button)rootView.findViewById(R.id.bannerButton);
	    	textViewTitle.setText(banner.ManualBannerTitle);
	    	textViewDescription.setText(banner.ManualBannerDescription);
	    	buttonCTA.setText(banner.ManualBannerButtonName);
	    	buttonCTA.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					OnClick();
				}
			});
	    	
	    	try {
	    		if (banner.ManualColorCode != null) {
	    			// The colour code is stored without "#", so "1A2B3C" becomes "#1A2B3C".
	    			// parseColor throws on a bad code; the catch leaves the layout's background
	    			// unchanged.
	    			int colorInt = Color.parseColor("#" + banner.ManualColorCode);
			    	framelayoutBanner.setBackgroundColor(colorInt);
	    		}
	    	} catch (Exception ex) {}
	    	
	    	
	    } else {
	    	linearLayoutBodyCopy.setVisibility(View.INVISIBLE);
	    }
	    
	    	
    	// The image only responds to taps when the action is not type 1 and there is a non-empty
    	// endpoint to act on.
    	if (ActionTypeID != 1 && (_url.length() > 0 || (banner.ActionEndPoint != null && banner.ActionEndPoint.length() > 0))) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					OnClick();
				}
			});			
    	}
    	
    	// Dot views are found by the names "img0", "img1" and so on. For example, with 3 pages and
    	// current page 1, img0 and img2 are gray and img1 is green. An index with no matching ID
    	// gives null and is skipped, so the layout limits how many dots can appear.
    	if (_totalPages > 1) {
    		for (int i=0; i < _totalPages; i++) {
    			int resID = getResources().getIdentifier("img"+Integer.toString(i), "id", getActivity().getPackageName());	    			
	    	    ImageView img = (ImageView)rootView.findViewById(resID);
	    	    if (img != null) {
	    	    	img.setVisibility(View.VISIBLE);
		    	    if (i == _currentPage) {
		    	    	img.setImageResource(R.drawable.slider_dot_green);
		    	    } 
		    	    else {
		    	    	img.setImageResource(R.drawable.slider_dot_gray);
		    	    }
	    	    }
    		}
    	}
    	else {
    		// With a single page, the whole dot row is hidden.
    		LinearLayout l = (LinearLayout)rootView.findViewById(R.id.llPositionDots);
    		l.setVisibility(View.INVISIBLE);
    	}
	    return rootView;
	}
	
	/**
	 * Analytics uses a category chosen by login state and a label built from the banner ID. For
	 * banner 12 the label is "hl_banner12" when logged in and "hnl_banner12" when not. Then a
	 * user-track event is sent, at most one intent is built, and it is started only if it is not
	 * null.
	 */
	private void OnClick() {
		
		
		if (_loggedIn) {
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), "hl_banner" + String.valueOf(banner.BannerID), "");
    	}
    	else {
    		AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home), "hnl_banner" + String.valueOf(banner.BannerID), "");
    	}
		
Activity a = getActivity();
		
		TrackingLib trackingLib = new TrackingLib();
		trackingLib.UserTrack(a, "click_bannerID_" + String.valueOf(banner.BannerID));
		

		Intent intent = null;
		switch(ActionTypeID)
		{
		    case 1://Do Nothing
		    	break;
		    case 2: //app Navigate
		    	// An in-app endpoint without "?" opens nothing, but both tracking events have
		    	// already been sent.
		    	if (ActionEndPoint.indexOf("?") == -1) {
		    		return;
		    	}
		    	// For "clubdetail?clubid=5&classid=7", tab is "clubdetail" and the query gives
		    	// clubid 5 and classid 7. A value that is not a number makes parseInt throw a
		    	// NumberFormatException, which is not caught here.
		    	String tab = ActionEndPoint.substring(0,ActionEndPoint.indexOf("?"));
		    	HashMap<String,String> queryString = GetQueryString(ActionEndPoint.substring(ActionEndPoint.indexOf("?") + 1,ActionEndPoint.length()));
		    	int clubid = 0;
		    	if (queryString.containsKey("clubid")) {
		    		clubid = Integer.parseInt(queryString.get("clubid"));
		    	}
		    	int classid = 0;
		    	if (queryString.containsKey("classid")) {
		    		classid = Integer.parseInt(queryString.get("classid"));
		    	}
		    	int licensedamenityid = 0;
		    	if (queryString.containsKey("licensedamenityid")) {
		    		licensedamenityid = Integer.parseInt(queryString.get("licensedamenityid"));
		    	}
		    	// Tabs are matched ignoring case. An unknown tab leaves intent null, so nothing
		    	// opens.
		    	if (tab.equalsIgnoreCase("clubdetail")) {
		    		if (clubid > 0) {
		    			intent = new Intent(getActivity(), ClubDetailActivity.class);
			    		intent.putExtra("selectedClub", String.valueOf(clubid));
		    		}		    		
		    	}
		    	else if (tab.equalsIgnoreCase("classbytype")) {
		    		// The search centre is the club's coordinates when a clubid is given,
		    		// otherwise the device location, and 0,0 when neither is available. GPS is
		    		// stopped right after the single read.
		    		double lat = 0;
		            double longit = 0;
		            GPSTracker gps = new GPSTracker(
		                    getActivity());
		            Location location = gps.getLocation();
		            gps.stopUsingGPS();
		            int Miles = new AppUtil().GetSearchRadious(getActivity());
		            if (clubid > 0) {
		            	// The club must be in the local club database for its coordinates to be
		            	// read.
		            	ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
				        Club club = clubDB.getClubByClubID(String.valueOf(clubid));
				        lat = club.getLatitude();
				        longit = club.getLongitude();
		            }
			        else {
				        if (location != null) {
				        	lat = location.getLatitude();
				            longit = location.getLongitude();
				        }
			        }
		            // Without a classid nothing opens, even though the location and radius were
		            // already looked up.
		            if (classid > 0) {
		            	intent = new Intent(getActivity(), FindClassByTypeOneListActivity.class);
			            intent.putExtra("latitude", lat);
			            intent.putExtra("longitude", longit);
			            intent.putExtra("userDistanceSearch", Miles);
			            intent.putExtra("selectedClass", classid);
			            intent.putExtra("citySelection", "");
		            }
		            
		    	}
		    	else if(tab.equalsIgnoreCase("licensedamenity")) {
		    		// The amenity ID is passed as parsed, and is 0 when the query does not contain
		    		// it.
		    		intent = new Intent(getActivity(), ClubDetailsServiceActivity.class);
		    		intent.putExtra("licensedamenityid", licensedamenityid);
		    	}
		    	break;
		    case 3: //web page
		    	// When WarnIfNoConnection returns false, nothing opens. Otherwise _url, which
		    	// equals the endpoint, is loaded.
		    	if (Lib.WarnIfNoConnection()) {
		    		intent = new Intent(getActivity(), WebPageActivity.class);
		    		intent.putExtra("url", _url);
		    	}
		    	else {
		    		return;
		    	}
		    	break;
		    // Type 4, like any other unlisted value, leaves intent null and opens nothing.
		    case 4:
		    	break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Keys are lower-cased and values keep their case, so "ClubID=5" is found as "clubid". For a
	 * repeated key, the last value wins. A part without "=" is skipped.
	 */
	private HashMap<String,String> GetQueryString(String data) {
		// "a=1&&b" splits into "a=1", "" and "b", and only "a" is kept. The value is everything
		// after the first "=", so "x=a=b" maps x to "a=b". An empty string yields an empty map.
		String[] parms = data.split("&");
		HashMap<String,String> hm = new HashMap<String,String>();
		if (parms.length > 0) {
			for (int i=0;i<parms.length;i++) {
				if (parms[i].indexOf("=") > -1)
					hm.put(parms[i].substring(0,parms[i].indexOf("=")).toLowerCase(), parms[i].substring(parms[i].indexOf("=") + 1,parms[i].length()));
			}
		}
		return hm;
	}
	
	/**
	 * Any failure while reading gives null, which makes onCreateView hide the image. The
	 * application context is used here, not the fragment's activity.
	 */
	private byte[] GetImageBinary(int ImageID) {
        byte[] ImageBinary = null;
        try {
            ImageBinary = BannersOpenHelper.getInstance(App.AppContext()).GetImageBinary(ImageID);
        } catch (Exception ex) {

        }
        return ImageBinary;
    }
}
