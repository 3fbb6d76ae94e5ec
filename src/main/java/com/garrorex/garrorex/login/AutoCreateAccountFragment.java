/*
 * Takes a token from the hosting activity's intent extras and uses it to create an account and log
 * in. Depending on an extra, it may first ask the user to confirm. The AutoCreateLogin task sends
 * the token, then stores the returned credentials and session token and sets the logged-in flag.
 * It also fetches the customer profile so it can register push messaging and save the member
 * photo. On success, onPostExecute calls the club database download, saves check-in values with a
 * clock offset, sets the QR and geofencing flags, and opens the check-in screen. On failure it
 * shows a message that leads back to the main screen; loginStarted and confirmDialog keep onResume
 * from starting the login twice.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CreateAccountRequest;
import com.garrorex.api.CreateAccountResponse;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.MemberPhoto;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceLib;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AutoCreateAccountFragment extends Fragment {

    Lib lib;
    AppUtil appUtil;
    Util util;
    /**
     * Filled by the task only after the login call succeeds, then read by SaveUserInfo,
     * SaveCustomerProfile and SaveBarCodeResponse; it is null before that.
     */
    CreateAccountResponse res;
    String token;
    /**
     * Only the value "y" shows the confirmation dialog first; any other value, including the empty
     * default, starts the login straight from onResume.
     */
    String RequireConfirm;
    Context context;
    /**
     * Set to true just before a task is started and never reset, so later resumes of the same
     * instance never start another login.
     */
    boolean loginStarted;
    /**
     * Holds the dialog that is showing; onPause clears it, so the next onResume builds a new one
     * while the login has not started.
     */
    AlertDialog confirmDialog;

    public AutoCreateAccountFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it loginStarted and res, across configuration changes, so
        // a rotation does not repeat the login.
        setRetainInstance(true);
        context = getContext();

        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();

        // Needs the launching intent to carry extras, because getExtras returns null when there
        // are none.
        Bundle extras = getActivity().getIntent().getExtras();

        // Missing keys fall back to the empty string; an empty token makes onResume do nothing.
        token = extras.getString("token", "");
        RequireConfirm = extras.getString("conf", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.auto_create_account, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The else pairs with the confirmation check. With a token and conf "y", each resume
        // before Continue shows the dialog again. With conf empty, the first resume starts the
        // task and later resumes do nothing.
        if (!token.isEmpty() && !loginStarted)
            if (RequireConfirm.equals("y")) {
                if (confirmDialog == null)
                    QRScanLoginInDialog();
            } else {
                loginStarted = true;
                new AutoCreateLogin().execute();
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private void QRScanLoginInDialog() {

        // The confirmation text comes from the club database under a fixed key, so it depends on
        // that data already being stored.
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(context);
        db.open();

        String message = db.GetDynamic("QRLogin_Msg_Confirmation");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        //set positive button
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                //dismiss dialog
                dialog.dismiss();
                // Set before execute so that resuming after the dialog is dismissed neither shows
                // it again nor starts a second task.
                loginStarted = true;
                try {
                    new AutoCreateLogin().execute();

                } catch (Exception e) {
                    // A failure to start the task is only logged; loginStarted stays true, so a
                    // later resume does not retry.
                    Log.d("autologin", e.getMessage());
                }
            }
        });

        // Cancelling abandons the token and opens the main screen with the task cleared, so back
        // does not return here.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        AlertDialog alertDialog = builder.create();
        confirmDialog = alertDialog;
        alertDialog.show();
    }

    /**
     * Writes to two stores: the QR flags go to the app's private preferences and the geofencing
     * flag to the default preferences. commit writes each store synchronously.
     */
    private void SetFlags() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();

        SharedPreferences pref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();

        //Both site and device need to be active for QR Code to work
        edt.putBoolean("clubIsQRAvailableFromLastCheckin", true);
        edt.putBoolean("IsCustomerDeviceActiveForQRCode", true);
        edt.putInt("IsCustomerQRActive", 1);
        edt.commit();

        editor.putInt("GeofencingAvailable", 1);
        editor.commit();
    }

    /**
     * Saves all barcode params from the response.
     */
    private void SaveBarCodeResponse() {

        //Save checkin values from the response
        if (res.StatusCode == 0)
        {
            // Runs only when the response status code is 0; for any other status, no check-in
            // values or flags are saved.
            AnalyticsLib.TrackEvent(context.getResources().getString(R.string.event_cat_QR), "Registered", "");

            CheckinValues2 checkinValues = appUtil.GetCheckinValues();

            checkinValues.MemberId = res.MobileBarcodeID;
            checkinValues.SecretKey = res.SecretKey;
            checkinValues.ShowCheckin = true;
            // Reads back the user that SaveUserInfo stored during the background step, so it
            // relies on that step having run first.
            checkinValues.Username = lib.GetUser(App.AppContext()).Username;

            Date utcDate = com.garrorex.lib.Lib.ConvertStringToUTCDate(res.ServerTime);
            Calendar serverCal = Calendar.getInstance();
            serverCal.setTime(utcDate);
            // Changing the zone after setTime keeps the same instant, so getTimeInMillis is
            // unaffected; only the calendar fields are reinterpreted.
            serverCal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Device time minus server time, in milliseconds. For example, if the device is 10,500
            // ms ahead, timeDiff is 10500 and TimeDiff becomes 10. Integer division truncates
            // toward zero, and a negative value means the device is behind.
            long timeDiff = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() - serverCal.getTimeInMillis();
            checkinValues.TimeDiff = (int) (timeDiff / 1000);
            checkinValues.CustomerId = res.CustomerId;
            appUtil.SaveCheckinValues(checkinValues);

            SetFlags();
        }
    }

    private void ShowMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // add ok button
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // create alert dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void SaveCustomerProfile() {

        SharedPreferences sharedPrefs = App.AppContext().getSharedPreferences("private_preferences",
                Context.MODE_PRIVATE);

        // get the device token from shared pref
        String regid = sharedPrefs.getString("gcm_registration_id", "");

        // Push registration is sent only when a registration id exists and the flag has not yet
        // been cleared; the flag defaults to true.
        if (regid.length() > 0 && sharedPrefs.getBoolean("update_pushmsg_customerid", true)) {

            // save the gcm registration id for push messaging
            PushMessagingRegistration messagingId = new PushMessagingRegistration();
            // The brand_id resource has to parse as an integer, or parseInt throws
            // NumberFormatException.
            messagingId.AppID = Integer.parseInt(context.getResources().getString(R.string.brand_id));
            messagingId.CustomerID = res.CustomerId;
            messagingId.DeviceID = appUtil.GetDeviceId(App.AppContext());
            messagingId.DeviceToken = regid;
            messagingId.PushOptInFlag = appUtil.GetUserPreferences(context).acceptPushNotifications;

            // Save push registration
            if (Lib.SavePushMessagingId(App.AppContext(), messagingId).Success) {
                SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences",
                        Context.MODE_PRIVATE).edit();
                // Cleared only after the server reports success, so a failed save is tried again
                // on the next call.
                editor.putBoolean("update_pushmsg_customerid", false);
                editor.apply();
            }
        }

        // Save the member photo
        MemberPhoto photo = lib.GetMemberPhoto(context);

        if (photo != null) {
            appUtil.SaveMemberPhoto(photo.Photo, context);
        }
    }

    private void SaveUserInfo() {

        String userName = res.UserName;
        String pswd = res.Password;

        MemberAccount account = new MemberAccount();
        account.Username = userName;
        account.Password = pswd;
        lib.SaveUser(context, account);

        String Token = res.Token;
        // The token is expected as "expiry|value". For "EXP|abc", TokenExp is "EXP" and Token is
        // "abc". Without a "|", Math.max turns -1 into 0, so TokenExp is "" and Token keeps the
        // whole string.
        String TokenExp = Token.substring(0, Math.max(Token.indexOf("|"), 0)).trim();
        Token = Token.substring(Token.indexOf("|") + 1, Token.length());

        //Store the Token
        SharedPreferences End = App.AppContext().getSharedPreferences("private_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor Editor = End.edit();
        Editor.putString("Token", Token);
        Editor.putString("TokenExpDate", TokenExp);
        Editor.commit();

    }

    public class AutoCreateLogin extends G2AsyncTask<Void, ApiCallResults> {

        LafProgressDialog dialog;
        boolean isTaskRunning;
        ApiCallResults result;
        /**
         * The profile call result; its failure does not change the outcome, since only result is
         * returned.
         */
        ApiCallResults result2;

        @Override
        protected void onPreExecute() {
            isTaskRunning = true;
            dialog = LafProgressDialog.show(getActivity(),
                    "Mobile Membership Card",
                    "Please wait while we create your account and enable your membership card");
            // An empty placeholder until doInBackground replaces it with the login call's result.
            result = new ApiCallResults();
        }

        @Override
        protected ApiCallResults doInBackground(Void... param) {
            String ip = new NetLib().getIPAddress(true);

            CreateAccountRequest authReq = new CreateAccountRequest();
            authReq.Token = token;
            authReq.IpAddress = ip;
            authReq.Reset = true;

            result = lib.QRCodeCreateLogin(authReq);

            if (result.Success) {
                // On success, the login call's Data is taken to be a CreateAccountResponse.
                res = (CreateAccountResponse)result.Data;

                //Save new login info
                SaveUserInfo();
                //Set offline logged in flag
                lib.SetLoggedInFlag(context, true);

                //Set up offline data.
                ServiceLib service = new ServiceLib();
                // Runs after SaveUserInfo and the logged-in flag, so the profile request comes
                // after the new login details are stored.
                result2 = service.getCustomerProfile(context);
                if (result2.Success) {
                    if (result2.Data != null) {
                        SaveCustomerProfile();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {

            try {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        isTaskRunning = false;
                        dialog.dismiss();
                    }
                }

                if (result.Success) {

                    // Called before SaveBarCodeResponse and before the check-in screen opens.
                    ServiceUtil.DownloadClubDb(true);
                    SaveBarCodeResponse();

                    //Everything is good, open the checkin screen
                    Intent intent = new Intent(getActivity(), CheckinActivity.class);
                    //Clear stack so user may not come back to prior Qr screen by pressing back button
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    if (dialog.isShowing()) {
                        isTaskRunning = false;
                        dialog.dismiss();
                    }

                    if (result.Success == false)
                        ShowMessage(result.Message);
                }
            } catch (Exception e) {
                // Catches anything thrown while handling the result, including from
                // SaveBarCodeResponse and startActivity. The message is shown only while the
                // fragment still has an activity, because ShowMessage builds its dialog on
                // getActivity().
                Log.e("autologin", "login result", e);
                if (dialog != null && dialog.isShowing()) {
                    isTaskRunning = false;
                    dialog.dismiss();
                }
                if (getActivity() != null)
                    ShowMessage(e.getMessage());
            }
        }
    }

}
