/*
 * A homepage tile that checks the user into the nearest club by location and can then show the QR
 * membership card in CheckinActivity. A tap may first offer QR device registration through
 * RegisterDeviceDialogFragment, and that dialog's result broadcast resumes the flow in
 * processOnClick2. That method checks location services and permission. PromptToUpdateLocation
 * then requests a fresh fix and waits for a local broadcast, and the receiver passes the
 * coordinates to ShowNearestClubs. ShowNearestClubs checks cached closures and either reports the
 * club closed or runs the CheckIntoClub background task. Fields carry the chosen club id and name,
 * the prompted-for-QR flag and both receivers' registration flags between these asynchronous
 * steps.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.GPSLocationLib;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClubClosure;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.checkin.RegisterDeviceDialogFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomepageTileContactlessWidget extends HomepageTileWidgetBase implements PermissionsPromptInterface {
    private Context context;
    FragmentActivity activity;
    /**
     * Holds this tile as the permission callback, so BaseActivity reports the prompt result back
     * to OnPermessionPromptResult.
     */
    private PermissionsPromptInterface thisFragment;

    public HomepageTileContactlessWidget(Context context){
        super(context);
        init(context, null);
    }

    public HomepageTileContactlessWidget(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileContactlessWidget(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileContactlessWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomepageTileContactlessWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileContactlessWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    /**
     * Preference key that is set to true once the user closes the registration dialog without
     * accepting and without an error; while it is true, taps skip the offer.
     */
    String DONT_PROMPT_AGAIN = "ContactLessCheckInDontPromptQR";

    /**
     * Shared by all constructors. Besides storing the context and activity, it records login
     * state, creates the location receiver and reads an initial position from a GPSLocationLib
     * built with false. The returned array holds latitude at index 0 and longitude at index 1.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        thisFragment = this;

        Lib AppLib = new Lib();
        loggedIn = AppLib.IsUserLoggedIn(context);

        receiver = new LocationUpdatedBroadcastReceiver();
        gpsLib = new GPSLocationLib(this.context, false);
        Double[] coordinate = gpsLib.getLocation();
        latitude = coordinate[0];
        longitude = coordinate[1];

        this.activityToStart = CheckinActivity.class;
        draw();
    }

    boolean loggedIn = false;

    private void draw() {
        View view = this.draw(R.drawable.contactless_checkin_small);

        final LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(v -> {
            processOnClick();
        });
    }

    /**
     * Entry point for taps. In drawer style the drawer-close action is broadcast first. The
     * check-in flow runs only when this tile is not the active button, and any exception from it
     * is printed and dropped.
     */
    public void processOnClick() {

        if(forLayout){
            return;
        }

        if(style == Style.drawer) {
            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        if (!isActiveButton) {
            try{
                // without QR check-in, offer to enable it unless the user declined before
                if (!isQrEnabled()) {
                    SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                    boolean dontPrompt = prefs.getBoolean(DONT_PROMPT_AGAIN, false);
                    if (dontPrompt == false) {
                        promptToEnableQR();
                    } else {
                        processOnClick2();
                    }

                } else {
                    processOnClick2();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Second stage, reached directly or after the QR offer. With location services on and
     * permission granted, it requests a fresh location. Without permission, BaseActivity prompts
     * for fine location with request code 1, and the answer arrives in OnPermessionPromptResult.
     * With location services off, the user is asked to enable GPS.
     */
    private void processOnClick2() {

        if(forLayout){
            return;
        }

        try{

            //check for location permission
            if(locationServicesEnabled()) {
                if (gpsLib.havePermission())
                    PromptToUpdateLocation();
                else
                    ((BaseActivity)context).PromptForPermission(thisFragment, "android.permission.ACCESS_FINE_LOCATION", false, 1);

            }else{
                promptToEnableGPS();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * True only when the preference IsCustomerDeviceActiveForQRCode is set and the stored check-in
     * values carry a non-empty secret key; any exception while reading them yields false.
     */
    private boolean isQrEnabled(){
        boolean bReturn = false;
        try{
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            boolean IsCustomerDeviceActiveForQRCode = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            //check if customer has stored QR values
            AppUtil appUtil = new AppUtil();
            CheckinValues2 checkinValues = appUtil.GetCheckinValues();
            if(IsCustomerDeviceActiveForQRCode && checkinValues.SecretKey.length() > 0)
                bReturn = true;
        }catch (Exception ex){}
        return bReturn;
    }

    /**
     * Decides whether to show the registration dialog and in which mode, and falls through to
     * processOnClick2 when it shows none. If WarnIfNoConnection returns false, the method stops.
     * Device active without a secret key gives mode 2, and device active with a key does nothing
     * here. Device inactive with customer QR active gives mode 2 only when the activation date is
     * more than 30 days old. Device inactive with customer QR inactive gives mode 4.
     */
    private void promptToEnableQR(){

        //if no data connection return
        if(!com.garrorex.lib.Lib.WarnIfNoConnection())
            return;

        try{

            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            boolean IsCustomerDeviceActiveForQRCode = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            int IsCustomerQRActive = prefs.getInt("IsCustomerQRActive", 0);
            String following_date = prefs.getString("QRDeviceActivationDate", "");

            AppUtil appUtil = new AppUtil();
            CheckinValues2 checkinValues = appUtil.GetCheckinValues();

            if(IsCustomerDeviceActiveForQRCode){
                if(checkinValues.SecretKey.length() == 0){
                    promptedForQR = true;
                    promptEnableQR(2);
                }
            }else{
                // Marks the offer as made, so showQRCode later adds the congratulation message to
                // the card screen.
                promptedForQR = true;
                if(IsCustomerQRActive >0)
                {

                    Date dtLastFreeze = null;
                    com.garrorex.lib.Lib mAppLib;

                    try {

                        mAppLib = new com.garrorex.lib.Lib();
                        // The stored activation date must match this US-locale pattern. An empty
                        // or unparsable value skips the offer and continues to check-in.
                        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa", Locale.US);
                        dtLastFreeze = format.parse(following_date);

                        Date dtToday = new Date();
                        long diffInMs = dtToday.getTime() - dtLastFreeze.getTime();
                        // Counts whole days, truncated. A gap of 30 days and 23 hours gives 30 and
                        // continues to check-in, while a gap of 31 days gives 31 and shows the
                        // dialog.
                        long days = diffInMs / (1000 * 60 * 60 * 24);

                        if(days > 30)
                        {
                            promptEnableQR(2);
                        }
                        else
                        {
                            processOnClick2();
                        }
                    } catch (Exception ex) {
                        dtLastFreeze =  null;
                        processOnClick2();
                    }
                }
                else {
                    promptEnableQR(4);
                }
            }

        }catch (Exception ex){

        }
    }

    /**
     * One-shot listener for the registration dialog's close broadcast. It unregisters itself
     * first, then stores the don't-prompt flag when the result is neither positive nor an error.
     * It always continues to processOnClick2 afterwards, so check-in proceeds whatever the dialog
     * outcome, even if reading the extras throws.
     */
    public class promptToEnableQRMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (receiverRegistered) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(msgReceiver);
                    receiverRegistered = false;
                }
                if (intent.getAction().equals("com.garrorex.RegisterDeviceDialogFragment.result.close")) {
                    Bundle extras = intent.getExtras();
                    boolean positive = extras.getBoolean("com.garrorex.RegisterDeviceDialogFragment.result.positive", false);
                    boolean error = extras.getBoolean("com.garrorex.RegisterDeviceDialogFragment.result.error", false);

                    if(!positive && !error){
                        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(DONT_PROMPT_AGAIN, true);
                        editor.apply();
                    }
                }
            }catch(Exception ex){

            }
            processOnClick2();
        }
    }

    /**
     * Creates the result receiver once and registers it only if it is not already registered, so
     * repeated offers do not stack listeners. Registration happens before the dialog is shown, so
     * the close broadcast has a listener. The dialog receives this tile's context and is shown
     * through the host activity's support fragment manager.
     */
    private void promptEnableQR(int NagOrSetup){
        RegisterDeviceDialogFragment dialog;

        if (msgReceiver == null) {
            msgReceiver = new promptToEnableQRMsgReceiver();
        }

        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(msgReceiver, new IntentFilter("com.garrorex.RegisterDeviceDialogFragment.result.close"));
            receiverRegistered = true;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        dialog = RegisterDeviceDialogFragment.newInstance(NagOrSetup, false);
        dialog.context = context;
        dialog.show(fm, null);
    }

    /**
     * Set when registration was offered during this tile's lifetime; nothing here resets it to
     * false.
     */
    boolean promptedForQR = false;
    /**
     * receiverRegistered guards the QR result receiver and registered guards the location
     * receiver, so each is registered and unregistered at most once per round.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver msgReceiver;

    String ClubName ;
    String title = "";
    String checkinClubId = "";
    LocationUpdatedBroadcastReceiver receiver;
    private boolean registered;
    GPSLocationLib gpsLib;
    double latitude;
    double longitude;
    LafProgressDialog dialog;

    /**
     * Action the location receiver listens for, matched case-insensitively in onReceive.
     */
    static final String ACTION_UPDATED = "com.rensavia.GPSLocation.updated";
    static final String EXTRA_LOCATION = "location";


    /**
     * Opens the club database helper and reads a configurable value by key; the messages, radius
     * and freshness limit used below come from these values.
     */
    private String GetDynamic(String Key){
        ClubDBOpenHelper ch = ClubDBOpenHelper.getInstance(this.context);
        ch.open();
        String sReturn = ch.GetDynamic(Key);

        return sReturn;
    }

    /**
     * Finds the nearest club within the configured radius and ends in one of three outcomes: a
     * closed-club message, a check-in, or a too-far message.
     */
    private void ShowNearestClubs(Double latitude, Double longitude) {
        AppUtil appUtil = new AppUtil();
        String Contactless_Distance_InMeter = GetDynamic("Contactless_Distance_InMeter");
        // The radius is stored in meters, but the club query takes miles: 1609 meters times
        // 0.000621371192 is about 1.0 mile.
        double dMile = Double.valueOf(Contactless_Distance_InMeter) * 0.000621371192;

        ClubDBOpenHelper ch = ClubDBOpenHelper.getInstance(this.context);
        ch.open();
        ArrayList<Club> lClubs = (ArrayList<Club>) ch.getNearestClubsByDistance(latitude, longitude, dMile);
        // Errors inside this block, such as a non-numeric limit or club id or an unparsable start
        // date, end the flow without a dialog or a check-in.
        try {
            if (lClubs != null)
            {
                if (lClubs.size() > 0)
                {
                    // Only the first club returned is used. Its name and id are kept in fields for
                    // the closed-club message and for the check-in task.
                    Club club = lClubs.get(0);

                    ClubName = club.getDescription();
                    checkinClubId = club.getClubId();

                    Util u = new Util();
                    long min = u.fileAge(App.AppContext(), "fileClubClosures");

                    String Contactless_OldData_InMinute = ch.GetDynamic("ClubClosure_OldData_InMinute");

                    // When the cached closures file is older than ClubClosure_OldData_InMinute
                    // minutes, it is not consulted and check-in goes ahead. For example, a
                    // 90-minute-old file against a 60-minute limit skips the closure check.
                    if (min > Integer.parseInt(Contactless_OldData_InMinute)) {
                        checkin();
                    }else{
                        String fileName = "fileClubClosures";
                        ArrayList<ClubClosure> lfileClubClosures = (ArrayList<ClubClosure>) u.LoadObject(App.AppContext(), fileName);
                        if (lfileClubClosures != null) {
                            //collect the clubClosure if it's in the list
                            int iClubId = Integer.parseInt(checkinClubId);
                            // Only the first closure entry for this club is examined. If its start
                            // time has passed, the closed message replaces check-in; if not, the
                            // loop breaks and check-in follows.
                            for (int i = 0; i < lfileClubClosures.size(); i++) {
                                if (lfileClubClosures.get(i).ClubID == iClubId) {
                                    ClubClosure clubClosure = lfileClubClosures.get(i);
                                    String s= clubClosure.StartDate;
                                    // Closure start dates use this pattern in the US locale.
                                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
                                    Date dtLastFreeze = format.parse(s);
                                    Date dtToday = new Date();

                                    if(dtToday.after(dtLastFreeze))
                                    {
                                        String Contactless_Msg_ClosedClub = GetDynamic("Contactless_Msg_ClosedClub");
                                        // Replaces %clubname% in the configured message with the
                                        // nearest club's name.
                                        Contactless_Msg_ClosedClub = Contactless_Msg_ClosedClub.replace("%clubname%", this.ClubName);
                                        //don't show QR contactless dialog
                                        ShowDialog(Contactless_Msg_ClosedClub, title, false);
                                        return;
                                    }
                                    break;
                                }
                            }
                        }
                        checkin();
                    }
                }
                else {
                    // No club lies within the radius, so the distance message is shown with no QR
                    // option.
                    String Contactless_Msg_Distance = GetDynamic("Contactless_Msg_Distance");
                    ShowDialog(Contactless_Msg_Distance, title, false);

                }
            }

        }catch(Exception ex){

        }
    }

    /**
     * Redraws the tile and reattaches its click handler.
     */
    public void update() {
        draw();
    }

    /**
     * Callback for the fine-location request. It moves on to a location update only when
     * permission was granted and the GPS helper also reports permission.
     */
    @Override
    public void OnPermessionPromptResult(boolean bHasPermission, int request) {
        if(bHasPermission && gpsLib.havePermission()){
            PromptToUpdateLocation();
        }
    }

    /**
     * Handles the location-updated broadcast. It unregisters itself so that one update triggers
     * one search, dismisses the progress dialog (the field may still be null, hence the catch),
     * reads the latest position and searches for the nearest club.
     */
    public class LocationUpdatedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_UPDATED)) {

                if (registered) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                    registered = false;
                }

                try {
                    dialog.dismiss();
                } catch (Exception ex) { //NPE

                }

                Double[] coordinate = gpsLib.getLocation();

                latitude = coordinate[0];
                longitude = coordinate[1];

                ShowNearestClubs(latitude, longitude);
            }
        }
    }

    /**
     * Starts the background check-in; an exception while starting it is dropped.
     */
    private void checkin() {
        try {
            CheckIntoClub cic;
            cic = new CheckIntoClub();
            cic.execute();

        } catch (Exception ex) {
        }
    }

    /**
     * Calls the check-in API off the main thread. A negative connection state, an empty club id or
     * an exception each make it return a default ApiCallResults.
     */
    public class CheckIntoClub extends G2AsyncTask<String, ApiCallResults> {
        @Override
        protected ApiCallResults doInBackground(String... voids) {

            int ConnectionState = com.garrorex.lib.Lib.ConnectionState();
            if (ConnectionState < 0)
                return new ApiCallResults();

            try {
                Lib AppLib;
                AppLib = new Lib();

                if(!checkinClubId.isEmpty())
                    return AppLib.CheckIntoClub(context, checkinClubId);
                else
                    return new ApiCallResults();
            } catch (Exception Ex) {
                return new ApiCallResults();
            }
        }

        @Override
        protected void onPostExecute(ApiCallResults liS) {
            // Success shows the configured confirmation, and a failure with an empty message shows
            // a fixed text; both offer the QR card on OK. A failure with a server message shows
            // that message without the card.
            if (liS.Success) {
                String Contactless_Msg_Confirmation = GetDynamic("Contactless_Msg_Confirmation");
                ShowDialog(Contactless_Msg_Confirmation, title, true);
            } else {
                if (liS.Message.isEmpty()) {
                    ShowDialog("Unable to process your request. Please proceed to the club.", title, true);
                } else {
                    ShowDialog(liS.Message, title, false);
                }
            }
        }
    }

    /**
     * Shows a cancelable alert. The card opens only if OK is pressed, QR is enabled at that moment
     * and bShowQR is true, so cancelling skips it. Exceptions from building or showing the alert
     * are dropped.
     */
    private void ShowDialog(String sText, String sTitle, boolean bShowQR){
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if(isQrEnabled() && bShowQR)
                        showQRCode();
                }
            });
            builder.setMessage(sText);
            builder.setTitle(sTitle);
            builder.setCancelable(true);

            builder.create().show();
        }catch(Exception ex){}
    }

    /**
     * Opens the check-in activity with CLEAR_TOP, adding the congratulation alert only when
     * registration was offered earlier.
     */
    private void showQRCode() {

        Intent intent = new Intent(context, activityToStart);
        if(promptedForQR) {
            Bundle bundle = new Bundle();
            bundle.putString("AlertMessage", "Congrats!  Your Mobile Membership Card is Active");
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void showProgressDialog() {
        dialog = LafProgressDialog.show(context, "", "Please wait...");
    }

    /**
     * Registers the location receiver once before asking for an update, so the broadcast has a
     * listener. It then shows the progress dialog that the receiver dismisses, replaces gpsLib
     * with an instance built with true and calls update with 5.
     */
    private void PromptToUpdateLocation() {
        if (receiver == null) {
            receiver = new LocationUpdatedBroadcastReceiver();
        }

        if (!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_UPDATED));
            registered = true;
        }
        showProgressDialog();
        gpsLib = new GPSLocationLib(this.context, true);
        gpsLib.update(5);
    }

    /**
     * Each call builds a fresh GeofenceLib on this context and delegates to it.
     */
    public boolean locationServicesEnabled(){
        return new GeofenceLib(context).locationServicesEnabled();
    }

    public void promptToEnableGPS() {
        new GeofenceLib(context).promptToEnableGPS();
    }


}
