/*
 * Adapter that shows each check-in as one line, "date - club", in the layout id the caller
 * supplies. That layout must contain textView_detail. Dates go through the same trimming and GMT
 * parsing as the other check-in adapter but come out in a shorter numeric form.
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

public class MembershipCheckinAdapter2 extends ArrayAdapter<CheckinSummary> {
	private ArrayList<CheckinSummary> checkins;
	private LayoutInflater inflater;
	private int layoutId;

	public MembershipCheckinAdapter2(Context context, int id,
			ArrayList<CheckinSummary> c) {
		super(context, id, c);
		inflater = LayoutInflater.from(context);
		checkins = c;
		layoutId = id;
	}

	/**
	 * An index outside the list returns an empty CheckinSummary instead of throwing.
	 */
	public CheckinSummary get(int idx) {
		if (idx >= 0 && idx < checkins.size()) {
			return checkins.get(idx);
		} else {
			return new CheckinSummary();
		}
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		// Any exception while filling the row is swallowed, and the view is returned as it stands.
		try {
			if (view == null) {
				view = inflater.inflate(layoutId, parent, false);
			}
			TextView name = (TextView) view.findViewById(R.id.textView_detail);
			CheckinSummary c = checkins.get(position);

			// A null from a failed date parse is joined into the text as "null - " followed by the
			// club name.
			name.setText(FormatDateTimeString(c.DateStr) + " - " + c.ClubName);

		} catch (Exception e) {

		}
		return view;
	}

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

		// Numeric output with no leading zero on the month or hour, in GMT like the parse.
		DateFormat df = new SimpleDateFormat("M-dd-yyyy h:mma");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		return df.format(fullDate);
	}
}
