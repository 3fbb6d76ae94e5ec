/*
 * A RecyclerView adapter for the detailed workout summary, one row per activity. Each row shows a
 * line number, a title with the body part in front for type 2 activities, notes when they are not
 * blank, and a nested G2Repeater that lists the activity's sets through WorkoutSummarySetAdapter.
 * The adapter edits the list it was given in place. The click listener uses
 * WorkoutSummaryAdapter's interface and must be set before holders are created, because each
 * holder checks for it only in its constructor.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.g2.lib.G2Repeater;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutType;

import java.util.ArrayList;
import java.util.Collections;

public class WorkoutSummaryDetailAdapter extends RecyclerView.Adapter<WorkoutSummaryDetailAdapter.ViewHolder> {

    /**
     * Kept by reference, so edits made here also change the caller's list.
     */
    ArrayList<WorkoutActivityData> items;
    int layoutId;
    Context context;

    /**
     * Typed as WorkoutSummaryAdapter.OnClickListener rather than the nested interface declared in
     * this class.
     */
    private WorkoutSummaryAdapter.OnClickListener onItemClickListener;

    public WorkoutSummaryDetailAdapter(Context context, int layoutId, ArrayList<WorkoutActivityData> items){
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;

    }


    public void setOnItemClickListener(WorkoutSummaryAdapter.OnClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        public ImageView ivDragIcon;
        public TextView tvTitle;
        public TextView tvLineNumber;
        public TextView tvNotes;
        public G2Repeater g2Repeater;


        public ViewHolder(View itemView) {
            super(itemView);
            ivDragIcon = itemView.findViewById(R.id.ivDragIcon);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvLineNumber = itemView.findViewById(R.id.tvLineNumber);
            tvNotes = itemView.findViewById(R.id.tvNotes);
            g2Repeater = itemView.findViewById(R.id.g2Repeater);

            // Decided once per holder, so a listener set later has no effect on holders that
            // already exist.
            if (onItemClickListener != null){
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view){

            if (onItemClickListener != null){
                onItemClickListener.onItemClick(view, getAdapterPosition()  );
            }
        }
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        // Blocks focus for all descendants of the parent RecyclerView, so nested views inside
        // rows, such as the set repeater, cannot take focus; this runs on every holder creation.
        viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    public void addItem( WorkoutActivityData item, int position) {
        items.add(position,item);
        // Rebinds every row instead of sending an insert notice, so every row's line number is
        // redrawn from its new position.
        notifyItemRangeChanged(0,items.size());
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows after the removal so their position-based line numbers are refreshed.
        notifyItemRangeChanged(position-1,items.size());
    }

    public void moveItem(int fromPosition, int toPosition){
        synchronized (this){
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Gives each activity a SeqNo of 1..n in the list's current order and rebinds each row.
     */
    public void resequenceItems(){
        int item = 1;
        for (int i=0; i<items.size(); i++){
            items.get(i).SeqNo = item;
            notifyItemChanged(i);
            item++;
        }

    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        try {
            WorkoutActivityData current = items.get(position);
            viewHolder.tvLineNumber.setText((position+1)+".");
        } catch (Exception ex){
        }
        // This step runs outside the try, so an invalid position or entry throws from
        // onBindViewHolder.
        WorkoutActivityData current = items.get(position);

        viewHolder.tvLineNumber.setText((position+1)+".");

        // For type 2 with a non-empty body part, the title becomes e.g. "Legs - Squat"; any other
        // type shows Description alone.
        WorkoutLogDBOpenHelper db = WorkoutLogDBOpenHelper.getInstance(context);
        WorkoutType workoutType = db.getActivityType(current.ActivityID);
        String d = current.Description;
        if (workoutType.id==2){
            String bodyPart = db.getBodyPart(current.ActivityID);
            if (bodyPart.length()>0){
                d = bodyPart +" - "+d;
            }
        }
        viewHolder.tvTitle.setText(d);



        // Blank or whitespace-only notes hide the view with GONE, so it takes no space. Otherwise
        // the notes are shown with a "Notes: " prefix, and setting VISIBLE again undoes a hide
        // left on a recycled holder.
        if (current.Notes.trim().length()==0) {
            viewHolder.tvNotes.setVisibility(View.GONE);
        } else {
            viewHolder.tvNotes.setText("Notes: " + current.Notes);
            viewHolder.tvNotes.setVisibility(View.VISIBLE);
        }

        WorkoutSummarySetAdapter dsmAdapter;
        // Each bind builds a new set adapter over this activity's WorkoutSets list.
        dsmAdapter = new WorkoutSummarySetAdapter(context, R.layout.workout_detail_list_set, current.WorkoutSets );
        viewHolder.g2Repeater.setAdapter(dsmAdapter);
        viewHolder.g2Repeater.setClickable(false);


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Unlike WorkoutSummaryAdapter.getItem, an out-of-range position throws
     * IndexOutOfBoundsException here instead of returning null.
     */
    public WorkoutActivityData getItem(int position) {
        return items.get(position);
    }

    public interface OnClickListener {
        void onItemClick(View view, int position);
    }

}
