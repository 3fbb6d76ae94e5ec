/*
 * Offers to add a class to the device calendar, either once or as a weekly repeat. onCreateDialog
 * fills in the class name, club and time. It hides the one-time option for a cancelled class and
 * dims and disables the repeat option for a class taught by a substitute. Either button records
 * the choice in addToCalendarRecurring and then goes through AddToCalendar1. AddToCalendar1 writes
 * at once if WRITE_CALENDAR is granted. Otherwise it asks the hosting BaseActivity to prompt, and
 * OnPermessionPromptResult continues to AddToCalendar2. AddToCalendar2 looks up the club address,
 * creates the event and shows a toast when an event id comes back.
 */
package com.garrorex.garrorex.search.findclass;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FindClassAddToCalendarDialog extends DialogFragment implements PermissionsPromptInterface {
    TextView txtClassName;
    LinearLayout btnOneTime;
    LinearLayout btnRecurring;
    TextView txtClassLocation;
    TextView txtClassTime;
    /**
     * Set by AddToCalendar1 and read later by AddToCalendar2, so the choice survives the wait for
     * the permission prompt.
     */
    boolean addToCalendarRecurring = false;
    boolean classCancelled = false;
    AerobicClass classDetail;
    /**
     * Captured in onCreateDialog and used for the success toast, which may run after the dialog
     * has already been dismissed.
     */
    private Context context;
    /**
     * Holds the created dialog so the two option buttons can dismiss it; those buttons are plain
     * views, not dialog buttons.
     */
    Dialog dialog;
    /**
     * Passed to the activity as the permission callback target, so OnPermessionPromptResult on
     * this fragment receives the result.
     */
    private PermissionsPromptInterface thisFragment;

    public static FindClassAddToCalendarDialog newInstance(AerobicClass classDetail) {
        Bundle b = new Bundle();
        b.putSerializable("classdetail", classDetail);
        FindClassAddToCalendarDialog frag = new FindClassAddToCalendarDialog();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        context = getActivity();
        thisFragment = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because it's going in the dialog layout
        View view = inflater.inflate(R.layout.findclass_add_to_calendar, null);

        // The class comes from the arguments written by newInstance under "classdetail".
        classDetail = (AerobicClass) getArguments().getSerializable("classdetail");
        // check if class has been cancelled. Do not allow one time add to cal if it has
        if (classDetail.isCancelled()) {
            classCancelled = true;
        }

        txtClassName = (TextView) view.findViewById(R.id.txtClassName);
        txtClassLocation = (TextView) view.findViewById(R.id.txtClassLocation);
        txtClassTime = (TextView) view.findViewById(R.id.txtClassTime);

        txtClassName.setText(classDetail.getClassName());
        txtClassLocation.setText(classDetail.getclubname());

        new SimpleDateFormat("h:mm a - EEEE", Locale.US);
        txtClassTime.setText(classDetail.getLongDayTime());

        btnOneTime = (LinearLayout) view.findViewById(R.id.btnOneTime);
        btnRecurring = (LinearLayout) view.findViewById(R.id.btnRecurring);

        // if the class is a sub, do not allow recurring, dim the button
        if (classDetail.getClassSubstituteId() > 0) {
            // A substitute id greater than zero marks a one-off instructor change, so a weekly
            // repeat is blocked and the button is shown in grey.
            btnRecurring.setEnabled(false);
            btnRecurring.setBackgroundColor(Color.LTGRAY);
        }

        // if the class has been cancelled, do not allow one time add
        if (classCancelled) {
            // A cancelled class gets no one-time event; only the weekly option stays available.
            btnOneTime.setVisibility(View.GONE);
        }
        else {
            // set the one time add button click listener
            btnOneTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "oneTime", "");
                    AddToCalendar1(false);
                    // The dialog closes right after AddToCalendar1 returns, even if the permission
                    // prompt is still pending.
                    dialog.dismiss();
                }
            });
        }

        // set the recurring add button click listener
        btnRecurring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "everyWeek", "");
                AddToCalendar1(true);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "addToCalendar", "");
                // Here dialog is the DialogInterface parameter, not the field, and both refer to
                // the same shown dialog.
                dialog.dismiss();
            }
        });

        builder.setView(view).setTitle("Add to My Calendar");

        dialog = builder.create();
        return dialog;
    }


    /**
     * Stores the recurring flag first, because the permission path reaches AddToCalendar2 later
     * through a callback that carries no such argument.
     */
    private void AddToCalendar1(boolean recurring) {

        addToCalendarRecurring = recurring;

        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            AddToCalendar2();
        } else {
            BaseActivity parentActivity = (BaseActivity) this.getActivity();
            // The host activity must be a BaseActivity. The prompt uses request id 0, which
            // OnPermessionPromptResult ignores.
            parentActivity.PromptForPermission(thisFragment, Manifest.permission.WRITE_CALENDAR, false, 0);

        }
    }

    @Override
    public void OnPermessionPromptResult(boolean permissionGranted, int requestID) {
        // A denied permission ends the flow silently, with no event and no toast.
        if (permissionGranted) {
            AddToCalendar2();
        }
    }


    private void AddToCalendar2() {

        AppUtil app = new AppUtil();
        CalendarLib calLib = new CalendarLib();

        long startTime = classDetail.getStartTm();
        // The stored start time goes through Lib.convertUTCtoLocalTime before the Date is built,
        // and that Date is used both for the event and for the toast text.
        startTime = Lib.convertUTCtoLocalTime(startTime);

        Date startDate = new Date(startTime);
        int duration = classDetail.getDuration();

        ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
        long eventId = 0;
        boolean result = helper.open();
        // Nothing is written to the calendar if the database helper fails to open.
        if (result) {
            Club club = helper.getClubByClubID(classDetail.getClubID());
            helper.getClassByClassID(classDetail.getClassID());
            helper.close();

            // The target calendar and the reminder lead time both come from the user's
            // preferences.
            UserPreferences preferences = app.GetUserPreferences(App.AppContext());
            if (addToCalendarRecurring) {
                // The repeating event takes four extra trailing arguments beyond the one-time
                // call; everything else matches the branch below.
                eventId = calLib.AddAppointment(
                        preferences.calendarId,
                        classDetail.getClassName(),
                        classDetail.getClassDescription(),
                        club.getAddress() + " " + club.getCityState(),
                        startDate,
                        duration,
                        false,
                        preferences.calendarReminderTime, 1, -1, 0, "W");
            }
            else {
                eventId = calLib.AddAppointment(
                        preferences.calendarId,
                        classDetail.getClassName(),
                        classDetail.getClassDescription(),
                        club.getAddress() + " " + club.getCityState(),
                        startDate,
                        duration,
                        false,
                        preferences.calendarReminderTime, 1);
            }
            // An event id above zero counts as success, and only then does the confirmation toast
            // appear.
            if (eventId > 0) {
                String msg = "";
                if (addToCalendarRecurring) {
                    // Weekly wording names only the weekday and time, for example "Reminder Set
                    // for Mondays at 06:30 PM", with hh giving a zero-padded 12-hour hour.
                    SimpleDateFormat format = new SimpleDateFormat("EEEE's at' hh:mm a");
                    msg = "Reminder Set for " + format.format(startDate);
                }
                else {
                    // One-time wording gives the short weekday, month, two-digit day, year and
                    // time.
                    SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd yyyy 'at' hh:mm a");
                    msg = "Reminder Set for " + format.format(startDate);
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }


        }
    }


}
