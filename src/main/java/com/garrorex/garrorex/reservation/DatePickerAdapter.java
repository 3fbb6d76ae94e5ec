package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.ClubClosure;
import com.garrorex.garrorex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Rows for selectable days. A day falling entirely inside the club closure shows the message view.
 */
public class DatePickerAdapter extends ArrayAdapter<Day> {

	ArrayList<Day> Daylist;
	Context mContext;
	ClubClosure cl;

	public DatePickerAdapter(Context context, ArrayList<Day> days, ClubClosure cl) {
		super(context, R.layout.datepicker_list_row, days);

		this.mContext = context;
		this.Daylist = days;
		this.cl = cl;

	}


	@Override
	public int getCount() {
		return Daylist.size();
	}

	@Override
	public Day getItem(int position) {
		return Daylist.get(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		View retval = null;
		ViewHolder viewHolder = null;
		Day day = getItem(position);

		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.datepicker_list_row, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.date = (TextView) convertView.findViewById(R.id.textview_date);
			viewHolder.message = (TextView) convertView.findViewById(R.id.textview_message);
			convertView.setTag(viewHolder);
		}

		// The pattern gives short weekday, short month name, day of month and four-digit year in
		// the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("E MMM d yyyy");
		viewHolder.date.setText(formatter.format(day.date));
		if (IsCloseFullDay(day.date, cl)) {
			viewHolder.message.setVisibility(View.VISIBLE);
		} else {
			viewHolder.message.setVisibility(View.GONE);
		}
		retval = convertView;

		return retval;
	}

	/**
	 * Returns true when the booking date is at or after the closure start and the end of the
	 * booked day is at or before the closure end. A null closure or any parse
	 * failure is caught and gives false.
	 */
	public boolean IsCloseFullDay(Date bookingDate, ClubClosure closure) {
		boolean retval = false;

		Calendar calEnd = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);

		Date closureStart;
		Date closureEnd;

		try {
			closureStart = simpleDateFormat.parse(closure.StartDate);
			if (closure.TBDFlag) {
				//set the end day for when the closure should end.
				Calendar fakeEnd = Calendar.getInstance();
				fakeEnd.setTime(bookingDate);
				// An open-ended closure gets an end two days past the booking date, so only the
				// start test decides.
				fakeEnd.add(Calendar.DATE, 2);
				closureEnd = fakeEnd.getTime();
			} else {
				//set the end day for when the closure should end.
				closureEnd = simpleDateFormat.parse(closure.EndDate);
			}

			//closure start and end, and the day being booked.
			long startClosure = closureStart.getTime();
			long endClosure = closureEnd.getTime();
			long myDate = bookingDate.getTime();

			//get the end of the booked day to check it against the closure end.
			calEnd.setTime(bookingDate);
			// Starts from epoch and copies in only the booked day's year, month and date.
			Calendar endTime = Calendar.getInstance();
			endTime.setTimeInMillis(0);
			endTime.set(Calendar.YEAR, calEnd.get(Calendar.YEAR));
			endTime.set(Calendar.MONTH, (calEnd.get(Calendar.MONTH)));
			endTime.set(Calendar.DATE, calEnd.get(Calendar.DATE));
			calEnd.set(Calendar.HOUR_OF_DAY, 23);
			calEnd.set(Calendar.MINUTE, 59);
			calEnd.set(Calendar.SECOND, 0);
			calEnd.set(Calendar.MILLISECOND, 0);

			long endOfMyDay = calEnd.getTime().getTime();

			// For example, a closure starting at 9:00 AM does not mark a booking at 8:00 AM on
			// that same day as closed, because myDate is before startClosure.
			if (myDate >= startClosure && endOfMyDay <= endClosure) {
				retval = true;
			}

		} catch (Exception e) {
			Log.d("Date", e.getMessage());
		}

		return retval;
	}

	static class ViewHolder {

		TextView date;
		TextView message;

	}
}
