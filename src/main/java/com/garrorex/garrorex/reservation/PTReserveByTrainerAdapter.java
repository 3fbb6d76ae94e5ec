/*
 * An expandable list for one trainer's availability. Each group header shows its PTFullSchedule
 * date string, which is parsed as MM-dd-yyyy and rewritten as full weekday, month name, day and
 * year. The children are that day's PTAvailableSchedule slots, each with 50- and 25-minute buttons
 * that show only when the slot's session60 or session30 flag is set. A button click wraps the slot
 * with the group's trainer name and picture in a PTTrainerDialog. It then writes the duration and
 * formatted date onto the slot and opens the confirm dialog for the given fragment. Ids are all
 * zero and not stable, and children are not selectable, so only the buttons act.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.App;
import com.BaseActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each group is one PTFullSchedule, a dated day carrying the trainer's name and picture. Its
 * children are that day's PTAvailableSchedule time slots. The session buttons open
 * PTReserveConfirmDialogFragment with request code PTReserveStepTwoFragment.CONFIRM_RESERVE on the given
 * fragment.
 */
public class PTReserveByTrainerAdapter extends BaseExpandableListAdapter {
    /**
     * Cast to FragmentActivity inside the button listeners to reach the support fragment manager.
     */
    private Context context;
    /**
     * Group list; each group's own schedule field is its child list, which getChildrenCount and
     * getChild index into.
     */
    private ArrayList<PTFullSchedule> schedule;
    private Fragment fragment;

    static class HeaderViewHolder {
    	TextView dateTextView;
    }
    
    static class ChildViewHolder {
    	TextView timeTextView;
    	RelativeLayout FiftyMinuteLayout;
    	RelativeLayout TwentyFiveMinuteLayout;
    }
    
    public PTReserveByTrainerAdapter(Context context, ArrayList<PTFullSchedule> fullSchedule, Fragment f) {
        this.context = context;
        this.schedule = fullSchedule;
        this.fragment = f;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	View v;
        HeaderViewHolder holder;
        
        // reuse the recycled row if there is one
        if (convertView != null) {
            v = convertView;
            holder = (HeaderViewHolder)convertView.getTag();
        }
        else {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.reservation_adapter_ptbytrainerheader, parent, false);
            //create view holder to store references
            holder = new HeaderViewHolder();
            holder.dateTextView = (TextView) v.findViewById(R.id.textView_header);
            //store view holder for fast access
            v.setTag(holder);
        }
    	
    	PTFullSchedule daySchedule = schedule.get(groupPosition);
    	
    	try 
    	{
	    	// SimpleDateFormat follows the default locale, so the weekday and month names are
	    	// localized.
	    	SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
	    	Date date = format.parse(daySchedule.date);
	    	
	    	SimpleDateFormat format2 = new SimpleDateFormat("EEEE, MMMM d, yyyy");
	    	String formattedString = format2.format(date);
	    	
	        holder.dateTextView.setText(formattedString);
    	}
    	catch(Exception ex)
    	{
    		// If parsing fails, the raw date string is shown instead of a formatted one.
    		holder.dateTextView.setText(daySchedule.date);
    	}
        
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v;
        ChildViewHolder holder;
        
