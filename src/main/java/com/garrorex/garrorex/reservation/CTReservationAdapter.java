/*
 * Renders upcoming court reservations as list rows, each showing the amenity description, a bold
 * day-name and start-date line, and a bold start-to-end time range. getView reuses row views by
 * keeping a ViewHolder in each row's tag. loadBitmap and getTrainerPicture put a cached trainer
 * photo, found by trainer ID, into an ImageView, or a cropped placeholder when the cache has no
 * picture.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class CTReservationAdapter extends ArrayAdapter<UpcomingReservation> {

	/**
	 * This is the same list object passed to the super constructor, so getCount and getItem read
	 * the caller's list directly.
	 */
	private ArrayList<UpcomingReservation> upcomingAppt;
	private Context mContext;

	public CTReservationAdapter(Context context, ArrayList<UpcomingReservation> bookings) {
		super(context, R.layout.findclass_fragment_clublistdetail, bookings);
		mContext = context;
		upcomingAppt = bookings;
	}

	@Override
	public int getCount() {
		return upcomingAppt.size();
	}

	@Override
	public UpcomingReservation getItem(int position) {
		return upcomingAppt.get(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		View retval = null;
		ViewHolder viewHolder = null;
		UpcomingReservation booking = getItem(position);

		// A recycled row already carries the ViewHolder set on it when it was first inflated, so
		// findViewById runs only once per row view.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.reservation_adapter_training, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
			viewHolder.date = (TextView) convertView.findViewById(R.id.textView_date);
			viewHolder.time = (TextView) convertView.findViewById(R.id.textView_time);
			viewHolder.trainerCourt = (TextView) convertView.findViewById(R.id.textView_trainerCourt);

			convertView.setTag(viewHolder);
		}

		// Every bound field is rewritten on each call, because a recycled row still holds the
		// previous item's text.
		viewHolder.trainerCourt.setText(booking.AmenityDescription);
		String startDate = Lib.FormatTimeString(booking.StartDateTime);
		String endDate = Lib.FormatTimeString(booking.EndDateTime);
		String myDay = getDayString(booking.day);

		// The date line reads "<day name> : <formatted start date>", for example "Monday : "
		// followed by what FormatDateString returns, wrapped in bold tags that Html.fromHtml turns
		// into styled text.
		viewHolder.date.setText(Html.fromHtml("<b>" + myDay + " : " + Lib.FormatDateString(booking.StartDateTime) + "</b>", Html.FROM_HTML_MODE_COMPACT));
		viewHolder.time.setText(Html.fromHtml("<b>" + startDate + " to " + endDate + "</b>", Html.FROM_HTML_MODE_COMPACT));
		retval = convertView;

		return retval;
	}

	/**
	 * Uses the same numbering as Calendar.DAY_OF_WEEK: 1 gives "Sunday" and 7 gives "Saturday".
	 * Any value outside 1 to 7 returns an empty string, so the date line would begin with " : ".
	 */
	private String getDayString(int day) {
		String retval = "";
		switch (day) {
			case 1:
				retval = "Sunday";
				break;
			case 2:
				retval = "Monday";
				break;
			case 3:
				retval = "Tuesday";
				break;
			case 4:
				retval = "Wednesday";
				break;
			case 5:
				retval = "Thursday";
				break;
			case 6:
				retval = "Friday";
				break;
			case 7:
				retval = "Saturday";
				break;
		}

		return retval;

	}

	/**
	 * The cache object is reloaded from storage on every call. With no cache object the
	 * placeholder is shown. With a photo list, the matching photo or the placeholder is shown. If
	 * the cache exists but its photo list is null, the ImageView is left unchanged.
	 */
	public void loadBitmap(int trainerID, ImageView image) {
		CacheTrainerPhoto content = (CacheTrainerPhoto) new Util().LoadObject(mContext, "cachedTrainerPictures");
		if (content == null) {
			image.setImageBitmap(Lib.getCroppedPlaceHolder(mContext));
		} else if (content.photos != null) {
			byte[] bitmapdata = getTrainerPicture(trainerID, content.photos);
			if (bitmapdata != null) {
				image.setImageBitmap(Lib.getCroppedBitmap(mContext, bitmapdata));
			} else {
				image.setImageBitmap(Lib.getCroppedPlaceHolder(mContext));
			}
		}

	}

	/**
	 * Linear search in list order. An entry with the right ID but a null photo is skipped, so a
	 * later entry with the same ID can still supply the bytes. Returns null when nothing matches.
	 */
	private byte[] getTrainerPicture(int trainerID, ArrayList<CacheTrainer> trainers) {
		byte bytearray[] = null;
		for (CacheTrainer item : trainers) {
			if (item.trainerID == trainerID) {
				if (item.photo != null) {
					bytearray = item.photo;
					break;
				}
			}
		}

		return bytearray;
	}

	/**
	 * Holds a row's child views so that binding only sets their contents.
	 */
	static class ViewHolder {

		ImageView icon;
		TextView date;
		TextView time;
		TextView trainerCourt;

	}
}
