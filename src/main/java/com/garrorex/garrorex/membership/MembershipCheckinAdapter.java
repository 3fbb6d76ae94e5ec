/*
 * Adapter that shows check-ins in a list, one row per visit with a formatted date and a club name.
 * It reuses row views through a ViewHolder stored in the view's tag, and its rows cannot be
 * selected.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.CheckinSummary;
import com.garrorex.lafitnesslib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MembershipCheckinAdapter extends ArrayAdapter<CheckinSummary> {
	private ArrayList<CheckinSummary> checkins;
	private Context context;

	public MembershipCheckinAdapter(Context context, ArrayList<CheckinSummary> c) {
		super(context, R.layout.membership_adapter_checkin, c);
		checkins = c;
		this.context = context;
	}

	@Override
	public int getCount() {
		return checkins.size();
	}

	@Override
	public CheckinSummary getItem(int position) {
		return checkins.get(position);
	}
	
	@Override
	public boolean isEnabled(int position){
		// Returning false for every position makes each row inert to clicks and selection.
		return false;
	}

	static class ViewHolder {
		TextView dateTextView;
		TextView clubTextView;
	}


	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view already holds the ViewHolder attached below, so no findViewById calls
		// are needed.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.membership_adapter_checkin, parent,
					false);
			holder = new ViewHolder();
			
			holder.dateTextView = (TextView) convertView
					.findViewById(R.id.textView_date);
			holder.clubTextView = (TextView) convertView
					.findViewById(R.id.textView_club);

			convertView.setTag(holder);
		}


		holder.dateTextView
				.setText(FormatDateTimeString(getItem(positon).DateStr));
		holder.clubTextView.setText(getItem(positon).ClubName);
		
		return convertView;
	}

	/**
	 * Replaces 'T' with a space, drops the final six characters, and parses the rest as yyyy-MM-dd
	 * HH:mm:ss.SSS in GMT; a parse failure returns null, which leaves the date text empty.
	 */
	private String FormatDateTimeString(String dt) {
		dt = dt.replace("T", " ");
		dt = dt.substring(0, dt.length() - 6);
		DateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
				Locale.US);
		toFullDate.setTimeZone(TimeZone.getTimeZone("GMT"));

		Date fullDate;
		try {
			fullDate = toFullDate.parse(dt);
		} catch (Exception e) {
			return null;
		}

		// The output also uses GMT, so the parsed clock time is shown unshifted; day and month
		// names follow the default locale.
		DateFormat df = new SimpleDateFormat("EEEE, MMMM d, yyyy h:mma");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		return df.format(fullDate);
	}
}
