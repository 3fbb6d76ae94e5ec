/*
 * Shows a row of calendar day cells in a RecyclerView, one per ClubStudioCalendarHeader in the
 * list passed to the constructor. onBindViewHolder prints each day's labels. It colours the cell
 * orange when its WeekDate matches the selected string and black otherwise. It shows a dot when
 * HasFutureReservations finds a reservation pass on that day's strDate. Taps go through each
 * Viewholder to the ItemClickListener set with setClickListener, which receives the tapped view
 * and its adapter position.
 */
package com.garrorex.garrorex.clubstudio;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ClubStudioCalendarHeader;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarHeaderAdapter extends RecyclerView.Adapter<CalendarHeaderAdapter.Viewholder> {

    private ArrayList<ClubStudioCalendarHeader> DayList;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;
    /**
     * Compared case-insensitively with each header's WeekDate to pick the highlighted cell.
     */
    private String DaySelected;
    private Context context;
    String _DateFormat1 = "MM/dd/yyyy";
    /**
     * Built once in the constructor from the MM/dd/yyyy pattern and reused for every pass time, so
     * each cell's check formats dates the same way.
     */
    SimpleDateFormat format;

    @Override
    public void onBindViewHolder(Viewholder viewholder, int position) {
        ClubStudioCalendarHeader clubStudioCalendarHeader = DayList.get(position);
        viewholder.WeekDay.setText(clubStudioCalendarHeader.WeekDay);
        viewholder.WeeklDate.setText(clubStudioCalendarHeader.WeekDate);
        // Both branches set the colours, so a recycled cell that was highlighted for another day
        // goes back to black.
        if(clubStudioCalendarHeader.WeekDate.equalsIgnoreCase(DaySelected)){
            viewholder.WeeklDate.setTextColor(Color.rgb(255, 165, 0));
            viewholder.WeekDay.setTextColor(Color.rgb(255, 165, 0));
        }else{
            viewholder.WeeklDate.setTextColor(Color.rgb(0, 0, 0));
            viewholder.WeekDay.setTextColor(Color.rgb(0, 0, 0));
        }

        if(HasFutureReservations(clubStudioCalendarHeader.strDate)){
            viewholder.weekDot.setVisibility(View.VISIBLE);
        }else{
            viewholder.weekDot.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return DayList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView WeekDay;
        private TextView WeeklDate;
        private LinearLayout weekDot;

        public Viewholder(View itemView) {
            super(itemView);
            WeekDay =  itemView.findViewById(R.id.txtWeekDay);
            WeeklDate =  itemView.findViewById(R.id.txtWeekDate);
            weekDot =  itemView.findViewById(R.id.txtDot);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(clickListener!= null){
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item has been
                // removed or the adapter is mid-update, so the listener can receive -1.
                clickListener.onClick(v, getAdapterPosition());
            }
        }

        public ClubStudioCalendarHeader getItem(int id){
            return DayList.get(id);
        }


    }
    public CalendarHeaderAdapter(Context context, ArrayList<ClubStudioCalendarHeader> DateList, String selected){
        this.context = context;
        this.DayList = DateList;
        this.DaySelected = selected;
        this.format = new SimpleDateFormat(_DateFormat1);
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.clubstudio_bookclass_date_row, parent, false);


        return new Viewholder(view);
    }

    private boolean HasFutureReservations(String thisDate){

        // A new ReservationPasses is built on every call, so each bound cell scans the whole
        // collection again.
        ReservationPasses reservationPasses = new ReservationPasses();
        if(reservationPasses.size() > 0){
            for(int x = 0; x < reservationPasses.size(); x++){
                ReservationPass aClass = reservationPasses.get(x);
                // The pass time goes through Date and the MM/dd/yyyy format in the default time
                // zone, so matching is by calendar day only. Any time on the same local day gives
                // the same zero-padded string, which must equal thisDate exactly, padding and
                // separators included.
                Date dateClass = new Date(aClass.time);
                String str = format.format(dateClass);
                if(str.equals(thisDate)){
                    return true;
                }
            }
        }

        return false;
    }

    public void setClickListener(ItemClickListener listener){
        this.clickListener = listener;
    }
}
