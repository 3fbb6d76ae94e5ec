/*
 * Runs the contactless check-in entry, shown either as a homepage tile or as a navigation drawer
 * row. It draws itself from the "contactlessqr" home page parameter and, on a tap, passes through
 * a chain of gates before checking in. The chain is processOnClick (QR registration prompt unless
 * declined), processOnClick2 (location services and permission), PromptToUpdateLocation (fresh fix
 * delivered by broadcast), ShowNearestClubs (distance and closure checks) and the CheckIntoClub
 * task, whose result dialog may open the QR check-in screen. Two local broadcast receivers carry
 * the asynchronous steps back in, each registered at most once at a time through its own
 * per-instance flag and unregistered on its first message. Fields such as checkinClubId, ClubName,
 * title, Latitude and Longitude are written by earlier steps and read by later ones.
 */
package com.garrorex.garrorex.navigation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.g2.lib.GPSLocationLib;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClubClosure;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.checkin.RegisterDeviceDialogFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.g2.lib.G2TextLib;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The widget needs a FragmentActivity context, which init casts to, and a BaseActivity for the
 * permission prompt. It passes itself as the PermissionsPromptInterface, so the permission answer
 * comes back to OnPermessionPromptResult.
 */
public class HomepageTileContactlessWidget extends HomepageTileWidget implements PermissionsPromptInterface {

    /**
     * Preference key in private_preferences. promptToEnableQRMsgReceiver sets it to true when
     * registration is declined without the error flag; after that, taps skip the QR prompt and go
     * straight to the location step.
     */
    String DONT_PROMPT_AGAIN = "ContactLessCheckInDontPromptQR";

    boolean loggedIn = false;
    private Context context;
    FragmentActivity activity;
    private PermissionsPromptInterface thisFragment;
    HashMap<String, HomePageParameter> homePageParameters;
    public static final int UPDATE_SETTINGS = 1234;
    /**
     * Club id of the nearest club. ShowNearestClubs writes it and CheckIntoClub reads it on its
     * worker thread; while it is empty, the task makes no API call.
     */
    String checkinClubId = "";


    String ClubName;
    ProgressDialog dialog;
    /**
     * Dialog title, set only in tile mode (to TextLine1); in drawer mode every dialog shows an
     * empty title.
     */
    String title = "";

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Seeded in init from the location GPSLocationLib already holds, then overwritten by each
     * newer fix before ShowNearestClubs runs.
     */
    double Latitude, Longitude;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private BroadcastReceiver msgReceiver;

    /**
     * Tries the last known location first and falls back to live high-accuracy updates; either
     * path ends in ShowNearestClubs.
     */
    private void GetLocation() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Set the update interval
        locationRequest.setInterval(10000);

