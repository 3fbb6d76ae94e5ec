/*
 * Hosts a barcode scanner and turns a scanned QR code of the form abbreviation|club id|event type
 * id into a workout that the user confirms. The scanner fragment sits in the scanFrame container
 * of the activity's fragment manager and reports through onScannerResult. That method checks the
 * code against the app's brand abbreviation and the locally stored event types. Types 1 and 103
 * look up scheduled classes at that club, and any other type builds a workout for the current
 * moment in ConfirmRQScan. Each rejection goes through backToCalendar, which shows a message and
 * returns to the calendar screen.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.rensavia.barcodereader.G2ScanFragment;
import com.rensavia.barcodereader.ScanResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.EventType;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScanEventFragment extends Fragment implements G2ScanFragment.onScannerResult {
    private LinearLayout scanFrame;
    private String barcode;
    TextView textViewLocationInfo, textViewAdditionalInfo;
    /**
     * Set from the scanned code in onScannerResult before ConfirmRQScan reads it. It is kept as
     * text and parsed to an int only when the workout is built.
     */
    String ClubID;
    /**
     * Holds the type found for the last scanned id, or null when the id is unknown.
     */
    EventType EventType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public static ScanEventFragment newInstance() {
        ScanEventFragment fragment = new ScanEventFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mycal_scan_qrcode, container, false);
        textViewLocationInfo = (TextView) rootView.findViewById(R.id.textViewLocationInfo);
        textViewAdditionalInfo = (TextView) rootView.findViewById(R.id.textViewAdditionalInfo);
        scanFrame = (LinearLayout) rootView.findViewById(R.id.scanFrame);

        // The activity's fragment manager is used rather than a child manager, so a scanner
        // already in scanFrame is reused instead of being added again. The listener is rebound to
        // this instance every time.
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        Fragment mFragment = mFragmentManager.findFragmentById(R.id.scanFrame);
        if (mFragment == null) {
            mFragment = G2ScanFragment.newInstance(true);
            mFragmentManager.beginTransaction().add(R.id.scanFrame, mFragment).commit();
        }
        ((G2ScanFragment) mFragment).setOnScannerResult(this);


        return rootView;
    }

    @Override
    public void onDestroy() {
        // The scanner was added to the activity's manager, so it has to be removed here explicitly
        // or it stays attached after this fragment is gone. Exceptions are ignored.
        try {
            removeScannerFragment();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void removeScannerFragment() {
        try {
            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
            Fragment frag = mFragmentManager.findFragmentById(R.id.scanFrame);
            if (frag != null)
                mFragmentManager.beginTransaction().remove(frag).commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both the single-class path and ConfirmRQScan end in this dialog, with mode "add".
     */
    private void ConfirmDialog(WorkoutItem workout) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EventScanDialogFragment eventSD = EventScanDialogFragment.newInstance(workout, "add");
        eventSD.show(fm, null);
    }

    @Override
    public void onScannerResult(ScanResults results) {
        if (results.Success) {
            barcode = results.BarcodeData.displayValue;
            // split takes a regex, so the pipe is escaped. For example, "<abbr>|12|103" gives
            // three parts, and any parts after the third are ignored.
            String[] qrCodedata = barcode.split("\\|");

            //Validate the QR code scan

            //Must follow the: Abbreviation|ClubId|EventId
            if (qrCodedata.length < 3 || !App.BrandNameAbbreavation.equalsIgnoreCase(qrCodedata[0])) {
                backToCalendar("Invalid QR code");
                return;
            }

            ClubID = qrCodedata[1];
            int eventTypeID;
            // A type id that is not numeric rejects the code, the same as a wrong prefix does.
            try {
                eventTypeID = Integer.parseInt(qrCodedata[2]);
            } catch (NumberFormatException e) {
                backToCalendar("Invalid QR code");
                return;
            }
            // The type must exist in the local workout calendar database. Its description is later
            // reused for the workout that ConfirmRQScan builds.
            EventType = getEventType(eventTypeID);

            if (EventType == null) {
                backToCalendar("Not a valid QR code.");
                return;
            }

            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addevent（" + String.valueOf(eventTypeID) + ")");

            //DO NOT LOOKUP AVAILABLE WORKOUT IF RQ WORKOUT.
            if (eventTypeID == 1 || eventTypeID == 103) {

                ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
                // The search window in minutes comes from the dynamic setting
                // WorkoutCalendarSearchTime. The value 75 is kept when that setting is missing or
                // is not an integer.
                int additionalMin = 75;//Default value 75
                try {
                    additionalMin = Integer.parseInt(db.GetDynamic("WorkoutCalendarSearchTime"));
                } catch (Exception ex)
                {
                }

                ArrayList<WorkoutItem> workoutList = db.MyCal_GetAvailableClassesToScan(ClubID, additionalMin, eventTypeID);

                //If only one workout to scan-in - process right away.

                if (workoutList.size() > 0) {
                    // Several candidates are passed whole as an intent extra to
                    // ScanWorkoutListActivity so the user can choose one. A single candidate goes
                    // straight to the confirmation dialog.
                    if (workoutList.size() > 1) {
                        //Split workout list popup activity.
                        Intent intent = new Intent(getActivity(), ScanWorkoutListActivity.class);
                        intent.putExtra("MyCalendar_WORKOUTLIST", workoutList);
                        startActivity(intent);
                    } else {
                        ConfirmDialog(workoutList.get(0));          //workoutList list of one WorkoutItem
                    }
                } else {
                    //show message not classes scheduled to scan
                    backToCalendar("No classes scheduled at this time.");

                }
            } else {
                ConfirmRQScan(eventTypeID, EventType.EventDescription);
            }


        } else     //results.Success
        {
            //throw toast for error message
            backToCalendar("Scan failed: " + results.ErrorMsg);
        }
    }

    /**
     * onScannerResult treats a null result from this lookup as an unknown type.
     */
    private EventType getEventType(int eventTypeID) {
        WorkoutCalendarDBOpenHelper db = WorkoutCalendarDBOpenHelper.getInstance(getActivity());
        return db.WorkoutCalendar_EventTypeGetByTypeID(eventTypeID);
    }

    /**
     * Shows the message and returns to the existing calendar screen. The toast goes through
     * runOnUiThread so it shows even if the scanner calls back off the main thread.
     */
    private void backToCalendar(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });

        Intent mainIntent = new Intent(getActivity(), MyCalendarHomeActivity.class);
        // CLEAR_TOP closes the activities above an existing MyCalendarHomeActivity in the task,
        // rather than stacking another copy on top.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

    /**
     * Builds a workout for an event type that has no class lookup. It takes the club from the
     * scanned id, uses no instructor or class schedule, and takes the customer id from the saved
     * "CustomerBasic" object. An unknown club ends at backToCalendar before any field is filled.
     */
    private void ConfirmRQScan(int eventTypeID, String eventDescription) {
        //pull customer id from customer download
        Util util = new Util();
        CustomerBasic customer = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");

        WorkoutItem workout = new WorkoutItem();
        String ClubName = GetClubName(ClubID);

        // An unknown club shows a message and returns to the calendar screen.
        if (ClubName.isEmpty()) {
            backToCalendar("Not a valid QR code.");
            return;
        }

        workout.ClubName = ClubName;
        workout.ClubID = Integer.parseInt(ClubID);
        workout.EventTypeID = eventTypeID;

        // Start and end are both taken at scan time, so the event has no length. rqCal supplies
        // the weekday for the label.
        Date eventDate = new Date();
        Calendar rqCal = Calendar.getInstance();
        rqCal.setTime(eventDate);

        workout.StartDate = new Date();
        workout.LongStartDate = workout.StartDate.getTime();
        workout.EndDate = eventDate;
        workout.LongEndDate = workout.EndDate.getTime();

        // The weekday abbreviation comes from this switch, so it is English whatever the device
        // locale.
        String day = "";
        switch (rqCal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = "Sun";
                break;
            case Calendar.MONDAY:
                day = "Mon";
                break;
            case Calendar.TUESDAY:
                day = "Tue";
                break;
            case Calendar.WEDNESDAY:
                day = "Wed";
                break;
            case Calendar.THURSDAY:
                day = "Thu";
                break;
            case Calendar.FRIDAY:
                day = "Fri";
                break;
            case Calendar.SATURDAY:
                day = "Sat";
                break;
        }

        // WorkoutTime becomes the weekday, a dash, then the time in the default time zone, for
        // example "Mon-7:05 PM".
        String timeEST = new SimpleDateFormat("h:mm a").format(new Date());

        workout.InstructorName = "";
        workout.WorkoutTime = day + "-" + timeEST;
        workout.ClassSchedulesID = 0;
        workout.InstructorID = 0;
        workout.CustomerID = customer.ID;
        workout.EventDescription = eventDescription;

        ConfirmDialog(workout);

    }

    /**
     * Returns the club's description, or an empty string when the id is not in the club database;
     * ConfirmRQScan takes the empty string as an invalid code.
     */
    private String GetClubName(String ClubID) {
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
        Club club = db.getClubByClubID(ClubID);
        if (club != null) {
            return club.getDescription();
        } else {
            return "";
        }
    }

}
