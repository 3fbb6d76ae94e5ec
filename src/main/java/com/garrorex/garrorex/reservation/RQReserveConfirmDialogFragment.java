/*
 * Shows a confirmation dialog for one reservation slot and reports the user's choice back to the
 * fragment that opened it. newInstance stores the RQDateSchedule in the arguments. onCreateDialog
 * reads it back, looks up the club by its id in the local club database, reads the user's
 * preferences, and fills the layout with club, address, formatted date, time and duration. Reserve
 * sends the schedule and the calendar checkbox state to the target fragment's onActivityResult and
 * then dismisses; Cancel only dismisses. The dialog must be built through newInstance and given a
 * target fragment before it is shown.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RQReserveConfirmDialogFragment extends DialogFragment {

    /**
     * Read from the arguments in onCreateDialog and put into the Reserve result by the positive
     * button.
     */
    private RQDateSchedule dateSchedule;

    public static final String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";
    public static final String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";

    public static RQReserveConfirmDialogFragment newInstance(RQDateSchedule dateSchedule) {
        Bundle args = new Bundle();
        args.putSerializable(DATESCHEDULE, dateSchedule);
        RQReserveConfirmDialogFragment fragment = new RQReserveConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        App.TrackScreenEvent("Reserve_Rcqtball_ConfirmPopup");

        // The arguments exist only when the fragment came from newInstance; otherwise
        // getArguments() returns null and this line throws.
        dateSchedule = (RQDateSchedule) getArguments().getSerializable(DATESCHEDULE);

        final Club club;
        // The database is opened just for this one lookup and closed before the dialog is built;
        // the Club object it returns is used after the close.
        final ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        String path = App.AppContext().getFilesDir().getPath();
        clubDb.initializeDatabase(path);
        clubDb.open();
        // clubID is turned into a String for the lookup. If no club matches, club is null, and the
        // first club call inside the try throws and is caught below.
        club = clubDb.getClubByClubID(String.valueOf(dateSchedule.clubID));
        clubDb.close();

        AppUtil appUtil = new AppUtil();
        final UserPreferences p = appUtil.GetUserPreferences(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.reservation_dialog_rqconfirm, null);
        TextView clubTextView = (TextView) view.findViewById(R.id.textView_club);
        TextView addressTextView = (TextView) view.findViewById(R.id.textView_address);
        TextView dateTextView = (TextView) view.findViewById(R.id.textView_date);
        TextView timeTextView = (TextView) view.findViewById(R.id.textView_time);
        TextView durationTextView = (TextView) view.findViewById(R.id.textView_duration);

        final CheckBox calendarCheckBox = (CheckBox) view.findViewById(R.id.checkBox_calendar);

        calendarCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is attached before setChecked sets the default from preferences, so
                // that call can fire it. The toast shows only when the preference is off and the
                // box becomes checked, which happens only when the user ticks it.
                if (p.addReminderForCourt == false && isChecked == true) {
                    App.TrackScreenEvent("Reserve_Rcqtball_AddtoCal");
                    Toast.makeText(RQReserveConfirmDialogFragment.this.getActivity(), "To change default value go to Settings > Court Reservations", Toast.LENGTH_LONG).show();
                }
            }
        });

        try {
            // The schedule date must be month-day-year separated by dashes; it is rewritten as
            // weekday, month name, day and year for display.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            Date d = sdf.parse(dateSchedule.date);
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            String formattedDate = sdf2.format(d);

            dateTextView.setText(formattedDate);
            calendarCheckBox.setChecked(p.addReminderForCourt);
            clubTextView.setText(club.getDescription());
            addressTextView.setText(club.getAddress());
            timeTextView.setText(dateSchedule.time);
            // The adapter sets duration from the tapped button, so a value of 90 is shown as "90
            // minutes".
            durationTextView.setText(dateSchedule.duration + " minutes");
            builder.setTitle("Confirm Reservation");

            // The Reserve button is added only inside the try. If parsing or any club access
            // throws, the dialog offers Cancel alone.
            builder.setPositiveButton("Reserve", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.TrackScreenEvent("Reserve_Rcqtball_Reserve");
                    Intent i = new Intent();
                    // These are the keys under which the target reads the slot and whether to add
                    // a calendar entry.
                    i.putExtra("com.garrorex.reserve.ReservationObject", dateSchedule);
                    i.putExtra("com.garrorex.reserve.AddToCalendar", calendarCheckBox.isChecked());
                    // Request code CONFIRM_RESERVE matches the one the adapter passes to setTargetFragment.
                    // CONFIRM_RESULT is the result code the target must check for.
                    getTargetFragment().onActivityResult(RQReserveStepTwoFragment.CONFIRM_RESERVE, RQReserveStepTwoFragment.CONFIRM_RESULT, i);
                    // Runs after the target has handled the result, because the call above is a
                    // direct, synchronous method call.
                    dismiss();
                }
            });

        } catch (Exception e) {
            // Fallback shows the raw date string; the other fields stay as they were inflated.
            dateTextView.setText(dateSchedule.date);
        }

        // Cancel sends nothing to the target fragment, so it gets no result at all.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.TrackScreenEvent("Reserve_PT_Cancel");
                dismiss();
            }
        });
        builder.setView(view);

        return builder.create();
    }

}
