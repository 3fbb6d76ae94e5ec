/*
 * Asks the user to confirm reserving or cancelling a class and reports the answer to the fragment
 * that opened it. newInstance packs the class, a reserve-or-cancel flag and an optional
 * conflicting class into the arguments. onCreateDialog reads them back and chooses the header
 * text, the dialog title and the detail rows from that flag and from whether a conflict exists.
 * Yes and No both reply through getTargetFragment().onActivityResult using the target request
 * code. The caller must therefore set a target fragment before showing the dialog.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassReservationDialog extends DialogFragment {

    public static final String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";
    public static final String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";

    /**
     * True means the dialog confirms a reservation and false means it confirms a cancellation. The
     * value is overwritten from the arguments in onCreateDialog.
     */
    private boolean reserve = true;

    private AerobicClass classInfo;
    /**
     * Null unless the new reservation would replace an existing one. When set, the dialog becomes
     * a "change" confirmation.
     */
    private AerobicClass conflictClass = null;

    /**
     * Pass null for conflictingClass when nothing overlaps. That null is stored in the arguments
     * and read back as null, which selects the plain reservation wording.
     */
    public static ClassReservationDialog newInstance(AerobicClass classDetail, boolean reserveForClass, AerobicClass conflictingClass) {
        Bundle b = new Bundle();
        b.putSerializable("class", classDetail);
        b.putBoolean("reserve", reserveForClass);
        b.putSerializable("conflictClass", conflictingClass);

        ClassReservationDialog frag = new ClassReservationDialog();
        frag.setArguments(b);
        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AnalyticsLib.TrackScreenEvent("Reserve_Class_ConfirmPopup");

        classInfo = (AerobicClass) getArguments().getSerializable("class");
        reserve = getArguments().getBoolean("reserve");
        conflictClass = (AerobicClass) getArguments().getSerializable("conflictClass");

        ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
        helper.open();

        helper.getClubByClubID(String.valueOf(classInfo.getClubID()));

        helper.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.class_reservation_dialog, null);

        TableLayout detailTable = (TableLayout) view.findViewById(R.id.grpDetails);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        TextView tvClub = (TextView) view.findViewById(R.id.tvClub);
        TextView tvSport = (TextView) view.findViewById(R.id.tvClass);
        TextView tvInstructor = (TextView) view.findViewById(R.id.tvInstructor);

        // The calendar checkbox starts checked when the user's preferences ask for class
        // reminders. Its state at the moment Yes is pressed is what gets reported.
        CheckBox ckCalendar = (CheckBox) view.findViewById(R.id.ckCalendar);
        AppUtil app = new AppUtil();
        UserPreferences settings = app.GetUserPreferences(getActivity());
        if (settings.addReminderForClass) {
            ckCalendar.setChecked(true);
        }


        try {

            // There are three header cases. A plain reservation hides the header. A reservation
            // with a conflict reads "Replace my <conflict start> reservation with " above the
            // details. A cancellation asks a full question and hides the detail table, since the
            // question already names the day, time, class and club.
            if (reserve) {
                if (conflictClass == null) {
                    tvTitle.setVisibility(View.GONE);

                }
                else {
                    tvTitle.setText("Replace my " + Lib.FormatLocalTime(conflictClass.getStartTm()) + " reservation with ");
                }

            }
            else {
                // cancel
                tvTitle.setText("Are you sure you want to cancel your " + classInfo.getLongDayTime() + " " + classInfo.getClassName() + " reservation at " + classInfo.getclubname() + "?");
                tvTitle.setTypeface(null, Typeface.NORMAL);
                detailTable.setVisibility(View.GONE);

            }

            tvClub.setText(classInfo.getclubname());

            long clubTime = classInfo.getStartTm();

            // getStartTm is used directly as epoch milliseconds and formatted in the device's
            // default time zone and locale, for example as a full weekday, month name, day and
            // four-digit year.
            Date curDate = new Date(clubTime);


            SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            tvDate.setText(format.format(curDate));


            tvTime.setText(classInfo.getStartTimeYYMMDD());
            tvSport.setText(classInfo.getClassName());

            // A substitute name replaces the scheduled instructor whenever it is non-empty.
            if (classInfo.getSubstitute().length() > 0) {
                tvInstructor.setText(classInfo.getSubstitute());
            } else {
                tvInstructor.setText(classInfo.getIntructorName());
            }

            // The title follows the same three cases as the header: Confirm Reservation, Confirm
            // Reservation Change or Confirm Cancellation.
            if (reserve) {
                if (conflictClass == null) {
                    builder.setTitle("Confirm Reservation");
                }
                else {
                    builder.setTitle("Confirm Reservation Change");
                }
            }
            else {
                builder.setTitle("Confirm Cancellation");
            }


            // Add action buttons
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    if (reserve) {
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_reservespot_confirmyes", "");
                    }
                    else {
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_cancelreservation_confirmyes", "");
                    }

                    // The target receives RESULT_OK and an Intent whose boolean extra
                    // "AddToCalendar" carries the checkbox state, and the dialog then dismisses
                    // itself.
                    Intent intent = new Intent();
                    intent.putExtra("AddToCalendar", ckCalendar.isChecked());
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                    dismiss();


                }
            });

        } catch (Exception e) {

        }

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                if (reserve) {
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_reservespot_confirmno", "");
                }
                else {
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_cancelreservation_confirmno", "");
                }

                // A No answer sends RESULT_CANCELED with no Intent, so the target must not expect
                // the AddToCalendar extra in that case.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                dismiss();

            }
        });
        builder.setView(view);



        return builder.create();
    }

}
