/*
 * Shows a confirmation dialog for joining a class waitlist, filled from a serialized class, a club
 * id and a date passed in the fragment arguments. Pressing Yes runs a background task that formats
 * the class start time for the API and requests the waitlist entry. On success it passes the new
 * waitlist id to the optional OnDone callback, refreshes downloaded reservations, shows a snackbar
 * and dismisses. On failure it re-enables Yes and toasts the server message. The cached zone
 * object is read when the dialog is built, and its text opt-in flag decides whether Yes is
 * explicitly enabled.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassWaitlistResponse;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddWaitlistDialog extends DialogFragment {
    public final static String ACTION_DONE = "com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE";

    /**
     * The bundle keys "class", "clubid" and "dateselected" must match the keys read back in
     * onCreateDialog, and the class travels as a Serializable copy in the arguments.
     */
    public static AddWaitlistDialog newInstance(String date, int clubId, AerobicClass classDetails) {
        Bundle args = new Bundle();
        args.putSerializable("class", classDetails);
        args.putInt("clubid", clubId);
        args.putString("dateselected", date);
        AddWaitlistDialog fragment = new AddWaitlistDialog();
        fragment.setArguments(args);
        return fragment;
    }

    StringBuilder ErrorMessage;
    String DateSelected;
    int ClubID;
    Util util;
    MyZone mz;
    private CustomerBasic customerBasic;
    boolean IsTextOptIn = false;
    Lib lib;
    Button PositiveBtn;
    String NOTE;
    private AerobicClass classInfo;

    /**
     * Optional. When it is null, a successful request still refreshes reservations and shows the
     * snackbar but reports no waitlist id.
     */
    OnDone mOnDone = null;
    public void setOnDone(OnDone onDone) {
        mOnDone = onDone;
    }
    public interface OnDone {
        void onDone(boolean waitlistCreated, int waitListId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        lib = new Lib();
        util = new Util();
        customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
        mz = (MyZone) util.LoadObject(App.AppContext(), "myzone");
        // Reads the flag straight off the cached zone object, so that object must already be
        // stored under "myzone" before the dialog is created.
        IsTextOptIn = (mz.IsTextOptIn != 0);
        AnalyticsLib.TrackScreenEvent("Reserve_Class_AddToWaitlist_Popup");
        this.DateSelected = getArguments().getString("dateselected");
        this.ClubID = getArguments().getInt("clubid");
        this.classInfo = (AerobicClass) getArguments().getSerializable("class");
        View v = getActivity().getLayoutInflater().inflate(R.layout.class_waitlist_confirm_dialog, null);
        TableLayout grpDetails = v.findViewById(R.id.grpDetails);
        TextView tvTitle = v.findViewById(R.id.tvTitle); // title
        TextView tvDate = v.findViewById(R.id.tvDate); // date
        TextView tvTime = v.findViewById(R.id.tvTime); // class start time
        TextView tvClub = v.findViewById(R.id.tvClub); // club name
        TextView tvClass = v.findViewById(R.id.tvClass); // class name
        TextView tvInstructor = v.findViewById(R.id.tvInstructor); // instructor name/substitute
        TextView tvNote = v.findViewById(R.id.tvNote); // dynamic string note about the waitlist time window

        // The note is the club database's dynamic text for the key "Waitlist_Message", kept in
        // NOTE as well as shown.
        NOTE = GetNote();
        tvNote.setText(NOTE);
        long sTm = classInfo.getStartTm();
        Date _classDate = new Date(sTm);
        // The pattern gives the full weekday, the month name, the day of the month and a
        // four-digit year, in the device's default locale and time zone.
        String date = new SimpleDateFormat("EEEE, MMMM d, yyyy").format(_classDate);
        tvClub.setText(classInfo.getclubname());
        tvDate.setText(date);
        tvTime.setText(classInfo.getStartTimeYYMMDD());
        tvClass.setText(classInfo.getClassName());
        // A non-empty substitute name replaces the regular instructor. The substitute string must
        // not be null, because length() is called on it.
        if (classInfo.getSubstitute().length() > 0) {
            tvInstructor.setText(classInfo.getSubstitute());
        } else {
            tvInstructor.setText(classInfo.getIntructorName());
        }

        // Both buttons get null listeners here, and their real click handlers are set in onShow.
        // AlertDialog's buttons only exist once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("Waitlist for Class")
                .setPositiveButton("Yes", null)
                .setNegativeButton("No", null)
                .create();

        // Setting a View.OnClickListener directly on the button replaces AlertDialog's built-in
        // click handling, which would otherwise dismiss the dialog. This keeps the dialog open
        // while the request runs.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                PositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (IsTextOptIn) {
                    PositiveBtn.setEnabled(true);
                }
                PositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click starts a new task. onPreExecute disables Yes, which blocks a
                        // second request until the result comes back.
                        CreateWaitList();
                    }
                });
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Sends the waitlist request off the main thread and applies the result back on it, touching
     * the dialog's PositiveBtn, classInfo and mOnDone.
     */
    private class CreateWaitList extends G2AsyncTask<AerobicClass, ApiCallResults> {
        Boolean success;
        int ClassScheduleID;
        String ClassDate;

        @Override
        protected void onPreExecute() {
            PositiveBtn.setEnabled(false);
        }

        @Override
        protected ApiCallResults doInBackground(AerobicClass... classDetails) {
            // If any exception is thrown during the call, this freshly constructed result is
            // returned in place of the API result, so onPostExecute handles both cases the same
            // way.
            ApiCallResults _notifyResult = new ApiCallResults();
            AerobicClass classes = classDetails[0];
            try {
                Lib lib = new Lib();
                // Only the first argument is used. Its start time is turned into the UTC date
                // string that CreateClassWaitlist expects, alongside the class's schedule id.
                String ClassDate = com.garrorex.lib.Lib.formateDateUTCForAPI(classDetails[0].getStartTm());
                ApiCallResults _result = lib.CreateClassWaitlist(App.AppContext(), classes._classScheduleId, ClassDate);
                return _result;
            } catch (Exception ex) {
                return _notifyResult;
            }
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            if (result.Success) {
                try {
                    if (mOnDone != null) {
                        // Assumes a successful result carries a ClassWaitlistResponse in Data. A
                        // failed cast, or an exception inside the callback, is swallowed, so the
                        // refresh and snackbar below still run.
                        ClassWaitlistResponse _waitListResults = (ClassWaitlistResponse)    result.Data;
                        mOnDone.onDone(true, _waitListResults.WaitlistID);
                    }
                } catch (Exception exx) { }
                ServiceUtil.DownloadClassReservations(false);     // refresh reservations after changing wait-list
                // A dialog that left its activity meanwhile has nothing more to show.
                if (!isAdded()) return;
                // A Snackbar accepts a custom duration in milliseconds, so 750 shows it for under
                // a second.
                Snackbar _snackBar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(),
                        "You have been added to " + classInfo.getClassName() + " waitlist.", 750);
                _snackBar.show();
                // The state-loss variant is used because the task can finish after the activity
                // has saved its state, when a plain dismiss would throw.
                dismissAllowingStateLoss();
            } else {
                // Re-enabling Yes lets the user retry after a failure.
                PositiveBtn.setEnabled(true);
                Toast.makeText(App.AppContext(), result.Message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "I agree to the ");
        spanTxt.append("Term of services");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Toast.makeText(AddWaitlistDialog.this.getActivity(), "Terms of services Clicked", Toast.LENGTH_SHORT).show();
            }
        }, spanTxt.length() - "Term of services".length(), spanTxt.length(), 0);
        spanTxt.append(" and");
        // After " and" is appended the length is 35, so the span from 32 to 35 colors just the
        // word "and", skipping its leading space at 31.
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLACK), 32, spanTxt.length(), 0);
        spanTxt.append(" Privacy Policy");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Toast.makeText(AddWaitlistDialog.this.getActivity(), "Privacy Policy Clicked", Toast.LENGTH_SHORT).show();
            }
        }, spanTxt.length() - " Privacy Policy".length(), spanTxt.length(), 0);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    private String GetNote() {
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(getActivity());
        return dbHelper.GetDynamic("Waitlist_Message");
    }

    private void CreateWaitList() {
        // Each call creates a new task instance, since an AsyncTask-style task can run only once,
        // and passes the dialog's class as its single argument.
        new CreateWaitList().execute(classInfo);
    }

}
