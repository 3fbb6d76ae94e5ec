/*
 * Shows a date-and-time picker in an alert dialog and hands the chosen moment back to the app by
 * local broadcast. A caller builds it through newInstance, which puts the start date and the
 * future-date flag in the fragment arguments, and may set the public title and allowTime fields
 * before showing it. onCreateDialog loads these into one Calendar, selectedDateTime. Both picker
 * listeners edit that Calendar in place, and preventfutureDate checks it against the current
 * moment. Save broadcasts the Calendar's time under ReturnedValueName with action DateTimeChanged,
 * while Cancel only dismisses.
 */
package com.garrorex.workoutjournal.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.garrorex.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends DialogFragment {
    /**
     * Receivers register for this action string to learn that a selection was saved; a cancelled
     * dialog sends nothing on it.
     */
    public static  String DateTimeChanged = "LAF-DateTimeChanged";
    public static String ReturnedValueName = "selectedDateTime";
    boolean allowFutureDates = false;
    public boolean allowDate = true;
    public boolean allowTime = true;
    public String title="";
    TimePicker tp;
    /**
     * The one working copy of the selection: both listeners change it, and Save reads it.
     */
    Calendar selectedDateTime;
    // New instance
    public static DateTimePickerDialog newInstance(Date currentDateTime, boolean allowFutureDates)
    {
        // A null date falls back to the current moment, so onCreateDialog always finds a Date
        // under currentDateTime.
        Bundle args = new Bundle();
        if(currentDateTime == null) {
            args.putSerializable("currentDateTime", new Date());
        }
        else
        {
            args.putSerializable("currentDateTime", currentDateTime);
        }
        args.putSerializable("allowFutureDates", allowFutureDates);
        DateTimePickerDialog fragment = new DateTimePickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The start date and future-date flag come from the arguments set in newInstance, but
        // title and allowTime are read from the fields as they stand when the dialog is built, so
        // set them before showing it.
        Date dt=(Date)getArguments().getSerializable("currentDateTime");
        allowFutureDates = getArguments().getBoolean("allowFutureDates");
        selectedDateTime = Calendar.getInstance();
        selectedDateTime.setTime(dt);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View fragement_view = getActivity().getLayoutInflater().inflate(R.layout.date_time_picker_dialog, null);

        // With an empty title the layout's title view is left as inflated.
        if(!title.isEmpty()) {
            TextView tvTitle = (TextView) fragement_view.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
        }
        DatePicker datePicker = (DatePicker) fragement_view.findViewById(R.id.datePicker);
        // DatePicker and Calendar both count months from 0, so the values pass across unchanged;
        // March is 2 in both.
        datePicker.init(selectedDateTime.get(Calendar.YEAR), selectedDateTime.get(Calendar.MONTH), selectedDateTime.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                selectedDateTime.set(Calendar.YEAR, year);
                selectedDateTime.set(Calendar.MONTH, month);
                selectedDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (!allowFutureDates) {
                    preventfutureDate();
                }
            }
        });

        if (!allowFutureDates)
        {
            // Caps the picker at today, but it still allows later hours today; the listeners call
            // preventfutureDate to handle those.
            datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        }

        if(!allowTime)
        {
            // In date-only mode the time controls are hidden and hour, minute and second are
            // zeroed, so the returned Date is midnight of the chosen day, since the date listener
            // never touches the time fields.
            LinearLayout llTimeSection = (LinearLayout) fragement_view.findViewById(R.id.llTimeSection);
            llTimeSection.setVisibility(View.GONE);
            if (!allowTime) {
                selectedDateTime.set(Calendar.HOUR_OF_DAY, 00);
                selectedDateTime.set(Calendar.MINUTE, 00);
                selectedDateTime.set(Calendar.SECOND, 00);
            }
        }
        else {
            // Kept in a field so preventfutureDate can pull the picker's hour or minute back.
            tp = (TimePicker) fragement_view.findViewById(R.id.timePicker);
            tp.setHour(selectedDateTime.get(Calendar.HOUR_OF_DAY));
            tp.setMinute(selectedDateTime.get(Calendar.MINUTE));
            tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hour, int min) {
                    selectedDateTime.set(Calendar.HOUR_OF_DAY, hour);
                    selectedDateTime.set(Calendar.MINUTE, min);
                    // Seconds are zeroed so the saved value holds only what the picker can show.
                    selectedDateTime.set(Calendar.SECOND, 00);
                    if (!allowFutureDates) {
                        preventfutureDate();
                    }
                }
            });
        }
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                notifyDateChanged();
                dialogInterface.dismiss();
            }
        });

        builder.setView(fragement_view);

        return builder.create();
    }

    /**
     * Acts only when the chosen day is today. An hour later than now resets the picker hour, and
     * with equal hours a later minute resets the picker minute. At 14:20, picking 16:05 sets the
     * hour to 14 and picking 14:45 sets the minute to 20. It changes the picker, not
     * selectedDateTime directly.
     */
    private void preventfutureDate() {
        Calendar calClosest = Calendar.getInstance();
        if(selectedDateTime.get(Calendar.YEAR) == calClosest.get(Calendar.YEAR)
                && selectedDateTime.get(Calendar.MONTH) == calClosest.get(Calendar.MONTH)
                && selectedDateTime.get(Calendar.DAY_OF_MONTH) == calClosest.get(Calendar.DAY_OF_MONTH)) {
            if(selectedDateTime.get(Calendar.HOUR_OF_DAY) > calClosest.get(Calendar.HOUR_OF_DAY))
            {
                tp.setHour(calClosest.get(Calendar.HOUR_OF_DAY));
            }
            else if(selectedDateTime.get(Calendar.HOUR_OF_DAY) == calClosest.get(Calendar.HOUR_OF_DAY)) {
                if(selectedDateTime.get(Calendar.MINUTE) > calClosest.get(Calendar.MINUTE)) {
                    tp.setMinute(calClosest.get(Calendar.MINUTE));
                }
            }
        }
    }

    private void notifyDateChanged()
    {
        Intent intent = new Intent();
        // The extra is a java.util.Date, which is Serializable, so receivers read it back as a
        // serializable extra.
        intent.putExtra(ReturnedValueName, selectedDateTime.getTime());
        intent.setAction(DateTimeChanged);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
