/*
 * Supplies the day cells for a reservation calendar header, built from a list of
 * ClubStudioCalendarHeader items. Each cell shows the weekday and date text, colored by the item's
 * selected flag. It also shows a dot when the reservations database reports reservations on that
 * day for the adapter's reservation type. Cell taps are passed, with the adapter position, to an
 * optional ItemClickListener.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.app.ClubStudioCalendarHeader;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.clubstudio.ItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassCalendarHeaderAdapter extends RecyclerView.Adapter<ClassCalendarHeaderAdapter.Viewholder>{

    private LayoutInflater inflater;
    /**
     * 0 means no minimum width. Only the second constructor sets it, and onCreateViewHolder
     * applies it to each new cell.
     */
    int cellWidth =0;
    private ArrayList<ClubStudioCalendarHeader> DayList;
    private Context context;
    private ItemClickListener clickListener;
    private String DaySelected;
    /**
     * Each item's strDate must follow this pattern, or the parse in HasFutureReservations fails
     * and the dot stays hidden.
     */
    String _DateFormat1 = "MM/dd/yyyy";
    SimpleDateFormat format;
    private int reservationType;

    // data is passed into the constructor
    public ClassCalendarHeaderAdapter(Context context, ArrayList<ClubStudioCalendarHeader> Days, String DaySelected, int reservationType) {
        this.DayList = Days;
        this.context=context;
        this.DaySelected = DaySelected;
        this.reservationType = reservationType;
        format = new SimpleDateFormat(_DateFormat1);
    }

    public ClassCalendarHeaderAdapter(Context context, ArrayList<ClubStudioCalendarHeader> Days, String DaySelected, int reservationType, int minWidth) {
        this.context=context;
        this.DayList = Days;
        this.DaySelected = DaySelected;
        this.reservationType = reservationType;
        this.cellWidth = minWidth;
        format = new SimpleDateFormat(_DateFormat1);
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller must call a notify method
     * afterwards.
     */
    public void setDays(ArrayList<ClubStudioCalendarHeader> Days) {
        this.DayList = Days;
    }

    /**
     * Parses the date as local midnight in the default time zone and passes those milliseconds to
     * the database query. Any parse or database exception returns false.
     */
    private boolean HasFutureReservations(String strDate) {
        try {
            Date _Date = format.parse(strDate);
            return ReservationsDBOpenHelper.getInstance(context).hasReservationsForDate(_Date.getTime(), this.reservationType);
        } catch (Exception ex) {
            return false;
        }

    }

    // inflates the row layout from xml when needed
    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.clubstudio_bookclass_date_row, parent, false);
        if (cellWidth > 0){
            LinearLayout _mainLayout = (LinearLayout) view.findViewById(R.id.llDate);
            _mainLayout.setMinimumWidth(cellWidth);
        }
        Viewholder viewHolder = new Viewholder(view);
        return viewHolder;
    }

    // binds the data to the TextView in each cell
    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        ClubStudioCalendarHeader _date = DayList.get(position);
        String date = _date.WeekDay;
        String day = _date.WeekDate;
        holder.WeekDay.setText(date);
        holder.WeeklDate.setText(day);
        // Both branches set the color explicitly, because a recycled holder may still carry the
        // selected color from an earlier day.
        if (_date.selected){
            holder.WeeklDate.setTextColor(ResourcesCompat.getColor(App.AppContext().getResources(), R.color.reserveCalendarDateSelected, null));
            holder.WeekDay.setTextColor(ResourcesCompat.getColor(App.AppContext().getResources(), R.color.reserveCalendarDateSelected, null));
        }else {
            holder.WeeklDate.setTextColor(ResourcesCompat.getColor(App.AppContext().getResources(), R.color.reserveCalendarDate, null));
            holder.WeekDay.setTextColor(ResourcesCompat.getColor(App.AppContext().getResources(), R.color.reserveCalendarDate, null));
        }

        // The database is queried on every bind, so scrolling repeats the lookup for each day
        // shown.
        if (this.HasFutureReservations(_date.strDate)) {
            holder.weekDot.setVisibility(View.VISIBLE);
        } else {
            holder.weekDot.setVisibility(View.GONE);
        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return DayList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView WeekDay;
        private TextView WeeklDate;
        private LinearLayout weekDot;
        public Viewholder(View itemView) {
            super(itemView);
            WeekDay = (TextView) itemView.findViewById(R.id.txtWeekDay);
            WeeklDate = (TextView) itemView.findViewById(R.id.txtWeekDate);
            weekDot = (LinearLayout) itemView.findViewById(R.id.txtDot);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The absolute position can be RecyclerView.NO_POSITION, which is -1, if the item
                // was removed while a layout was still pending.
                clickListener.onClick(v, getAbsoluteAdapterPosition());
            }
        }
        /**
         * Reads from the adapter's current list, so it follows any list swapped in through
         * setDays.
         */
        public ClubStudioCalendarHeader getItem(int pos){
            return DayList.get(pos);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

}
