/*
 * Turns a tapped banner into navigation. bannerClicked branches on the banner's action type. For
 * in-app actions it splits ActionEndPoint into a lowercased action name and a query string, which
 * GetQueryString parses into a map; the club, category and class values are read from that map.
 * The action name then picks which screen starts and with which extras, while URL actions open a
 * web page screen instead. The class keeps no state, so every call stands alone.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;

import com.garrorex.app.Banner;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;

import java.util.HashMap;

class BannerLib {

    /**
     * Splits on '&' and then at the first '=' of each pair, so "ClubID=12&classids=3=4" gives
     * clubid→"12" and classids→"3=4". Keys are lowercased but values keep their case, pieces
     * without '=' are dropped, and a repeated key keeps its last value.
     */
    public HashMap<String, String> GetQueryString(String inputQueryString) //Convert QueryString to KeyValPair
    {
        String[] arrPairs = inputQueryString.split("&");
        HashMap<String, String> hs = new HashMap<String, String>();
        if(arrPairs.length > 0) //Valid Query String
        {
            for(int i=0;i<arrPairs.length;i++)
            {
                if(arrPairs[i].indexOf("=") > -1)//Valid KeyValuePair
                {
                    String key = arrPairs[i].substring(0, arrPairs[i].indexOf("=")).toLowerCase();
                    String value = arrPairs[i].substring(arrPairs[i].indexOf("=")+1,arrPairs[i].length());
                    hs.put(key, value);
                }
            }
        }

        return hs;
    }

    /**
     * Returns false only when a URL banner fails the connection check. A type 2 banner whose
     * action matches no known name starts nothing and still returns true, as does a type other
     * than 1, 2 or 3.
     */
    public boolean bannerClicked(Context context, Banner banner) {

        if (banner.BannerActionTypeID == 1) {
            //No action for this banner type
            return true;
        }
        if (banner.BannerActionTypeID == 2) // In-app action
        {
            String action = "";
            String classIDs = "";
            int clubID = 0;
            int categoryID = 0;

            // Example: "BookClass?clubid=7&uicategoryid=2&classids=10,11" gives action
            // "bookclass", clubID 7, categoryID 2 and classIDs "10,11". Without '?', the IDs stay
            // 0 and classIDs stays empty.
            if (banner.ActionEndPoint.indexOf("?") == -1)//No QueryString
            {action = banner.ActionEndPoint.toLowerCase();}
            else //QueryString
            {
                action = banner.ActionEndPoint.substring(0, banner.ActionEndPoint.indexOf("?")).toLowerCase();

                // GetQueryString lowercases the keys, so "ClubID" matches "clubid". A value that
                // isn't a valid int, such as "abc", leaves the ID at 0.
                HashMap<String, String> hs = GetQueryString(banner.ActionEndPoint.substring(banner.ActionEndPoint.indexOf("?") + 1, banner.ActionEndPoint.length()));

                //extract key-value-pairs: clubid, uicategoryid and classids
                if(hs.containsKey("clubid")) {try{clubID = Integer.parseInt(hs.get("clubid"));}catch (Exception e){clubID = 0;}}
                if(hs.containsKey("uicategoryid")) {try{categoryID = Integer.parseInt(hs.get("uicategoryid"));}catch (Exception e){categoryID = 0;}}
                if(hs.containsKey("classids")) {try{classIDs = hs.get("classids") ;}catch (Exception e){classIDs="";}}

            }

            // Each action is tested in its own if, ignoring case. bookclass always passes the club
            // as a string, even when it is 0. The court, pt and pickleball actions add
            // RESERVE_CLUBID only when the club ID is nonzero.
            if (action.equalsIgnoreCase("bookclass")) {
                Intent i = new Intent(context, ReserveActivity.class);
                i.putExtra("type", Integer.toString(categoryID));
                i.putExtra("classids", classIDs);
                i.putExtra("frombanner", true);
                i.putExtra("ServiceHomeClub", String.valueOf(clubID));
                i.putExtra("tab", ReserveActivity.ReserveTabs.classes);
                context.startActivity(i);
            }
            if (action.equalsIgnoreCase("bookcourt")) {
                Intent i = new Intent(context, ReserveActivity.class);
                i.putExtra("tab", ReserveActivity.ReserveTabs.courts);
                i.putExtra("frombanner", true);
                if(clubID != 0) {i.putExtra("RESERVE_CLUBID", clubID);}
                context.startActivity(i);
            }
            if (action.equalsIgnoreCase("bookpt")) {
                Intent i = new Intent(context, ReserveActivity.class);
                i.putExtra("tab", ReserveActivity.ReserveTabs.pt);
                i.putExtra("frombanner", true);
                if(clubID != 0) {i.putExtra("RESERVE_CLUBID", clubID);}

                context.startActivity(i);
            }
            if (action.equalsIgnoreCase("bookpickleball")) {
                Intent i = new Intent(context, ReserveActivity.class);
                i.putExtra("selectedClub", String.valueOf(clubID));
                i.putExtra("tab", ReserveActivity.ReserveTabs.pickleball);
                i.putExtra("frombanner", true);
                if(clubID != 0) {i.putExtra("RESERVE_CLUBID", clubID);}
                context.startActivity(i);
            }
            // Club details open only for a positive club ID; zero or a negative value starts
            // nothing.
            if (action.equalsIgnoreCase("clubinfo")) {
                if (clubID > 0) {
                    Intent i = new Intent(context, ClubDetailActivity.class);
                    i.putExtra("selectedClub", String.valueOf(clubID));
                    context.startActivity(i);
                }
            }
        }
        if (banner.BannerActionTypeID == 3) // Open the URL in a web page
        {
            // Stops here with false, starting nothing, when the connectivity check fails. A null
            // ActionEndPoint is handed on as an empty URL.
            if (!Lib.WarnIfNoConnection())
                return false;
            Intent nextScreen = new Intent(context, WebPageActivity.class);
            nextScreen.putExtra("url", banner.ActionEndPoint != null ? banner.ActionEndPoint : "");
            context.startActivity(nextScreen);
        }
        return true;
    }
}
