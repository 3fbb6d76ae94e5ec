/*
 * Shows a club's class timetable for one selected day, within a range of days 0 to 13 counted from
 * today, with a seven-day header strip above a paged class list. The selected day changes through
 * a header tap (onClick), a page swipe on the list (ShowNextWeekClass) or the previous/next-week
 * labels (ShowNextPrevWeekSchedule). Each path updates DateSelected, strDateSelected and
 * scrollPage, rebuilds the header through GetWeeklyCalendar and starts a GetClassSchedules task.
 * That task fetches schedules off the UI thread, keeps only those found in the local database and
 * rebinds the list. onResume builds the first header, fetches, requests a download and registers a
 * receiver whose broadcast re-runs the local lookup on the current list.
 */
package com.garrorex.garrorex.clubstudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2PagedRecyclerView;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.ClassScheduleRequest;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubStudioCalendarHeader;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.services.ServiceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@Deprecated
public class BookClassFragment extends Fragment implements ItemClickListener {
	BaseActivity base;
	RecyclerView lvCalendarList;
	G2PagedRecyclerView lvClassList;
	CalendarHeaderAdapter dayadapter;
	ClubStudioClassAdapter adapter;
	TextView txtClassNameList, txtDateSelected, txtPrev, txtNext, txtNumOfClasses;
	Context context;
	private ProgressBar pBar;
	private boolean isTaskRunning;
	String strDateSelected;
	/**
	 * Each of these dates is a midnight value, made by formatting with MM/dd/yyyy and parsing
	 * back. FirstDateOfWeek and LastDateOfWeek bound the seven-day window shown in the header and
	 * are six days apart.
	 */
	Date DateSelected, FirstDateOfWeek, LastDateOfWeek, TodayDate;
	int ClubID;
	SimpleDateFormat format;
	String _DateFormat1 = "MM/dd/yyyy";
	ArrayList<ClassSchedule> scheduleList;
	
	private ArrayList<ClassSchedule> classlist;
	private ArrayList<ClubStudioCalendarHeader> DayList;
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	/**
	 * Stops the receiver from being registered twice when onResume runs again without onPause, and
	 * lets onPause skip the unregister when nothing is registered.
	 */
	boolean registered;
	
	enum ScrollState
	{
		scrollable,
		atTop,
		atBottom
	}
	ScrollState scrollState = ScrollState.scrollable;
	
	/**
	 * Day offset of DateSelected from TodayDate. IsValidDate keeps page steps within 0..13, and
	 * the week-button and tap paths recompute it from the dates.
	 */
	int scrollPage = 0;
	int scrollWeek = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		base = (BaseActivity) getActivity();
		// Retaining the instance keeps TodayDate, the window bounds and the selected day across
		// configuration changes, because onCreate does not run again then.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		this.classlist = new ArrayList<ClassSchedule>();
		this.filter = new IntentFilter("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		this.receiver = new ClassScheduleDownloadedReceiver();
		
		this.context = this.getActivity();
		this.ClubID = 918;
		this.format = new SimpleDateFormat(_DateFormat1);
		this.scheduleList = new ArrayList<ClassSchedule>();
		this.DateSelected = Calendar.getInstance().getTime();
		this.strDateSelected = format.format(DateSelected);
		try {
			// The round trip through the date-only pattern drops the time of day, so TodayDate is
			// today at midnight. The before/after checks elsewhere depend on this.
			this.TodayDate = DateSelected = format.parse(strDateSelected);
		} catch (Exception ex)
		{}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.clubstudio_bookclass_fragment, container, false);
		
		this.lvClassList = (G2PagedRecyclerView) view.findViewById(R.id.lvClassList);
		this.lvCalendarList = (RecyclerView) view.findViewById(R.id.lvCalendarList);
		this.pBar = (ProgressBar) view.findViewById(R.id.progressBar);
		this.txtNumOfClasses = (TextView) view.findViewById(R.id.txtNumOfClasses);
		this.txtClassNameList = (TextView) view.findViewById(R.id.txtClassNameList);
		this.txtDateSelected = (TextView) view.findViewById(R.id.txtDateSelected);
		this.txtPrev = (TextView) view.findViewById(R.id.txtPrev);
		this.txtNext = (TextView) view.findViewById(R.id.txtNext);

