/*
 * Shows a dialog where the user enters a postal code or uses the device location, then opens
 * either the class map or the by-type class list. Both options read the code field when clicked. A
 * non-empty code that passes validator.isZipCode, or isCanadianPostalCode when App.BrandId is 1,
 * starts a background lookup that writes this fragment's latitude and longitude fields; its
 * onPostExecute saves the radius and code to default shared preferences before launching the
 * chosen screen. Without a valid code the GPS fix captured when the dialog was built is sent
 * instead, and without either a toast asks for a postal code.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;

import java.util.List;

public class FindClassDialog extends DialogFragment {

    /**
     * Read once in onCreateDialog. A null here switches the dialog to code entry, and both options
     * then fall back to the toast when no valid code is typed.
     */
    Location location;
    /**
     * Created in onCreateDialog, then stopped and cleared in onPause.
     */
    GPSTracker gps;
    /**
     * Written by RetreiveLatLongMap.doInBackground on a worker thread and read in onPostExecute. A
     * value of 0.0 in either field means no result.
     */
    private double longitude;
    private double latitude;
    /**
     * Copied from location only when it is non-null; otherwise both stay 0.0 and are never sent,
     * because the GPS branches also require location.
     */
    private double longitudeGPS;
    private double latitudeGPS;
    /**
     * Geocoder results of the latest lookup; only the first entry is used.
     */
    private List<Address> addressList;
    Validators validator;
    /**
     * Search radius read once in onCreateDialog. Every launch path writes it to the
     * userDistanceSearch preference and passes it as the extra of the same name.
     */
    private int distance;
    /**
     * Assigned below the two click listeners. They read it only at click time, after
     * onCreateDialog has returned and the field is set.
     */
    TextView zipText;
    TextView nearMe;
    TextView byClassType;

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        validator = new Validators();
        gps = new GPSTracker(getActivity());
        // The fix is taken once here, so later movement is not seen by this dialog.
        location = gps.getLocation();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.findclass_dialog, null);

        // API 10 and below get an explicit white background on the layout root.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            LinearLayout linear = (LinearLayout) view.findViewById(R.id.dialogLayout);
            linear.setBackgroundColor(Color.WHITE);
        }

        AppUtil u = new AppUtil();
        distance = u.GetSearchRadious(getActivity());


        //textview near me....
        nearMe = (TextView) view.findViewById(R.id.textView_nearme);
		// Same rule as the by-type option and the editor action: a valid code goes to the lookup
		// task, and the GPS fix is used only when the code is empty or invalid.
		nearMe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                App.TrackScreenEvent("FindClass_NearMe");
                String userInput = zipText.getText().toString().trim();

                if (userInput.length() > 0 && (validator.isZipCode(userInput) || (App.BrandId == 1 && validator.isCanadianPostalCode(userInput)))) {
                    // The map is opened from the task's onPostExecute once the lookup ends, and
                    // the radius and code are stored there.
                    new RetreiveLatLongMap().execute(userInput);
                } else if (location != null) {
                    // The GPS path saves only the radius; userInputString keeps its earlier value
                    // because no code was used.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("userDistanceSearch", distance).commit();
                    Intent i = new Intent(getActivity(), FindClassMapActivity.class);
                    i.putExtra("latitude", latitudeGPS);
                    i.putExtra("longitude", longitudeGPS);
                    i.putExtra("userDistanceSearch", distance);
                    dismiss();
                    startActivity(i);
                } else {
                    // Reached when the code is empty or invalid and there is no GPS fix.
                    Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
                }

            }
        });
 

        //Text view by class type...
        byClassType = (TextView) view.findViewById(R.id.textView_ByClassType);
        byClassType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                App.TrackScreenEvent("FindClass_ByType");
                String userInput = zipText.getText().toString().trim();
                if (userInput.length() > 0 && (validator.isZipCode(userInput) || (App.BrandId == 1 && validator.isCanadianPostalCode(userInput)))) {
                    // RetreiveLatLongByType shares the same lookup and differs only in opening the
                    // by-type list.
                    new RetreiveLatLongByType().execute(userInput);
                } else if (location != null) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("userDistanceSearch", distance).commit();
                    Intent i = new Intent(getActivity(), FindClassByTypeListActivity.class);
                    i.putExtra("latitude", latitudeGPS);
                    i.putExtra("longitude", longitudeGPS);
                    i.putExtra("userDistanceSearch", distance);
                    dismiss();
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
                }
                // Runs after whichever branch above was taken, including the toast and the
                // asynchronous lookup, so this option writes the radius preference on every click.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("userDistanceSearch", distance).commit();
            }
        });
        zipText = (TextView) view.findViewById(R.id.editText_zipcode);


        // Without a fix, the code field is prefilled from the userInputString preference (or the
        // default postal-code string) and made visible. With a fix, the field keeps its layout
        // defaults.
        if (location != null) {
            latitudeGPS = location.getLatitude();
            longitudeGPS = location.getLongitude();
        } else {
            Toast.makeText(getActivity(), getString(R.string.search_nogps), Toast.LENGTH_SHORT).show();
            String inputString = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("userInputString", getString(R.string.search_default_postal_code));
            zipText.setText(inputString);
            zipText.setVisibility(View.VISIBLE);
            zipText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Search, Done or a hardware Enter key all count; event may be null for IME
                    // actions, hence the null check.
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                            || (actionId == EditorInfo.IME_ACTION_DONE)
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        Lib.HideKeyboard(v);
                        String userInput = zipText.getText().toString().trim();
                        if (userInput.length() > 0 && (validator.isZipCode(userInput) || (App.BrandId == 1 && validator.isCanadianPostalCode(userInput)))) {
                            //valid input; the search starts when one of the options is clicked.
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();

                        }
                        // Returning true consumes the action whether or not the code was valid.
                        handled = true;
                    }
                    return handled;
                }
            });
        }
        // The dialog has no buttons; the two text views are its only actions.
        builder.setView(view)
                .setTitle("Find Class");

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates and drops the tracker; location and the GPS copies keep the
        // values read at creation.
        if (gps != null) {
            gps.stopUsingGPS();
            gps = null;
        }
    }

    /**
     * Resolves the typed code for the class-type list as RetreiveLatLongMap does for the map.
     */
    private class RetreiveLatLongByType extends RetreiveLatLongMap {

        /**
         * Same checks and preference writes as RetreiveLatLongMap.onPostExecute, but opens
         * FindClassByTypeListActivity with the looked-up coordinates.
         */
        protected void onPostExecute(String results) {
            // Any exception in this block is caught and dropped, leaving the dialog open with no
            // toast.
            try {

                // A result with either coordinate exactly 0.0 is treated as not found.
                if (longitude != 0.0 && latitude != 0.0) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("userDistanceSearch", distance).commit();
                    // Becomes the field's default next time. input is set only when the code is
                    // looked up.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("userInputString", input).commit();
                    Intent i = new Intent(getActivity(), FindClassByTypeListActivity.class);
                    i.putExtra("latitude", latitude);
                    i.putExtra("longitude", longitude);
                    i.putExtra("userDistanceSearch", distance);
                    dismiss();
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Resolves the typed code to coordinates off the UI thread, storing them in the outer
     * fragment's latitude and longitude fields, then opens the class map.
     */
    private class RetreiveLatLongMap extends AsyncTask<String, Void, String> {

        /**
         * Set only when the argument is 5, 6 or 7 characters long, and saved as userInputString on
         * success.
         */
        String input;

        @Override
        protected String doInBackground(String... args) {

            // Five characters, such as 12345, are looked up through PostalCodeDBOpenHelper. The
            // database is initialized with the app's files directory path, opened, queried for
            // both coordinates and closed.
            if (args[0].length() == 5) {
                input = args[0];
                PostalCodeDBOpenHelper postalDB = new PostalCodeDBOpenHelper(App.AppContext());
                String destPath = App.AppContext().getFilesDir().getPath();
                postalDB.initializeDatabase(destPath);
                postalDB.open();
                longitude = postalDB.getLongitude(args[0]);
                latitude = postalDB.getLatitude(args[0]);
                postalDB.close();
            }

            // Six or seven characters, such as A1A1A1 or A1A 1A1, go to the platform Geocoder. Any
            // other length leaves latitude, longitude and input untouched.
            if (args[0].length() == 6 || args[0].length() == 7) {
                input = args[0];
                // When Lib.ConnectionState() returns -1 the Geocoder is skipped, and the zeroed
                // coordinates make onPostExecute show the postal-code toast.
                if (Lib.ConnectionState() == -1) {
                    latitude = 0.0;
                    longitude = 0.0;
                } else {
                    Geocoder coder = new Geocoder(App.AppContext());
                    try {
                        // Asks for up to 10 matches and uses the first. An exception here is
                        // swallowed and leaves the coordinates from any earlier lookup, or 0.0 if
                        // none ran.
                        addressList = coder.getFromLocationName(args[0], 10);
                        if (addressList.size() > 0) {

                            latitude = addressList.get(0).getLatitude();
                            longitude = addressList.get(0).getLongitude();
                        } else {
                            latitude = 0.0;
                            longitude = 0.0;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return args[0];
        }

        /**
         * Only a result with both coordinates nonzero launches. The radius and input are saved to
         * preferences, the dialog is dismissed, and FindClassMapActivity starts with the
         * coordinates and radius; otherwise the postal-code toast shows.
         */
        protected void onPostExecute(String results) {
            try {

                if (longitude != 0.0 && latitude != 0.0) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("userDistanceSearch", distance).commit();
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("userInputString", input).commit();
                    Intent i = new Intent(getActivity(), FindClassMapActivity.class);
                    i.putExtra("latitude", latitude);
                    i.putExtra("longitude", longitude);
                    i.putExtra("userDistanceSearch", distance);
                    dismiss();
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }

    }


}
