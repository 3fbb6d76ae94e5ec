/*
 * Backs a list of scanned workouts in which each row shows time and instructor, class name and
 * club, plus a checkbox that acts as a single-choice selector. getView reuses rows through a
 * ViewHolder kept in the view tag, sets the checkbox from the item's selected flag and attaches a
 * fresh listener. Checking a box calls UncheckAll so only that item stays selected, then
 * notifyDataSetChanged redraws the rows. The selection lives in the WorkoutItem objects of the
 * very list the caller passed in, so the owner can read the choice straight from its own list.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garrorex.app.WorkoutItem;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class ScanWorkoutListAdapter extends      ArrayAdapter<WorkoutItem>

{

    Context mContext;
    private ArrayList<WorkoutItem> ItemList;

    /**
     * Filled with one false entry per item in the constructor and not written afterwards; getView
     * reads it before the item's own flag sets the final state.
     */
    ArrayList<Boolean> positionArray;

    public ScanWorkoutListAdapter(Context context,
                                  ArrayList<WorkoutItem> ItemList) {
        super(context, R.layout.mycal_scan_listitem, ItemList);
        this.mContext = context;
        this.ItemList = ItemList;
        positionArray = new ArrayList<Boolean>(ItemList.size());

        for (int i = 0; i < ItemList.size(); i++)

        {
            positionArray.add(false);
        }
    }



    @Override
    public int getCount() {

        // Counts the stored list, which is the same list handed to the ArrayAdapter superclass.
        return ItemList.size();

    }

    @Override
    public View getView(final int Position, View view, ViewGroup group) {

        final ViewHolder holder;

        final WorkoutItem wi = getItem(Position);

        if (view != null) {

            // The holder was attached by setTag when this row was first inflated.
            holder = (ViewHolder) view.getTag();

            // Ignore existing listener for checkbox (as it will be recycled
            // view causing bug when scrolling)

            holder.chx.setOnCheckedChangeListener(null);

        } else {

            Context c = mContext;

            LayoutInflater vi = (LayoutInflater) c


                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = vi.inflate(R.layout.mycal_scan_listitem, group, false);

            holder = new ViewHolder();

            holder.chx = (CheckBox) view.findViewById(R.id.checkboxSelect);

            holder.timeAndInstructor = (TextView) view

                    .findViewById(R.id.textViewTimeInstructor);


            holder.className = (TextView) view

                    .findViewById(R.id.textViewWorkoutName);

            holder.location = (TextView) view

                    .findViewById(R.id.textViewWorkoutLocation);



            view.setTag(holder);

        }

        // A focusable checkbox would take focus from the row and keep the ListView's item clicks
        // from firing, and the owning fragment's row click handler depends on those clicks.
        holder.chx.setFocusable(false);

        holder.chx.setChecked(positionArray.get(Position));

        holder.timeAndInstructor.setText(wi.WorkoutTime+" - "+wi.InstructorName);
        holder.className.setText(wi.EventDescription);
        holder.location.setText(wi.ClubName);

        // The item's selected flag decides the checked state, overriding the positionArray value
        // set just above.
        if(wi.isSelected()) {
            holder.chx.setChecked(true);
        }
        else {
            holder.chx.setChecked(false);
        }
        // The listener is attached only after setChecked, so the programmatic updates above don't
        // trigger it.
        holder.chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    wi.setSelected(true);

                    // Clears every other item, so checking row 2 of a 4-row list leaves only item
                    // 2 selected.
                    UncheckAll(Position);
                }

                else {
                    wi.setSelected(false);


                }
                // Redraws the rows so a previously ticked checkbox now shows unchecked.
                notifyDataSetChanged();
            }

        });

        return view;

    }
    /**
     * Sets selected on the item at selectedPosition and clears it on every other item; a position
     * outside the list clears them all.
     */
    private void UncheckAll(int selectedPosition) {

        for(int i =0;i<ItemList.size();i++) {
            if(i!=selectedPosition) {
                ItemList.get(i).setSelected(false);
            }
            else
            {
                ItemList.get(i).setSelected(true);
            }
        }
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {

        CheckBox chx;

        TextView timeAndInstructor;
        TextView className;
        TextView location;

    }

}
