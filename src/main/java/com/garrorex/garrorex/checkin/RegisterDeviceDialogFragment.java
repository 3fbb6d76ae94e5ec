/*
 * Confirms activating the mobile membership card on this device, with text and buttons chosen by a
 * type argument. newInstance stores type and showQR as arguments, and onCreateDialog reads them
 * and has SetDialog fill in the strings before building the AlertDialog. The positive handler is
 * attached in onResume and calls Register, which builds a BarcodeRequest and runs RegisterDevice.
 * That task saves preferences in the background, then saves check-in values and broadcasts the
 * outcome through REAULT_ACTION_CLOSE. Failures are shown as a snackbar over the dialog.
 */
package com.garrorex.garrorex.checkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.BarcodeResponse;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RegisterDeviceDialogFragment extends DialogFragment {

    //region Public Properties
    public Context context;

    /**
     * The broadcast action and the two boolean extra keys that sendResult uses.
     */
    public static final String REAULT_ACTION_CLOSE = "com.garrorex.RegisterDeviceDialogFragment.result.close";
    public static final String REAULT_POSITIVE = "com.garrorex.RegisterDeviceDialogFragment.result.positive";
    public static final String REAULT_ERROR = "com.garrorex.RegisterDeviceDialogFragment.result.error";
    /**
     * Types handled by SetDialog; any other value leaves title, message and button texts null.
     */
    public static final int ACTION_TRANSFER_DEVICE = 2;
    public static final int ACTION_TRANSFER_IN_CLUB = 3;
    public static final int ACTION_ACTIVATE = 4;
    //endregion

    //region Private Properties
    private int type;
    private boolean showQR;
    Util util;
    /**
     * Used by onResume to reach the positive button and by ShowErrorDialog to reach the dialog
     * window.
     */
    AlertDialog thisDialog;
    String title;
    String message;
    String positive;
    String negative;
    //endregion

    //region API Properties
    private BarcodeRequest barcodeRequest;
    /**
     * Written in doInBackground and read afterwards by onPostExecute and ShowErrorDialog.
     */
    private BarcodeResponse barcodeResponse;
    //endregion

    //region constructors
    public static RegisterDeviceDialogFragment newInstance(int type, boolean showQR) {
        Bundle args = new Bundle();
        // Stored as arguments so the values are still available when the fragment is recreated.
        args.putInt("type", type);
        args.putBoolean("showqr", showQR);
        RegisterDeviceDialogFragment fragment = new RegisterDeviceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region dialog Override
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        showQR = getArguments().getBoolean("showqr", false);
        // A context assigned from outside is kept; it is used for broadcasts, resources and
        // starting CheckinActivity.
        if (context == null) {
            context = getActivity();
        }

        SetDialog();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message);

        // For the in-club type, the negative button only dismisses, with no analytics and no
        // broadcast.
        if (type == ACTION_TRANSFER_IN_CLUB) {
            alertDialogBuilder.setNegativeButton(negative,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismiss();
                        }
                    });
        } else {
            alertDialogBuilder.setNegativeButton(negative,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            //AnalyticsLib
                            if (type == ACTION_ACTIVATE) {
                                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR), "QR_Agreement", "QR_Agreement_Cancel");
                                AnalyticsLib.TrackScreenEvent("MMI_Setup_Activate?_Cancel");
                            } else {
                                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR), "No", "");
                            }

                            // For other types, cancelling broadcasts a result with both success
                            // and error set to false.
                            sendResult(false, false);
                            dismiss();
                        }
                    });
        }

        // The listener is null here because AlertDialog dismisses the dialog after its own click
        // handling; onResume replaces the button's listener so the dialog stays open while
        // registration runs.
        alertDialogBuilder.setPositiveButton(positive, null);

        thisDialog = alertDialogBuilder.create();

        return thisDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        AlertDialog dialog = thisDialog;
        // The button exists only once the dialog has been shown, which has happened by onResume.
        Button bt = dialog.getButton(Dialog.BUTTON_POSITIVE);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The in-club type has an empty positive text, which AlertDialog hides, and its
                // click does nothing.
                if (type == ACTION_TRANSFER_IN_CLUB) {

                } else {

                    // Transfer and activate log the same agreement events; any other type logs a
                    // plain "Yes".
                    if (type == ACTION_TRANSFER_DEVICE || type == ACTION_ACTIVATE) {
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR), "QR_Agreement", "QR_Agreement_Yes");
                        AnalyticsLib.TrackScreenEvent("MMI_Setup_Activate?_Activate");
                    } else {
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR), "Yes", "");
                    }

                    Register();
                }
            }

        });
    }

    /**
     * Outcomes sent: (false, false) on cancel, (true, false) on success, and (false, true) when
     * onPostExecute throws; a non-zero StatusCode sends nothing.
     */
    private void sendResult(boolean success, boolean error) {

        Intent resultIntent = new Intent();
        resultIntent.setAction(REAULT_ACTION_CLOSE);
        resultIntent.putExtra(REAULT_POSITIVE, success);
        resultIntent.putExtra(REAULT_ERROR, error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);
    }

    private void SetDialog() {
        // An unmatched type leaves all four strings as they were, null on first use.
        if (type == ACTION_TRANSFER_DEVICE) {
            //Try and transfer member id.
            title = "Confirm Activation";
            message = "Do you want to activate the Mobile Membership Card on this device?";
            positive = "Yes";
            negative = "No";
        } else if (type == ACTION_TRANSFER_IN_CLUB) {
            //Visit your home club to transfer member id.
            title = "Activate in the Club";
            message = "Please visit the club to activate the Mobile Membership card on this device";
            positive = "";
            negative = "Ok";
        } else if (type == ACTION_ACTIVATE) {
            //Activate the card on this device.
            positive = "Yes";
            negative = "No";
            title = "Start today!";
            message = "Activate your Mobile Membership Card and check-in to the club with your mobile device.  This will disable your plastic key tag.";
        }
    }
    //endregion

    //region API
    private void Register() {
        //Check internet connection and warn user if none
        if (!Lib.WarnIfNoConnection()) {
            // With no connection, nothing is sent and the dialog stays open for another try.
            return;
        }

        AppUtil autil = new AppUtil();
        NetLib nlib = new NetLib();

        // Set request fields
        barcodeRequest = new BarcodeRequest();
        barcodeRequest.DeviceID = autil.GetDeviceId(App.AppContext());
        barcodeRequest.IPAddress = nlib.getIPAddress(true);

        // Only the transfer-device type asks the server to overwrite an existing registration.
        if (type == ACTION_TRANSFER_DEVICE) {
            barcodeRequest.IsOverwriteExisting = true;
        } else {
            barcodeRequest.IsOverwriteExisting = false;
        }

        // Register the device asynchronously
        RegisterDevice regDeviceAsyncTask = new RegisterDevice();
        regDeviceAsyncTask.execute();
    }

    /**
     * The returned string is "" or "error", but onPostExecute decides by barcodeResponse and
     * ignores it.
     */
    private class RegisterDevice extends G2AsyncTask<String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                final com.garrorex.api.Lib garroRexAPI = new com.garrorex.api.Lib();
                barcodeResponse = garroRexAPI
                        .RegisterDeviceForCheckin(App.AppContext(), barcodeRequest);

                // Preferences are written only when MobileBarcodeID is positive; otherwise control
                // falls through to return "error".
                if (barcodeResponse.MobileBarcodeID > 0) {

                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(App.AppContext());
                    SharedPreferences.Editor editPrefs = prefs.edit();

                    // The QR flags go to the "private_preferences" store, while the geofencing
                    // flag goes to the default shared preferences.
                    SharedPreferences prefs2 = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs2.edit();
                    edit.putBoolean("clubIsQRAvailableFromLastCheckin", true);

                    edit.putBoolean("IsCustomerDeviceActiveForQRCode", true);
                    edit.putInt("IsCustomerQRActive", 1);
                    edit.commit();

                    //mark geofencing as available
                    editPrefs.putInt("GeofencingAvailable", 1);
                    editPrefs.commit();

                    //Refresh customer profile
                    ServiceUtil.GetCustomerProfile(false);
                    return "";
                }

            } catch (Exception ex) {
                // String.valueOf turns a null message into the text "null" before logging.
                Log.d("Checkin - Register", String.valueOf(ex.getLocalizedMessage()), ex);
            }
            return "error";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // Any exception in this block, including one from a missing response, is logged,
                // an error is shown and an error result is broadcast.
                if (barcodeResponse.StatusCode == 0) {
                    //AnalyticsLib
                    AnalyticsLib.TrackEvent(context.getResources().getString(R.string.event_cat_QR), "Registered", "");

                    AppUtil autil = new AppUtil();

                    CheckinValues2 values = autil.GetCheckinValues();
                    // The loaded values are updated field by field and saved as a whole by
                    // SaveCheckinValues below.
                    values.MemberId = barcodeResponse.MobileBarcodeID;
                    values.SecretKey = barcodeResponse.SecretKey;
                    values.ShowCheckin = true;

                    com.garrorex.api.Lib garroRexAPI = new com.garrorex.api.Lib();
                    com.garrorex.api.MemberAccount lu = garroRexAPI.GetUser(App.AppContext());
                    values.Username = lu.Username;

                    // set TimeDiff as API was called and calculate the time and save
                    Date serverDate = Lib.ConvertStringToUTCDate(barcodeResponse.ServerTime);
                    Calendar serverTime = Calendar.getInstance();
                    serverTime.setTime(serverDate);
                    serverTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Both calendars return epoch milliseconds, so their time zones do not change
                    // the difference: if the server says 10:00:00 and the device reads 10:00:45,
                    // diff is 45000 and TimeDiff becomes 45.
                    long diff = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()
                            - serverTime.getTimeInMillis();
                    // Integer division truncates toward zero, so a 1999 ms difference is stored as
                    // 1.
                    values.TimeDiff = (int) (diff / 1000);

                    Util util = new Util();
                    CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
                    // If no CustomerBasic is stored, cb.ID throws, the catch below reports an
                    // error, and the check-in values are not saved.
                    values.CustomerId = cb.ID;

                    autil.SaveCheckinValues(values);

                    // The success broadcast goes out before CheckinActivity is started.
                    sendResult(true, false);

                    if (showQR) {
                        Intent refresh = new Intent(context, CheckinActivity.class);
                        Bundle b = new Bundle();
                        b.putString("AlertMessage", "Congrats!  Your Mobile Membership Card is Active");
                        refresh.putExtras(b);
                        // CLEAR_TOP removes activities above an existing CheckinActivity in the
                        // task, and that instance receives the intent.
                        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(refresh);
                    }

                } else {
                    //Display an error.
                    ShowErrorDialog();
                }

            } catch (Exception ex) {
                Log.d("Checkin - PostExecute", String.valueOf(ex.getLocalizedMessage()), ex);
                ShowErrorDialog();
                sendResult(false, true);
            }
        }
    }

    private void ShowErrorDialog() {
        //DefaultErrorMessage
        String message = App.AppContext().getResources().getString(R.string.Checkin_Reregister_Error);

        //If server gives message
        if (barcodeResponse != null && barcodeResponse.Message != null) {
            if (barcodeResponse.Message.length() > 0) {//If server gives message
                message = barcodeResponse.Message;
            }
        }

        AlertDialog dialog = thisDialog;
        // Anchored to the dialog's own view so the snackbar shows over the dialog; eight lines
        // leaves room for long server messages.
        Snackbar snackbar = Snackbar.make(dialog.getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_SHORT);
        ((android.widget.TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setMaxLines(8);
        snackbar.show();
    }
    //endregion
}
