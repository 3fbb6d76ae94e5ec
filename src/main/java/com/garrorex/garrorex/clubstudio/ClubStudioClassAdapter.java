/*
 * Lists class schedules in a RecyclerView, one row per ClassSchedule, showing the class name,
 * start time, instructor name, a placeholder trainer photo and a reserve button styled from the
 * schedule's reservation state. Each Viewholder records the button's inflated background, text
 * colours and text before any binding so onBindViewHolder can put them back. RefreshData swaps in
 * a new list and rebinds everything.
 */
package com.garrorex.garrorex.clubstudio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.api.ClassSchedule;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

@Deprecated
public class ClubStudioClassAdapter extends RecyclerView.Adapter<ClubStudioClassAdapter.Viewholder> {

    /**
     * Holds the caller's list itself, not a copy. It must be non-null because getItemCount and
     * onBindViewHolder read from it directly.
     */
    private ArrayList<ClassSchedule> classList;
    private LayoutInflater inflater;
    private Context context;

    public ClubStudioClassAdapter(Context context, ArrayList<ClassSchedule> classlist) {
        this.context = context;
        this.classList = classlist;
    }

    @Override
    public ClubStudioClassAdapter.Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.clubstudio_bookclass_row, parent, false);

        Button btn = view.findViewById(R.id.btnReserve);

        // The listener is attached once per inflated row and never reads the row's schedule. Every
        // row's button therefore opens BookLocationActivity the same way, with no extras, through
        // the adapter's context.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, BookLocationActivity.class);
                context.startActivity(i);

            }
        });

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(ClubStudioClassAdapter.Viewholder viewholder, int position) {


        // position lies in 0..classList.size()-1 as reported by getItemCount. aerobicClass must be
        // non-null, since the three text fields dereference it.
        ClassSchedule Class = classList.get(position);
        viewholder.ClassName.setText(Class.aerobicClass.getClassName());
        viewholder.ClassTime.setText(Class.aerobicClass.getStartTimeYYMMDD());
        viewholder.TrainerName.setText(Class.aerobicClass.getIntructorName());

        // Every row gets the bitmap from Lib.getCroppedPlaceHolder, so no per-instructor image is
        // loaded here.
        Bitmap bmp = Lib.getCroppedPlaceHolder(context);
        viewholder.TrainerPhoto.setImageBitmap(bmp);

        // A reservable class with ClassReservationID > 0 shows "Reserved". A reservable class
        // without one shows a gray "Waitlist". A non-reservable class gets orange styling and the
        // layout's default text. The reserved branch restores the layout's default styling, so a
        // recycled row does not keep styling from its previous binding.
        if(Class.IsCanReserve){

            if(Class.ClassReservationID > 0){
                viewholder.btnReserve.setBackground(viewholder.defaultBackground);
                viewholder.btnReserve.setTextColor(viewholder.defaultTextColor);
                viewholder.btnReserve.setText("Reserved");
            }else{
                viewholder.btnReserve.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_3));
                viewholder.btnReserve.setTextColor(Color.LTGRAY);
                viewholder.btnReserve.setText("Waitlist");
            }
        }else{
            viewholder.btnReserve.setBackground(ContextCompat.getDrawable(context, R.drawable.border_orange));
            viewholder.btnReserve.setTextColor(Color.rgb(255, 165, 0));
            viewholder.btnReserve.setText(viewholder.defaultText);


        }

    }

    @Override
    public int getItemCount() {
        // The count follows whichever list is current, so after RefreshData it reports the new
        // list's size.
        return classList.size();
    }

    static class Viewholder extends RecyclerView.ViewHolder{

        private ImageView TrainerPhoto;
        private TextView ClassName;
        private TextView ClassTime;
        private TextView TrainerName;
        private Button btnReserve;
        /**
         * Captured in the constructor straight after inflation, so these hold the layout's own
         * button look rather than any styling applied later by binding.
         */
        private Drawable defaultBackground;
        private ColorStateList defaultTextColor;
        private CharSequence defaultText;

        public Viewholder(View itemView) {
            super(itemView);

            TrainerPhoto = itemView.findViewById(R.id.imageView_trainerPhoto);
            TrainerName = itemView.findViewById(R.id.txtTrainerName);
            ClassTime = itemView.findViewById(R.id.txtClassTime);
            ClassName = itemView.findViewById(R.id.txtClassName);
            btnReserve = itemView.findViewById(R.id.btnReserve);
            defaultBackground = btnReserve.getBackground();
            defaultTextColor = btnReserve.getTextColors();
            defaultText = btnReserve.getText();

        }
    }

    protected void RefreshData(ArrayList<ClassSchedule> Locations){
        // Replaces the list reference and calls notifyDataSetChanged, which rebinds all visible
        // rows without item-level animations.
        classList = Locations;
        notifyDataSetChanged();
    }
}
