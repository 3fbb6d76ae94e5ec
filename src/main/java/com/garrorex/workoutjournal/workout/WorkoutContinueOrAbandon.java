/*
 * Asks whether to resume an unfinished workout or template or to start a new one, and reports the
 * choice by local broadcast. onCreateDialog picks the saved open workout or template by type,
 * builds the wording from it, and wires three buttons to notifyComplete with the matching Action
 * code. notifyComplete sends that code under ReturnedValue with action Dismissed and then closes
 * the dialog, so listeners tell the three answers apart by the code alone.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.data.WorkoutData;

import java.util.Calendar;

public class WorkoutContinueOrAbandon extends DialogFragment {

    /**
     * Codes sent in the result extra; receivers compare against these constants.
     */
    public static final int Action_Continue = 1;
    public static final int Action_StartNew = 2;
    public static final int Action_DoNothing = 3;

    public static String Dismissed = "LAF-WorkoutContinueOrAbandon-Dismissed";
    public static String ReturnedValue = "result";

    /**
     * Set before showing; it chooses which saved object is loaded and which wording is used.
     */
    public int type = 1; // 1 = workout, 2 = template
    private String workoutTitle = "Workout in Progress";
    /**
     * <StartDate> is replaced with the open workout's formatted start date when the dialog is
     * built.
     */
    private String workoutMessage = "Your <StartDate> workout is in progress. If you start a new one, your current workout will be completed.";
    private String templateTitle = "Template Creation in Progress";
    private String templateMessage = "You have started to create a new template. If you start a new one, your current template will be lost.";
    Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = this.getContext();


        WorkoutData wd;

        Util u = new Util();
        if(type == 1) {
            wd = (WorkoutData) u.LoadObject(context, "OpenWorkout");
        }
        else{
            wd = (WorkoutData) u.LoadObject(context, "OpenTemplate");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (type == 1) {
            builder.setTitle(workoutTitle);
            Calendar ck = Calendar.getInstance();
            // StartDate goes through Lib.getDateFromAPIDate before its hour is checked or
            // formatted.
            ck.setTime(Lib.getDateFromAPIDate(wd.StartDate));
            // A start hour of 0 is shown as a date only
            if (ck.get(Calendar.HOUR_OF_DAY) == 0)
            {
                // Only the hour is tested, so a start at 00:45 also shows the date alone.
                builder.setMessage(workoutMessage.replace("<StartDate>", Lib.formatDateShort(Lib.getDateFromAPIDate(wd.StartDate))));
            }
            else {
                builder.setMessage(workoutMessage.replace("<StartDate>", Lib.formatDateTimeShort(Lib.getDateFromAPIDate(wd.StartDate))));
            }
        } else {
            builder.setTitle(templateTitle);
            builder.setMessage(templateMessage);
        }
        builder.setPositiveButton("Start New", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyComplete(Action_StartNew);
            }
        });
        // Only type 2 gets the template label here.
        builder.setNegativeButton(type == 2 ? "Resume Current Template" : "Resume Current Workout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyComplete(Action_Continue);
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyComplete(Action_DoNothing);
            }
        });

        return builder.create();
    }

    /**
     * The parameter shadows the type field, so the value sent is the Action code, not the dialog
     * type; the broadcast goes out before the dialog is dismissed.
     */
    private void notifyComplete(int type) {
        Intent intent = new Intent();
        intent.putExtra(ReturnedValue, type);
        intent.setAction(Dismissed);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        dismiss();
    }
}
