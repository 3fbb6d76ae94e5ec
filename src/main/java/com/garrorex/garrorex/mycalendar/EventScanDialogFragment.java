/*
 * Builds a yes/no AlertDialog from a WorkoutItem and an action word carried in the fragment
 * arguments. Yes saves the workout through WorkoutCalendarDBOpenHelper and starts
 * DownloadWorkoutCalendarService with the same action. Either answer then goes through
 * ShowCalendar, which brings up MyCalendarHomeActivity and dismisses the dialog.
 */
package com.garrorex.garrorex.mycalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.services.DownloadWorkoutCalendarService;

/**
 * Asks the member to confirm a workout (a scanned-in event or a class picked from the club's
 * schedule). Yes saves it to the workout calendar, starts the calendar sync and returns to the
 * calendar; No returns to the calendar without saving.
 */
public class EventScanDialogFragment extends DialogFragment {
    public static final String WORKOUT = "com.garrorex.garrorex.mycalendar.workout";
    public static final String ACTION = "com.garrorex.garrorex.mycalendar.action";
    private WorkoutItem workout;
    private String action;

    /**
     * Using arguments lets the workout and action survive the system recreating the fragment; the
     * workout goes into the bundle as a Serializable.
     */
    public static EventScanDialogFragment newInstance(WorkoutItem workout, String action) {
        Bundle args = new Bundle();
        args.putSerializable(WORKOUT, workout);
        args.putString(ACTION, action);
        EventScanDialogFragment f = new EventScanDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        workout = (WorkoutItem) getArguments().getSerializable(WORKOUT);
        // The action extra must be present; trim drops stray spaces before it goes into the
        // sentence.
        action = getArguments().getString(ACTION).trim();

        // Example: action "add", description "Yoga", time "6:00 PM" and club "Main Street" give
        // "Would you like to add Yoga (6:00 PM) at Main Street to your calendar?"; with no time
        // the brackets are left out.
        String message = "Would you like to " + action + " " + workout.EventDescription;
        if (workout.WorkoutTime != null && workout.WorkoutTime.length() > 0) {
            message = message + " (" + workout.WorkoutTime + ")";
        }
        message = message + " at " + workout.ClubName + " to your calendar?";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Workout Calendar");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One catch covers both steps, so if the save succeeds and starting the sync
                // fails, the toast still appears while the workout stays saved.
                try {
                    WorkoutCalendarDBOpenHelper.getInstance(getActivity()).WorkoutCalendar_Save(workout);
                    Intent intentService = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
                    intentService.putExtra("action", action);
                    getActivity().startService(intentService);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "The workout could not be saved or synced.", Toast.LENGTH_LONG).show();
                }
                // Runs whether or not the save failed, so the member always lands back on the
                // calendar.
                ShowCalendar();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShowCalendar();
            }
        });
        return builder.create();
    }

    private void ShowCalendar() {
        Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
        // CLEAR_TOP finishes whatever sits above an existing calendar screen instead of opening a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        dismiss();
    }
}