        // reuse the recycled row if there is one
        if (convertView != null) {
            v = convertView;
            holder = (ChildViewHolder)convertView.getTag();
        }
        else {        	
        	//inflate layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.reservation_adapter_ptbytrainerchild, parent, false);
            //create view holder to store references
            holder = new ChildViewHolder();
            holder.timeTextView = (TextView) v.findViewById(R.id.textView_time);
            holder.FiftyMinuteLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_reserve50);
            holder.TwentyFiveMinuteLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_reserve25);
            //store view holder for fast access
            v.setTag(holder);
        }
        
        // The slot is bound below; the group supplies the date and the trainer details.
        PTAvailableSchedule timeSchedule = schedule.get(groupPosition).schedule.get(childPosition);
    	final PTFullSchedule daySchedule = schedule.get(groupPosition);
    	
    	// The child row is bound inside this try. If the group's date fails to parse, the
    	// catch shows the slot's time and hides both session buttons, so no stale slot stays
    	// bookable on a recycled row.
    	try 
    	{
	    	// The date is parsed again here only so the click handlers can capture formattedString
	    	// as a final local.
	    	SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
	    	Date date = format.parse(daySchedule.date);
	    	
	    	SimpleDateFormat format2 = new SimpleDateFormat("EEEE, MMMM d, yyyy");
	    	final String formattedString = format2.format(date);
	    	
	        holder.timeTextView.setText(timeSchedule.time);
	        
	        // Both branches reset the visibility so a recycled child row doesn't keep the previous
	        // slot's buttons.
	        if(!timeSchedule.session60){
	        	holder.FiftyMinuteLayout.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	        	holder.FiftyMinuteLayout.setVisibility(View.VISIBLE);
	        }
	        
	        if(!timeSchedule.session30){
	        	holder.TwentyFiveMinuteLayout.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	        	holder.TwentyFiveMinuteLayout.setVisibility(View.VISIBLE);
	        }
	        
	        // One new wrapper per bind, shared by both buttons. Its schedule field is the
	        // adapter's own PTAvailableSchedule, so clicks change list data.
	        final PTTrainerDialog dialogTag = new PTTrainerDialog();
	        dialogTag.schedule = timeSchedule;
	        dialogTag.trainerName = schedule.get(groupPosition).trainerName;
	        dialogTag.trainerPhoto = schedule.get(groupPosition).trainerPicture;
	        
	        holder.FiftyMinuteLayout.setTag(dialogTag);
	        // The listener is rebuilt on every bind, so it captures this group's formattedString.
	        holder.FiftyMinuteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Lib.WarnIfNoConnection())
					{
						App.TrackScreenEvent("Reserve_PT_SelectTrainer_SelectDateTime");
						// This local shadows the outer timeSchedule and is read from the tag at
						// click time.
						PTTrainerDialog timeSchedule = (PTTrainerDialog) v.getTag();
						// context must be a FragmentActivity, or this cast throws.
						FragmentManager fm = ((FragmentActivity)PTReserveByTrainerAdapter.this.context).getSupportFragmentManager();
						
						// Written onto the shared slot object, so the last button pressed decides
						// the stored duration.
						timeSchedule.schedule.duration = 50;
						// formatedDate is set only here, at click time, just before the confirm
						// dialog reads the slot.
						timeSchedule.schedule.formatedDate = formattedString;
						
						PTReserveConfirmDialogFragment dialog = PTReserveConfirmDialogFragment.newInstance(timeSchedule);
						dialog.setTargetFragment(fragment, PTReserveStepTwoFragment.CONFIRM_RESERVE);
						dialog.show(fm, null);
					}
				}
			});
	        
	        holder.TwentyFiveMinuteLayout.setTag(dialogTag);
	        holder.TwentyFiveMinuteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Lib.WarnIfNoConnection())
					{
						App.TrackScreenEvent("Reserve_PT_SelectTrainer_SelectDateTime");
						PTTrainerDialog timeSchedule = (PTTrainerDialog) v.getTag();
						FragmentManager fm = ((FragmentActivity)PTReserveByTrainerAdapter.this.context).getSupportFragmentManager();
						
						// Same path as the 50-minute button, except the duration is 25.
						timeSchedule.schedule.duration = 25;
						timeSchedule.schedule.formatedDate = formattedString;
						
						PTReserveConfirmDialogFragment dialog = PTReserveConfirmDialogFragment.newInstance(timeSchedule);
						dialog.setTargetFragment(fragment, PTReserveStepTwoFragment.CONFIRM_RESERVE);
						dialog.show(fm, null);
					}
				}
			});
    	}
    	catch(Exception ex)
    	{
    		holder.timeTextView.setText(timeSchedule.time);
    		holder.FiftyMinuteLayout.setVisibility(View.INVISIBLE);
    		holder.TwentyFiveMinuteLayout.setVisibility(View.INVISIBLE);
    		
    	}
        
        return v;
    }

    @Override
    public int getGroupCount() {
        return schedule.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return schedule.get(groupPosition).schedule.size();
    }

    @Override
    public PTFullSchedule getGroup(int groupPosition) {
        return schedule.get(groupPosition);
    }

    @Override
    public PTAvailableSchedule getChild(int groupPosition, int childPosition) {
        return schedule.get(groupPosition).schedule.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0, which only makes sense together with hasStableIds returning false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children can't be selected; booking goes only through the session buttons.
        return false;
    }

}
