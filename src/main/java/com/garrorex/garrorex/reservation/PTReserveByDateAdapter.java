/*
 * Binds each PTDateSchedule to a recycled row that shows the formatted time, the trainer name and
 * the trainer photo. The 50- and 25-minute buttons are visible only when the slot's session60 or
 * session30 flag is set. The rows themselves are disabled, and only the buttons react. Each button
 * carries its row's schedule object as its view tag. When Lib.WarnIfNoConnection returns true, a
 * click writes the duration onto that same object before passing it to the confirm dialog. The
 * context must be a BaseActivity for the fragment manager cast. Photos come from a ClubPTSchedule
 * that Util.LoadObject reads under "Reservation_PTSchedule" on every bind.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.App;
import com.BaseActivity;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * One row per time slot on a date. Each row offers 50- and 25-minute buttons that open
 * PTReserveConfirmDialogFragment with request code PTReserveStepTwoFragment.CONFIRM_RESERVE on the given
 * fragment.
 */
public class PTReserveByDateAdapter extends ArrayAdapter<PTDateSchedule> {
	/**
	 * Used to inflate rows, to load the cached photos, and cast to BaseActivity when a button is
	 * clicked.
	 */
	private final Context mContext;
    /**
     * The same list is handed to super, and getCount and getItem read it directly.
     */
    private ArrayList<PTDateSchedule> schedule;
    private Fragment fragment;
    
    static class ViewHolder {
    	TextView time;
    	TextView trainer;
    	RelativeLayout session60;
    	RelativeLayout session30;
    	ImageView trainerPicture;
    }
    
    public PTReserveByDateAdapter(Context context, ArrayList<PTDateSchedule> s, Fragment f) {
    	super(context, R.layout.reservation_adapter_ptbydate, s);
		mContext = context;
		schedule = s; 
		fragment = f;
	}
    
    public int getCount() {
		return schedule.size();
	}

	@Override
	public PTDateSchedule getItem(int position) {
		return schedule.get(position);
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // Every row is disabled, so tapping the row does nothing; booking starts only from the
	    // buttons inside it.
	    return false;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        // reuse the recycled row if there is one
        if (convertView != null) {
            rowView = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
        else {     
        	//inflate layout
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.reservation_adapter_ptbydate, parent, false);
            //create view holder to store references
            holder = new ViewHolder();
            holder.time = (TextView) rowView.findViewById(R.id.textView_time);
            holder.trainer = (TextView) rowView.findViewById(R.id.textView_trainer);
            holder.session60 = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_reserve50);
            holder.session30 = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_reserve25);
            holder.trainerPicture = (ImageView) rowView.findViewById(R.id.imageView_trainerPhoto);
            //store view holder for fast access
            rowView.setTag(holder);
        }
        
        holder.time.setText((Lib.FormatTimeString(getItem(position).dateTime)));
        holder.trainer.setText(getItem(position).trainerName);
        // Both branches set the visibility so a recycled row never keeps the previous slot's
        // state. INVISIBLE keeps the space, so the buttons stay aligned across rows.
        if(!getItem(position).session60){
        	holder.session60.setVisibility(View.INVISIBLE);
        }
        else
        {
        	holder.session60.setVisibility(View.VISIBLE);
        }
        
        if(!getItem(position).session30){
        	holder.session30.setVisibility(View.INVISIBLE);
        }
        else
        {
        	holder.session30.setVisibility(View.VISIBLE);
        }

        // Loads the cached schedule again on every bind and searches it for this row's trainer.
        loadBitmap(getItem(position).trainerID, holder.trainerPicture);

        // The tag is reset on every bind, and the listener reads it at click time, so a recycled
        // row's button books its current slot.
        holder.session60.setTag(getItem(position));
        holder.session60.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only when Lib.WarnIfNoConnection returns true.
				if(Lib.WarnIfNoConnection())
				{
					App.TrackScreenEvent("Reserve_PT_SelectDate_SelectDateTime");
					PTDateSchedule dateSchedule = (PTDateSchedule) v.getTag();
					FragmentManager fm = ((BaseActivity)PTReserveByDateAdapter.this.mContext).getSupportFragmentManager();
					
					// Writes onto the adapter's own PTDateSchedule, so the duration stays on the
					// list item after the dialog closes.
					dateSchedule.duration = 50;
					
					PTReserveConfirmDialogFragment dialog = PTReserveConfirmDialogFragment.newInstance(dateSchedule);
					// The confirm dialog reports to the fragment passed to the constructor, using
					// request code CONFIRM_RESERVE.
					dialog.setTargetFragment(fragment, PTReserveStepTwoFragment.CONFIRM_RESERVE);
					dialog.show(fm, null);
				}
			}
		});
        
        holder.session30.setTag(getItem(position));
        holder.session30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Lib.WarnIfNoConnection())
				{
					App.TrackScreenEvent("Reserve_PT_SelectDate_SelectDateTime");
					PTDateSchedule dateSchedule = (PTDateSchedule) v.getTag();
					FragmentManager fm = ((BaseActivity)PTReserveByDateAdapter.this.mContext).getSupportFragmentManager();
					
					// The session30 button books 25 minutes and overwrites whatever duration an
					// earlier click left on the same object.
					dateSchedule.duration = 25;
					
					PTReserveConfirmDialogFragment dialog = PTReserveConfirmDialogFragment.newInstance(dateSchedule);
					dialog.setTargetFragment(fragment, PTReserveStepTwoFragment.CONFIRM_RESERVE);
					dialog.show(fm, null);
				}
			}
		});
		
		return rowView;
	}
	
	/**
	 * If the cache is missing or its schedule is null, the ImageView is left as it was.
	 */
	public void loadBitmap(int trainerID, ImageView imageView) {
		Util util = new Util();
		ClubPTSchedule trainerPhotos = (ClubPTSchedule) util.LoadObject(mContext, "Reservation_PTSchedule");
		
		if(trainerPhotos != null && trainerPhotos.schedule != null)
		{
			Bitmap bmp = getTrainerPictures(trainerPhotos.schedule, trainerID);
			imageView.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Scans in list order and returns a cropped photo for the first entry whose EmployeeID matches
	 * and whose Photo is non-null. If there is no such entry, it falls through to the non_profile
	 * drawable.
	 */
	private Bitmap getTrainerPictures(ArrayList<TrainerBioWithPhoto> t, int trainerID) {
		for(TrainerBioWithPhoto tp : t){
			if(tp.EmployeeID == trainerID){
				if(tp.Photo != null){
					Bitmap croppedBitmap = Lib.getCroppedBitmap(mContext, tp.Photo);
					return croppedBitmap;
				}
				else{
					BitmapFactory.decodeResource(mContext.getResources(), R.drawable.non_profile);
				}
			}
		}
		
		// The default picture for a trainer who is missing from the cache or has no photo.
		Bitmap croppedBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.non_profile);
		return croppedBitmap;
	}
}
