/*
 * Shows a confirmation popup for a waitlisted class spot and sends the member's yes-or-no answer
 * to the server. onCreateDialog reads the schedule entry and the selected date from the fragment
 * arguments, fills the layout with club, date, time, class, instructor and an optional spot, and
 * wires both buttons to set Interested before starting the background Confirm task. That task
 * builds a waitlist confirmation request. When the member says yes and the server accepts it, the
 * task rebuilds the locally saved reservation passes and refreshes the widget. onPostExecute then
 * reloads the class schedule for the club and date and shows a toast with the outcome.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.ClassWaitlistConfirmRequest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class WaitlistConfirmDialog extends DialogFragment {
    /**
     * Action used by the local broadcasts built in the task; broadcastError sends it with status
     * false and the server message so listeners can react to a failure.
     */
    public static final String ACTION_DONE = "com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE";
    private AerobicClass classInfo;
    private ClassSchedule cs;
    /**
     * Copied from the schedule in onCreateDialog and read by the background task, so the task must
     * only start after onCreateDialog has run.
     */
    int WaitListID;
    int ClubID;
    String  DateSelected;
    /**
     * Set by a button handler just before Confirm starts, then read on the worker thread and again
     * in onPostExecute, so it must not change while a request is running.
     */
    boolean Interested;
    LinearLayout llSpotInfo;
    TextView txtSpotName;

    /**
     * The schedule is stored as a Serializable under "class" and the date under "dateselected";
     * onCreateDialog reads both keys back, so they must match.
     */
    public static WaitlistConfirmDialog newInstance(ClassSchedule cs, String DateSelected) {
        Bundle args = new Bundle();
        args.putSerializable("class", cs);
        args.putString("dateselected",DateSelected);
        WaitlistConfirmDialog fragment = new WaitlistConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnDone {
        void onDone();
    }

    OnDone mOnDone = null;

    public void setOnDone(OnDone onDone) {
        this.mOnDone = onDone;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AnalyticsLib.TrackScreenEvent("Reserve_Class_Waitlist_ConfirmPopup");
        // Requires the arguments set by newInstance; without them getArguments() is null and this
        // line throws.
        cs = (ClassSchedule) getArguments().getSerializable("class");
        WaitListID = cs.ClassWaitListID;
        classInfo = cs.aerobicClass;
        DateSelected=getArguments().getString("dateselected");
        // The club ID arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException before the dialog is built; the parsed value is later passed to
        // DownloadClassSchedule.
        ClubID = Integer.parseInt(cs.aerobicClass.getClubID());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.class_waitlist_confirm_dialog, null);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        TextView tvClub = (TextView) view.findViewById(R.id.tvClub);
        TextView tvClass = (TextView) view.findViewById(R.id.tvClass);
        TextView tvInstructor = (TextView) view.findViewById(R.id.tvInstructor);
        CheckBox ckCalendar = (CheckBox) view.findViewById(R.id.ckCalendar);
         llSpotInfo=(LinearLayout)view.findViewById(R.id.llSpotInfo);
        txtSpotName=(TextView)view.findViewById(R.id.txtSpotName);
        AppUtil appUtil = new AppUtil();
        // Pre-checks the calendar box only when the stored user preference asks for class
        // reminders.
        if (appUtil.GetUserPreferences(getActivity()).addReminderForClass) {
            ckCalendar.setChecked(true);
        }

        tvClub.setText(classInfo.getclubname());
        tvDate.setText(Lib.FormatDateLong(classInfo.getStartTm()));
        tvTime.setText(Lib.FormatLocalTime(classInfo.getStartTm()));
        tvClass.setText(classInfo.getClassName());
        // A non-empty substitute name is shown instead of the regular instructor; getSubstitute
        // must not return null here.
        if (classInfo.getSubstitute().length() > 0) {
            tvInstructor.setText(classInfo.getSubstitute());
        } else {
            tvInstructor.setText(classInfo.getIntructorName());
        }

        // Only a non-empty spot number makes the spot row visible and fills in its name.
        if (!cs.SpotDisplayNumber.equals(""))
        {
            llSpotInfo.setVisibility(View.VISIBLE);
            txtSpotName.setText(cs.SpotDisplayNumber);
        }

        builder.setTitle("Confirm Booking");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Both buttons send a request: Yes keeps the spot with Interested true, and No
                // gives it up with Interested false. The flag is set before Confirm so the task
                // reads the answer.
                Interested = true;
                Confirm();
                dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Interested = false;
                Confirm();
                dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }

    private void Confirm() {
        new Confirm().execute(cs);
    }



    private class Confirm extends G2AsyncTask<ClassSchedule, ApiCallResults> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ApiCallResults doInBackground(ClassSchedule... classes) {
            com.garrorex.api.Lib apiLib = new com.garrorex.api.Lib();
            ArrayList<ClassSchedule> classSchedules = new ArrayList<>();
            ClassWaitlistConfirmRequest request = new ClassWaitlistConfirmRequest();
            // Only the first schedule passed to execute is used; the waitlist ID and the answer
            // come from this fragment's fields.
            request.ClassSchedulesID = classes[0].aerobicClass.classScheduleId();
            request.ReserveType = classes[0].aerobicClass._reserveTypeID;
            request.ClassTime = Lib.formateDateForAPI(classes[0].aerobicClass.getStartTm());
            request.WaitlistID = WaitListID;
            request.Interested = Interested;
            request.BookedSpotID = cs.BookedSpotID;
            Util util=new Util();

            // The barcode is attached only when a saved CustomerBasic object is found; otherwise
            // the request is sent without it.
            CustomerBasic userInfo = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");
            if(userInfo!=null)
            {
                request.Barcode=userInfo.BarcodeID;
            }


            ApiCallResults apiCallResults = apiLib.UpdateCustomerClassWaitlistForConfirmation(App.AppContext(), request);
            // Only a successful call is inspected further, and its Data is cast to
            // ClassReservation, so the API must return that type on success.
            if (apiCallResults.Success) {
                ClassReservation classSchedule = (ClassReservation) apiCallResults.Data;
                // ErrorID 0 or -2 counts as accepted for updating local passes. For example, -2
                // rebuilds the passes here and then, being below 0, also triggers the error
                // broadcast further down.
                if (classSchedule.ErrorID == -2 || classSchedule.ErrorID == 0) {
                    // Any exception while refreshing passes or the widget is caught and dropped,
                    // so it never changes the returned result.
                    try {
                        if (Interested == true) {
                            // On a yes answer the full reservation list is fetched again.
                            // removeAll clears the pass set, each reservation becomes a class-type
                            // pass, and Save stores the set; a null list skips the rewrite.
                            ArrayList<ClassReservation> arrayList = apiLib.GetClassReservations(App.AppContext())
                                    ;
                            if (arrayList != null) {
                                // Create New Reservation Passes
                                ReservationPasses passes = new ReservationPasses();
                                passes.removeAll();
                                int cnt = 0;
                                cnt = arrayList.size();
                                for (int idx = 0; idx < cnt; idx++) {
                                    ClassReservation temp = arrayList.get(idx);
                                    ReservationPass apiData = new ReservationPass(ReservationPass.TYPE_CLASS,
                                            temp.ReserveDate.getTime(), temp.ClassSchedulesID, "", temp.ClassID,
                                            temp.ClassReservationID, temp.IsCancelledClass, temp.ClubID);
                                    passes.add(apiData);
                                }
                                passes.Save();
                            }
                            // The widget is refreshed after every accepted yes, even when the
                            // reservation list came back null.
                            LAFWidget.update();
                        }
                    } catch (Exception e) {
                    }
                }
                // Any negative ErrorID sends a failure broadcast with the server message, and this
                // happens from the worker thread.
                if (classSchedule.ErrorID < 0) {
                    broadcastError(apiCallResults.Message);
                }
            }
            return apiCallResults;
        }

        /**
         * Builds a success broadcast that carries the class, the member's answer and the message
         * that matches that answer.
         */
        private void broadcast() {
            Intent intent = new Intent();
            intent.setAction(ACTION_DONE);
            intent.putExtra("confirmedclass", classInfo);
            intent.putExtra("status", true);
            intent.putExtra("interested", Interested);
            if (Interested == true) {
                String x = "Thank you. Your reservation has been confirmed.";
                intent.putExtra("message", x);
            } else {
                intent.putExtra("message", "You were removed from waitlist.");
            }

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        private void broadcastError(String message) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DONE);
            intent.putExtra("message", message);
            intent.putExtra("status", false);
            // Uses the application context, so sending does not depend on the fragment still being
            // attached after the buttons dismissed it.
            LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(intent);
        }

        @Override
        protected void onPostExecute(ApiCallResults apiCallResults) {
            // A call that succeeded with a negative ErrorID shows the server message instead of
            // the confirmation text.
            if (apiCallResults.Success == true) {
                // Reloads the schedule for the club and date this dialog was opened with, before
                // any message is shown.
                ServiceUtil.DownloadClassSchedule(ClubID, DateSelected);
                dismiss();

                if (((ClassReservation) apiCallResults.Data).ErrorID < 0) {
                    Toast.makeText(App.AppContext(), apiCallResults.Message, Toast.LENGTH_SHORT).show();
                } else if (Interested == true) {
                    String x = "Thank you. Your reservation has been confirmed.";
                    Toast.makeText(App.AppContext(), x, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(App.AppContext(), "You were removed from waitlist.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // When the call itself failed, the API message is shown unchanged.
                Toast.makeText(App.AppContext(), apiCallResults.Message, Toast.LENGTH_SHORT).show();
            }
        }


    }
}
