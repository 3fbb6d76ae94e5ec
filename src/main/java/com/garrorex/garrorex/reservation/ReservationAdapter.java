/*
 * Renders each upcoming reservation as a list row, reusing recycled rows through ViewHolder tags.
 * Rows with TypeID 1 show personal training with the trainer's cached photo and name. All others
 * show a court booking labelled by the adapter's country code. Both kinds show the weekday, date,
 * and start and end times, built with the same Lib formatting helpers.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class ReservationAdapter extends ArrayAdapter<UpcomingReservation>
{

	private Context mContext;
	private ArrayList<UpcomingReservation> upcomingAppt;
	/**
	 * Decides the squash or racquetball labels for court rows; it is compared case-insensitively
	 * to "can".
	 */
	private String CountryCode;

	public ReservationAdapter(Context context, ArrayList<UpcomingReservation> upcoming, String CountryCode)
	{
		super(context, R.layout.findclass_fragment_clublistdetail, upcoming);
		mContext = context;
		// getCount and getItem read this list directly.
		upcomingAppt = upcoming;
		this.CountryCode = CountryCode;
	}

	@Override
	public int getCount()
	{
		return upcomingAppt.size();
	}

	@Override
	public UpcomingReservation getItem(int position)
	{
		return upcomingAppt.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		UpcomingReservation ur = getItem(position);
		View rowView;
		ViewHolder holder;
		// A recycled row already carries its ViewHolder tag, so each row's views are looked up
		// only once, when the row is inflated.
		if (convertView != null)
		{
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.reservation_adapter_training, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) rowView.findViewById(R.id.imageView_icon);
			holder.type = (TextView) rowView.findViewById(R.id.textView_type);
			holder.date = (TextView) rowView.findViewById(R.id.textView_date);
			holder.trainerCourt = (TextView) rowView.findViewById(R.id.textView_trainerCourt);
			rowView.setTag(holder);
		}
		
		// TypeID 1 takes the training branch; any other value falls through to the court branch.
		if (ur.TypeID == 1)
		{
			loadBitmap(ur.TrainerID, holder.icon);
			holder.type.setText("Personal Training");
			String StartTime = Lib.FormatTimeString(ur.StartDateTime);
			String EndTime = Lib.FormatTimeString(ur.EndDateTime);
			// The row text reads weekday, formatted date, then start time "to" end time; a day
			// outside the Calendar constants gives an empty weekday and leaves a leading comma.
			holder.date.setText(getDayString(ur.day) + ", " + Lib.FormatDateString(ur.StartDateTime) + ", " + StartTime + " to " + EndTime);
			holder.trainerCourt.setText(ur.TrainerName);
		}
		else
		{
			// CountryCode may be null, which is treated as not "can". For "can", the court text is relabelled and
			// "Racquetball" in the description becomes "Squash".
			if ("can".equalsIgnoreCase(CountryCode))
			{
				holder.icon.setImageResource(R.drawable.amen_rballcourt);
				holder.type.setText("Squash Court");
				String description = ur.AmenityDescription.replace("Racquetball", "Squash");
				holder.trainerCourt.setText(description);
			}
			else
			{
				holder.icon.setImageResource(R.drawable.amen_rballcourt);
				holder.type.setText("Racquetball Court");
				holder.trainerCourt.setText(ur.AmenityDescription);
			}
			String StartTime = Lib.FormatTimeString(ur.StartDateTime);
			String EndTime = Lib.FormatTimeString(ur.EndDateTime);
			holder.date.setText(getDayString(ur.day) + ", " + Lib.FormatDateString(ur.StartDateTime) + ", " + StartTime + " to " + EndTime);
		}

		return rowView;
	}

	/**
	 * Maps Calendar.SUNDAY through Calendar.SATURDAY, which are 1 to 7, to English names; any
	 * other value gives an empty string.
	 */
	private String getDayString(int day)
	{
		String s;
		switch (day)
		{
		case Calendar.SUNDAY:
			s = "Sunday";
			break;
		case Calendar.MONDAY:
			s = "Monday";
			break;
		case Calendar.TUESDAY:
			s = "Tuesday";
			break;
		case Calendar.WEDNESDAY:
			s = "Wednesday";
			break;
		case Calendar.THURSDAY:
			s = "Thursday";
			break;
		case Calendar.FRIDAY:
			s = "Friday";
			break;
		case Calendar.SATURDAY:
			s = "Saturday";
			break;
		default:
			s = "";
			break;
		}
		return s;
	}

	static class ViewHolder
	{
		ImageView icon;
		TextView type;
		TextView date;
		TextView trainerCourt;
	}

	/**
	 * The photo cache is loaded from storage on every call, which means once per personal-training
	 * row. If the cache exists but photos is null, the view shows the default profile image.
	 */
	public void loadBitmap(int trainerID, ImageView imageView)
	{
		Util util = new Util();
		// Reads the object stored under "cachedTrainerPictures"; when nothing is stored the
		// default profile image is used.
		CacheTrainerPhoto trainerPhotos = (CacheTrainerPhoto) util.LoadObject(mContext, "cachedTrainerPictures");
		if (trainerPhotos != null)
		{
			if (trainerPhotos.photos != null)
			{
				byte[] byteArray = getTrainerPicture(trainerID, trainerPhotos.photos);
				if (byteArray != null)
				{
					// The cached bytes go through Lib.getCroppedBitmap before they are displayed.
					Bitmap bitmap = Lib.getCroppedBitmap(mContext, byteArray);
					imageView.setImageBitmap(bitmap);
				}
				else
				{
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.non_profile));
				}
			}
			else
			{
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.non_profile));
			}
		}
		else
		{
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.non_profile));
		}
	}

	/**
	 * Returns the photo of the first entry that matches trainerID and has a photo. Matching
	 * entries with a null photo are skipped, and the method returns null when no entry qualifies.
	 */
	private byte[] getTrainerPicture(int trainerID, ArrayList<CacheTrainer> cacheTrainer)
	{
		byte[] photo = null;

		for (CacheTrainer ct : cacheTrainer)
		{
			if (ct.trainerID == trainerID)
			{
				if (ct.photo != null)
				{
					photo = ct.photo;
					break;
				}
			}
		}

		return photo;
	}
}
