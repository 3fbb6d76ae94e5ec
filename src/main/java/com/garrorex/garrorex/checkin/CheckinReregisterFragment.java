/*
 * Asks the member whether to register this device again for QR check-in. Yes, when
 * Lib.WarnIfNoConnection returns true, fills a BarcodeRequest with the device ID, IP address and
 * overwrite flag, and RegisterDevice sends it off the UI thread. On status code 0, the new barcode
 * ID, secret key, username and clock offset to the server are saved as CheckinValues. The
 * QR-active flags then go to preferences and CheckinActivity opens; any other outcome shows
 * txtError. No returns to MainActivity.
 */
package com.garrorex.garrorex.checkin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.App;
import com.BaseActivity;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.BarcodeResponse;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CheckinReregisterFragment extends Fragment {
    BaseActivity base;
    Button btnNo;
    Button btnYes;
    /**
     * Set in onPreExecute and cleared in onPostExecute; because the instance is retained, a view
     * rebuilt during a request shows the progress bar again.
     */
    private boolean isTaskRunning;
    private ProgressBar pBar;
    /**
     * Built on the UI thread before execute and read in doInBackground; barcodeResponse carries
     * the answer back the other way.
     */
    private BarcodeRequest barcodeRequest;
    private BarcodeResponse barcodeResponse;
    private TextView txtError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.TrackScreenEvent("MMI_Activate_Under30days");

        base = (BaseActivity) getActivity();
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.checkin_reregister_fragment, container, false);

        base = (BaseActivity) getActivity();
        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_CheckIn_Reregister));

        btnYes = (Button) v.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.TrackEvent(getResources().getString(R.string.event_cat_QR), "Yes", "");

                BtnYes_Click();
            }
        });

        btnNo = (Button) v.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.TrackEvent(getResources().getString(R.string.event_cat_QR), "No", "");

                // No leaves without registering and opens MainActivity.
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
            }
        });

        txtError = (TextView) v.findViewById(R.id.txtError);

        App.TrackScreen(this.getClass().getName());

        pBar = (ProgressBar) v.findViewById(R.id.progressBar);

        if (isTaskRunning)
        {
            pBar.setVisibility(View.VISIBLE);
        }

        return v;
    }

    public void BtnYes_Click() {
        if (Lib.WarnIfNoConnection()) {
            AppUtil u = new AppUtil();
            NetLib n = new NetLib();

            barcodeRequest = new BarcodeRequest();

            barcodeRequest.DeviceID = u.GetDeviceId(App.AppContext());
            barcodeRequest.IPAddress = n.getIPAddress(true);

            barcodeRequest.IsOverwriteExisting = true;

            // A new task each time, since an AsyncTask instance can be executed only once.
            new RegisterDevice().execute();
        }
    }


    private class RegisterDevice extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... args) {
            // Stays empty when the call returns without throwing and becomes "error" otherwise;
            // onPostExecute decides from barcodeResponse alone.
            String ret = "";

            try {
                com.garrorex.api.Lib l = new com.garrorex.api.Lib();

                // If this throws, barcodeResponse keeps its earlier value, null on a first
                // attempt, and onPostExecute then shows txtError.
                barcodeResponse = l.RegisterDeviceForCheckin(getActivity().getApplicationContext(), barcodeRequest);

            } catch (Exception e) {
                ret = "error";
            }

            return ret;
        }

        @Override
        protected void onPreExecute() {
            isTaskRunning = true;

            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            // Any failure below, including a missing response, shows txtError.
            try {
                    pBar.setVisibility(View.GONE);
                    isTaskRunning = false;

                    // Status code 0 is the only success case.
                    if (barcodeResponse.StatusCode == 0) {
                        App.TrackEvent(getResources().getString(R.string.event_cat_QR), "Registered", "");
                        // successfully registered

                        // redirect to New CheckinFragment
                        AppUtil u = new AppUtil();

                        CheckinValues c = u.GetCheckinValues();
                        c.MemberId = barcodeResponse.MobileBarcodeID;
                        c.SecretKey = barcodeResponse.SecretKey;
                        c.ShowCheckin = true;

                        com.garrorex.api.Lib l = new com.garrorex.api.Lib();
                        MemberAccount m = l.GetUser(App.AppContext());
                        c.Username = m.Username;

                        // Set TimeDiff Here
                        Date dt = Lib.ConvertStringToDate2(barcodeResponse.ServerTime);
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTime(dt);
                        // setTimeZone after setTime keeps the same instant, so only the parsed
                        // server time affects the difference.
                        cal2.setTimeZone(TimeZone.getTimeZone("UTC"));

                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                        // Device time minus server time: a device 30 s ahead gives 30000 ms, so
                        // TimeDiff = 30, which CheckinFragment subtracts before counting minutes.
                        // Integer division truncates toward zero, so -1500 ms becomes -1.
                        long diff = cal.getTimeInMillis() - cal2.getTimeInMillis();

                        // The division happens before the cast, so the offset is held in seconds.
                        c.TimeDiff = (int)(diff / 1000);

                        // Saved before CheckinActivity starts, since its fragment builds each code
                        // from GetCheckinValues.
                        u.SaveCheckinValues(c);

                        // Save User's ID in preference manager
                        Util util = new Util();
                        CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                        // The customer ID comes from the stored CustomerBasic; commit writes
                        // synchronously before the next screen opens.
                        prefEditor.putInt("qr_customer_id", cb.ID);
                        prefEditor.putBoolean("IsCustomerDeviceActiveForQRCode", true);
                        prefEditor.commit();
                        // The same flag is also written to the separate "private_preferences"
                        // file.
                        App.AppContext().getSharedPreferences("private_preferences", android.content.Context.MODE_PRIVATE).edit().putBoolean("IsCustomerDeviceActiveForQRCode", true).commit();

                        Intent i = new Intent(getActivity(), CheckinActivity.class);
                        // With CLEAR_TOP, if a CheckinActivity is already on the back stack, the
                        // activities above it are finished.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(i);
                    } else {
                        // display error
                        txtError.setVisibility(View.VISIBLE);
                    }
            } catch (Exception ex) {
                txtError.setVisibility(View.VISIBLE);
            }
        }
    }
}
