/*
 * Shows a confirmation dialog for booking, changing or cancelling a class reservation, then sends
 * the request on a background task and reports the outcome through local broadcasts carrying
 * ACTION_DONE. One of the newInstance factories packs the arguments, and onCreateDialog reads them
 * back, fills the layout's detail views and picks the title and message from reserve,
 * conflictClass and isswapping. Yes starts MakeReservation, which sends a ReservationClassRequest,
 * saves accepted reservations locally and rebuilds the stored reservation passes for the widget.
 * It broadcasts success or error codes, and onPostExecute calls the OnDone listener when the call
 * succeeds.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.ReservationClassRequest;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclass.FindClassAddToCalendarDialog;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ClassReservationDialog extends DialogFragment {
    /**
     * Action of the intents sent by broadcast and broadcastError; both add "class", "status" and
     * "addtocalendar", and errors also add "message" and "errcode".
     */
    static final public String ACTION_DONE = "com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE";
    String spotName = "";
    public static final String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";
    public static final String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";
    CheckBox ckCalendar;
    private AerobicClass classInfo;
    /**
     * True books or changes a reservation, false asks about cancelling; restored from the
     * "reserve" argument.
     */
    private boolean reserve = true;
    /**
     * The reservation being replaced; when it is non-null the title becomes "Confirm Reservation
     * Change" and the text names its start time.
     */
    private AerobicClass conflictClass = null;
    OnDone mOnDone = null;
    /**
     * Sent as BookedSpotID; it is 0 when the factory did not store "spotid", since getInt defaults
     * to 0.
     */
    int SpotID;
    Club club;
    /**
     * Only the message factory sets this; when true the whole dialog is swapped for a plain
     * message, and the flag is also copied into the request.
     */
    boolean IsSwapping;
    List<String> NoShowClassIDList;
    String ReplaceMessage;
    /**
     * Reads a comma-separated list from the dynamic settings and splits it without trimming, so
     * "12,34" gives ["12","34"] but "12, 34" gives " 34" as the second entry.
     */
    private void GetNoShowClassIDs(){
        ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(getActivity());
        cdb.open();
        String ClassList = cdb.GetDynamic("ClassCancelFeeWarningExcludedClassIDs");
        NoShowClassIDList = Arrays.asList(ClassList.split(","));
    }
    /**
     * Re-reads the list on every call and matches the class id as an exact string.
     */
    boolean IsNoShowWarningClasses(String classID){
        GetNoShowClassIDs();
        if (NoShowClassIDList.contains(classID))
            return true;
        else
            return false;
    }
    /**
     * Plain book or cancel with no spot: the empty spotName keeps the spot row hidden, and the
     * missing "spotid" and "isswapping" read back as 0 and false.
     */
    static public ClassReservationDialog newInstance(AerobicClass info, boolean doReserve, AerobicClass conflictClass) {
        Bundle bs = new Bundle();
        bs.putSerializable("class", info);
        bs.putBoolean("reserve", doReserve);
        bs.putSerializable("conflictClass", conflictClass);
        bs.putString("spotName", "");
        ClassReservationDialog dlg = new ClassReservationDialog();
        dlg.setArguments(bs);
        return dlg;
    }
    /**
     * Swap form: always reserve mode with no conflict class and spot 0; the message may hold
     * "$clubname$", which onCreateDialog replaces with the club description.
     */
    static public ClassReservationDialog newInstance(AerobicClass info,String message) {
        Bundle bs = new Bundle();
        bs.putSerializable("class", info);
        bs.putBoolean("reserve", true);
        bs.putSerializable("conflictClass", null);
        bs.putString("spotName", "");
        bs.putInt("spotid", 0);
        bs.putBoolean("isswapping", true);
        bs.putString("replacemessage", message);
        ClassReservationDialog dlg = new ClassReservationDialog();
        dlg.setArguments(bs);
        return dlg;
    }
    /**
     * Like the first factory, but a non-empty spotname shows the reserved-spot row and spotID is
     * sent as the booked spot.
     */
    static public ClassReservationDialog newInstance(AerobicClass info, boolean doReserve,
                                                     AerobicClass conflictClass, String spotname, int spotID) {
        Bundle bs = new Bundle();
        bs.putSerializable("class", info);
        bs.putBoolean("reserve", doReserve);
        bs.putSerializable("conflictClass", conflictClass);
        bs.putString("spotName", spotname);
        bs.putInt("spotid", spotID);
        ClassReservationDialog dlg = new ClassReservationDialog();
        dlg.setArguments(bs);
        return dlg;
    }

    public void setOnDone(OnDone onDone) {
        mOnDone = onDone;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overwritten two lines below; getBoolean yields false when the argument is absent.
        IsSwapping = false;
        AnalyticsLib.TrackScreenEvent("Reserve_Class_ConfirmPopup");
        classInfo = (AerobicClass) getArguments().getSerializable("class");
        reserve = getArguments().getBoolean("reserve");
        conflictClass = (AerobicClass) getArguments().getSerializable("conflictClass");
        spotName = getArguments().getString("spotName");
        SpotID = getArguments().getInt("spotid");
        IsSwapping = getArguments().getBoolean("isswapping");
        ReplaceMessage = getArguments().getString("replacemessage");

        // The club found by the class's club id feeds the swap message, the ClubID fallback in the
        // task and the local save.
        ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(App.AppContext());
        cdb.open();
        club = cdb.getClubByClubID(String.valueOf(classInfo.getClubID()));
        cdb.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.class_reservation_dialog, null);

        TableLayout grpDetails = (TableLayout) contentView.findViewById(R.id.grpDetails);
        final TextView title = (TextView) contentView.findViewById(R.id.tvTitle);
        final TextView date = (TextView) contentView.findViewById(R.id.tvDate);
        final TextView time = (TextView) contentView.findViewById(R.id.tvTime);
        TextView clubView = (TextView) contentView.findViewById(R.id.tvClub);
        TextView classname = (TextView) contentView.findViewById(R.id.tvClass);
        TextView instructor = (TextView) contentView.findViewById(R.id.tvInstructor);
        TextView note = (TextView) contentView.findViewById(R.id.tvNote);
        String msg= ClubDBOpenHelper.getInstance(getActivity()).GetDynamic("BookingMessage");
        // Classes in the excluded list get a single space in place of the booking message.
        note.setText(IsNoShowWarningClasses(String.valueOf(classInfo.getClassID()))? " " :msg);
        if (spotName.length() > 0) {
            LinearLayout grp = (LinearLayout) contentView.findViewById(R.id.llReservedSpot);
            TextView reservedSpot = (TextView) contentView.findViewById(R.id.tvReservedSpot);
            grp.setVisibility(View.VISIBLE);
            reservedSpot.setText(spotName);
        }
        ckCalendar = (CheckBox) contentView.findViewById(R.id.ckCalendar);
        AppUtil au = new AppUtil();
        if(au.GetUserPreferences(getActivity()).addReminderForClass)
            ckCalendar.setChecked(true);

        // Any exception in this block is swallowed; if one happens before setPositiveButton, the
        // dialog is built without a Yes button.
        try {
            if (reserve) {
                if(conflictClass==null) { //no class picked for replace
                    title.setVisibility(View.GONE);
                }
                else
                    title.setText("Replace my " + Lib.FormatLocalTime(conflictClass.getStartTm()) + " reservation with ");
            } else {
                // In cancel mode the question goes into the title and the details table is hidden.
                title.setText("Are you sure you want to cancel your " + classInfo.getLongDayTime()
                        + " " + classInfo.getClassName() + " reservation at " + classInfo.getclubname() + "?");
                title.setTypeface(null, Typeface.NORMAL);
                grpDetails.setVisibility(View.GONE);
            }
            clubView.setText(classInfo.getclubname());
            final long startMs = classInfo.getStartTm();
            Date startDate = new Date(startMs);
            // The formatter uses UTC, so the date shown is the UTC calendar day of startMs, not
            // the device zone's.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date.setText(sdf.format(startDate));
            time.setText(classInfo.getStartTimeYYMMDD());
            classname.setText(classInfo.getClassName());
            // A non-empty substitute name is shown in place of the scheduled instructor.
            if (classInfo.getSubstitute().length() > 0)
                instructor.setText(classInfo.getSubstitute());
            else
                instructor.setText(classInfo.getIntructorName());
            if (reserve) {
                if (this.conflictClass == null) {
                    builder.setTitle("Confirm Booking");
                } else {
                    builder.setTitle("Confirm Reservation Change");
                }
            } else
                builder.setTitle("Confirm Cancellation");
            // Yes logs an analytics event for the mode, starts the task and dismisses at once; the
            // outcome arrives later through broadcasts and mOnDone, not through this dialog.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (reserve)
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_reservespot_confirmyes", "");
                    else
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_cancelreservation_confirmyes", "");
                    MakeTheReservation();
                    dismiss();
                }
            });
        }
        catch (Exception ex) {}

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                if (reserve)
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_reservespot_confirmno", "");
                else
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_cancelreservation_confirmno", "");
                dismiss();
            }
        });

        builder.setView(contentView);
        // Swap mode builds a fresh builder, dropping the content view, title and buttons set
        // above, so only the message and its own Yes/No are shown.
        if(IsSwapping) {
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Confirm Reservation Change");
            try {
                // If club is null or has no description, the exception is logged and the message
                // keeps its placeholder.
                ReplaceMessage = ReplaceMessage.replace("$clubname$", club.getDescription());
            }
            catch(Exception ex) {
                Log.d("lai",ex.getMessage());
            }
            builder.setMessage(ReplaceMessage);
            // Unlike the normal Yes, this starts the task without analytics and without
            // dismissing.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MakeReservation mr = new MakeReservation();
                    mr.execute(classInfo);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dismiss();
                }
            });
        }
        return builder.create();
    }
    private void AddToCalendar(Context ctx) {
        FindClassAddToCalendarDialog dlg = FindClassAddToCalendarDialog.newInstance(classInfo);
        dlg.show(getFragmentManager(), "ReminderTimeDialog");
    }
    /**
     * IsSuccess becomes true only when a reservation with a positive id comes back; ErrCode stays
     * 0 when the call fails or returns no data.
     */
    private class MakeReservation extends G2AsyncTask<AerobicClass, ApiCallResults> {
        boolean IsSuccess = false;
        int ErrCode;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected ApiCallResults doInBackground(AerobicClass... arg0) {
            ApiCallResults sr;
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            ArrayList<ClassReservation> classReservations = new ArrayList<ClassReservation>();
            ReservationClassRequest rcr = new ReservationClassRequest();
            // arg0[0] is always classInfo, as both callers pass it.
            rcr.ClassSchedulesID = arg0[0].classScheduleId();
            rcr.ReserveType = arg0[0]._reserveTypeID;
            rcr.IsSwapping = IsSwapping;
            String mask="yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf= new SimpleDateFormat(mask);
            Date classTime =new Date();
            classTime.setTime(classInfo.getStartTm());
            rcr.ClassTime=Lib.formateDateUTCForAPI(arg0[0].getStartTm());
            rcr.BookedSpotID=SpotID;
            Util u = new Util();
            // The barcode comes from the stored CustomerBasic and is left unset when none is
            // saved.
            CustomerBasic customer=(CustomerBasic) u.LoadObject(App.AppContext(),
                    "CustomerBasic");
            if(customer!=null){
                rcr.Barcode=customer.BarcodeID;
            }
            sr = lib.ReserveClass(App.AppContext(), rcr);
            // A failed call skips all of this and returns sr, and onPostExecute then broadcasts
            // its message.
            if (sr.Success) {
                // Reservations are refreshed for any successful call, whatever ErrorID comes back.
                ServiceUtil.DownloadClassReservations(false);
                ClassReservation reservation = (ClassReservation) sr.Data;

                if(reservation!=null&&reservation.ClassReservationID>0)
                    IsSuccess = true;
                // Trace: Success true with null data broadcasts status false, but ErrCode stays 0,
                // so onPostExecute still calls mOnDone.
                if (reservation == null) {
                    broadcast(false);
                    return sr;
                }
                ErrCode = reservation.ErrorID;

                // A response ClubID of 0 is filled from the club looked up in onCreateDialog, so
                // the local save has a club id.
                if (reservation.ClubID == 0)
                    reservation.ClubID = Integer.valueOf(club.getClubId());
                // Only codes 0 and -2 are saved and refreshed. With ErrorID -2 this runs
                // broadcast(IsSuccess) and then broadcastError below, so receivers get two
                // ACTION_DONE intents.
                if (reservation.ErrorID == -2 || reservation.ErrorID == 0) {
                    save(reservation);
                    try {
                        //GET THE WIDGET UPDATED
                        classReservations = lib.GetClassReservations(App.AppContext());
                        if (classReservations != null) {
                            ReservationPasses rps = new ReservationPasses();
                            rps.removeAll();
                            for (int i = 0; i < classReservations.size(); i++) {
                                ClassReservation cr = classReservations.get(i);
                                rps.add(new ReservationPass(ReservationPass.TYPE_CLASS,
                                        cr.ReserveDate.getTime(),
                                        cr.ClassSchedulesID, "", cr.ClassID,
                                        cr.ClassReservationID, Boolean.valueOf(cr.IsCancelledClass),
                                        cr.ClubID));
                            }
                            rps.Save();
                            LAFWidget.update();
                        }
                    } catch (Exception ex) {
                    }
                    broadcast(IsSuccess);
                }

                // Every non-zero code, including -2 and -4, is broadcast with the server's
                // message.
                if (reservation.ErrorID != 0)
                    broadcastError(sr.Message, reservation.ErrorID);
            }
            return sr;
        }
        /**
         * Stores the reservation with the dialog's club and class; null is ignored.
         */
        private void save(ClassReservation reservation) {
            if (reservation != null) {
                ReservationsDBOpenHelper rdb = ReservationsDBOpenHelper.getInstance(App.AppContext());
                rdb.Save(reservation, club, classInfo);
            }
        }
        /**
         * Reads the calendar checkbox here; receivers use "addtocalendar" to decide whether to
         * offer a reminder.
         */
        private void broadcast(boolean result) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DONE);
            intent.putExtra("class", classInfo);
            intent.putExtra("status", result);
            intent.putExtra("addtocalendar", ckCalendar.isChecked());
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(App.AppContext());
            broadcastManager.sendBroadcast(intent);
        }
        private void broadcastError(String message, int errCode) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DONE);
            intent.putExtra("message", message);
            intent.putExtra("status", false);
            intent.putExtra("errcode", errCode);
            intent.putExtra("class", classInfo);
            intent.putExtra("addtocalendar", ckCalendar.isChecked());
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(App.AppContext());
            broadcastManager.sendBroadcast(intent);
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            // Error -4 counts as failure even when the call succeeds, but it shows no toast. A
            // failed call broadcasts its error here; -4 was already broadcast from doInBackground.
            if (result.Success && ErrCode != -4) {
                // A successful call with any code other than -4, including -2, lands here, so the
                // listener fires even after an error broadcast. It fires only when setOnDone was
                // called.
                if (mOnDone != null)
                    mOnDone.onDone();
            } else
            {
                if (!result.Success)
                    broadcastError(result.Message, ErrCode);
                if(ErrCode != -4)
                    Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Used by the normal Yes in both reserve and cancel mode; the request itself carries no
     * reserve flag.
     */
    private void MakeTheReservation() {
        MakeReservation mr = new MakeReservation();
        mr.execute(classInfo);
    }

    /**
     * Callback set through setOnDone and called from onPostExecute after a successful call.
     */
    public interface OnDone {
        public void onDone();
    }

}
