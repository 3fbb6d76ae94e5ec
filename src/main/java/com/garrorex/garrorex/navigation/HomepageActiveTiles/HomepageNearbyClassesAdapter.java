/*
 * Binds suggested classes to a RecyclerView, with one row per class showing its name, club, start
 * time and instructor. Once a click listener is set, it is attached to each newly created row
 * view. The host maps a clicked view back to a position and calls get to fetch the class.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.g2.lib.G2DateLib;
import com.garrorex.app.GPSTracker;
import com.garrorex.garrorex.R;
import com.garrorex.lib.DistanceCalc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomepageNearbyClassesAdapter extends RecyclerView.Adapter<HomepageNearbyClassesAdapter.ViewHolder>
{
    private DistanceCalc distanceCalc = new DistanceCalc();
    private View.OnLongClickListener onLongClickListener;
    private View.OnClickListener onClickListener;
    private Context context;
    private ArrayList<HomePageSuggestedClasses> classes;
    private double lat;
    private double lon;

    private GPSTracker gps;

    public HomepageNearbyClassesAdapter(Context context, ArrayList<HomePageSuggestedClasses> classes) {

        this.context = context;
        this.classes = classes;
        gps = new GPSTracker(context);
    }

    /**
     * Only stores the listener; it is applied in onCreateViewHolder, so rows created before this
     * call get no listener.
     */
    public void setOnItemClickListener(final View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnItemLongClickListener(final View.OnLongClickListener onClickListener) {
    }

    @Override
    public int getItemCount() {
            return classes.size();
    }

    @Override
    public HomepageNearbyClassesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.homepage_nearby_classes_widget_row,parent, false);

        if (onClickListener != null) {
            v.setOnClickListener(onClickListener);
        }

        return new HomepageNearbyClassesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HomepageNearbyClassesAdapter.ViewHolder holder, int position) {

        HomePageSuggestedClasses theClass = classes.get(position);

            holder.className.setText(theClass.className);
            holder.clubName.setText(theClass.clubName);

        // startTime is parsed by G2DateLib.stringToDate and reformatted as the weekday name plus a
        // 12-hour time, such as "Monday 6:30 PM", in the default locale.
        Date date = G2DateLib.stringToDate(theClass.startTime);
        SimpleDateFormat format = new SimpleDateFormat ("EEEE h:mm a");
        holder.classTime.setText(format.format(date));

        holder.InstructorName.setText(theClass.instructorName);

    }

    /**
     * Holds the row's TextViews; only className, classTime, clubName and InstructorName are looked
     * up and bound, and the other fields stay null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView className;
        public TextView classTime;
        public TextView clubName;
        public TextView InstructorName;
        public TextView clubAddress;
        public TextView clubCity;
        public TextView clubState;
        public TextView clubZip;
        public TextView distance;
        public ViewHolder(View itemView) {
            super(itemView);

            className = itemView.findViewById(R.id.tvClassName);
            classTime = itemView.findViewById(R.id.tvClassTime);
            clubName= itemView.findViewById(R.id.tvClubName);
            InstructorName = itemView.findViewById(R.id.tvInstructorName);

        }

    }

    /**
     * A bounds-checked lookup that returns null instead of throwing; a position of -1, which
     * RecyclerView reports for a view with no layout position, gives null.
     */
    public HomePageSuggestedClasses get(int position) {
        if (classes.size() > 0 && (position >= 0 && position < classes.size())) {
            return classes.get(position);
        }
        return null;
    }

    /**
     * Callback contract with separate short-click and long-click methods, each receiving the row
     * view and its position.
     */
    public interface OnClickListener{
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }
}
