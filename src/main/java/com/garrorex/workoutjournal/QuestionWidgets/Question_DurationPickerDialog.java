/*
 * A dialog fragment that edits a duration with hour, minute and second NumberPickers and reports
 * it to one listener as zero-padded "hh:mm:ss" text. The caller builds it with newInstance, sets
 * the title, the seconds flag and the listener, then shows it. onCreateDialog reads those values,
 * restoring them from the saved bundle if the dialog is recreated. Every picker change reports the
 * new value right away, Ok reports the current picker values, and Cancel reports the values the
 * dialog opened with.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.garrorex.R;

public class Question_DurationPickerDialog extends DialogFragment {

    NumberPicker npHour;
    NumberPicker npMin;
    NumberPicker npSec;
    LinearLayout llSeconds;
    /**
     * The values the pickers were set to from currentDuration. Cancel sends these back, so the
     * caller ends on the opening value even after live updates.
     */
    int startHour = 0;
    int startMin = 0;
    int startSec = 0;
    /**
     * Expected as "hh:mm" or "hh:mm:ss", or empty for a new duration.
     */
    public String currentDuration;
    boolean showSeconds = false;

    public String title = "";

    // Listener notified with the chosen duration
    public interface OnDurationChanged {
        void OnDurationChanged(String newDurationStr);
    }
    private OnDurationChanged onDurationChangedListener = null;
    // Allows an activity to add the listener to the dlg
    public void setOnDateChanged(OnDurationChanged l) {
        onDurationChangedListener = l;
    }
    public static Question_DurationPickerDialog newInstance(String curDur) {

        Question_DurationPickerDialog dlg = new Question_DurationPickerDialog();
        dlg.currentDuration = curDur;

        return dlg;
    }
    public void setTitle(String t) {
        this.title = t;
    }
    public void showSeconds(boolean showHide) {
        this.showSeconds = showHide;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (savedInstanceState != null) {
            currentDuration = savedInstanceState.getString("currentDuration", currentDuration);
            title = savedInstanceState.getString("title", title);
            showSeconds = savedInstanceState.getBoolean("showSeconds", showSeconds);
        }
        // Get the inflater to inflate the dialog xml file
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.question_duration_picker_dialog, null);

        // Define the cancel button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Because each picker move has already been reported, Cancel re-sends the opening
                // values to undo those live updates.
                raiseOnchangeEvent(startHour, startMin, startSec);
                dismiss();
            }
        });

        // Define the ok button
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                raiseOnchangeEvent(npHour.getValue(), npMin.getValue(), npSec.getValue());
                dismiss();
            }
        });

        if (title.trim().length() > 0) {
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        npHour = (NumberPicker) dialogView.findViewById(R.id.npHour);
        npMin = (NumberPicker) dialogView.findViewById(R.id.npMin);
        npSec = (NumberPicker) dialogView.findViewById(R.id.npSec);
        llSeconds = (LinearLayout) dialogView.findViewById(R.id.llSeconds);

        // Hiding the seconds row does not reset npSec; its value is still included in every
        // reported duration.
        if (showSeconds == true) {
            llSeconds.setVisibility(View.VISIBLE);
        } else {
            llSeconds.setVisibility(View.GONE);
        }

        // Hours run from 0 to 23 and minutes and seconds from 0 to 59, so the dialog cannot
        // express a duration of 24 hours or more.
        npHour.setMinValue(0);
        npHour.setMaxValue(23);

        npMin.setMinValue(0);
        npMin.setMaxValue(59);

        npSec.setMinValue(0);
        npSec.setMaxValue(59);

        // An empty duration leaves every picker and start value at 0, so Cancel reports
        // "00:00:00". A two-part value leaves seconds at 0, so Cancel on "01:30" reports
        // "01:30:00". A non-empty value needs at least one colon and numeric parts.
        if (this.currentDuration.length() > 0) {
            String[] durationArr = this.currentDuration.split(":");
            npHour.setValue(Integer.parseInt(durationArr[0]));
            npMin.setValue(Integer.parseInt(durationArr[1]));
            if (durationArr.length == 3) {
                npSec.setValue(Integer.parseInt(durationArr[2]));
            }
            startHour = npHour.getValue();
            startMin = npMin.getValue();
            startSec = npSec.getValue();
        }

        // The listeners are attached after the initial values are set. Each one pairs the new
        // value with the other two pickers' current values and reports the result at once.
        npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int min = npMin.getValue();
                int sec = npSec.getValue();
                raiseOnchangeEvent(newVal, min, sec);
            }
        });

        npMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int hr = npHour.getValue();
                int sec = npSec.getValue();
                raiseOnchangeEvent(hr, newVal, sec);
            }
        });

        npSec.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int hr = npHour.getValue();
                int min = npMin.getValue();
                raiseOnchangeEvent(hr, min, newVal);
            }
        });

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreateDialog reads back when the dialog is recreated.
        outState.putString("currentDuration", currentDuration);
        outState.putString("title", title);
        outState.putBoolean("showSeconds", showSeconds);
    }

    private void raiseOnchangeEvent(int hr, int min, int sec) {
        try {
            if (this.onDurationChangedListener != null) {
                // For example, 1, 5 and 9 become "01:05:09". Any exception thrown by the listener
                // is caught and dropped.
                String duration = String.format("%02d", hr) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
                this.onDurationChangedListener.OnDurationChanged(duration);
            }

        } catch (Exception e) {

        }
    }

}
