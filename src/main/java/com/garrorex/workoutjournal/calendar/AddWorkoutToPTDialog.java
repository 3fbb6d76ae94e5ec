/*
 * Dialog that lists PT entries and, on a tap, starts a workout tied to the chosen entry.
 * newInstance stores the list in the fragment arguments; onCreateDialog reads it back, renders one
 * row per entry and, when a row is tapped, stores CreateNewWorkoutParameters in App and opens one
 * of three screens depending on whether a workout is already in progress and for which
 * appointment.
 */
package com.garrorex.workoutjournal.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.Const;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;
import com.garrorex.workoutjournal.workout.WorkoutContinueOrAbandonActivity;
import com.garrorex.workoutjournal.workout.WorkoutHomeActivity;
import com.garrorex.workoutjournal.workout.WorkoutSummaryActivity;

import java.util.ArrayList;
import java.util.Date;

public class AddWorkoutToPTDialog extends DialogFragment {

    ArrayList<WorkoutData> PTList;
    String title;

    /**
     * Passing the list through arguments as Serializable lets it survive the fragment being
     * recreated, since onCreateDialog reads it from there rather than from a field.
     */
    public static AddWorkoutToPTDialog newInstance(ArrayList<WorkoutData> PTList) {

        Bundle args = new Bundle();
        args.putSerializable("PTList", PTList);
        AddWorkoutToPTDialog fragment = new AddWorkoutToPTDialog();
        fragment.setArguments(args);
        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();

        PTList = (ArrayList<WorkoutData>) args.getSerializable("PTList");

        ArrayList<String> listOfPT = new ArrayList<>();

        // Each row is the time range, instructor name and location name on separate lines; rows
        // are added in PTList order, so the tapped index 'which' maps straight back to the same
        // PTList entry.
        for (WorkoutData workoutData : PTList) {
            Date startDate = Lib.getDateFromAPIDate(workoutData.StartDate);
            Date endDate = Lib.getDateFromAPIDate(workoutData.EndDate);

            String PTString = Lib.FormatTimeForSchedule(startDate) + " - " +
                    Lib.FormatTimeForSchedule(endDate) + "\n" +
                    workoutData.InstructorName + " \n" +
                    workoutData.LocationName + "\n";

            listOfPT.add(PTString);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        title = "Select PT to add workout";
        builder.setTitle(title).setItems(listOfPT.toArray(new CharSequence[listOfPT.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WorkoutData workoutData = PTList.get(which);

                Intent intent = new Intent();

                dismiss();

                boolean isInProgress = AppLib.isWorkoutInProgress();

                CreateNewWorkoutParameters parameters = new CreateNewWorkoutParameters();
                parameters.appointmentId = workoutData.SourceID;
                parameters.startDate = workoutData.StartDate;
                parameters.endDate = workoutData.EndDate;

                parameters.cameFrom = CreateNewWorkoutParameters.PageName.calendar;
                parameters.returnTo = CreateNewWorkoutParameters.PageName.calendar;

                // The parameters are stored in App before any screen starts, so the launched
                // activity can read them from there; they carry the entry's SourceID as
                // appointment id and its dates, with the calendar as both origin and return page.
                App.setCreateWorkoutParameters(parameters);

                // Three outcomes: an in-progress workout for the same appointment reopens its
                // summary with NO_HISTORY so it is not kept on the back stack; one for another
                // appointment goes to the continue-or-abandon screen; with none in progress the
                // workout home screen opens as a new workout.
                if (isInProgress){

                    // Get Workout Appointment Id
                    int appointmentId = AppLib.getWorkoutInProgressAppointmentId();
                    if (appointmentId == parameters.appointmentId){
                        intent = new Intent(getActivity(), WorkoutSummaryActivity.class);
                        intent.putExtra(Const.Extra_WorkoutNew, false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), WorkoutContinueOrAbandonActivity.class);
                        intent.putExtra(Const.Extra_WorkoutNew, true);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), WorkoutHomeActivity.class);
                    intent.putExtra(Const.Extra_WorkoutNew, true);
                    startActivity(intent);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
