/*
 * Holds process-wide state in static fields and runs startup work when the process begins.
 * onCreate loads brand settings from resources, the app config and the saved CustomerBasic, then
 * records the package version, handles the first-run flag and runs data migration when the
 * installed version code is higher than the one stored in preferences. Activities report pause and
 * resume through onActivityStateChanged; a resume more than five seconds after the previous report
 * logs an AppActive row and starts the tracking upload service. The Track methods send analytics
 * hits through the context and name arrays that onCreate sets, so they need onCreate to have run
 * first.
 */
package com;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.TrackingDBOpenHelper;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.app.UpgradeUtil;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class App extends Application {
    /**
     * Set in onCreate from the package info and stays 0 until then.
     */
    public static int VersionCode = 0;
    /**
     * Parsed in onCreate from the brand_id string resource, which must hold an integer.
     */
    public static int BrandId;
    public static String BrandIdString;

    public static String VersionName = "";
    /**
     * onCreate overwrites this from the production bool resource. NotifyBaseActivity uses it to
     * pick the wait between update prompts.
     */
    public static boolean Prod = true;
    /**
     * Used as the log tag when a startup step in onCreate fails.
     */
    public static final String TAG  = "VolleyTag";

    /**
     * Static, so entries live for the whole process and every screen sees the same map.
     */
    public static HashMap<String,Object> Data = new HashMap<String,Object>();

    /**
     * The application context, set first thing in onCreate. AppContext, the tracking methods,
     * isServiceRunning and onActivityStateChanged all read it, so they need onCreate to have run.
     */
    private static Context context;
    /**
     * Time in milliseconds of the last CheckStatus call that returned true; 0 means it has not
     * been called yet.
     */
    public static long lastStatusCheck = 0;

    /**
     * Read from preferences in onCreate and true when the key is absent. It stays true for the
     * rest of the first process even after the stored flag is cleared.
     */
    public static boolean firstRun;

    //Record version information for later use...
    public static long NewVersionCheckTime = 0;
    public static boolean NewVersionCheckProcessed = false;
    /**
     * CheckForNewVersion sets this to false once it has stored a server version.
     */
    public static boolean NewVersionCheckInProgress = false;

    //Settings from the app config (AppUtil.GetCurrentAppConfig) and the member's data
    public static String URL_API = "";
    public static String URL_ClubPicture = "";
    public static String URL_WorkoutlogDB = "";
    public static String WorkoutlogDB_NameInDownloadZip = "";
    public static int homePageId = 0;
    public static int profilePageId = 0;
    public static int drawerPageId = 0;
    public static String brandList = "";
    public static int ClubBrandId = 0;
    public static int VariantId = 0;
    public static String BrandName = "";
    public static String BrandNameAbbreavation = "";
    /**
     * onCreate sets homeClubId and memberAccessList from the saved CustomerBasic; they keep their
     * defaults when none is saved.
     */
    public static int homeClubId = 0;
    /**
     * onActivityStateChanged declares a local of the same name, so that method neither reads nor
     * writes this field.
     */
    public static int memberId = 0;
    public static String memberAccessList;
    public static ArrayList<HomepageSections> homePageSections;
    // Milliseconds before a reservation's start after which it can no longer be cancelled.
    public static long reservationCancellationWindow = 0;
    // Seconds the device clock runs ahead of the server's.
    public static int serverTimeDiff = 0;
    public static boolean deviceIsRegistered;
    public static String clubSearchType = "";
    public static boolean BannerStart = true;
    public static boolean ClubDBUpdatingEnabled = true;
    public static boolean UrlOverride;
    public static int UrlOverideId = 0;

    //Local broadcast that shows its "msg" extra as a toast
    public static final String Action_Toast = "com.garrorex.garrorex.ACTION_TOAST";

    /**
     * Static handoff between screens; it holds whatever was last set until it is replaced or
     * cleared with null.
     */
    private static CreateNewWorkoutParameters createWorkoutParameters;

    /**
     * Hands a workout create flow's parameters to the next screen; null clears them.
     */
    public static void setCreateWorkoutParameters(CreateNewWorkoutParameters parameters){
        createWorkoutParameters = parameters;
    }

    public static CreateNewWorkoutParameters getCreateWorkoutParameters(){
        return createWorkoutParameters;
    }

    /**
     * The server's current time in the API date format: device time less serverTimeDiff.
     */
    public static String ServerTime(){
        // The 1000L makes the product a long. Example: with serverTimeDiff = 30, 30 000 ms are
        // taken off the device time before it is formatted.
        return com.garrorex.lib.Lib.formateDateForAPI(new Date(System.currentTimeMillis() - serverTimeDiff * 1000L));
    }

    public void onCreate(){
        // Assigned before anything else because the later steps and the static helpers read it.
        context = getApplicationContext();

        // The two arrays are parallel. GetTrackingName takes the tracking name at the same index
        // where the activity name matched.
        App.ActivityNames = getResources().getStringArray(R.array.activity_names);
        App.ActivityTrackingNames = getResources().getStringArray(R.array.activity_tracking_names);

        BrandIdString = getResources().getString(R.string.brand_id);
        // This parse runs before the try block below, so a non-numeric brand_id is not caught by
        // it.
        BrandId = Integer.parseInt(BrandIdString);
        BrandNameAbbreavation = getResources().getString(R.string.brand_abbreviation);

        Prod = getResources().getBoolean(R.bool.production);
        // Any exception from here on is logged and skips the remaining steps. If a migration
        // throws, CurrentAppVersionId stays unchanged and the migration runs again on the next
        // start.
        try {
            // Loads the app config, which fills the URL, page and brand fields, before the member
            // data is read.
            new AppUtil().GetCurrentAppConfig(context, false);
            // LoadObject gives null when no customer has been saved; homeClubId and
            // memberAccessList then keep their defaults.
            CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(context, "CustomerBasic");
            if (customerBasic != null) {
                homeClubId = customerBasic.ClubID;
                memberAccessList = customerBasic.MemberAccessList;
            }
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            VersionCode = info.versionCode;
            VersionName = info.versionName;

            //Check Shared Preferences, if first run, check for and add calendar id
            firstRun = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("firstRun",true);
            if(firstRun){
                //Send event to GA when first running
                TrackEvent("Open App","First Activity","OpenApp_" + App.VersionName);
                //Set flag to false
                SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                prefEditor.putBoolean("firstRun",false);
                // commit writes synchronously, so the flag is stored before the calendar setup
                // below runs. If that setup throws, the first-run branch is still not repeated on
                // the next start.
                prefEditor.commit();
                //Check or get and store calendar id
                AppUtil appUtil = new AppUtil();
                UserPreferences ups = appUtil.GetUserPreferences(context);
                // A calendarId of 0 means no calendar is stored yet, so the default calendar is
                // set up.
                if (ups.calendarId == 0){
                    UpgradeUtil upgrader = new UpgradeUtil();
                    upgrader.SetDefaultCalender(context);
                }
            } //End firstRun check
            //Check app version, if newer then migrate data.
            int current_version = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
            // The default of 0 means a device with no stored value also migrates, from version 0.
            // Example: installed 42, stored 40 gives MigrateData(context, 40, 42), and 42 is
            // stored only if that returns true. Otherwise the migration runs again on the next
            // start.
            int last_version = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("CurrentAppVersionId",0);
            if(current_version > last_version) {
                //This is an update, IE the user has installed a new version.
                UpgradeUtil upgradeUtil = new UpgradeUtil();
                boolean ret = upgradeUtil.MigrateData(context, last_version, current_version);
                if(ret){
                    //success
                    SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefEditor.putInt("CurrentAppVersionId",current_version);
                    prefEditor.commit();
                }
            }

        } catch (Exception e) {
            // Logs the failure with its stack trace; the remaining startup steps are skipped.
            Log.e(TAG, "Application startup step failed", e);
        }
    }

    /**
     * Loaded from string-array resources in onCreate; GetTrackingName fails with a null array if
     * it is called earlier.
     */
    public static String[] ActivityNames;
    public static String[] ActivityTrackingNames;


    public static Context AppContext(){
        return context;
    }

    /**
     * Time of the last onActivityStateChanged call of any kind, pause or resume.
     */
    private static long _appStateChangeTime = 0;

    /**
     * Returns true only for a resume that comes more than 5000 ms after the previous call; every
     * call, including pauses, resets the timestamp. Example: a pause at t = 0 and a resume at t =
     * 3000 (moving between screens) gives false. A resume at t = 8000 counts as a return to the
     * app: it logs activity and gives true. NotifyBaseActivity uses the true result to start its
     * refresh work.
     */
    public static boolean onActivityStateChanged(boolean onCreate, boolean onResume){
        boolean ret = false;
        //Check for timeout...  an app. change must be at least
        //5 seconds apart...
        if(onResume){
            long tm = Calendar.getInstance().getTimeInMillis();
            if(tm - _appStateChangeTime > 5000){  //5 seconds
                Lib lib = new Lib();
                Util util = new Util();
                // Any non-negative connection state counts as connected.
                boolean connected = (com.garrorex.lib.Lib.ConnectionState() >= 0);
                TrackingDBOpenHelper db = TrackingDBOpenHelper.getInstance(App.AppContext());
                // Stays 0 when no CustomerBasic is saved, so the activity row is written for
                // member 0.
                int memberId = 0;
                boolean loggedIn = lib.IsUserLoggedIn(context);
                CustomerBasic cust = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");
                if (cust != null){
                    memberId = cust.ID;
                }
                // Records the resume with the current time, the login state and the connectivity
                // flag in the tracking database.
                db.activeTracking_Insert("AppActive", memberId, Calendar.getInstance().getTimeInMillis(), loggedIn, connected );

                //This will trigger our upload service to dump data to server.  If nothing to do it will fall away
                Intent i = new Intent(context, TrackingUploadService.class);
                // The service uploads queued tracking rows; it is started on every recorded
                // resume, even when nothing is queued.
                context.startService(i);

                ret = true;
            } //end record as active
        } //end onResume
        // Updated on every call, even when nothing was recorded, so the five-second gap is always
        // measured from the latest pause or resume.
        _appStateChangeTime = Calendar.getInstance().getTimeInMillis();
        return ret;
    }

    /**
     * Matches serviceName case-insensitively against the class name of each running service. The
     * argument must therefore be the fully qualified class name.
     */
    public static boolean isServiceRunning(String serviceName) {
        boolean ret = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, not just a first few.
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
        if(list.size() <= 0){
            // no services running
            return false;
        }
        else{
            for (int i = 0; i < list.size(); i++) {
                ActivityManager.RunningServiceInfo info = list.get(i);
                ComponentName service = info.service;
                if (service.getClassName().equalsIgnoreCase(serviceName))
                    return true;
            }
            return false;
        }
    }

    /**
     * Returns true on the first call, then at most once per five minutes; each true result
     * restarts the window. Example: first call at t gives true; t + 4 min gives false; t + 6 min
     * gives true, and the next window starts at t + 6 min.
     */
    public static Boolean CheckStatus(){
        Date dt = new Date();
        Boolean b = false;
        if(lastStatusCheck == 0){
            lastStatusCheck = dt.getTime();
            b = true;
        } else {
            //Five minutes...
            if(dt.getTime() - lastStatusCheck > (5 * 60000)){
                lastStatusCheck = dt.getTime();
                b = true;
            }
        }
        return b;
    }

    /**
     * Strips every "$1", "$2" and "$3" (as in inner-class names), but only when a "$" appears
     * after the first character. It then looks the result up case-insensitively in ActivityNames.
     * Example: "com.x.FooActivity$1" becomes "com.x.FooActivity", then its tracking name. If
     * nothing matches, the stripped name itself is returned.
     */
    public static String GetTrackingName(String pageName){
        int idx = pageName.indexOf("$");
        if(idx > 0){
            pageName = pageName.replace("$1","");
            pageName = pageName.replace("$2","");
            pageName = pageName.replace("$3","");
        }

        // idx is reused as the loop index. ActivityTrackingNames must have an entry at every index
        // of ActivityNames that can match.
        for (idx=0;idx<App.ActivityNames.length;idx++){
            if(pageName.toLowerCase().equals(App.ActivityNames[idx].toLowerCase())){
                pageName = App.ActivityTrackingNames[idx];
                break;
            }
        }
        return pageName;
    }

    /**
     * A tracking name of "** do not log **" suppresses the hit. The screen name set with "&cd"
     * stays on the shared tracker, so later hits from it carry that name until it is set again.
     */
    public static void TrackScreen(String screenName){
        String name = GetTrackingName(screenName);


        //Check Tracking name, if marked do not log then do not send any data...
        if(!name.equals("** do not log **")){


            //Create screen
            Tracker easyTracker = EasyTracker.getInstance(context);
            easyTracker.set("&cd",name);
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Sends the name as given, with no lookup in the name arrays and no do-not-log check.
     */
    public static void TrackScreenEvent(String name){
            //can dup in the club details tab...
            Tracker easyTracker = EasyTracker.getInstance(context);
            easyTracker.set("&cd",name);
            easyTracker.send(MapBuilder.createAppView().build());
    }

    /**
     * Logs the mapped screen name and the tab name joined by a space, for example "Club Details
     * Schedule". The do-not-log rule is the same as for the single-argument form.
     */
    public static void TrackScreen(String screenName, String tabName){
        String name = GetTrackingName(screenName);
        if(!name.equals("** do not log **")) {
            Tracker easyTracker = EasyTracker.getInstance(context);
            easyTracker.set("&cd", name + " " + tabName);
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Sends an analytics event with no numeric value and leaves the tracker's screen name as it
     * was.
     */
    public static void TrackEvent(String category, String action, String opt_label) {
        Tracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(MapBuilder.createEvent(
                category,               // category (required)
                action,                 // action (required)
                opt_label,              // label
                null)                   // value
                .build());
    }

    /**
     * Sets the screen name on the tracker, then sends an event without label or value. The name is
     * used as given, with no lookup.
     */
    public static void TrackScreen(String screen, String category, String action){
        Tracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.set("&cd", screen);
        easyTracker.send(MapBuilder.createEvent(
                category,               // category (required)
                action,                 // action (required)
                null,
                null)                   // value
                .build());
    }

    /**
     * Registers the device for cloud messaging on a background thread and stores the registration
     * id in default preferences under "gcm_registration_id". On any exception nothing is stored
     * and the exception message is returned instead. onPostExecute ignores the result.
     */
    private class RegisterGCM extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(App.context);
                String senderId = "YOUR_GCM_SENDER_ID";
                String regid = gcm.register(senderId);
                msg = "Device registered, registration ID=" + regid;

                //Write reg id to SP
                SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(App.context).edit();
                prefEditor.putString("gcm_registration_id",regid);
                prefEditor.commit();
            } catch (Exception ex) {
                msg = ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {

        }

    }

}
