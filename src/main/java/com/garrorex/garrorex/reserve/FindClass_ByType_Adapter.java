/*
 * RecyclerView adapter that shows one checkbox row per class category and keeps the caller's
 * selection list in step with the checkboxes. The selection list belongs to the caller and is
 * edited in place by clicks and by ClearCheckbox. An optional OnChange listener fires after every
 * click so the owner can react.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ClassCategory;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class FindClass_ByType_Adapter extends RecyclerView.Adapter<FindClass_ByType_Adapter.ViewHolder> {


    private ArrayList<ClassCategory> classes;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Matched by ClassCategoryID when rows are bound, but added and removed as objects in the
     * click handler.
     */
    private  ArrayList<ClassCategory> SelectedClassList;


    /**
     * Optional; null means clicks only update the list.
     */
    OnChange mOnChangeListener = null;


    public FindClass_ByType_Adapter(Context context, ArrayList<ClassCategory> classList, ArrayList<ClassCategory> SelectedClassList ) {
        this.context = context;
        this.classes = classList;
        this.SelectedClassList = SelectedClassList;
    }

    public void setOnChange(OnChange listener){
        mOnChangeListener = listener;
    }

    public interface OnChange {
        public void onChange();
    }


    @Override
    public int getItemCount() {
        return classes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public CheckBox chxSelect;
        public TextView txtClassTypeName;

        public ViewHolder(View view) {
            super(view);
            chxSelect = (CheckBox) view.findViewById(R.id.chxSelect);
            txtClassTypeName = (TextView) view.findViewById(R.id.txtClassTypeName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.findclass_bytype_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ClassCategory cls = classes.get(position);
        holder.txtClassTypeName.setText(cls.ClassCategoryName );
        // The check state comes from the shared list, so recycled rows and new adapters show
        // earlier choices.
        if (SearchCat(cls.ClassCategoryID)) {
            holder.chxSelect.setChecked(true);
        }
        else
        {
            holder.chxSelect.setChecked(false);
        }
        holder.chxSelect.setTag(cls);
        holder.chxSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox checkbox = (CheckBox)v;

                // Adds only when checked and not already present, so no duplicates build up. Any
                // other click removes the object.
                if (checkbox.isChecked() && !SelectedClassList.contains(cls)){

                    SelectedClassList.add(cls);
                }
                else {
                    SelectedClassList.remove(cls);
                }

                if (mOnChangeListener != null)
                {
                    mOnChangeListener.onChange();
                }
            }
        });

    }

    public ClassCategory getClass(int position){
        return classes.get(position);
    }

    /**
     * Linear scan of the selection by ClassCategoryID, used once per bound row.
     */
    private boolean SearchCat(int ClassCategoryID) {

        for (ClassCategory c : SelectedClassList)
        {
            if (c.ClassCategoryID == ClassCategoryID) return true;
        }
        return false;
    }

    public void ClearCheckbox(){

        // Empties the caller's own list and redraws every row unchecked. OnChange is not fired
        // here.
        SelectedClassList.clear();
        notifyDataSetChanged();

    }

    public  ArrayList<ClassCategory> getSelectedClassList() {
        return SelectedClassList;
    }


}
