/*
 * A confirmation dialog that takes the member off a class waitlist. newInstance packs the
 * ClassSchedule, club id and date into arguments, and onCreateDialog unpacks them and shows the
 * class details. Button listeners are attached in an OnShowListener so that Yes keeps the dialog
 * open while a background task sends a waitlist confirmation with Interested false. On success the
 * task deletes the matching local reservation row, reports true to the OnDone listener and closes
 * the dialog. No reports false and dismisses.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.ClassWaitlistConfirmRequest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class RemoveFromWaitlistDialog extends DialogFragment {
    public static final String ACTION_DONE = "com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE";
    private AerobicClass classInfo;
    private CustomerBasic customerBasic;
    private ClassSchedule classSchedule;
    CheckBox ckContentSMS;
    String consentMessage = "";
    Button PositiveBtn;
    StringBuilder ErrorMessage;
    int ClubID;
    String DateSelected;
    TextView txtErrorMessage;
    String NOTE;
    Util util;
    MyZone mz;
    Lib lib;

    public interface OnDone {
        void onDone(boolean ret);
    }

    /**
     * The ClassSchedule must carry aerobicClass and ClassWaitListID. onCreateDialog reads
     * aerobicClass without a null check, and the task sends ClassWaitListID as the waitlist entry
     * to remove.
     */
    public static RemoveFromWaitlistDialog newInstance(String dateSelected, int clubID, ClassSchedule classSchedule) {
        Bundle args = new Bundle();
        args.putSerializable("class", classSchedule);
        args.putInt("clubid", clubID);
        args.putString("dateselected", dateSelected);
        RemoveFromWaitlistDialog f = new RemoveFromWaitlistDialog();
        f.setArguments(args);
        return f;
    }

    /**
     * The listener is optional. Each call into it is null-checked and wrapped in a catch, so a
     * failing listener does not stop the dialog from closing or showing its message.
     */
    OnDone mOnDone = null;
    public void setOnDone(OnDone listener) {this.mOnDone = listener;}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        lib = new Lib();
        util = new Util();
        customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
        mz = (MyZone)util.LoadObject(App.AppContext(), "myzone");
        AnalyticsLib.TrackScreenEvent("Reserve_Class_AddToWaitlist_Popup");
        DateSelected = getArguments().getString("dateselected");
        ClubID = getArguments().getInt("clubid");
        classSchedule = (ClassSchedule) getArguments().getSerializable("class");
        classInfo = classSchedule.aerobicClass;

        View view = getActivity().getLayoutInflater().inflate(R.layout.class_waitlist_remove_confirm_dialog, null);

        TableLayout grpDetails = (TableLayout) view.findViewById(R.id.grpDetails);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        TextView tvClub = (TextView) view.findViewById(R.id.tvClub);
        TextView tvClass = (TextView) view.findViewById(R.id.tvClass);
        TextView tvInstructor = (TextView) view.findViewById(R.id.tvInstructor);
        TextView tvNote = (TextView) view.findViewById(R.id.tvNote);

        tvClub.setText(classInfo.getclubname());
        tvDate.setText(com.garrorex.lib.Lib.FormatDateLong(classInfo.getStartTm()));
        com.garrorex.lib.Lib.FormatUTCTime(classInfo.getStartTm());
        tvTime.setText(classInfo.getStartTimeYYMMDD());
        tvClass.setText(classInfo.getClassName());
        // A non-empty substitute name is shown in place of the regular instructor.
        if (classInfo.getSubstitute().length() > 0) {
            tvInstructor.setText(classInfo.getSubstitute());
        } else {
            tvInstructor.setText(classInfo.getIntructorName());
        }

        // Both buttons get null listeners here and real ones in onShow, because AlertDialog's own
        // button handling dismisses the dialog. Replacing the click listeners on the shown buttons
        // keeps it open until the request completes.
        AlertDialog ad = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle("Remove Class From Waitlist")
                .setPositiveButton("Yes", null)
                .setNegativeButton("No", null)
                .create();
        ad.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                PositiveBtn = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                PositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemoveWaitList();
                    }
                });
                Button negative = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mOnDone != null) {
                                mOnDone.onDone(false);
                            }
                        } catch (Exception ex) {
                        }
                        dismiss();
                    }
                });
            }
        });
        return ad;

    }

    private void RemoveWaitList() {
        RemoveFromWaitList removeFromWaitList = new RemoveFromWaitList();
        removeFromWaitList.execute(classInfo);
    }

    private class RemoveFromWaitList extends G2AsyncTask<AerobicClass, ApiCallResults> {
        @Override
        protected void onPreExecute() {
            // Disabled so repeated taps cannot start a second request. Only the failure path
            // enables it again.
            PositiveBtn.setEnabled(false);
        }

        @Override
        protected ApiCallResults doInBackground(AerobicClass... aerobicClasses) {
            ApiCallResults results = new ApiCallResults();

            // RemoveWaitList passes classInfo as the only argument, so index 0 is that class.
            AerobicClass aerobicClass = aerobicClasses[0];
            ClassWaitlistConfirmRequest classWaitlistConfirmRequest = new ClassWaitlistConfirmRequest();
            classWaitlistConfirmRequest.ClassSchedulesID = aerobicClass.classScheduleId();
            // The type is fixed to the class type, which is also the type used to find the local
            // row to delete below.
            classWaitlistConfirmRequest.ReserveType = ReservationsDBOpenHelper.typeClass;
            classWaitlistConfirmRequest.ClassTime = com.garrorex.lib.Lib.formateDateForAPI(aerobicClass.getStartTm());
            classWaitlistConfirmRequest.WaitlistID = classSchedule.ClassWaitListID;
            classWaitlistConfirmRequest.Interested = false;
            classWaitlistConfirmRequest.BookedSpotID = classSchedule.BookedSpotID;

            // The customer is loaded again on the worker thread. When none is stored, Barcode is
            // left unset in the request.
            CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
            if (customerBasic != null)
                classWaitlistConfirmRequest.Barcode = customerBasic.BarcodeID;

            Log.d("krg", "Waitlist removing: " + classWaitlistConfirmRequest.WaitlistID);
            results = lib.UpdateCustomerClassWaitlistForConfirmation(App.AppContext(), classWaitlistConfirmRequest);
            // The local row is removed only after the server reports success, matched by waitlist
            // id and class type. This way the caller's reload from the database no longer lists
            // the entry.
            if (results.Success) {
                Log.d("krg", "Waitlist removed: " + classWaitlistConfirmRequest.WaitlistID);
                ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(App.AppContext());
                ReservationsDBOpenHelper.Reservation thisRes = db.newReservationObject();
                thisRes.reservationId = classWaitlistConfirmRequest.WaitlistID;
                thisRes.reservationType = classWaitlistConfirmRequest.ReserveType;
                db.deleteReservation(thisRes);
            }
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults apiCallResults) {
            // The callback runs before dismiss so the caller can reload its list. The Snackbar
            // needs the activity, so a dialog that left it meanwhile shows nothing more.
            if (apiCallResults.Success) {
                try {
                    if (mOnDone != null) {
                        mOnDone.onDone(true);
                    }
                } catch (Exception ex) {
                }
                if (!isAdded()) return;
                Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "You have been removed from the " + classInfo.getClassName() + " waitlist.", 750)
                        .show();
                // Allowing state loss lets the dialog close even if the activity saved its state
                // while the request was running.
                dismissAllowingStateLoss();

            } else {
                // On failure the dialog stays open with Yes enabled again, so the member can retry
                // or press No.
                PositiveBtn.setEnabled(true);
                Toast.makeText(App.AppContext(), "There is an issue removing you from the waitlist, please try later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
