/*
 * Lists class categories, each with a checkbox whose checked state reflects whether the shared
 * selected list holds an entry with the same ClassCategoryID. Checking or unchecking a box edits
 * that same list object, which the caller passes in and keeps. This lets the caller see the
 * current selection without a callback. ClearCheckbox empties the list, rebinds the rows and
 * broadcasts the now-empty selection.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ClassCategory;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.clubstudio.ItemClickListener;

import java.util.ArrayList;

public class ClassCategoryAdapter extends RecyclerView.Adapter<ClassCategoryAdapter.Viewholder>{

    private LayoutInflater inflater;
    private ArrayList<ClassCategory> ClassCategoryList;
    private ArrayList<ClassCategory> SelectedClassCategoriesList;
    private Context context;
    private ItemClickListener clickListener;

    // data is passed into the constructor
    public ClassCategoryAdapter(Context context, ArrayList<ClassCategory> ClassCategories, ArrayList<ClassCategory> SelectedClassCategories) {
        this.ClassCategoryList = ClassCategories;
        this.context=context;
        this.SelectedClassCategoriesList = SelectedClassCategories;
    }

    // inflates the row layout from xml when needed
    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.reserve_classcategory_line_item, parent, false);
        Viewholder viewHolder = new Viewholder(view);
        return viewHolder;
    }

    // binds the data to the TextView in each cell
    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        ClassCategory _cat = this.ClassCategoryList.get(position);
        holder.ClassCategoryName.setText(_cat.ClassCategoryName);
        // The tag is set before setChecked runs. A listener left on this checkbox from an earlier
        // bind therefore reads this row's category, not the old one.
        holder.chxSelect.setTag(_cat);
        // An empty selection skips the search, and every row shows unchecked.
        if (SelectedClassCategoriesList.size()>0) {
            if (SearchCat(_cat.ClassCategoryID)){
                holder.chxSelect.setChecked(true);
            }
            else
                holder.chxSelect.setChecked(false);
          }
        else
          holder.chxSelect.setChecked(false);

          holder.chxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClassCategory _classCategory = (ClassCategory) buttonView.getTag();
                if (isChecked) {
                    // Adding is guarded by List.contains, which compares with equals. Unchecking
                    // removes every entry with the same ClassCategoryID.
                    if (!SelectedClassCategoriesList.contains(_classCategory))
                        SelectedClassCategoriesList.add(_classCategory);
                }
                else {
                    SelectedClassCategoriesList.removeIf(p -> p.ClassCategoryID == _classCategory.ClassCategoryID);
                }
            }
        });
    }

    /**
     * A linear scan that matches by id only, so a selected entry counts even when it is a
     * different object from the listed one.
     */
    private boolean SearchCat(int ClassCategoryID) {
        for (ClassCategory _cat: SelectedClassCategoriesList) {
            if (_cat.ClassCategoryID == ClassCategoryID)
                return true;
        }
        return false;
    }

    public void ClearCheckbox(){
        // The list is cleared in place so the caller's reference sees the empty selection, and
        // notifyDataSetChanged rebinds every row as unchecked.
        this.SelectedClassCategoriesList.clear();
        notifyDataSetChanged();
        Intent _intent = new Intent();
        _intent.putExtra("Reservation_SelectedClassCategoriesList", this.SelectedClassCategoriesList);
        // This action string equals ClassCategoryFilterDialog.ACTION_DONE, so Reset reaches the
        // same receivers as Apply's broadcast path.
        _intent.setAction("com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(_intent);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return ClassCategoryList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView ClassCategoryName;
        private CheckBox chxSelect;

        public Viewholder(View itemView) {
            super(itemView);
            ClassCategoryName =  itemView.findViewById(R.id.txtClassCategoryName);
            chxSelect =  itemView.findViewById(R.id.chxSelect);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v, getAbsoluteAdapterPosition());
            }
        }
        /**
         * Indexes the adapter's full category list, not the selection.
         */
        public ClassCategory getItem(int pos){
            return ClassCategoryList.get(pos);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

}
