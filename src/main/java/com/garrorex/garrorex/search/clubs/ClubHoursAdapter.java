/*
 * Renders a club's opening hours, one row per ClubHours entry, with the day, the hours and the
 * kids value. The row whose day matches today's three-letter abbreviation gets a light grey
 * background.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.ClubHours;
import com.garrorex.lafitnesslib.R;

import java.util.Calendar;
import java.util.List;

public class ClubHoursAdapter extends ArrayAdapter<ClubHours> {
	private final Context context;
	private final List<ClubHours> hours;
	private LayoutInflater inflater;

	public ClubHoursAdapter(Context context, List<ClubHours> hours) {
		super(context, R.layout.search_fragment_clubhoursdetail, hours);
		
		this.context = context;
		this.hours = hours;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched on every call, and convertView is not used, so each row is inflated fresh. That
		// also clears any highlight carried over from a recycled row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = inflater.inflate(R.layout.search_fragment_clubhoursdetail, parent, false);
		TextView dayView = (TextView)rowView.findViewById(R.id.textView_SearchClubHourDay);
		TextView hoursView = (TextView)rowView.findViewById(R.id.textView_SearchClubHourHours);
		TextView kidsView = (TextView)rowView.findViewById(R.id.textView_SearchClubHourKK);
		
		dayView.setText(hours.get(position).getDay());
		hoursView.setText(hours.get(position).getHours());
		kidsView.setText(hours.get(position).getKidsKlub());
		
		String today = "";
		// Calendar numbers the days 1 for Sunday through 7 for Saturday, in the device's default
		// time zone; they are mapped to three-letter names.
		int dayID = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		
		switch(dayID) {
			case 1:					// Sunday
				today = "Sun";
				break;
			case 2:
				today = "Mon";
				break;
			case 3:
				today = "Tue";
				break;
			case 4:
				today = "Wed";
				break;
			case 5:
				today = "Thu";
				break;
			case 6:
				today = "Fri";
				break;
			case 7:
				today = "Sat";
				break;
		}
		
		// An exact, case-sensitive match. For example, on a Wednesday dayID is 4 and today is
		// "Wed", so only a row whose getDay is "Wed" is shaded, and "WED" would not be.
		if (today.equals(hours.get(position).getDay())) {
			rowView.setBackgroundColor(Color.LTGRAY);
		}
		
		return rowView;
	}

}
