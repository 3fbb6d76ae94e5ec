/*
 * Shows the member's check-in screen: name, photo, a status-coloured panel and a QR code. The QR
 * is built from a time-based code, the minutes elapsed this year and the member ID. onResume
 * registers a broadcast receiver, refreshes photo and status, and starts the membership service
 * when it isn't running and a connection exists. It also schedules a Timer whose task posts
 * Timer_Tick to the UI thread once a second; onPause and onStop cancel it. DisplayBarcode compares
 * each new string with previousBarcode, so the bitmap is rebuilt only when the text changes. The
 * receiver either refreshes the same display or sends the user to the terms screen when QR use is
 * denied.
 */
package com.garrorex.garrorex.checkin;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MemberPhoto;
import com.garrorex.api.MemberStatus;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues;
import com.garrorex.app.MobileMembershipService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.BarcodeLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.totp.Base32String;
import com.lib.totp.TotpGenerator;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class CheckinFragment extends Fragment {

    View v;
    AppCompatActivity base;
    MemberPhoto memberphoto = null;
    MemberStatus memberstatus = null;
    Bitmap photo;
    TextView QRName;
    TextView QRTitle;
    TextView tvTerms;
    String message1 = "";
    String message2 = "";
    /**
     * Holds the stored BarcodeID; DisplayBarcode builds its own local string and leaves this field
     * as it is.
     */
    String barcode;
    RelativeLayout layoutCheckin;
    RelativeLayout layoutCheckin2;
    LinearLayout layoutCheckin3;
    ImageView imageMemberPhoto;
    Timer refreshTimer;
    /**
     * Last string drawn as a QR; the empty string means nothing is drawn yet, so the next
     * DisplayBarcode always regenerates the bitmap.
     */
    String previousBarcode = "";
    /**
     * Multiplier on densityDpi for the QR side in pixels: 480 dpi × 1.25 gives 600 px, about 1.25
     * inches on screen.
     */
    double qrSize = 1.25;
    CustomerBasic customerBasic;
    private IntentFilter success;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.TrackScreenEvent("MMI_QRandStatusDisplay");
        base = (AppCompatActivity) getActivity();
        // One filter takes both actions; onReceive branches on which one arrived.
        success = new IntentFilter(MobileMemberReceiver.ACTION_RESP);
        success.addAction(MobileMemberReceiver.ACTION_DENYQR);
        success.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MobileMemberReceiver();
        setHasOptionsMenu(true);
        // A retained instance runs onCreate once but onCreateView for every new view, which is why
        // base and the view fields are fetched again there.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.checkin_fragment, container, false);
        base = (AppCompatActivity) getActivity();
        // A new view has no QR yet, so the next tick must draw it.
        previousBarcode = "";

        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_CheckIn));

        QRName = (TextView)v.findViewById(R.id.QRFirstName);
        imageMemberPhoto = (ImageView)v.findViewById(R.id.imageMemberPhoto);

        layoutCheckin = (RelativeLayout)v.findViewById(R.id.layoutCheckin);
        layoutCheckin2 = (RelativeLayout)v.findViewById(R.id.layoutCheckin2);
        layoutCheckin3 = (LinearLayout)v.findViewById(R.id.layoutCheckin3);
        QRTitle = (TextView)v.findViewById(R.id.QRTitle);

        Util u = new Util();

        // The screen needs a stored CustomerBasic; its BarcodeID and names are read right away.
        customerBasic = (CustomerBasic) u.LoadObject(App.AppContext(), "CustomerBasic");

        barcode = customerBasic.BarcodeID;

        QRName.setText(customerBasic.FirstName + "\n" + customerBasic.LastName);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dpi = dm.densityDpi;

        ImageView qr =(ImageView) v.findViewById(R.id.imageView1);
        // Same pixel size as the bitmap made in DisplayBarcode, so the QR is drawn without
        // scaling.
        qr.getLayoutParams().width = (int) (dpi * qrSize);
        qr.getLayoutParams().height = (int) (dpi * qrSize);

        // Change Brightness to max
        WindowManager.LayoutParams lp = base.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        base.getWindow().setAttributes(lp);

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling a Timer twice has no effect, so this second cancel after onPause does nothing
        // extra.
        refreshTimer.cancel();
    }

    //region CreateBarcode

    // This runs for every tick
    private Runnable Timer_Tick = new Runnable() {
        // Runs on the UI thread, posted by TimerMethod, and redraws through DisplayBarcode.
        public void run() {
            Calendar cal = Calendar.getInstance();

            int seconds = cal.get(Calendar.SECOND);

            DisplayBarcode();
        }
    };

    private void DisplayBarcode() {

        // Every barcode string starts with this prefix, followed by four TOTP characters, four
        // minute characters and the encoded member ID.
        String prefix = "@1";

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        AppUtil u = new AppUtil();

        CheckinValues checkin = u.GetCheckinValues();
        // The TOTP code uses the saved secret key and the same TimeDiff offset that is subtracted
        // from the minute count below.
        TotpGenerator totpGenerator = new TotpGenerator(checkin.SecretKey, checkin.TimeDiff);
        String totpString = totpGenerator.getCode();
        int totpCode = Integer.parseInt(totpString);
        // Start of the current year (UTC), used to count minutes since Jan 1
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Milliseconds since the start of the year. At 00:01 UTC on Jan 2 this is 86,460,000 ms;
        // with TimeDiff 0 that gives 1441 minutes.
        long diff = cal2.getTimeInMillis() - cal.getTimeInMillis();

        // TimeDiff (device less server, in seconds) is taken off before dividing into whole
        // minutes, as for the TOTP code. A leap year reaches 527040 minutes at most.
        long timeInMin = ((diff / 1000) - checkin.TimeDiff) / 60 ;

        // Pads on the left with '0' and keeps the last four characters, so an encoding "AB"
        // becomes "00AB" and a longer one loses its leading characters.
        String tm = "0000" + Base32String.encode(timeInMin);
        tm = tm.substring(tm.length() - 4, tm.length());

        // Base32 TOTP code, padded to 4 characters with leading zeros
        String t1 = "0000" + Base32String.encode(totpCode);
        t1 = t1.substring(t1.length() - 4, t1.length());

        // Not padded, so the barcode's length is 10 plus the length of this encoding.
        String t2 = Base32String.encode(checkin.MemberId);

        String barcode = prefix + t1 + tm + t2;

        // Most ticks give the same string, so the QR work is skipped until the minute or the TOTP
        // code changes.
        if (!barcode.equals(previousBarcode)) {
            previousBarcode = barcode;

            BarcodeLib bc = new BarcodeLib();

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int dpi = dm.densityDpi;

            Bitmap bitmap = bc.GenerateQR(barcode, (int) (dpi * qrSize), (int) (dpi * qrSize));

            // Looked up through the activity; if the image isn't found, nothing is drawn for this
            // string.
            ImageView myImage = (ImageView) base.findViewById(R.id.imageView1);
            if (myImage != null) {
                myImage.setImageBitmap(bitmap);

                TextView tv = (TextView) base.findViewById(R.id.barcode);
                tv.setText(barcode);
            }
       }
    }


    /**
     * Runs on the Timer's background thread, where views can't be touched.
     */
    private void TimerMethod() {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        base.runOnUiThread(Timer_Tick);
    }

    /**
     * Prepends padChar until the length reaches len: ("7", "0", 3) gives "007", and a string
     * already len long or longer comes back unchanged.
     */
    private String PadString(String string, String padChar, int len) {
        String result = string;

        for (int i = result.length(); i < len; i ++) {
            result = padChar + result;
        }

        return result;
    }

    //endregion


    @Override
    public void onResume() {
        // Each resume builds a new Timer, because the one cancelled in onPause can no longer
        // schedule tasks.
        super.onResume();

        // Every registration here is matched by unregisterReceiver in onPause.
        getActivity().registerReceiver(receiver, success);

        DisplayPhotoAndStatus();

        // check if service is already running
        if (!isServiceRunning()) {
            // check if we have a connection
            if (com.garrorex.lib.Lib.ConnectionState() != -1) {
                // start the mobile membership service
                Intent upload = new Intent(getActivity(), MobileMembershipService.class);
                getActivity().startService(upload);
            }
        }

        // The first tick runs at once (delay 0), then one runs every 1000 ms until onPause cancels
        // the timer.
        this.refreshTimer = new Timer();

        //Set the schedule function and rate
        refreshTimer.schedule(new TimerTask() {

                                  // Executed on the Timer thread, so it only hands off through
                                  // TimerMethod.
                                  @Override
                                  public void run() {
                                         TimerMethod();
                                  }

                              },
        //Set how long before to start calling the TimerTask (in milliseconds)
                0,
        //Set the amount of time between each execution (in milliseconds)
                1000);

    }

    /**
     * Calls utility methods to load member photo and member status
     */
    private void DisplayPhotoAndStatus() {
        AppUtil u = new AppUtil();

        // Makes the status panel, the details block and the title visible before filling them.
        layoutCheckin2.setVisibility(View.VISIBLE);
        layoutCheckin3.setVisibility(View.VISIBLE);
        QRTitle.setVisibility(View.VISIBLE);

        memberstatus = u.GetMemberStatus(getActivity());

        String BGColor = memberstatus.StatusBgColor;

        // StatusBgColor must be bare hex digits such as "FF0000"; with "#" added, parseColor
        // throws for other forms.
        layoutCheckin2.setBackgroundColor(android.graphics.Color.parseColor("#" + BGColor));

        photo = u.LoadMemberPhoto(getActivity());

        // A null photo leaves whatever image is already shown.
        if (photo != null) {
            imageMemberPhoto.setImageBitmap(photo);
        }

        // Draws the QR at once instead of waiting for the first timer tick.
        DisplayBarcode();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
        refreshTimer.cancel();
    }

    /**
     * Checks services to see if the MobileMembershipService is active
     *
     * @return boolean
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit so no running service is left out. The class name is
        // compared ignoring case, and an empty list gives false.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

        if (services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                ActivityManager.RunningServiceInfo service = services.get(i);
                ComponentName cn = service.service;

                if (cn.getClassName().equalsIgnoreCase(MobileMembershipService.class.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Receives broadcasts about the mobile membership status and refreshes the display
     */
    public class MobileMemberReceiver extends BroadcastReceiver {

        /**
         * These action strings must match the ones the broadcast sender uses, or nothing is
         * received.
         */
        public static final String ACTION_RESP = "com.garrorex.clubvisit.intent.RECEIVER";
        public static final String ACTION_DENYQR = "com.garrorex.clubvisit.intent.RECEIVER.QRInactive";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the steps of DisplayPhotoAndStatus to refresh status colour, photo and QR.
            if (ACTION_RESP.equals(intent.getAction())) {
                AppUtil u = new AppUtil();
                layoutCheckin2.setVisibility(View.VISIBLE);
                layoutCheckin3.setVisibility(View.VISIBLE);
                QRTitle.setVisibility(View.VISIBLE);

                memberstatus = u.GetMemberStatus(getActivity());

                String BGColor = memberstatus.StatusBgColor;

                layoutCheckin2.setBackgroundColor(android.graphics.Color.parseColor("#" + BGColor));

                photo = u.LoadMemberPhoto(getActivity());

                if (photo != null) {
                    imageMemberPhoto.setImageBitmap(photo);
                }

                DisplayBarcode();

            } else if (ACTION_DENYQR.equals(intent.getAction())) {
                // tell the user this device is not activated
                Toast toast = Toast.makeText(getActivity(), "This device is currently not activated for Mobile Membership ID", Toast.LENGTH_SHORT);
                toast.show();

                // redirect to check-in terms screen
                Intent i = new Intent(getActivity(), CheckinTermsActivity.class);
                // The terms screen is opened on top of this one after the toast.
                startActivity(i);
            }
        }
    }

}
