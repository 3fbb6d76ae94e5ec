/*
 * A RecyclerView adapter that shows one summary line per workout activity, numbered from 1 by list
 * position. The title starts from the activity's descriptions, then is extended according to the
 * activity type looked up through the WorkoutLogDBOpenHelper singleton: a minute total for type 1,
 * or a body part and set count for type 2. The adapter edits the list it was given in place, so
 * callers see every add, remove, move and resequence. Set the click listener before the
 * RecyclerView creates view holders, because each holder checks for it only once, when it is
 * built.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutSetData;
import com.garrorex.workoutjournal.data.WorkoutType;

import java.util.ArrayList;
import java.util.Collections;

class  WorkoutSummaryAdapter extends RecyclerView.Adapter<WorkoutSummaryAdapter.ViewHolder> {

    /**
     * The caller's list is stored by reference, so every add, remove, swap and SeqNo change here
     * also changes that list.
     */
    ArrayList<WorkoutActivityData> items;
    int headerLayoutId;
    int layoutId;
    Context context;
    WorkoutLogDBOpenHelper db;
    LayoutInflater inflater;
    /**
     * Read once in each ViewHolder constructor, so holders built before this is set never get a
     * click handler.
     */
    private OnClickListener onItemClickListener;

    public WorkoutSummaryAdapter(Context context, int headerLayoutId, int layoutId, ArrayList<WorkoutActivityData> items){
        this.items = items;
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.layoutId = layoutId;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    public void setOnItemClickListener(OnClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        public TextView txtTitle;
        public TextView tvLineNumber;
        public ImageView ivDragIcon;


        public ViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.txtTitle);
            tvLineNumber = itemView.findViewById(R.id.tvLineNumber);
            ivDragIcon = itemView.findViewById(R.id.ivDragIcon);

            if (onItemClickListener != null){
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view){
            Log.d("krg", "onClick from ViewHolder ");
            if (onItemClickListener != null){
                // getAdapterPosition gives the holder's current place in the adapter, which
                // follows any later moves, rather than the position it was bound with.
                onItemClickListener.onItemClick(view, getAdapterPosition()  );
            }
        }
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * An out-of-range position returns null instead of throwing, e.g. -1 or items.size(), so
     * callers must check for null.
     */
    public WorkoutActivityData getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void addItem( WorkoutActivityData item, int position) {
        // ArrayList.add shifts later entries down, and position must lie in 0..size or it throws
        // IndexOutOfBoundsException.
        items.add(position,item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Later rows are rebound because their line numbers come from position+1 and change after
        // a removal.
        notifyItemRangeChanged(position-1,items.size());
    }

    public void moveItem(int fromPosition, int toPosition){
        synchronized (this){
            // Collections.swap exchanges the two entries, so dragging a row one step, e.g. from 2
            // to 3, swaps those two activities.
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Writes SeqNo 1, 2, 3… in the list's current order, e.g. after a drag, and notifies each row
     * so it rebinds.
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
            // With a non-empty UserDescription the title reads e.g. "Morning run (Running)";
            // otherwise it is just Description.
            WorkoutActivityData current = items.get(position);
            String d = current.Description;
            if (current.UserDescription.length() > 0){
                d = current.UserDescription + " (" + current.Description + ")";
            }
            viewHolder.tvLineNumber.setText((position+1)+".");
            db = WorkoutLogDBOpenHelper.getInstance(context);
            WorkoutType WT = db.getActivityType(current.ActivityID);
            // For type 1, responses to question 60 in every set are converted with
            // Lib.timeToMinutes and summed; a positive total gives e.g. "Running - 45", while zero
            // leaves the title plain.
            if (WT.id==1) {
                // total the minutes of all time responses (question 60) across the sets
                int minutes = 0;

                for (int i = 0; i < current.WorkoutSets.size(); i++){
                    WorkoutSetData ws = current.WorkoutSets.get(i);
                    for (int j = 0; j < ws.WorkoutResponses.size(); j++){
                        if (ws.WorkoutResponses.get(j).QuestionID == 60){

                            minutes +=  Lib.timeToMinutes(ws.WorkoutResponses.get(j).TextValue);
                        }
                    }
                }
                if (minutes>0) {
                    d += " - " + minutes;
                }

                viewHolder.txtTitle.setText(d);
            }
            // For type 2 the title gives the set count, singular only for exactly one, e.g. "Chest
            // - Bench Press - 3 Sets", or "Bench Press - 1 Set" with no body part; this method
            // sets no title for other type ids.
            if (WT.id==2) {
                String bodyPart = db.getBodyPart(current.ActivityID);
                String sets = " Sets";
                if (current.WorkoutSets.size()==1) sets = " Set";

                if (bodyPart.length() > 0) {
                    viewHolder.txtTitle.setText(bodyPart + " - " + d + " - " + current.WorkoutSets.size() + sets);

                } else {
                    viewHolder.txtTitle.setText(d + " - " + current.WorkoutSets.size() + sets);

                }
            }
        } catch (Exception ex){
            // Any exception thrown during binding, including one from the database lookups, is
            // logged, and the row keeps whatever was set before the failure.
            Log.d("krg", "WorkoutSummaryAdapter: Error: " + ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }




    public int getItemPosition(int index) {
        return items.size();
    }



    /**
     * Receives the clicked row view and its adapter position; WorkoutSummaryDetailAdapter also
     * uses this interface.
     */
    public interface OnClickListener {
        void onItemClick(View view, int position);
    }



}
