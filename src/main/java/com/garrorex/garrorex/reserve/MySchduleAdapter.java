/*
 * Shows a user's reservations as RecyclerView rows, one inflated card per entry in a list the
 * caller owns. onBindViewHolder formats the times, then picks the title, image and visible fields
 * from reservation.reservationType. For class bookings it also looks up the class schedule in
 * ClubDBOpenHelper to show substitutes and cancellations. Outside "history" mode, the row and its
 * edit button carry the reservation as a view tag and send clicks to the listener given to
 * setOnItemClickListener. RefreshData swaps in a new list and rebinds every row.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.google.android.material.button.MaterialButton;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClassListItem;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;


public class MySchduleAdapter extends RecyclerView.Adapter<MySchduleAdapter.Viewholder> {
    private LayoutInflater inflater;
    private Context mContext;
    private Fragment fragment;

    /**
     * Held by reference and never copied here, so getItemCount and onBindViewHolder always read
     * whatever list RefreshData last assigned.
     */
    private ArrayList<ReservationsDBOpenHelper.Reservation> scheduleList;
    private ArrayList<FavoriteClassListItem> favorites2 = new ArrayList<>();
    Util util;
    public boolean MyScheduleFavoritesUpdated;
    private OnItemClickListener onClickListener;
    /**
     * Only the exact value "history" turns on read-only mode; any other string gives the editable,
     * clickable rows, and a null value would throw on the equals calls during binding.
     */
    String type;


    /**
     * These codes are compared against reservation.reservationType; a value matching none of them
     * skips every type-specific branch in onBindViewHolder.
     */
    int ScheduleType_Class = 3;
    int ScheduleType_Court = 2;
    int ScheduleType_Pt = 1;
    int ScheduleType_Pickleball = 4;


    public MySchduleAdapter(Context mContext,
                            ArrayList<ReservationsDBOpenHelper.Reservation> _scheduleList,
                            Fragment _fragment, String _type) {
        this.mContext = mContext;
        scheduleList = _scheduleList;
        fragment = _fragment;
        util = new Util();
        MyScheduleFavoritesUpdated = false;
        type = _type;
    }

    @Override
    public MySchduleAdapter.Viewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The inflater comes from the parent's context, and the row is inflated with attachToRoot
        // false because RecyclerView attaches it itself.
        inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.reserve_myschedule_adapter, viewGroup, false);
        return new MySchduleAdapter.Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final MySchduleAdapter.Viewholder holder, final int position) {
        final ReservationsDBOpenHelper.Reservation reservation = scheduleList.get(position);

        // endDate arrives as text and is parsed with the US-locale pattern (weekday name,
        // month-day-year, 12-hour time), while reservationDate is a millisecond number that
        // DateFormat formats directly.
        final DateFormat timeFormat = new SimpleDateFormat("h:mm a");
        final DateFormat input = new SimpleDateFormat("EEEE MM-dd-yyy h:mm a", Locale.US);

        DateFormat dayFormat = new SimpleDateFormat("EEE, MMM d");
        String endTime = "";
        String startTime = "";
        String dayString = "";

        // The three steps share one try, so a failure in the endDate parse leaves all three
        // strings empty, and a court or training row then shows only the " - , " separators.
        try {
            endTime = timeFormat.format(input.parse(reservation.endDate).getTime());
            startTime = timeFormat.format(reservation.reservationDate);
            dayString = dayFormat.format(reservation.reservationDate);
        } catch (Exception e) {

            Log.d("krg", "Date parse error in MyScheduleAdapter: " + e.getMessage());
        }

        String beginDate = Lib.formatReservationDate(reservation.reservationDate);

        // Court and personal-training rows show an explicit start–end range with the day; every
        // other type uses the single formatted start from Lib.formatReservationDate.
        if (reservation.reservationType == ScheduleType_Court || reservation.reservationType == ScheduleType_Pt) {
            holder.txtClassDate.setText(startTime + " - " + endTime + ", " + dayString);
        }
        else
        {
            holder.txtClassDate.setText(beginDate);
        }
        holder.txtClassInstructor.setText(reservation.instructorName);
        holder.txtClassName.setText(reservation.className);
        holder.txtCourtName.setText(reservation.courtName);
        holder.txtClub.setText(reservation.clubName);

        //status
        if (!type.equals("history")) {
            // The click handlers read the reservation back from the clicked view's tag instead of
            // capturing it, so each click reports the item currently bound to that row.
            holder.itemView.setTag(reservation);
            holder.btnEdit.setTag(reservation);

            // The waitlist check comes first, so a waitlisted pickleball booking shows
            // "Waitlisted" rather than "Reserved".
            if (reservation.isWaitlisted == 1 || reservation.WaitlistID > 0)
                holder.tvStatus.setText("Waitlisted");
            else if (reservation.reservationType == ScheduleType_Pickleball) {
                holder.tvStatus.setText("Reserved");

            } else
                holder.tvStatus.setText("");

        } else
            holder.tvStatus.setText(reservation.Status);

        // An empty spot number hides the line entirely, and the GONE state must be set explicitly
        // because recycled rows may still be visible from an earlier bind.
        if (!reservation.SpotDisplayNumber.equals("")) {
            holder.txtSpotDisplayNumber.setVisibility(View.VISIBLE);
            holder.txtSpotDisplayNumber.setText("Spot: " + reservation.SpotDisplayNumber);
        } else {
            holder.txtSpotDisplayNumber.setVisibility(View.GONE);
        }


        if (!type.equals("history")) {
            holder.listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        ReservationsDBOpenHelper.Reservation item = (ReservationsDBOpenHelper.Reservation) v.getTag();
                        // The position is read at click time, not taken from the bind-time
                        // position, so it stays right after items move; it can be
                        // RecyclerView.NO_POSITION (-1) if the row was just removed.
                        int clickedPosition = holder.getAbsoluteAdapterPosition();
                        onClickListener.onItemClick(v, clickedPosition, item);
                    }
                }
            });

            holder.btnEdit.setVisibility(View.VISIBLE);
            // Both the row and the edit button report to the same listener, which can tell them
            // apart only by the View argument.
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onClickListener != null) {
                        ReservationsDBOpenHelper.Reservation item = (ReservationsDBOpenHelper.Reservation) v.getTag();
                        int clickedPosition = holder.getAbsoluteAdapterPosition();

                        onClickListener.onItemClick(v, clickedPosition, item);
                    }
                }
            });
        } else
            holder.btnEdit.setVisibility(View.GONE);

        // Pickleball keeps the stored class name, while any court type here is relabelled as a
        // racquetball court; both hide the instructor and show the court name.
        if (reservation.reservationType == ScheduleType_Court || reservation.reservationType == ScheduleType_Pickleball) {
            if (reservation.reservationType == ScheduleType_Pickleball) {
                holder.txtClassName.setText(reservation.className);
                holder.imgClass.setImageResource(R.drawable.amen_pickleball);

            } else {
                holder.txtClassName.setText("Racquetball Court");
                holder.imgClass.setImageResource(R.drawable.amen_rballcourt);
            }
            holder.txtClassInstructor.setVisibility(View.GONE);
            holder.txtCourtName.setVisibility(View.VISIBLE);
        } else if (reservation.reservationType == ScheduleType_Pt) {
            holder.txtClassName.setText("Personal Training");
            holder.txtCourtName.setVisibility(View.GONE);
            holder.txtClassInstructor.setVisibility(View.VISIBLE);

            // Personal-training rows use the instructor's photo as the row image.
            loadBitmap(reservation.instructorId, holder.imgClass);

        } else if (reservation.reservationType == ScheduleType_Class) {
            holder.txtCourtName.setVisibility(View.GONE);

            if (reservation.instructorName.length() > 0)
                holder.txtClassInstructor.setVisibility(View.VISIBLE);
            else {
                holder.txtClassInstructor.setVisibility(View.GONE);
            }

            // see if this class has been cancelled or substitute has been made
            AerobicClass classSchedule = GetClassSchedule(reservation.classScheduleId);

            // A positive substitute id takes priority, so the image shows whoever is actually
            // teaching.
            if (classSchedule != null && classSchedule._substituteInstructorId > 0)
                loadBitmap(classSchedule._substituteInstructorId, holder.imgClass);
            else
                loadBitmap(reservation.instructorId, holder.imgClass);

            // Cancellation is shown by appending red HTML text to the class name, rendered through
            // Html.fromHtml.
            if (classSchedule != null && classSchedule.isCancelled()) {
                String formatted = reservation.className + " <font color='red'>Class Canceled</font>";
                holder.txtClassName.setText(Html.fromHtml(formatted, Html.FROM_HTML_MODE_COMPACT));
            }

            // A non-empty substitute name overwrites the instructor name set earlier in this
            // method.
            if (classSchedule != null && classSchedule.getSubstitute().length() > 0) {
                holder.txtClassInstructor.setText(classSchedule.getSubstitute());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ReservationsDBOpenHelper.Reservation classSchedule);
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row only updates the
     * cached views.
     */
    static class Viewholder extends RecyclerView.ViewHolder {
        TextView txtClassName;
        TextView txtClassDate;
        TextView txtCourtName;
        TextView txtClassInstructor;
        TextView txtClub;
        ImageView imgClass;
        MaterialButton btnEdit;
        TextView txtSpotDisplayNumber;
        View listItem;
        TextView tvStatus;

        public Viewholder(View itemView) {

            super(itemView);
            listItem = itemView.findViewById(R.id.listItem);
            txtClassName = (TextView) itemView.findViewById(R.id.txtClassName);
            txtClassDate = (TextView) itemView.findViewById(R.id.txtClassDate);
            txtCourtName = (TextView) itemView.findViewById(R.id.txtCourtName);
            txtClassInstructor = (TextView) itemView.findViewById(R.id.txtClassInstructor);
            txtClub = (TextView) itemView.findViewById(R.id.txtClub);
            imgClass = (ImageView) itemView.findViewById(R.id.imgClass);
            btnEdit = (MaterialButton) itemView.findViewById(R.id.btnEdit);
            txtSpotDisplayNumber = (TextView) itemView.findViewById(R.id.txtSpotDisplayNumber);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);


        }
    }

    /**
     * True only when the time until the reservation starts is at least
     * App.reservationCancellationWindow, compared in the same units as the millisecond difference.
     * For example, a start 3,600,000 ms away against a window of 7,200,000 gives false;
     * reservations already in the past give a negative value and also false.
     */
    boolean CanCancel(ReservationsDBOpenHelper.Reservation reservation) {
        Calendar calendar = Calendar.getInstance();
        long timeLeft = reservation.reservationDate - calendar.getTimeInMillis();

        if (timeLeft < App.reservationCancellationWindow) {
            return false;
        } else
            return true;
    }

    /**
     * resId is treated as an employee id for AppUtil.LoadEmployeePhoto, and the returned bitmap is
     * placed straight into the view on the calling thread.
     */
    public void loadBitmap(int resId, ImageView imageView) {
        AppUtil appUtil = new AppUtil();
        Bitmap bmap = appUtil.LoadEmployeePhoto(mContext, resId, 0);
        imageView.setImageBitmap(bmap);
    }

    /**
     * Takes the shared helper instance from the application context and opens it before the
     * lookup; callers treat a null return as "no schedule found".
     */
    private AerobicClass GetClassSchedule(int id) {
        ClubDBOpenHelper con = ClubDBOpenHelper.getInstance(App.AppContext());
        con.open();
        AerobicClass aerobicClass = con.getClassScheduleByClassScheduleID(id);
        return aerobicClass;
    }

    /*
    Send broadcast to update favorites  */
    private void SendBroadcast() {
        // Only receivers registered with LocalBroadcastManager for this exact action string
        // receive the intent, and it stays inside the app's process.
        Intent intent = new Intent();
        intent.setAction("com.garrorex.garrorex.UpdateFavorite");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /*
       Refresh data into ArrayList for Recyclerview if the data is changes.
        */
    public void RefreshData(ArrayList<ReservationsDBOpenHelper.Reservation> list) {
        // The new list replaces the old reference, and notifyDataSetChanged rebinds every visible
        // row because no per-item differences are worked out.
        scheduleList = list;
        notifyDataSetChanged();
    }

}
