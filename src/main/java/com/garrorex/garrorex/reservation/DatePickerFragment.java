/*
 * Lists fourteen days for choosing a booking date, built from the club time, type and closure
 * arguments that newInstance stores. onResume rebuilds the day list and its DatePickerAdapter each
 * time. Tapping a day that the adapter does not judge fully closed returns that Day to the host
 * activity with result code 1050 and finishes the activity.
 */
package com.garrorex.garrorex.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrorex.api.ClubClosure;
import com.garrorex.garrorex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends Fragment {

	/**
	 * Argument key for type. With type 0, the first listed day is the club time plus one day.
	 */
	public static final String TYPE = "com.garrorex.garrorex.android.message";
	private int type;
	private Calendar clubTime;

	ArrayList<Day> Daylist;
	ListView listview_dates;
	ClubClosure cl;
	DatePickerAdapter adapter;

	public DatePickerFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be set before this runs, so create the fragment through newInstance.
		clubTime = (Calendar) getArguments().getSerializable("clubtime");
		// Defaults to 1 when the argument is absent.
		type = getArguments().getInt(TYPE, 1);
		cl = (ClubClosure) getArguments().getSerializable("clubclosure");
		Daylist = new ArrayList<>();
	}

	// Inflate the view for the fragment based on layout XML
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.datepicker_list, container, false);

		listview_dates = (ListView) v.findViewById(R.id.listview_dates);

		listview_dates.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception from the lookup or the closure check is swallowed, and the tap
				// then does nothing.
				try {

					Day day = adapter.getItem(position);
					// Fully closed days remain in the list but tapping them does nothing.
					if (!adapter.IsCloseFullDay(day.date, cl)) {
						Intent intent = new Intent();
						// Day is passed as an intent extra, so it must be Serializable or
						// Parcelable.
						intent.putExtra("com.garrorex.garrorex.reservation.date", day);
						getActivity().setResult(1050, intent);
						getActivity().finish();
					}
				} catch (Exception e) {

				}

			}
		});
		return v;

	}

	public static DatePickerFragment newInstance(int type, Calendar clubTime, ClubClosure closure) {
		Bundle args = new Bundle();
		args.putInt(TYPE, type);
		args.putSerializable("clubtime", clubTime);
		args.putSerializable("clubclosure", closure);

		DatePickerFragment fragment = new DatePickerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void onResume() {
		super.onResume();

		LoadDaylist();
	}

	private void LoadDaylist() {
		Daylist = CreateDayList(type);
		adapter = new DatePickerAdapter(getActivity(), Daylist, cl);

		listview_dates.setAdapter(adapter);
	}

	/**
	 * Day 0 uses the club time itself, including its time of day, or club time plus 24 hours for
	 * type 0. Days 1 to 13 are device-local midnight today plus i days. For example, with type 1
	 * and a club time of 3 PM today, the entries are today at 3 PM, then tomorrow at 00:00, and so
	 * on.
	 */
	private ArrayList<Day> CreateDayList(int type) {
		Date convertedDate = clubTime.getTime();
		Calendar calStart;
		if (type == 0) {
			convertedDate = new Date(clubTime.getTimeInMillis() + DateUtils.DAY_IN_MILLIS);
		}

		Calendar calNow = Calendar.getInstance();
		ArrayList<Day> days = new ArrayList<>();

		calStart = Calendar.getInstance();

		Calendar midnight = Calendar.getInstance();
		// Starting from epoch zero leaves milliseconds at 0, so the result is exactly 00:00:00.000
		// local time on today's date.
		midnight.setTimeInMillis(0);
		midnight.set(Calendar.YEAR, calNow.get(Calendar.YEAR));
		midnight.set(Calendar.MONTH, (calNow.get(Calendar.MONTH)));
		midnight.set(Calendar.DATE, calNow.get(Calendar.DATE));
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		Date nowMinusTime = midnight.getTime();

		for (int i = 0; i < 14; i++) {
			if (i == 0) {
				calStart.setTime(convertedDate);
			} else {
				calStart.setTime(nowMinusTime);
			}
			// Calendar.add rolls across month and year boundaries, so January 25 plus 10 days
			// gives February 4.
			calStart.add(Calendar.DATE, i);
			Date nextDate = calStart.getTime();

			Day day = new Day();
			// The day name is always US English, while displayDate uses the formatter's default
			// locale.
			day.DayName = calStart.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
			day.displayDate = new SimpleDateFormat("E MMM d yyyy").format(nextDate);
			day.date = nextDate;
			days.add(day);
		}

		return days;
	}
}
