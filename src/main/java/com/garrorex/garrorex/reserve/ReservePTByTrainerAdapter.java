/*
 * Shows personal-training slots in an ExpandableListView grouped by date: each group is a
 * PTFullSchedule with a date string header, and its children are the PTAvailableSchedule slots in
 * that group's own schedule list. Child rows show the slot time taken from dateTimeLong and the
 * same 50- and 25-minute buttons, with the same visibility rules as ReservePTByDateAdapter, based
 * on a CustomerBasic object read once at construction. A button tap passes Lib.WarnIfNoConnection,
 * writes the duration onto the slot, and timeSelected sends a PTDateSchedule copy to the listener.
 * Group headers try to reformat the date string and fall back to the raw text.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorex.api.CustomerBasic;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.PTDateSchedule;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReservePTByTrainerAdapter  extends BaseExpandableListAdapter
{
    /**
     * Typed as ReservePTByDateAdapter.OnTimeSelected, so the setter takes that interface and the
     * same listener type serves both adapters.
     */
    ReservePTByDateAdapter.OnTimeSelected mOnTimeSelected = null;
    private Context context;
    private ArrayList<PTFullSchedule> schedule;
    private Fragment fragment;
    Util util;
    CustomerBasic customerBasic;

    public ReservePTByTrainerAdapter(Context context, ArrayList<PTFullSchedule> schedule, Fragment fragment)
    {
        this.context = context;
        this.schedule = schedule;
        this.fragment = fragment;
        util = new Util();
        customerBasic = ((CustomerBasic)util.LoadObject(context, "CustomerBasic"));
    }

    public void setOnTimeSelected(ReservePTByDateAdapter.OnTimeSelected listener)
    {
        mOnTimeSelected = listener;
    }

    public interface OnTimeSelected
    {
        void onTimeSelected(PTDateSchedule schedule);
    }

    static class ChildViewHolder {
        TextView timeTextView;
        LinearLayout FiftyMinuteLayout;
        LinearLayout TwentyFiveMinuteLayout;


    }

    @Override
    public PTAvailableSchedule getChild(int groupPosition, int childPosititon)
    {
        // Indexes into the group's nested list; a position outside either list throws
        // IndexOutOfBoundsException.
        return schedule.get(groupPosition).schedule.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Every child and group reports id 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder view;
        // Recycled rows carry the ChildViewHolder stored in their tag at creation, so findViewById
        // runs only once per inflated row.
        if (convertView != null)
        {
            view = (ChildViewHolder)convertView.getTag();
        }
        else
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.reserve_adapter_ptbytrainer_child, parent, false);

            view = new ChildViewHolder();
            view.timeTextView = (TextView) convertView.findViewById(R.id.textView_time);
            view.FiftyMinuteLayout = (LinearLayout) convertView.findViewById(R.id.relativeLayout_reserve50);
            view.TwentyFiveMinuteLayout = (LinearLayout) convertView.findViewById(R.id.relativeLayout_reserve25);

            convertView.setTag(view);
        }

        final PTAvailableSchedule scheduleObject = schedule.get(groupPosition).schedule.get(childPosition);
        PTFullSchedule header = schedule.get(groupPosition);
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy");
            // dateTimeLong is used as epoch milliseconds, and the result is formatted in the
            // device's default time zone and locale, e.g. a value falling at 9:05 in the morning
            // shows as "9:05 AM".
            Date dateobj = new Date(scheduleObject.dateTimeLong);

            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            String time = timeFormat.format(dateobj);

            view.timeTextView.setText(time);

            // Package totals decide first, e.g. Total60MinSessions 0 and Total30MinSessions 4 show
            // only the 25-minute button; a null CustomerBasic hides both.
            if(customerBasic != null && customerBasic.Total60MinSessions > 0)
                view.FiftyMinuteLayout.setVisibility(View.VISIBLE);
            else
                view.FiftyMinuteLayout.setVisibility(View.INVISIBLE);

            if(customerBasic != null && customerBasic.Total30MinSessions > 0)
                view.TwentyFiveMinuteLayout.setVisibility(View.VISIBLE);
            else
                view.TwentyFiveMinuteLayout.setVisibility(View.INVISIBLE);

            // Per-session purchases decide which durations are offered
            if(customerBasic != null && (customerBasic.PerSessionPt50 > 0 || customerBasic.PerSessionPt25 > 0))
            {
                // When any per-session count is positive it alone decides both buttons, replacing
                // the package result above.
                if(customerBasic.PerSessionPt50 > 0)
                    view.FiftyMinuteLayout.setVisibility(View.VISIBLE);
                else
                    view.FiftyMinuteLayout.setVisibility(View.INVISIBLE);

                if(customerBasic.PerSessionPt25 > 0)
                    view.TwentyFiveMinuteLayout.setVisibility(View.VISIBLE);
                else
                    view.TwentyFiveMinuteLayout.setVisibility(View.INVISIBLE);
            }

            // The tag and listener are set again on every bind so that a recycled row books its
            // current slot, not the one it showed before.
            view.FiftyMinuteLayout.setTag(scheduleObject);
            view.FiftyMinuteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(Lib.WarnIfNoConnection())
                    {
                        PTAvailableSchedule s = (PTAvailableSchedule)v.getTag();
                        // The duration is written onto the list element itself, so it persists on
                        // that slot after the callback.
                        s.duration = 50;
                        timeSelected(s);
                    }
                }
            });


            view.TwentyFiveMinuteLayout.setTag(scheduleObject);
            view.TwentyFiveMinuteLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(Lib.WarnIfNoConnection())
                    {
                        PTAvailableSchedule s = (PTAvailableSchedule)v.getTag();
                        s.duration = 25;
                        timeSelected(s);
                    }
                }
            });
        }
        catch(Exception ex)
        {
            // Any failure while binding blanks the time and hides both buttons, and an invisible
            // view takes no clicks, so no booking can start from that row.
            view.timeTextView.setText("");
            view.FiftyMinuteLayout.setVisibility(View.INVISIBLE);
            view.TwentyFiveMinuteLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the group's nested slots, not the groups, so an empty nested list gives a header
        // with no children.
        return schedule.get(groupPosition).schedule.size();
    }

    @Override
    public PTFullSchedule getGroup(int groupPosition) {
        return schedule.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return schedule.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    static class HeaderViewHolder {
        TextView dateTextView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder view;
        if (convertView != null)
        {
            // Header rows keep their HeaderViewHolder in the tag, the same reuse pattern as the
            // child rows.
            view = (HeaderViewHolder)convertView.getTag();
        }
        else
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.reserve_adapter_ptbytrainer_header, parent, false);

            view = new HeaderViewHolder();
            view.dateTextView = (TextView) convertView.findViewById(R.id.textView_header);

            convertView.setTag(view);
        }

        PTFullSchedule header = schedule.get(groupPosition);
        try
        {
            // A header date with dashes in month-day-year order is turned into the weekday, month
            // name, day and year form; any parse failure shows header.date unchanged instead.
            SimpleDateFormat inFormat = new SimpleDateFormat("MM-dd-yyyy");
            Date date = inFormat.parse(header.date);

            SimpleDateFormat outFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            String goal = outFormat.format(date);
            view.dateTextView.setText(goal);
        }
        catch(Exception ex)
        {
            view.dateTextView.setText(header.date);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as a whole; only the duration buttons inside them respond
        // to taps.
        return false;
    }

    /**
     * Empties the caller's list, which this adapter holds by reference, and tells the list view to
     * redraw.
     */
    public void clear()
    {
        schedule.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the slot into a new PTDateSchedule (renaming clubId, proposedScheduleId and trainerId
     * to their ID forms) for the listener; with no listener set it does nothing.
     */
    private void timeSelected(PTAvailableSchedule s)
    {

        if(mOnTimeSelected != null)
        {
            PTDateSchedule schedule = new PTDateSchedule();
            schedule.trainerName = s.trainerName;
            schedule.clubID = s.clubId;
            schedule.duration = s.duration;
            schedule.proposedScheduleID = s.proposedScheduleId;
            schedule.dateTime = s.dateTime;
            schedule.trainerID = s.trainerId;
            schedule.trainerName = s.trainerName;
            schedule.dateTimeLong = s.dateTimeLong;
            schedule.session30 = s.session30;
            schedule.session60 = s.session60;
            mOnTimeSelected.onTimeSelected(schedule);
        }
    }
}
