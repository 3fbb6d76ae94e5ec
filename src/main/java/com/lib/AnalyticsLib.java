/*
 * Turns screen views and app events into Firebase Analytics events, gated by a user opt-in flag
 * kept in default shared preferences. A string-array resource maps lowercase activity class names
 * to tracking names, and init loads it lazily on first use. The screen and event helpers fill in
 * different argument slots and all funnel into Track. Track builds a Bundle from the non-empty
 * fields and logs it only while the flag is on.
 */
package com.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.App;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garrorex.api.Lib;
import com.garrorex.garrorex.R;

import java.util.HashMap;

public class AnalyticsLib {
	static final String EventType_Screen = "ScreenView";
	static final String EventType_Event = "event";
	/**
	 * Lowercase simple class name, or "name$tab", mapped to a tracking name; filled once by init.
	 */
	static HashMap<String,String> activities = new HashMap<String,String>();
	
	static Context context = App.AppContext();

	private static FirebaseAnalytics mFirebaseAnalytics;

	static boolean GoogleAnalyticsEnabled = false;

	/**
	 * The preference is written before init so that init's read of it returns the new choice; init
	 * also guarantees the Firebase instance exists before collection is toggled.
	 */
	public static void setGoogleAnalyticsEnabled(boolean enabled){
		// here we persist to prefs
		SharedPreferences.Editor editor =    PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
		editor.putBoolean("GoogleAnalyticsEnabled", enabled);
		editor.apply();
		GoogleAnalyticsEnabled = enabled;
		if (mFirebaseAnalytics==null){
			init();
		}
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
	}

	public static boolean getGoogleAnalyticsEnabled(){

		return GoogleAnalyticsEnabled;
	}


	/**
	 * Synchronized so that concurrent first calls load the map once. If the resource yields no
	 * valid entries, the map stays empty and later calls run init again.
	 */
	public synchronized static void init(){
		if (activities.size()>0){
			return;
		}

		// Entries are "classname|trackingName"
		String []resources =App.AppContext().getResources().getStringArray(R.array.trackingNames); 
		for (int j=0;j<resources.length;j++){
			String []values=resources[j].split("\\|"); 
			// Entries without exactly one '|' are skipped; keys are lowercased so lookups ignore
			// case.
			if (values.length==2){
				activities.put(values[0].toLowerCase(), values[1]);
			}
		}
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	    // Defaults to true, so tracking is on until the user opts out.
	    GoogleAnalyticsEnabled= PreferenceManager.getDefaultSharedPreferences(App.AppContext()).getBoolean("GoogleAnalyticsEnabled", true);
	}

	/**
	 * Example: "com.app.MainActivity$1" becomes "mainactivity", which is then looked up in the
	 * map. An unmapped name gives "".
	 */
	public static String GetTrackingName(String classname){

		if (activities.size()==0)
			init();

		classname = classname.toLowerCase();


		// Only the suffixes $1 to $3 are stripped, so "main$4" keeps its suffix and will not match
		// "main".
		if (classname.indexOf("$")>0){
			classname=classname.replace("$1", "");
			classname=classname.replace("$2", "");
			classname=classname.replace("$3", "");

		}
		classname=classname.toLowerCase();
		String []values=classname.split("\\."); 
		if (values.length>0)
			classname= values[values.length-1];
		if (!activities.containsKey(classname)){

			return "";
		}
		return activities.get(classname);
	}
	public static void TrackScreen(String screenName, String category, String action) {

		Track(EventType_Screen,"", screenName, category, action, "", "");
	}
	public static void TrackEvent(String category, String action, String label) {

		Track(EventType_Event,"", "", category, action, label, "");
	}
	public static void TrackEvent(String source,String category, String action, String label) {

		Track(EventType_Event,source, "", category, action, label, "");
	}
	public static void TrackEventSource(String source, String action, String label) {

		Track(EventType_Event,source, "", "", action, label, "");
	}
	public static void TrackScreen(String classname) {

		Track(EventType_Screen,"", AnalyticsLib.GetTrackingName(classname),"", "", "", "");
	}
	public static void TrackScreen(String classname, String tab) {

		Track(EventType_Screen,"", AnalyticsLib.GetTrackingName(classname),"", "", "", tab);
	}
	public static void TrackScreenEvent(String classname) {

		Track(EventType_Screen,"",classname,"", "", "", "");
	}
	
	
	/**
	 * Example: source "tab", user "bob", button "x", logged in: category "hl_tab", action
	 * "hl_tab_bob", label "hl_tab_bob_x". Logged out, the prefix is "hnl_".
	 */
	public static void TrackHome(String source,String username,String homeButton) {
		Lib l = new Lib();
		String homeToken="hl_";
		if (!l.IsUserLoggedIn(App.AppContext()))
		{
			homeToken = "hnl_"+source;
			homeToken="hnl_";
		}
		homeToken = homeToken+source;
		String action = homeToken;
		if (!username.isEmpty())
		{
			action += "_"+username;
		}
		String label="";
		if (!homeButton.isEmpty())
		{
			label += action + "_"+homeButton;
		}
		else
		{
			label += homeButton;
		}

		Track(EventType_Event,source,"", homeToken, action, label, "");
	}

	public static void SetCurrentScreen(Activity activity,String screen_name){
	}


	/**
	 * Only logs when the simple class name has a non-empty mapping, and uses the event name
	 * "screen_view".
	 */
	public static void TrackScreen(Activity activity) {
		if (activities.size()==0)
			init();


		String classname = activity.getClass().getSimpleName().toLowerCase();
		if (activities.containsKey(classname)){
			String message = activities.get(classname);
			if (message.length()>0){
				if (mFirebaseAnalytics==null){
					init();
				}
				Track("screen_view","", message, "", "", "", "");
			}
		}
	}
	public static void TrackScreen(Activity activity, String tabName) {
		if (activities.size()==0)
			init();


		// Example: MainActivity with tab "Home" gives the key "mainactivity$home".
		String classname = (activity.getClass().getSimpleName().toLowerCase()+"$"+ tabName).toLowerCase();
		if (activities.containsKey(classname)){
			String message = activities.get(classname);
			if (message.length()>0){
				if (mFirebaseAnalytics==null){
					init();
				}
				Track("screen_view","", message, "", "", "", "");
			}
		}
	}

	/**
	 * Every string argument must be non-null, because isEmpty is called on each one; empty strings
	 * are left out of the bundle.
	 */
	public static void Track(String eventType, String source,String classname,String category, String action, String label, String tab) {
	
		Bundle params= new Bundle();
		if (!source.isEmpty()){
			params.putString("Source",source);
		}
		if (!category.isEmpty()){
			params.putString("Category",category);
		}
		if (!classname.isEmpty()){
			params.putString("name",classname);
		}
		if (!action.isEmpty()){
			params.putString("Action",action);
		}
		if (!label.isEmpty()){
			params.putString("Label",label);
		}
		if (!tab.isEmpty()){
			params.putString("Tab",tab);
		}
		// The login state is attached only to "event"-type events, matched case-insensitively.
		if (eventType.equalsIgnoreCase(EventType_Event)) {
			Lib l = new Lib();
			params.putBoolean("loggedIn",l.IsUserLoggedIn(App.AppContext()));
		}


		if (mFirebaseAnalytics==null){
			init();
		}
		if (GoogleAnalyticsEnabled) {
			mFirebaseAnalytics.logEvent(eventType, params);
		}
	}
	
}
