/*
 * Keeps a list of geofence targets serialized to a private app file and registers them with Google
 * Play services geofencing, so that transitions arrive by broadcast at GeofenceBroadcastReceiver.
 * The constructor first reads radii, frequencies and an error message from dynamic properties in
 * the club database. RegisterGenfenceClubs builds two targets per club from the list returned by
 * GetGeofenceClubs and saves them, and start later loads the saved file and adds every target to
 * the geofencing client. addTarget, removeTarget and clearTargets each load, edit and rewrite the
 * whole file, so saved changes are only registered by a later start. Geofencing failures are
 * logged through a queued tracking call instead of being thrown.
 */
package com.garrorex.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.App;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.GeofenceClub;
import com.garrorex.api.TrackUser2;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LazyApiCallDBOpenHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GeofenceLib {

    /**
     * Holds the request last built by start; it is rebuilt from the saved targets on every call.
     */
    GeofencingRequest geofencingRequest;
    /**
     * Entry and exit radii come from properties in the constructor, and RegisterGenfenceClubs uses
     * them for the dwell and exit targets. One try block covers all five reads, so if an earlier
     * property is missing or not a number, the later fields keep their defaults of 0 or null.
     */
    public int Radius_Entry ;
    public int Radius_Exit ;
    public int Frequency_CheckClubs;
    public int Frequency_SendNotification ;
    public String GeofenceNotAvailableErrorMessage ;

    /**
     * Request code passed to startResolutionForResult, so the hosting activity can recognise the
     * settings result in onActivityResult.
     */
    public static final int UPDATE_SETTINGS = 1234;
    Context context;

    /**
     * Created once in the constructor with request code 0 and the receiver class, which is the
     * same identity that stop and cancelGeofencePendingIntent rebuild.
     */
    private PendingIntent geofencePendingIntent;
    private GeofencingClient geofencingClient;
    /**
     * Name of the private file shared by loadSettings and saveSettings, so every read and write
     * touches the same serialized GeofenceSettings.
     */
    public final String GeoFenceSettingsFileName  = "lafGeoFenceSettings";
    /**
     * Rebuilt from the saved targets at the start of each start call.
     */
    ArrayList<Geofence> geofenceList = new ArrayList<Geofence>();

    /**
     * The context is stored first because building the pending intent and the geofencing client
     * both depend on it.
     */
    public GeofenceLib(Context con) {
        context=con;
        geofencePendingIntent = getGeofencePendingIntent();
        geofencingClient = LocationServices.getGeofencingClient(context);

        try {
            Radius_Entry = Integer.parseInt(GetProperty("Geofence_DefaultRadius_Entry"));
            Radius_Exit = Integer.parseInt(GetProperty("Geofence_DefaultRadius_Exit"));
            Frequency_CheckClubs =Integer.parseInt( GetProperty("Geofence_FrequencyToCheckforNewClubsToRegister"));
            Frequency_SendNotification =Integer.parseInt( GetProperty("Geofence_NotificationSentMax1Time_TimePeriod"));
            GeofenceNotAvailableErrorMessage = GetProperty("AndroidGeofenceNotAvailableErrorMessage");
        }catch(Exception ex){
        }
     }

    /**
     * Loads, edits and rewrites the whole settings file. Because GeofenceSettings.addTarget
     * replaces an entry with the same name, adding "12-dwell" twice leaves a single target.
     */
    public void addTarget(String name, double lat, double lon, float radious, int transition) {
        if (context == null)
            return;

        GeofenceSettings settings = loadSettings(context);
        if (settings == null)
            settings = new GeofenceSettings();

        settings.addTarget(new GeofenceTarget(name, lat, lon, radious, transition));
        saveSettings(context, settings);
    }
    /**
     * Empties the target list but keeps the rest of the saved settings object, then writes it
     * back. Geofences that are already registered stay active until stop is called.
     */
    public void clearTargets() {
        if (context == null)
            return;

        GeofenceSettings settings = loadSettings(context);

        if (settings == null)
            return;

        settings.targets = new ArrayList<>();
        saveSettings(context, settings);
    }
    //clubID + -dwell
    public void removeTarget(String name) {
        if (context == null)
            return;

        GeofenceSettings settings = loadSettings(context);

        if (settings == null)
            return;

        settings.removeTarget(name);
        saveSettings(context, settings);
    }
    /**
     * Each call deserializes a fresh object from the file, so changes to the returned value
     * persist only if they are passed to saveSettings.
     */
    public GeofenceSettings getTargets() {
        return loadSettings(context);
    }

    /**
     * Returns false only when there is no context or coarse location permission is missing.
     * Otherwise it returns true before registration finishes, because the outcome arrives later in
     * the success and failure listeners.
     */
    public boolean start(boolean allowPrompts) {
        if (context == null)
            return false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {

            GeofenceSettings settings = loadSettings(context);
            // Clearing first keeps targets from an earlier call from being added to the request a
            // second time.
            geofenceList.clear();

            for (int i = 0; i < settings.targets.size(); i++) {
                geofenceList.add(settings.targets.get(i).toGeofence());
            }

            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.addGeofences(geofenceList);
            // With an initial dwell trigger, geofences the device is already inside report a dwell
            // transition instead of an enter transition.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
            geofencingRequest = builder.build();

            // Registering through the shared pending intent means a geofence whose request id is
            // already registered is replaced rather than duplicated.
            geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // Unavailable geofencing is logged under its own message and may show
                            // the user a prompt; any other failure is logged with the exception
                            // message.
                            if (((ApiException) e).getStatusCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {

                                InsertUserTrack(false, "addGeofences", "Error GEOFENCE_NOT_AVAILABLE adding geofence locations.", 0);

                                // allowPrompts lets callers that have no user interface skip the
                                // dialog.
                                if (allowPrompts){
                                    noGenfencingDialog();
                                }
                            } else {
                                String msg = e.getMessage();
                                InsertUserTrack(false, "addGeofences", msg, 0);
                            }
                        }
                    });

        } catch (Exception e) {
            return true;
        }

        return true;
    }

    /**
     * Re-reads the message property so the alert uses the current value, then builds an alert on
     * the application context with an Ok button that dismisses it.
     */
    public void noGenfencingDialog(){

        GeofenceNotAvailableErrorMessage = GetProperty("AndroidGeofenceNotAvailableErrorMessage");
        AlertDialog.Builder alertbox = new AlertDialog.Builder(App.AppContext());
        alertbox.setMessage(GeofenceNotAvailableErrorMessage);
        alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            // Okay button click listener
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Removes every geofence tied to the shared pending intent and, on success, cancels that
     * intent. The listeners are bound to the activity, so they are dropped if the activity stops
     * first. Returns true whenever a context exists, whether or not permission was held.
     */
    public boolean stop() {
        if (context == null)
            return false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
           geofencingClient.removeGeofences(getGeofencePendingIntent())
                   .addOnSuccessListener((Activity) context, new OnSuccessListener<Void>() {
                       @Override
                       public void onSuccess(Void aVoid) {
                           cancelGeofencePendingIntent();
                       }
                   }).addOnFailureListener((Activity) context, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });

        }
        return true;
    }

    /**
     * Either the GPS provider or the network provider is enough. An exception from
     * isProviderEnabled counts as that provider being disabled.
     */
    public boolean locationServicesEnabled(){
        if (context == null)
            return false;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}

        try{
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}

        return gps_enabled || network_enabled;
    }
    /**
     * Needs an Activity because the resolution dialog is started from one. It asks Play services
     * whether settings for a balanced-power location request are met.
     */
    public void promptToEnableGPS(){
        if (context == null)
            return;

        if (!(context instanceof Activity))
            return;

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(new LocationRequest().setPriority(
                        LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                ));

        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // A result with no exception means the settings are already satisfied, so
                    // nothing more happens.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException e) {
                    switch (e.getStatusCode()) {

                        // The user's answer to the resolution dialog comes back to the activity
                        // with request code UPDATE_SETTINGS.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult((Activity) context, UPDATE_SETTINGS);
                            } catch (IntentSender.SendIntentException sendEx) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied and cannot be fixed by a dialog,
                            // so open the system location settings instead.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                            break;
                    }
                }
            }
        });

    }

    /**
     * An explicit receiver component and request code 0 give all three pending-intent helpers the
     * same identity. FLAG_MUTABLE lets Play services add the geofencing event extras to the intent
     * it delivers.
     */
    private PendingIntent getGeofencePendingIntent() {

        if (context == null)
            return null;

        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
        // calling addGeofences() and removeGeofences().
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null when no matching pending intent exists, so
     * this only checks and never creates one.
     */
    private boolean isGeofencePendingIntentActive() {

        if (context == null)
            return false;

        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
       PendingIntent p = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_MUTABLE);
        if (p==null)
            return false;
        else
            return true;
    }

    /**
     * After this call, the intent held in geofencePendingIntent is cancelled, and a new live
     * intent with the same identity is returned.
     */
    private PendingIntent cancelGeofencePendingIntent() {

        if (context == null)
            return null;

        // FLAG_CANCEL_CURRENT cancels any existing pending intent before creating a new one
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        PendingIntent existingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        return  existingIntent;
    }


    /**
     * Returns null only for a null context. A missing, unreadable or incompatible file produces
     * empty settings; for example, on first run openFileInput throws and the caller gets a new
     * GeofenceSettings with no targets.
     */
    public GeofenceSettings loadSettings(Context c) {
        if (c == null)
            return null;

        GeofenceSettings settings;
        try (FileInputStream fis = c.openFileInput(GeoFenceSettingsFileName)) {

            ObjectInputStream is = new ObjectInputStream(fis);

            settings = (GeofenceSettings) is.readObject();
            is.close();
        } catch (Exception e) {
            settings = new GeofenceSettings();
        }

        return settings;
    }
    /**
     * Overwrites the whole file in private mode. Returns false on any open, write or serialization
     * error, in which case the file may be left partly written.
     */
    public Boolean saveSettings(Context c, GeofenceSettings settings) {
        if (c == null)
            return false;

        try (FileOutputStream fos = c.openFileOutput(GeoFenceSettingsFileName, Context.MODE_PRIVATE)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);

            os.writeObject(settings);
            os.close();

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Sends the new value to the server first and stores it in default preferences only on
     * success. IsGenfencingOn reads that preference value, so it changes only after the server
     * accepts the update.
     */
    public boolean SaveQRClubAlertOn(int qrClubAlertOn) {

        boolean isSuccess = false;

        try{

           com.garrorex.api.Lib UpdateQRClubAlertOn = new com.garrorex.api.Lib();
           isSuccess = UpdateQRClubAlertOn.UpdateQRClubAlertOn(context, qrClubAlertOn);


            if (isSuccess){
                // store the setting locally
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editSharePref = sp.edit();
                editSharePref.putInt("QRClubAlertOn", qrClubAlertOn);
                editSharePref.apply();
            }

        }catch (Exception ex){
            isSuccess = false;
        }

        return isSuccess;
    }




    /**
     * Queues the server update through the lazy call helper instead of waiting for it. Only a
     * value of 1 is written locally, so other values leave the earlier local state in place.
     * Returns true unless the helper or the preferences throw.
     */
    public boolean SaveGeoFencingLocationState(int setTo){

        boolean isSuccess = true;

        LazyApiCallDBOpenHelper lazyhelper = null;

        try{
            lazyhelper = LazyApiCallDBOpenHelper.getInstance(context);
        lazyhelper.insert(true,"Private.svc/UpdateClubAlertFlag_GeoFenceLocationState", setTo);

        if (setTo ==1){
            // store the setting locally
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editSharePref = sp.edit();
            editSharePref.putInt("GeoFenceLocationState", 1);
            editSharePref.apply();
        }

        }catch (Exception ex){
            isSuccess = false;
        }

        return isSuccess;
    }


    /**
     * All four conditions must hold: the user is logged in, the QR-code device flag in
     * private_preferences is set, QRClubAlertOn in default preferences is above 0, and coarse
     * location is granted. For example, a logged-in active device with QRClubAlertOn 0 gets false.
     */
    public boolean IsGenfencingOn(){
        boolean isOn = false;

        com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
        boolean isLoggedIn  = lib.IsUserLoggedIn(App.AppContext());
        if (isLoggedIn==true) {

            //only enable if they are logged in

            Util util = new Util();
            SharedPreferences qrClubPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            SharedPreferences prefs = App.AppContext().getSharedPreferences(
                    "private_preferences", Context.MODE_PRIVATE);
            boolean IsCustomerDeviceActiveForQRCode = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);

            if (IsCustomerDeviceActiveForQRCode) {
                //only see if QRClubAlert is on if theyve set one up.
                int QRClubAlertOn = qrClubPreferences.getInt("QRClubAlertOn", 0);
                if (QRClubAlertOn > 0) {

                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        isOn = true;
                    }
                }
            }

        }

        return isOn;

    }

    /**
     * Starts from empty settings, so the saved targets are replaced by exactly the current club
     * list. An empty list saves an empty file, which clears them. If fetching the list throws,
     * nothing is saved. This does not register anything; start must follow. For example, three
     * clubs give six targets.
     */
    public void RegisterGenfenceClubs(){
        //load all clubs to genfence

        GeofenceSettings settings = new GeofenceSettings();

        try {

            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            ArrayList<GeofenceClub> lstGeofenceClubs = lib.GetGeofenceClubs(App.AppContext() );

            if (lstGeofenceClubs.size()>0){
                ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
                clubDBOpenHelper.open();

                    for (GeofenceClub geofenceClub : lstGeofenceClubs) {
                        // Coordinates come from the local club database row that matches the
                        // ClubId.
                        Club club = clubDBOpenHelper.getClubByClubID(String.valueOf(geofenceClub.ClubId));


                        //two targets per club: dwell and exit
                        settings.addTarget(new GeofenceTarget(geofenceClub.ClubId,
                                geofenceClub.ClubId+ "-dwell",
                                club.getLatitude(),
                                club.getLongitude(),
                                Radius_Entry,
                                Geofence.GEOFENCE_TRANSITION_DWELL
                        ));

                        // The exit target shares the club's coordinates but uses Radius_Exit and
                        // is named with the "-exit" suffix.
                        settings.addTarget(new GeofenceTarget(geofenceClub.ClubId,
                                geofenceClub.ClubId+ "-exit",
                                club.getLatitude(),
                                club.getLongitude(),
                                Radius_Exit,
                                Geofence.GEOFENCE_TRANSITION_EXIT
                        ));

                    }

                    clubDBOpenHelper.close();
                    clubDBOpenHelper = null;
                }



                saveSettings(context, settings);

        } catch (Exception e) {
        }
    }

    /**
     * Returns the empty string when opening the database or reading the property throws, so
     * callers that parse numbers see an exception in that case.
     */
    public String GetProperty(String PropertyName) {
        String PropertyValue = "";
        ClubDBOpenHelper clubDBOpenHelper;
        try {
            clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDBOpenHelper.open();
            PropertyValue = clubDBOpenHelper.GetDynamic(PropertyName);
        } catch (Exception ex) {
        } finally {
            clubDBOpenHelper = null;
        }
        return PropertyValue;
    }


    /**
     * Builds a TrackUser2 record and hands it, with tryNow, to the lazy API call queue under the
     * TrackAppUser2 endpoint. CustomerID is set only when a saved CustomerBasic object exists, and
     * IsLoggedIn is always true here.
     */
    public void InsertUserTrack(boolean tryNow, String Operation, String Comments, int ClubID) {

            LazyApiCallDBOpenHelper lazyhelper = LazyApiCallDBOpenHelper.getInstance(context);
            // Create TrackUser2 for logging
            com.garrorex.api.TrackUser2 track = new com.garrorex.api.TrackUser2();
            track.ClubID = ClubID;
            track.Operation = Operation;

            // Get CustomerID for Logging from Settings
            Util util = new Util();
            CustomerBasic customerBasic = (CustomerBasic) (util.LoadObject(context, "CustomerBasic"));
            if (customerBasic != null) {
                track.CustomerID = customerBasic.ID;
            }

            // Set IsLoggedIn for Logging
            track.IsLoggedIn = true;

            // Get IsNetworkConnected for Logging
            if (Lib.WarnIfNoConnection() == false) {
                track.IsNetworkConnected = false;
            } else {
                track.IsNetworkConnected = true;
            }

            // Get Comments for Logging
            track.Comments = Comments;

            // Get EventDateTime for Logging
            Date currentDate = new Date();
            // The pattern produces local time with milliseconds and a numeric zone offset.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
            track.EventDateTime = formatter.format(currentDate);

            lazyhelper.insert(tryNow, "Public.svc/TrackAppUser2", track);

    }

}