        // Use a faster interval to get the location as well
        locationRequest.setFastestInterval(2000);
        // On each result it stores the last fix and removes itself, so one fix drives the club
        // lookup. If the result has no location, ShowNearestClubs still runs with the previous
        // Latitude and Longitude.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {
                    return;
                }
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    Latitude = location.getLatitude();
                    Longitude = location.getLongitude();
                    if (mFusedLocationClient != null)
                        mFusedLocationClient.removeLocationUpdates(locationCallback);
                }
                ShowNearestClubs(Latitude, Longitude);
            }
        };

        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            // The last location is used directly only when it reports an accuracy radius of 9 m or
            // more: 12 m passes, while 5 m or no accuracy at all falls through to requesting
            // updates.
            @Override
            public void onSuccess(Location location) {
                // GPS location can be null if GPS is switched off
                if (location != null && location.hasAccuracy() && location.getAccuracy() >= 9) {
                    Latitude = location.getLatitude();
                    Longitude = location.getLongitude();
                    ShowNearestClubs(Latitude, Longitude);

                    if (mFusedLocationClient != null)
                        mFusedLocationClient.removeLocationUpdates(locationCallback);
                } else {
                    // Looper.myLooper() ties delivery of the updates to the calling thread's
                    // looper.
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(context, "Error trying to get last GPS location", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });

        // Also asks GPSLocationLib for an update, separate from the fused client request.
        gpsLib.update();
    }

    /**
     * Every constructor ends in init, which reads settings and draws; the one-argument and drawer
     * constructors pass a null attribute set to super.
     */
    public HomepageTileContactlessWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileContactlessWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileContactlessWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileContactlessWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // This cast fails unless the widget is created with a FragmentActivity context;
        // promptEnableQR needs its support FragmentManager.
        this.activity = (FragmentActivity) getContext();
        thisFragment = this;

        loggedIn = new Lib().IsUserLoggedIn(context);

        // Loaded once here; update() redraws from this same map rather than reloading it.
        homePageParameters = getHomePageParameters();

        receiver = new LocationUpdatedBroadcastReceiver();

        gpsLib = new GPSLocationLib(context, false);
        // Element 0 is the latitude and element 1 the longitude of the cached location, read
        // before any fresh fix is requested.
        Double[] location = gpsLib.getLocation();
        Latitude = location[0];
        Longitude = location[1];

        draw();
    }

    boolean forDwawer;

    /**
     * forDwawer is assigned before init because init calls draw, which picks the layout from it.
     */
    public HomepageTileContactlessWidget(Context context, boolean forDwawer) {
        super(context, null);
        this.forDwawer = forDwawer;
        init(context, null);
    }


    private void draw() {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        // Inflating with attachToRoot true adds the layout as a child of this widget and returns
        // the widget itself, so the lookups below search its whole tree; update() clears the
        // children first so no second copy appears.
        if (forDwawer)
            v = mInflater.inflate(R.layout.drawer_list, this, true);
        else
            v = mInflater.inflate(R.layout.homepage_tile_contactless, this, true);

        HomePageParameter param = homePageParameters.get("contactlessqr");
        // Without a contactlessqr parameter the layout is still inflated, but it gets no text,
        // colors or click handler.
        if (param != null) {
            if (forDwawer) {
                final TextView txtTitle = v.findViewById(R.id.txtName);
                final ImageView icon = v.findViewById(R.id.imgIcon);
                icon.setImageResource(R.drawable.contactless_checkin_small);
                // Drawer mode applies each color or second line only when it is non-null and not
                // blank.
                if (param.IconColor != null && param.IconColor.trim().length() > 0)
                    icon.setColorFilter(Color.parseColor(param.IconColor));

                if (param.TextLine2 != null && param.TextLine2.trim().length() > 0) {
                    // Both lines are joined with a space, e.g. "Contactless" and "Check-in" become
                    // "Contactless Check-in".
                    txtTitle.setText(G2TextLib.formatText(param.TextLine1 + " " + param.TextLine2));
                } else
                    txtTitle.setText(G2TextLib.formatText(param.TextLine1));

                if (param.Text1Color != null && param.Text1Color.trim().length() > 0)
                    txtTitle.setTextColor(Color.parseColor(param.Text1Color));

                LinearLayout btn = v.findViewById(R.id.btnAction);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        processOnClick();
                    }
                });
            } else {
                // Tile mode applies values without blank checks, so BorderColor, Text1Color and
                // IconColor must be parseable color strings and TextLine2 must be non-null;
                // Text2Color is read only when TextLine2 is non-empty.
                title = param.TextLine1;
                FrameLayout btn = v.findViewById(R.id.btnAction);
                // SRC_IN tints the button background drawable with the border color while keeping
                // its shape.
                btn.getBackground().setColorFilter(Color.parseColor(param.BorderColor), PorterDuff.Mode.SRC_IN);
                TextView tvLine1 = v.findViewById(R.id.tvLine1);
                tvLine1.setText(G2TextLib.formatText(param.TextLine1));
                tvLine1.setTextColor(Color.parseColor(param.Text1Color));
                if (param.TextLine2.length() > 0) {
                    TextView tvLine2 = v.findViewById(R.id.tvLine2);
                    tvLine2.setText(G2TextLib.formatText(param.TextLine2));
                    tvLine2.setTextColor(Color.parseColor(param.Text2Color));
                }

                ImageView icon = v.findViewById(R.id.imgIcon);
                icon.setColorFilter(Color.parseColor(param.IconColor));

                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        processOnClick();
                    }
                });
            }


        }
    }

    /**
     * The QR registration prompt comes first only when QR is not enabled and the user has not
     * declined it before; otherwise the tap goes straight to the location step. Any exception is
     * printed and the tap does nothing more.
     */
    private void processOnClick() {
        if (forDwawer) {
            // In drawer mode a local broadcast asks the drawer to close before the flow continues.
            Intent in = new Intent();
            in.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(in);
        }


        try {
            if (!isQrEnabled()) {
                boolean dontAsk = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getBoolean(DONT_PROMPT_AGAIN, false);
                if (!dontAsk) {
                    promptToEnableQR();
                } else {
                    processOnClick2();
                }
            }else {
                processOnClick2();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Location services must be on, then fine location permission must be held. With permission,
     * the fresh-location step starts; without it, BaseActivity prompts and the answer returns
     * through OnPermessionPromptResult with index 1. With services off, GeofenceLib prompts and
     * the flow stops until the next tap.
     */
    private void processOnClick2() {
        try {
            if (locationServicesEnabled()) {
                if (gpsLib.havePermission())
                    PromptToUpdateLocation();
                else
                    ((BaseActivity) context).PromptForPermission(thisFragment, Manifest.permission.ACCESS_FINE_LOCATION, false, 1);
            } else {
                promptToEnableGPS();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * QR counts as enabled only when the IsCustomerDeviceActiveForQRCode flag is true and the
     * stored check-in SecretKey is non-empty; any exception while reading them yields false.
     */
    private boolean isQrEnabled() {
        boolean blnDeviceIsRegistered = false;
        try {
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            boolean blnIsCustomerDeviceActiveForQRCode = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            AppUtil appUtil = new AppUtil();
            CheckinValues2 checkinValues2 = appUtil.GetCheckinValues();
            if (blnIsCustomerDeviceActiveForQRCode && checkinValues2.SecretKey.length() > 0)
                blnDeviceIsRegistered = true;

        } catch (Exception ex) {
        }
        return blnDeviceIsRegistered;
    }

    /**
     * Set when a registration dialog is shown or a recent activation is accepted; showQRCode then
     * adds a congratulation message for CheckinActivity.
     */
    boolean promptedForQR = false;

    // Asks the customer to turn on the QR code feature when it is not active on this device
    private void promptToEnableQR() {
        // Leaves the flow when WarnIfNoConnection returns false.
        if (!com.garrorex.lib.Lib.WarnIfNoConnection())
            return;

        try {
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            boolean blnIsCustomerDeviceActiveForQRCode = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            int IsCustomerQRActive = prefs.getInt("IsCustomerQRActive", 0);
            String qRDeviceActivationDate = prefs.getString("QRDeviceActivationDate", "");

            AppUtil appUtil = new AppUtil();
            CheckinValues2 checkinValues2 = appUtil.GetCheckinValues();
            // Flag set but key empty means registration is incomplete, so dialog type 2 is shown.
            // Flag set with a key does nothing here, since isQrEnabled would already have let the
            // tap through.
            if (blnIsCustomerDeviceActiveForQRCode) {
                if (checkinValues2.SecretKey.length() == 0) {
                    promptedForQR = true;
                    promptEnableQR(2);
                }
            } else {
                promptedForQR = true;
                // A customer-level QR activation exists, so its stored date decides between dialog
                // type 2 and proceeding; with no activation, dialog type 4 is shown.
                if (IsCustomerQRActive > 0) {
                    new com.garrorex.lib.Lib();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa", Locale.US);
                    // An empty or unparsable stored date is treated like an expired activation
                    // and shows dialog type 2.
                    Date validactiondate;
                    try {
                        validactiondate = dateFormat.parse(qRDeviceActivationDate);
                    } catch (ParseException pe) {
                        promptEnableQR(2);
                        return;
                    }

                    Date today = new Date();
                    // Whole days since activation, truncated by the long division: 30 days 23
                    // hours gives 30 and proceeds, while 31 days gives 31 and shows dialog type 2.
                    long dt = (today.getTime() - validactiondate.getTime()) / (24 * 60 * 60 * 1000);
                    int daysfromactiondate = (int) dt;
                    if (daysfromactiondate > 30)
                        promptEnableQR(2);
                    else
                        processOnClick2();
                } else
                    promptEnableQR(4);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Registers the close receiver at most once before showing the dialog, so the dialog's result
     * broadcast reaches promptToEnableQRMsgReceiver, which unregisters it and resumes at
     * processOnClick2.
     */
    private void promptEnableQR(int nType) {
        if (msgReceiver == null)
            msgReceiver = new promptToEnableQRMsgReceiver();
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(msgReceiver,
                    new IntentFilter("com.garrorex.RegisterDeviceDialogFragment.result.close"));
            receiverRegistered = true;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RegisterDeviceDialogFragment dlg = RegisterDeviceDialogFragment.newInstance(nType, false);
        // The dialog gets this widget's context directly through its field.
        dlg.context = context;
        dlg.show(fm, null);
    }
    /**
     * Reads a setting by key from the club database singleton, opening it first; it supplies the
     * distance limit, the closure cache age and the dialog texts.
     */
    private String GetDynamic(String key)
    {
        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(context);
        clubDBOpenHelper.open();
        return clubDBOpenHelper.GetDynamic(key);

    }

    private void ShowNearestClubs(Double latitude, Double longitude) {
        AppUtil appUtil = new AppUtil();
        // The limit is stored in meters and converted to miles for the club query: 500 m gives 500
        // × 0.000621371192 ≈ 0.31 mi.
        double dMeter = Double.valueOf(GetDynamic("Contactless_Distance_InMeter"));
        double dMile = dMeter * 0.000621371192;


        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(context);
        clubDBOpenHelper.open();

        // Only clubs within that radius are returned, and entry 0 is taken as the nearest.
        ArrayList<Club> mClubs = (ArrayList<Club>) clubDBOpenHelper.getNearestClubsByDistance(latitude, longitude, dMile);

        try {
            if (mClubs.size() > 0) {
                // this is the nearest club.
                Club club = mClubs.get(0);
                ClubName = club.getDescription();
                checkinClubId = club.getClubId();

                boolean bFound = false;
                Util util = new Util();
                // If the cached closure list is older than the ClubClosure_OldData_InMinute
                // setting, the closure check is skipped and check-in goes ahead; only a fresh
                // enough cache can block it.
                if (util.fileAge(App.AppContext(), "fileClubClosures") > Integer.parseInt(clubDBOpenHelper.GetDynamic("ClubClosure_OldData_InMinute"))) {
                    checkin();
                } else {
                    ArrayList<ClubClosure> clubClosures = (ArrayList<ClubClosure>) util.LoadObject(App.AppContext(), "fileClubClosures");
                    if (clubClosures != null) {
                        // Club ids are held as strings but compared as ints; a non-numeric id
                        // throws into the catch below, and no dialog is shown.
                        int ClubID = Integer.parseInt(checkinClubId);
                        for (int i = 0; i < clubClosures.size(); i++) {
                            ClubClosure clure = clubClosures.get(i);
                            if (clure.ClubID == ClubID) {
                                bFound = true;
                                break;
                            }
                        }
                    }
                    if (bFound) {
                        // %clubname% in the closed-club text is replaced with the nearest club's
                        // description.
                        String msg = GetDynamic("Contactless_Msg_ClosedClub").replace("%clubname%", ClubName);
                        ShowDialog(msg, title, false);
                    } else
                        checkin();
                }
            } else {
                // no club with in distance
                String msg = GetDynamic("Contactless_Msg_Distance");

                ShowDialog(msg, title, false);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Clears the inflated children before drawing again, since draw attaches a fresh layout to
     * this widget.
     */
    public void update() {
        removeAllViews();
        draw();
    }

    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }

    /**
     * Resumes at the fresh-location step only when the prompt granted permission and
     * GPSLocationLib confirms it; a denial ends the flow silently.
     */
    @Override
    public void OnPermessionPromptResult(boolean blnGranted, int intFromIndex) {
        if (blnGranted && gpsLib.havePermission())
            PromptToUpdateLocation();
    }

    /**
     * The network call runs in doInBackground off the UI thread, and the result dialog is shown
     * from onPostExecute.
     */
    private void checkin() {
        try {
            CheckIntoClub checkin = new CheckIntoClub();
            checkin.execute();
        } catch (Exception ex) {
        }
    }

    public class CheckIntoClub extends AsyncTask<String, Void, ApiCallResults> {
        @Override
        protected ApiCallResults doInBackground(String... voids) {
            // A negative connection state means no connection; a new ApiCallResults is returned
            // without calling the server and goes through onPostExecute like any other result.
            int N = com.garrorex.lib.Lib.ConnectionState();
            if (N < 0) {
                // No connection detected
                ApiCallResults results = new ApiCallResults();
                return results;
            }

            try {
                Lib lib = new Lib();

                ApiCallResults results;
                // checkinClubId is the field written by ShowNearestClubs just before this task
                // starts.
                if (!checkinClubId.isEmpty())
                    results = lib.CheckIntoClub(context, checkinClubId);
                else {
                    results = new ApiCallResults();
                }
                return results;
            } catch (Exception ex) {
                return new ApiCallResults();
            }
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            // Success and the empty-message fallback both pass showQR as true, so OK can open the
            // QR screen; a server message is shown without that option.
            if (results.Success) {
                String msg = GetDynamic("Contactless_Msg_Confirmation");

                ShowDialog(msg, title, true);
            } else {
                if (results.Message.isEmpty())
                    ShowDialog("Unable to process your request. Please proceed to the club.", title, true);
                else
                    ShowDialog(results.Message, title, false);

            }
        }
    }


    /**
     * OK opens the QR check-in screen only when showQR is set and isQrEnabled is true at the
     * moment of the tap.
     */
    private void ShowDialog(String mesage, String title, boolean showQR) {
        try {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(context);

            mDialog.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (isQrEnabled()) {
                                if (showQR)
                                    showQRCode();
                            }
                        }
                    }
            );
            mDialog.setMessage(mesage);
            mDialog.setTitle(title);
            mDialog.setCancelable(true);
            mDialog.create().show();
        } catch (Exception ex) {

        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing CheckinActivity in the
     * task instead of stacking another copy over them.
     */
    private void showQRCode() {
        Intent in = new Intent(context, CheckinActivity.class);
        if (promptedForQR) {
            Bundle extra = new Bundle();
            extra.putString("AlertMessage", "Congrats!  Your Mobile Membership Card is Active");
            in.putExtras(extra);
        }
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(in);
    }


    /**
     * Stored in dialog so LocationUpdatedBroadcastReceiver can dismiss it once the fix arrives.
     */
    private void showProgressDialog() {
        dialog = ProgressDialog.show(context, "", "Please wait...");
    }

    LocationUpdatedBroadcastReceiver receiver;
    private boolean receiverRegistered;

    /**
     * Registration is guarded by a per-instance flag, so each instance of this widget registers
     * its own receiver. The progress dialog shown here is dismissed by the receiver.
     */
    private void PromptToUpdateLocation() {
        if (receiver == null)
            receiver = new LocationUpdatedBroadcastReceiver();
        if (!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter(ACTION_UPDATED));
            registered = true;
        }

        // The progress dialog has to exist before the update starts, because the receiver calls
        // dismiss on it.
        showProgressDialog();

        // This new GPSLocationLib, created with true, replaces the one from init; the receiver
        // reads its location from this instance once ACTION_UPDATED arrives.
        gpsLib = new GPSLocationLib(context, true);
        gpsLib.update(5);
    }

    GPSLocationLib gpsLib;
    /**
     * Local broadcast action that LocationUpdatedBroadcastReceiver filters on; EXTRA_LOCATION is
     * not read here, since the receiver asks gpsLib for the location.
     */
    static final String ACTION_UPDATED = "com.rensavia.GPSLocation.updated";
    static final String EXTRA_LOCATION = "location";
    /**
     * Per instance, like receiverRegistered, matching the receiver object that each instance
     * keeps.
     */
    private boolean registered;


    // ----------------------------------------------------------------------------------------------------


    public class promptToEnableQRMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters first so the next promptEnableQR can register again.
            try {
                if (receiverRegistered) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(msgReceiver);
                    receiverRegistered = false;
                }
                String action = intent.getAction();
                if (action.equals("com.garrorex.RegisterDeviceDialogFragment.result.close")) {
                    Bundle extras = intent.getExtras();
                    boolean blnPositiveResult = extras.getBoolean("com.garrorex.RegisterDeviceDialogFragment.result.positive", false);
                    boolean blnRegistered = extras.getBoolean("com.garrorex.RegisterDeviceDialogFragment.result.error", false);

                    // Only a negative result with the error extra false stores the don't-prompt
                    // flag; a negative result with the error flag set leaves prompting on for
                    // later taps.
                    if (!blnPositiveResult)
                    {
                        if(!blnRegistered) {
                            // User declined without an error: don't ask again
                            SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();
                            editor.putBoolean(DONT_PROMPT_AGAIN, true);
                            editor.apply();
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // Runs after every outcome, even after an exception above, so the flow always
            // continues to the location step whether or not the device was registered.
            processOnClick2();
        }
    }

    // ----------------------------------------------------------------------------------------------------
    public boolean locationServicesEnabled()
    {
        // Each call creates a new GeofenceLib; both methods here only delegate to it.
        GeofenceLib geofenceLib = new GeofenceLib(context);
        return geofenceLib.locationServicesEnabled();
    }

    public void promptToEnableGPS()
    {
        GeofenceLib geofenceLib = new GeofenceLib(context);
        geofenceLib.promptToEnableGPS();
    }


    // ----------------------------------------------------------------------------------------------------
    public class LocationUpdatedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_UPDATED)) {
                // Unregisters so one update ends the wait; the next tap registers again in
                // PromptToUpdateLocation.
                if (registered) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                    registered = false;
                }
                // Closes the progress dialog from PromptToUpdateLocation before the club lookup
                // opens its own dialog.
                dialog.dismiss();

                // Reads from the gpsLib created in PromptToUpdateLocation, not the one made in
                // init.
                Double[] d = gpsLib.getLocation();
                Latitude = d[0];
                Longitude = d[1];
                ShowNearestClubs(Latitude, Longitude);
            }
        }
    }

}