		this.lvClassList.setNextPageListener(new G2PagedRecyclerView.OnNextPageListener() {
			@Override
			public void onNextPageListener() {
				Log.d("G2PagedRecyclerView", "Move to Next Page: " + scrollPage);
				ShowNextWeekClass(false);
			}
		});

		this.lvClassList.setPreviousPageListener(new G2PagedRecyclerView.OnPreviousPageListener() {
			@Override
			public void onPreviousPageListener() {
				Log.d("G2PagedRecyclerView", "Move to Previous Page: " + scrollPage);
				ShowNextWeekClass(true);
			}
		});

		this.lvClassList.setRefreshListener(new G2PagedRecyclerView.OnRefreshListener() {
			@Override
			public void onRefreshListener() {
				GetClassSchedules(String.valueOf(ClubID),strDateSelected);
			}
		});

		// The two labels hide each other, so these buttons only switch between the window starting
		// today and the one starting seven days later.
		this.txtPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				txtPrev.setVisibility(View.INVISIBLE);
				txtNext.setVisibility(View.VISIBLE);
				ShowNextPrevWeekSchedule(true);
			}
		});

		this.txtNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				txtPrev.setVisibility(View.VISIBLE);
				txtNext.setVisibility(View.INVISIBLE);
				ShowNextPrevWeekSchedule(false);
			}
		});

		txtDateSelected.setTextColor(Color.rgb(255, 165, 0));
		
		return view;
	}
	
			//next Page will display the next day or scroll down
			//prev Page will display the previous day or scroll up
			private void ShowNextWeekClass(boolean isBack) {
				// The offset counts from the current time, not from DateSelected. With scrollPage
				// 6, a forward page asks for now plus 7 days, and the format/parse below truncates
				// that to midnight.
				int num_of_days_to_add = isBack ? scrollPage-1 : scrollPage+1;
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_WEEK, num_of_days_to_add);
				String strDate = format.format(cal.getTime());
				try {
					Date newDate = format.parse(strDate);
					// For an out-of-range target the method returns right away, so the header, the
					// list and scrollPage stay unchanged.
					if (IsValidDate(newDate, isBack))
					{
						DateSelected = newDate;
						scrollPage = num_of_days_to_add;
					} else
					{
						Toast.makeText(context, "Invalid date", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception ex)
				{}
				strDateSelected = format.format(DateSelected);
				
				String WeekDate = (String) DateFormat.format("dd", DateSelected);
				if (isBack)
				{
					// The header shifts a week only when the new day leaves the current window.
					// For example, stepping forward from day 6 to day 7 passes LastDateOfWeek (day
					// 6) and moves the window to days 7..13.
					if (DateSelected.before(FirstDateOfWeek))
					{
						txtNext.setVisibility(View.VISIBLE);
						txtPrev.setVisibility(View.INVISIBLE);
						GetWeeklyCalendar(WeekDate, -1);
					}
				} else
				{
					if (DateSelected.after(LastDateOfWeek))
					{
						txtNext.setVisibility(View.INVISIBLE);
						txtPrev.setVisibility(View.VISIBLE);
						GetWeeklyCalendar(WeekDate, 1);
					}
				}

				// The adapter is rebuilt with WeekDate even when the window did not shift, so the
				// highlight moves to the new day.
				dayadapter = new CalendarHeaderAdapter(getActivity(), DayList, WeekDate);
				RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
				lvCalendarList.setLayoutManager(layoutManager);
				lvCalendarList.setAdapter(dayadapter);
				dayadapter.setClickListener(this);
				dayadapter.notifyDataSetChanged();

				//get new class list
				GetClassSchedules(String.valueOf(ClubID),strDateSelected);
			}
			
			//a date is valid from today up to 13 days ahead
			private boolean IsValidDate(Date newDate, boolean isBack) 
			{
				// Going forward, a date exactly 13 days ahead still passes, since only dates after
				// it fail. Going back, only the lower bound is checked. Each page step moves one
				// day toward one bound, so one check per direction is enough.
				Calendar cal = Calendar.getInstance();
				cal.setTime(TodayDate);
				if (!isBack)
				{
					cal.add(Calendar.DAY_OF_WEEK, 13);
					if (newDate.after(cal.getTime()))
						return false;
					else
						return true;
				} else
				{
					if (newDate.before(TodayDate))
						return false;
						
				}
				
				return true;
			}
			/**
			 * Moves the window by numweek weeks and rebuilds the seven header entries,
			 * highlighting the day-of-month string in date. numweek 0 only rebuilds the current
			 * window; the tap and week-button paths use it after setting the dates themselves. On
			 * the first call the calendar starts from the current time, so the window begins today
			 * rather than on a fixed weekday.
			 */
			private void GetWeeklyCalendar(String date, int numweek) {
				
				 Calendar calendar = Calendar.getInstance();
				 
				if (FirstDateOfWeek == null)
				{
					FirstDateOfWeek = this.TodayDate;
				}
				else
					calendar.setTime(FirstDateOfWeek);
				calendar.add(Calendar.WEEK_OF_YEAR, numweek);
				
				String strDate = format.format(calendar.getTime());
				try {
					FirstDateOfWeek = format.parse(strDate);
				} catch (Exception ex) {}
				// Adding six days makes the window seven days long, counting both ends.
				calendar.add(Calendar.DATE, 6);
				strDate = format.format(calendar.getTime());
				try {
					LastDateOfWeek = format.parse(strDate);
				} catch (Exception ex) {}
				
				this.DayList = new ArrayList<ClubStudioCalendarHeader>();
				ClubStudioCalendarHeader head;
				Date tmpDate = FirstDateOfWeek;
				// Each entry stores three values: the full MM/dd/yyyy date that onClick reads
				// back, the two-digit day the adapter compares with the highlight, and a short US
				// weekday name.
				for (int i = 0; i < 7; i++)
				{
					calendar.setTime(tmpDate);
					calendar.add(Calendar.DATE, i);
					Date dayDate = calendar.getTime();
					head = new ClubStudioCalendarHeader();
					head.WeekDay = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
					head.strDate = format.format(dayDate);
					head.WeekDate = (String) DateFormat.format("dd", dayDate);
					DayList.add(head);
				}
				
				dayadapter = new CalendarHeaderAdapter(getActivity(), DayList, date);
				RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
				lvCalendarList.setLayoutManager(layoutManager);
				lvCalendarList.setAdapter(dayadapter);
				dayadapter.notifyDataSetChanged();
				dayadapter.setClickListener(this);
		}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (!registered)
		{
			LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.receiver, this.filter);
			registered = true;
		}
		// On every resume the header is rebuilt in place with numweek 0, the list is fetched, and
		// a download is requested for the same club and date.
		try
		{
			String selectedDate = (String) DateFormat.format("dd", DateSelected);
			GetWeeklyCalendar(selectedDate, 0);
			GetClassSchedules(String.valueOf(ClubID),strDateSelected);
			ServiceUtil.DownloadClassSchedule(ClubID, strDateSelected);
			ShowSelectedDate();
		} catch (Exception ex) {
			Log.d("liying", ex.getMessage());
		}
		
		
	}
	
	@Override
	public void onPause() {
		try
		{
			if (registered && this.receiver != null)
			{
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.receiver);
				registered = false;
			}
		} catch (Exception ex)
		{}
		
		super.onPause();
	}

	private void ShowSelectedDate()
	{
		// Shows the full weekday and month names. It uses the device's default locale, unlike the
		// header, which uses US weekday names.
		SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy");
		String strDate2 = format.format(DateSelected);
		this.txtDateSelected.setText(strDate2);
	}
	
	private void GetClassSchedules(String ClubID, String StartDate) {
		try
		{
			new GetClassSchedules().execute(ClubID,StartDate);
		} catch (Exception ex)
		{}
	}
	
	/**
	 * connectionState is read in the constructor, on the thread that creates the task, before the
	 * task runs. A negative value skips the request and yields an empty list, and so does any
	 * exception.
	 */
	private class GetClassSchedules extends G2AsyncTask<String,ArrayList<ClassSchedule>>
	{
		int connectionState;
		
		GetClassSchedules() {
			super();
			connectionState = Lib.ConnectionState();
		}

		@Override
		protected ArrayList<ClassSchedule> doInBackground(String... params) {
			try {
				if (connectionState >= 0) {
					com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
					int ClubID = Integer.valueOf(params[0]);
					String strDateSelected = params[1];
					ClassScheduleRequest request = new ClassScheduleRequest();
					request.ClubID = ClubID;
					request.StartDate = strDateSelected;
					
					return lib.GetClassesByClubByCustomer(getActivity(), request);
				}
			} catch (Exception ex)
			{
				Log.d("lai", ex.getMessage());
			}
			
			return new ArrayList<ClassSchedule>();
		}

		@Override
		protected void onPreExecute() {
				lvClassList.setVisibility(View.GONE);
				txtClassNameList.setVisibility(View.INVISIBLE);
				txtNumOfClasses.setVisibility(View.INVISIBLE);
				pBar.setVisibility(View.VISIBLE);
				ShowSelectedDate();
		}
		@Override
		protected void onPostExecute(ArrayList<ClassSchedule> result) {
			try {
				// Every result gets a new adapter and layout manager, which replace the previous
				// list completely.
				pBar.setVisibility(View.GONE);
				lvClassList.setVisibility(View.VISIBLE);
				txtClassNameList.setVisibility(View.VISIBLE);
				txtNumOfClasses.setVisibility(View.VISIBLE);
				
				//keep only schedules known to the local database
				scheduleList = GetClassScheduleDetail(result);
				
				//Calculate total classes;
				SetTotalClasses(scheduleList);
				
				adapter = new ClubStudioClassAdapter(getActivity(), scheduleList);
				RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
				lvClassList.setLayoutManager(layoutManager);
				lvClassList.setAdapter(adapter);
				
				adapter.notifyDataSetChanged();
			} catch (Exception ex)
			{
			}
		}
		
		@Override
		protected void onTimeout() {
		// Only the spinner is hidden here. The list and labels that onPreExecute hid stay hidden
		// until the next fetch.
		pBar.setVisibility(View.GONE);
			Toast.makeText(context, "Unable to retrieve class schedules, please try again!", Toast.LENGTH_SHORT).show();
			
		}
	}
	
	/**
	 * Moves the whole window a week back or forward and selects its first day. For example, going
	 * forward from the window starting today selects day 7, and scrollPage becomes 7.
	 */
	private void ShowNextPrevWeekSchedule(boolean isBack) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.FirstDateOfWeek);
		int offset = (isBack) ? -1 :1;
		cal.add(Calendar.WEEK_OF_YEAR, offset);
		String strDate;
		
		strDateSelected = format.format(cal.getTime());
		try {
			this.FirstDateOfWeek = DateSelected = format.parse(strDateSelected);
			
		} catch (Exception ex) {}
		
		cal.add(Calendar.DATE, 6);
		strDate = format.format(cal.getTime());
		try {
			this.LastDateOfWeek = format.parse(strDate);
		} catch (Exception ex) {}
		
		ShowSelectedDate();
		
		try
		{
			// The millisecond difference is cast to int and then divided by 86,400,000. Within the
			// 13-day range the difference, at most 1,123,200,000, stays below int's limit.
			scrollPage = (int) (DateSelected.getTime() - TodayDate.getTime())/(1000 * 60 * 60 * 24);
		} catch (Exception ex)
		{}
		
		String WeekDate = (String) DateFormat.format("dd", DateSelected);
		// numweek is 0 because FirstDateOfWeek was already moved above.
		GetWeeklyCalendar(WeekDate, 0);
		dayadapter.notifyDataSetChanged();
		GetClassSchedules(String.valueOf(ClubID),strDateSelected);
	}


	@Override
	public void onClick(View view, int position) {
		// position indexes DayList, so the header adapter must be showing the list that
		// GetWeeklyCalendar built last.
		ClubStudioCalendarHeader head = this.DayList.get(position);
		strDateSelected = head.strDate;
		try {
			this.DateSelected = format.parse(strDateSelected);
			ShowSelectedDate();
		} catch (Exception ex) {}
		
		try
		{
			scrollPage = (int) (DateSelected.getTime() - TodayDate.getTime())/(1000 * 60 * 60 * 24);
		} catch (Exception ex)
		{}
		
		GetWeeklyCalendar(head.WeekDate, 0);
		dayadapter.notifyDataSetChanged();
		GetClassSchedules(String.valueOf(ClubID),strDateSelected);
	}
	
	private void SetTotalClasses(ArrayList<ClassSchedule> list) {
		int num = list.size();
		HashMap classname = new HashMap();
		// Only counts above one get the plural label, so an empty list shows "0 Class".
		if (num > 1)
			this.txtNumOfClasses.setText(list.size() + " Classes");
		else
			this.txtNumOfClasses.setText(list.size() + " Class");
		
		String class_list = "";
		// The HashMap is used as a set of names. Names appear in the order first seen, and each
		// one, the last included, is followed by a comma and a space.
		for (ClassSchedule item: list)
		{
			if (!classname.containsKey(item.aerobicClass.getClassName()))
			{
				classname.put(item.aerobicClass.getClassName(), item.aerobicClass.getClassName());
				class_list += item.aerobicClass.getClassName() + ", ";
			}
		}
		this.txtClassNameList.setText(class_list);
	}
	

	/**
	 *	Copies the schedules whose classscheduleID is found in the local database
	 * @param schedulelist schedules to look up
	 * @return copies of the schedules found locally
	 */
		public ArrayList<ClassSchedule> GetClassScheduleDetail(ArrayList<ClassSchedule> schedulelist) {
			ArrayList<ClassSchedule> list2 = new ArrayList<ClassSchedule>();
			ClubDBOpenHelper garrorexDataSource = ClubDBOpenHelper.getInstance(getActivity());
			// The result keeps the order of the input and is a new list, so the caller's list is
			// not changed.
			for (ClassSchedule eachschedule:schedulelist)
			{
				//lookup class details
				AerobicClass sc = garrorexDataSource.getClassScheduleByClassScheduleID(eachschedule.CLASS_SCHEDULES_ID);

				// Schedules missing from the local database are dropped. The class details come
				// from the local entry, the reservation fields from the server entry.
				if (sc!=null){
					ClassSchedule cSc = new ClassSchedule();
					cSc.ClassReservationID = eachschedule.ClassReservationID;
					cSc.IsCanReserve = eachschedule.IsCanReserve;
					cSc.AvailableCapacity = eachschedule.AvailableCapacity;
					cSc.CancelDate = eachschedule.CancelDate;
					cSc.CLASS_SCHEDULES_ID = eachschedule.CLASS_SCHEDULES_ID;
					cSc.IsClassCanceled = eachschedule.IsClassCanceled;
					cSc.aerobicClass = sc;
					list2.add(cSc);
				}

				}

			return list2;

	}
		
	/**
	 * LocalBroadcastManager delivers this on the main thread. Looking up the current schedules
	 * again refreshes their class details from the local database, and the results go into the
	 * existing adapter.
	 */
	public class ClassScheduleDownloadedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE")) {

				Toast.makeText(getActivity(), "Class schedules updated", Toast.LENGTH_SHORT).show();
				// A non-empty scheduleList is only set in onPostExecute, which also installs a
				// ClubStudioClassAdapter, so the cast holds inside this branch.
				if (scheduleList != null && scheduleList.size() > 0)
				{
					scheduleList = GetClassScheduleDetail(scheduleList);
					adapter = (ClubStudioClassAdapter) lvClassList.getAdapter();
					adapter.RefreshData(scheduleList);
				}
				
				SetTotalClasses(scheduleList);
			}
		}
	}
		
	}
