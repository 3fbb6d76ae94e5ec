/*
 * Shows a member's check-in history as a month calendar with marked days, a list for the shown
 * month, and two progress bars: check-ins over the last 30 days and distinct check-in days in the
 * shown month. On resume, the list cached under "MembershipCheckins" is loaded. Then either
 * GetLatestCheckins fetches, annotates, merges and saves a fresh list before calling loadData, or
 * loadData runs directly. loadData sorts the shared checkins list; updateProgressBar then rebuilds
 * pass30daysCheckins and monthCheckins, which UpdateCalendar, the list view and sendEmail read
 * afterwards. Arrow clicks and swipes go through MoveMonth, which re-marks dates, shifts the
 * calendar and recomputes the bars.
 */
package com.garrorex.garrorex.membership;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.rensavia.calendarview.Cell;
import com.rensavia.calendarview.CellData;
import com.rensavia.calendarview.G2CalendarView;
import com.garrorex.api.CheckinSummary;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Registered on the calendar as its date-select and swipe listener in onCreateView.
 */
public class CheckinHistoryFragment extends Fragment implements G2CalendarView.OnDateSelectListener, G2CalendarView.OnSwipeListener
{
	Lib lib;
	Util util;
	/**
	 * Reused cell list handed to the calendar; cleared and refilled by UpdateCalendar and
	 * GetDateMarks.
	 */
	ArrayList<CellData> datesToMark = new ArrayList<CellData>();
	/**
	 * All of the member's check-ins read from storage; loadData sorts it oldest first, and every
	 * count, mark and dialog is derived from it.
	 */
	ArrayList<CheckinSummary> checkins;

	G2CalendarView calendarView;
	ListView listView_CheckinsHistory;
	ImageView imgNext, imgPrev;
	TextView txtMonthYear, textView_nocheckins, textViewRatioMonth;
	MembershipCheckinAdapter adapter;
	TextView goal_textViewProgress, goal_textView3, goal_textView2;
	TextView textView_monthprogress,goal_textView1,textView3;
	/**
	 * Check-ins from today and the 29 days before, rebuilt by GetCheckinsCount; drives the email
	 * item and the email body.
	 */
	ArrayList<CheckinSummary> pass30daysCheckins;
	/**
	 * Check-ins in the month the calendar shows, rebuilt by GetMonthCheckins; read by
	 * UpdateCalendar and the list view.
	 */
	ArrayList<CheckinSummary> monthCheckins;
	LinearLayout linearlayout_calendar;
	/**
	 * First day of the 30-day window as M/d/yyyy, set by GetCheckinsCount and written into the
	 * email body.
	 */
	String EmailStartDate;
	/**
	 * Request range for the server call, set in GetLatestCheckins; StartDate may be a stored
	 * entry's DateStr taken as is.
	 */
	String StartDate;
	String endDate;
	/**
	 * Month-and-year title format in the default locale, used for both month labels.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
    /**
     * Parses every CheckinSummary.DateStr; a string in another form throws, and callers then skip
     * that entry or, in the sort, place it first.
     */
    DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
	/**
	 * Kept so updateProgressBar and onOptionsItemSelected can change item visibility after the
	 * menu is built; null until onCreateOptionsMenu runs.
	 */
	private Menu mMenu;
	private LinearLayout loadedLayout;
	private RelativeLayout loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		lib = new Lib();

		util = new Util();

		// Notify the system to allow an options menu for this fragment.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.checkin_history, container, false);

		calendarView = (G2CalendarView) v.findViewById(R.id.calendar);
		calendarView.setBrandID(App.ClubBrandId);
		// Brand 5 uses black for marked days; setWidth applies the same brand rule to the progress
		// bars.
		if(App.ClubBrandId == 5)
			calendarView.setMarkedDayColor(Color.BLACK);
		calendarView.invalidate();
		calendarView.setOnDateSelectListener(this);
		calendarView.setOnSwipeListener(this);
		imgNext = (ImageView) v.findViewById(R.id.imgNext);
		imgPrev = (ImageView) v.findViewById(R.id.imgPrev);
		txtMonthYear = (TextView) v.findViewById(R.id.txtMonthYear);
		java.util.Date date = new java.util.Date();
		txtMonthYear.setText(formatter.format(date));
		textView_nocheckins = (TextView) v.findViewById(R.id.textView_nocheckins);

		imgNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoveMonth(true);
				EnableNextMonth();
			}
		});

		imgPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoveMonth(false);

			}
		});

		listView_CheckinsHistory = (ListView) v.findViewById(R.id.listView_CheckinsHistory);
		linearlayout_calendar = (LinearLayout) v.findViewById(R.id.linearlayout_calendar);

		// Progress bar Monthly
		goal_textView2 = (TextView) v.findViewById(R.id.goal_textView2);
        // Placeholder monthly ratio before data loads: zero days over the length of the month the
        // calendar starts on, e.g. 0/31.
        Date currentDate = calendarView.getDate();
       Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		goal_textView2.setText("0/" + String.valueOf(lastDate));
		textViewRatioMonth = (TextView) v.findViewById(R.id.textViewRatioMonth);
        textView_monthprogress = (TextView) v.findViewById(R.id.textView_monthprogress);
		goal_textViewProgress = (TextView) v.findViewById(R.id.goal_textViewProgress);
		goal_textView1 = (TextView) v.findViewById(R.id.goal_textView1);
        textView3 = (TextView) v.findViewById(R.id.textView3);
		goal_textView3 = (TextView) v.findViewById(R.id.goal_textView3);
		loadingLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_loading);
		loadedLayout = (LinearLayout) v.findViewById(R.id.linearLayout_loaded);


		java.util.Date date1 = new java.util.Date();
		goal_textView1.setText(formatter.format(date1));

		return v;
	}

	/**
	 * Re-reads the stored list, so it shows whatever GetLatestCheckins last saved, then recomputes
	 * the bars and the calendar.
	 */
	private void loadData(){
		Log.d("krg", "CheckinHistoryFragment: LoadData: start");
		checkins = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(), "MembershipCheckins");
		if (checkins != null)
		{
			// Sorts oldest first. GetMonthCheckins depends on this order to count distinct days.
			// Entries whose date string fails to parse sort before every entry that parses.
			Collections.sort(checkins, new Comparator<CheckinSummary>() {

				@Override
				public int compare(CheckinSummary checkin1, CheckinSummary checkin2) {
					int retVal = 0;
					long t1 = Long.MIN_VALUE;
					long t2 = Long.MIN_VALUE;
					try
					{
						t1 = dateFormatter.parse(checkin1.DateStr).getTime();
					}
					catch (Exception ex)
					{

					}
					try
					{
						t2 = dateFormatter.parse(checkin2.DateStr).getTime();
					}
					catch (Exception ex)
					{

					}
					if (t1 < t2)
					{
						retVal = -1;
					}
					else
						if (t1 > t2)
						{
							retVal = 1;
						}
					return retVal;
				}
			});
		}

		// Must run before UpdateCalendar: it rebuilds monthCheckins, which UpdateCalendar reads.
		updateProgressBar();

		UpdateCalendar();
		Log.d("krg", "CheckinHistoryFragment: LoadData: done");
	}

	/**
	 * Marks the shown month's check-ins; when monthCheckins is null or empty, the calendar and
	 * datesToMark are left as they were.
	 */
	private void UpdateCalendar(){
		if (monthCheckins != null && monthCheckins.size() > 0)
		{
			int month = -1;
			int year = 0;
			datesToMark.clear();
			for (int ndx = 0; ndx < monthCheckins.size(); ndx++)
			{
				CheckinSummary cs = monthCheckins.get(ndx);
				String dt = cs.DateStr;
				java.util.Date d;

				try
				{
					d = dateFormatter.parse(dt);

					java.util.Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					if (cal.get(Calendar.YEAR) == calendarView.getYear() &&
							cal.get(Calendar.MONTH) == calendarView.getMonth())
					{
						datesToMark.add(new CellData(d));
						month = cal.get(Calendar.MONTH);
						year = cal.get(Calendar.YEAR);
					}
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}

			}

			calendarView.setDates(datesToMark);
			// month stays -1 when no entry parsed; otherwise Calendar.MONTH, which starts at 0, is
			// raised by one for setDate, so 0 becomes 1.
			if (month < 0)
				calendarView.goToday();
			else
				calendarView.setDate(month + 1, year);
		}
	}


	@Override
	public void onDateSelect(Cell cell)
	{
		int month = calendarView.getMonth();
		int year = calendarView.getYear();
		int day = cell.getDayOfMonth();
		month = cell.getMonth();
		year = cell.getYear();

		// Only used for the dialog title; the other fields of c keep the current time.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);

		String monthName = new SimpleDateFormat("MMMM yyyy").format(c.getTime());

		// GetCheckinsMessage compares month directly with Calendar.MONTH, so it is passed on as
		// taken from the cell.
		GetCheckinDetail(monthName, day, month, year);

	}

	@Override
	public void onSwipe(int direction)
	{
		// A positive direction moves forward only while the shown month is before the current
		// month, the same test as EnableNextMonth; backward swipes are never limited.
		if (direction > 0)
		{
			java.util.Date today = new java.util.Date();
			Calendar c = Calendar.getInstance();
			c.setTime(today);
			if (c.get(Calendar.YEAR) > calendarView.getYear() ||
					c.get(Calendar.YEAR) == calendarView.getYear() &&
							c.get(Calendar.MONTH) > calendarView.getMonth())
			{
				MoveMonth(true);
			}
		}
		else
		{
			MoveMonth(false);
		}
	}

	private void MoveMonth(boolean forward)
	{
		// The marks are handed to the calendar before it changes month.
		GetDateMarks(forward);
		calendarView.setDates(datesToMark);

		if (!forward)
			calendarView.previousMonth();
		else
			calendarView.nextMonth();
		txtMonthYear.setText(formatter.format(calendarView.getDate()));
		goal_textView1.setText(formatter.format(calendarView.getDate()));

		// Must follow the month change: GetMonthCheckins and the month-length figure read the
		// calendar's new month.
		updateProgressBar();

		EnableNextMonth();
	}

	/**
	 * Enables the next arrow only when the shown month is before the current month; at or past it,
	 * the arrow is dimmed to alpha 80 and made unclickable.
	 */
	private void EnableNextMonth()
	{
		java.util.Date today = new java.util.Date();
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		if (c.get(Calendar.YEAR) > calendarView.getYear() ||
				c.get(Calendar.YEAR) == calendarView.getYear() &&
						c.get(Calendar.MONTH) > calendarView.getMonth())
		{
			imgNext.setEnabled(true);
			imgNext.setClickable(true);
			imgNext.setImageAlpha(255);
		}
		else
		{
			imgNext.setEnabled(false);
            imgNext.setImageAlpha(80);
			imgNext.setClickable(false);
		}
	}

	/**
	 * Shows one dialog for the selected day listing its check-ins; an empty message from
	 * GetCheckinsMessage becomes "No checkins.".
	 */
	private void GetCheckinDetail(String title, int day, int month, int year)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String s = GetCheckinsMessage(day, month, year);
		if (s.equals(""))
			s = "No checkins.";
		builder.setMessage(s);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();

			}
		});
		builder.create().show();
	}

	/**
	 * Scans the whole checkins list, not just monthCheckins, so any day can be shown. Each match
	 * adds its time as M/d/yyyy h:mm a, a line break, the club name and a line break; every match
	 * after the first gets one more leading break, so entries are separated by a blank line.
	 */
	private String GetCheckinsMessage(int day, int month, int year)
	{
        String retVal = "";

		Calendar cal = Calendar.getInstance();
		if (checkins != null)
		{
			for (int ndx = 0; ndx < checkins.size(); ndx++)
			{
				CheckinSummary cs = checkins.get(ndx);
				String dt = cs.DateStr;
				java.util.Date d;

				try
				{
					SimpleDateFormat formatter2 = new SimpleDateFormat("M/d/yyyy h:mm a", Locale.US);

					d = dateFormatter.parse(dt);
					cal.setTime(d);
					if (cal.get(Calendar.MONTH) == month &&
							cal.get(Calendar.YEAR) == year &&
							cal.get(Calendar.DAY_OF_MONTH) == day)
					{
						if (retVal.length() > 0)
							retVal += "\n";
						retVal += formatter2.format(d);
                        retVal+="\n";
                        retVal += checkins.get(ndx).ClubName;
						retVal += "\n";
					}
				}
				catch (Exception ex)
				{
					Log.d("DateClick", ex.getMessage());
				}
			}
		}

		return retVal;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.checkinhistory_menu, menu);
		// updateProgressBar later shows or hides the email item through this reference as the
		// 30-day count changes.
		mMenu = menu;
		// Hide the email item when there is nothing to send
		if (pass30daysCheckins == null || pass30daysCheckins.isEmpty())
		{
			menu.findItem(R.id.checkinhistory_email).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		if (item.getItemId() == R.id.checkinhistory_calendar)
		{
			// Calendar view selected: show the calendar, hide the list
			mMenu.findItem(R.id.checkinhistory_list).setVisible(true);
			item.setVisible(false);
			listView_CheckinsHistory.setVisibility(View.INVISIBLE);
			linearlayout_calendar.setVisibility(View.VISIBLE);
			textView_nocheckins.setVisibility(View.GONE);

		}
		else
			if (item.getItemId() == R.id.checkinhistory_list)
			{
				// Mirror of the branch above: the list item hides itself and re-shows the calendar
				// item.
				mMenu.findItem(R.id.checkinhistory_calendar).setVisible(true);
				item.setVisible(false);
				listView_CheckinsHistory.setVisibility(View.VISIBLE);
				linearlayout_calendar.setVisibility(View.GONE);

				// The list shows monthCheckins, the month the calendar last computed, not the full
				// history; null or empty shows the no-check-ins text instead.
				if (monthCheckins != null)
				{
					if (monthCheckins.size() > 0)
					{
						adapter = new MembershipCheckinAdapter(getActivity(), monthCheckins);
						listView_CheckinsHistory.setAdapter(adapter);
						textView_nocheckins.setVisibility(View.GONE);
					}
					else
					{
						listView_CheckinsHistory.setVisibility(View.GONE);
						textView_nocheckins.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					listView_CheckinsHistory.setVisibility(View.GONE);
					textView_nocheckins.setVisibility(View.VISIBLE);
				}
			}
			else
				if (item.getItemId() == R.id.checkinhistory_email)
				{
						AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership),getResources().getString(R.string.event_cat_membership), "hl_myAccount_checkInHistory_listView","hl_myAccount_checkInHistory_listView_email");
					sendEmail();
				}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		checkins = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(), "MembershipCheckins");
		// When WarnIfNoConnection returns true, the list is refreshed in the background and
		// loadData runs from onPostExecute; otherwise loadData runs now on the cached list.
		if (com.garrorex.lib.Lib.WarnIfNoConnection())
			new GetLatestCheckins().execute();
		else
			loadData();

		EnableNextMonth();
		AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_myAccount_receiptsTab));

	}

	private void sendEmail()
	{
		StringBuilder msgBody = new StringBuilder();
		String currentDate = "";

		// Without stored customer data, name and address stay empty, giving blank names in the
		// subject and an empty recipient.
		CustomerBasic cb = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
		String email = "";
		String firstName = "";
		String lastName = "";
		String message;

		if (cb != null)
		{
			firstName = cb.FirstName;
			lastName = cb.LastName;
			email = cb.Email;

		}

		// Set Email Subject Line
		message = App.BrandName + " check-in history for " + firstName + " " + lastName;

		// Create Email Intent
		Intent email_intent = new Intent(Intent.ACTION_SEND);
		email_intent.setType("message/rfc822");
		email_intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		email_intent.putExtra(Intent.EXTRA_SUBJECT, message);


		// Get Last Date of Data
		if (pass30daysCheckins != null)
		{
			if (pass30daysCheckins.size() > 0)
			{
				// The range ends today; it stays empty when the window holds no check-ins.
				currentDate = new SimpleDateFormat("M/d/yyyy").format(new Date());
			}
		}
		// This replaces the type set above, so the intent is sent as text/plain.
		email_intent.setType("text/plain");
		// EmailStartDate comes from the last GetCheckinsCount run, the start of the 30-day window.
		msgBody.append(message + " from " + EmailStartDate + " to " + currentDate + "\n\n");
		msgBody.append("Total Check-ins:" + String.valueOf(pass30daysCheckins.size()) + "\n\n");
		msgBody.append("Check-in Details:\n");
		java.util.Date d = new java.util.Date();
		if (!pass30daysCheckins.isEmpty() && pass30daysCheckins != null)
		{
			// Entries follow the order of checkins, which loadData sorts oldest first.
			for (int ndx = 0; ndx < pass30daysCheckins.size(); ndx++)
			{
				SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
				SimpleDateFormat formatter = new SimpleDateFormat("M/d/yyyy h:mm a");
				try
				{
					// If parsing fails, d keeps the previous entry's date, or the current time for
					// the first entry.
					d = dateFormatter.parse(pass30daysCheckins.get(ndx).DateStr);
				}
				catch (Exception ex)
				{

				}
				msgBody.append(formatter.format(d) + "\n");
				msgBody.append(pass30daysCheckins.get(ndx).ClubName);
				msgBody.append("\n\n");
			}
		}
		email_intent.putExtra(Intent.EXTRA_TEXT, msgBody.toString());
		getActivity().startActivity(email_intent);
	}

	private void updateProgressBar()
	{
		// Also rebuilds pass30daysCheckins and EmailStartDate; GetMonthCheckins likewise rebuilds
		// monthCheckins.
		int days30 = GetCheckinsCount();
		int val30d = days30;
		int valMonth = GetMonthCheckins();
		// Several check-ins can fall on one day, so the 30-day count is capped to keep the ratio
		// within 30/30.
		if (val30d > 30)
			val30d = 30;
		Date currentDate = calendarView.getDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		textViewRatioMonth.setText(String.valueOf(val30d) + "/30");
		goal_textView2.setText(String.valueOf(valMonth) + "/" + String.valueOf(lastDate));
		NumberFormat nf =  NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(0);
		// Whole-number percentages in the default locale: 15 of 30 gives 50%.
		String per30daysStr = nf.format((Double.valueOf(val30d) / Double.valueOf(30)));
        String perMonthStr = nf.format((Double.valueOf(valMonth) / Double.valueOf(lastDate)));

		setWidth(val30d, textView_monthprogress);
		// Monthly days are rescaled to 30 before sizing: 15 of 31 days gives round(14.52) = 15.
		// Distinct days never exceed the month length, so the result stays at or below 30.
		setWidth((int) Math.round(valMonth * 30.0 / lastDate), goal_textViewProgress);

		goal_textViewProgress.setText(perMonthStr);
		textView_monthprogress.setText(per30daysStr);

		// Show the email item only when there are check-ins in the last 30 days
		if (mMenu != null)
		{
			// The try block absorbs a failing lookup of the email item.
			try
			{
				if (val30d > 0)
				{
					mMenu.findItem(R.id.checkinhistory_email).setVisible(true);
				}
				else
				{
					mMenu.findItem(R.id.checkinhistory_email).setVisible(false);
				}
			}
			catch (Exception ex)
			{

			}
		}
	}

	/**
	 * Sizes and colors one progress bar for a value on a 0 to 30 scale; despite the parameter
	 * name, it serves both bars.
	 */
	private void setWidth(int val30d, TextView textView)
	{
		if (val30d > 0)
		{
			if (App.ClubBrandId == 5)
			{
				textView.setBackgroundColor(Color.BLACK);
			}
			else
			{
				textView.setBackgroundColor(Color.BLUE);
			}
		}
		else
		{
			textView.setBackgroundColor(Color.LTGRAY);
		}

		int pixels = 400;
		// Full progress bar width: 400dp converted to pixels
		int webWidth = (int) (pixels * getResources().getDisplayMetrics().density + 0.5f);

		// A value of 1 is drawn as 2 so a single check-in shows a visible bar; it then has the
		// same width as zero but keeps the filled color.
		if (val30d < 2 && val30d > 0)
		{
			val30d = 2;
		}

		// Both bars scale against 30; the caller rescales the monthly value to 30. For example, 15
		// gives half of the full width.
		double v = (double) val30d / (double) 30;
		// With density 2, webWidth is 800 px and a value of 15 gives 400 px.
		int width = (int) (webWidth * v);

		ViewGroup.LayoutParams params = textView.getLayoutParams();
		// Changes the height and width to the specified *pixels*

		params.width = width;

		// Zero is drawn as a gray stub of 2/30 of the full width: 800 * 2 / 30 = 53 px.
		if (val30d == 0)
		{
			width = (webWidth * 2) / 30;
			params.width = width;
		}
	}

	/**
	 * Counts check-ins in the 30 calendar days ending today and stores them in pass30daysCheckins.
	 */
	private int GetCheckinsCount()
	{
		int retVal = 0;
		java.util.Date from = new java.util.Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		java.util.Date to = new java.util.Date();
		try
		{
			// Formatting and re-parsing drops the time of day, leaving today at midnight; if that
			// fails, to keeps the current time.
			String s = sdf.format(to);
			to = sdf.parse(s);
		}
		catch (Exception ex)
		{

		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(to);
		// The window runs from tomorrow's midnight minus 30 days up to tomorrow's midnight. On the
		// 31st of a month, from is midnight on the 2nd and to is midnight on the 1st of the next
		// month, so today and the 29 days before it count.
		cal.add(Calendar.DATE, 1);
		to = cal.getTime();
		cal.add(Calendar.DATE, -30);
		from = cal.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("M/d/yyyy");
		EmailStartDate = formatter.format(from);

		pass30daysCheckins = new ArrayList<CheckinSummary>();

		if (checkins != null)
		{
			int size = checkins.size() - 1;
			java.util.Date d;
			for (int ndx = 0; ndx <= size; ndx++)
			{
				try
				{
					String date = checkins.get(ndx).DateStr;

					d = dateFormatter.parse(date);
					// Lower bound inclusive, upper bound exclusive; entries that fail to parse are
					// skipped.
					if (d.compareTo(to) < 0 && d.compareTo(from) >= 0)
					{
						pass30daysCheckins.add(checkins.get(ndx));
					}
				}
				catch (Exception ex)
				{

				}
			}
		}
		retVal = pass30daysCheckins.size();
		return retVal;
	}

	/**
	 * Returns the number of distinct check-in days in the calendar's shown month and rebuilds
	 * monthCheckins with every matching entry.
	 */
	private int GetMonthCheckins()
	{
		int retVal = 0;
		monthCheckins = new ArrayList<CheckinSummary>();
		int day = -1;
		java.util.Calendar calendar;
		calendar = Calendar.getInstance();
		if (checkins != null)
		{
			int size = checkins.size() - 1;

			for (int ndx = 0; ndx <= size; ndx++)
			{
				try
				{
					String date = checkins.get(ndx).DateStr;
					java.util.Date d = dateFormatter.parse(date);
					calendar.setTime(d);
					if (calendarView.getYear() == calendar.get(Calendar.YEAR) &&
							calendarView.getMonth() == calendar.get(Calendar.MONTH))
					{
						monthCheckins.add(checkins.get(ndx));
						// A day counts when it differs from the previous matching entry's day, so
						// days 3, 3, 5 give 2. This works while same-day entries are adjacent, as
						// the sort in loadData keeps them.
						if (calendar.get(Calendar.DAY_OF_MONTH) != day)
						{
							retVal++;
							day = calendar.get(Calendar.DAY_OF_MONTH);
						}
					}
				}
				catch (Exception ex)
				{

				}
			}
		}
		return retVal;
	}

	/**
	 * Refills datesToMark with one cell per check-in whose date parses, from every month; entries
	 * that fail to parse are skipped.
	 */
	private void GetDateMarks(boolean forward)
	{
		String dt = "";
		java.util.Date d;

		datesToMark.clear();

		if (checkins != null)
		{
			int size = checkins.size() - 1;
			for (int ndx = 0; ndx <= size; ndx++)
			{
				try
				{
					dt = checkins.get(ndx).DateStr;

					d = dateFormatter.parse(dt);

					// the calendar uses Jan. = 0 and Dec. = 11

					Calendar month = Calendar.getInstance();
					month.setTime(d);

					month.setTime(calendarView.getDate());

					if (!forward)
						month.add(Calendar.MONTH, -1);
					else
						month.add(Calendar.MONTH, 1);

					datesToMark.add(new CellData(d));

				}
				catch (Exception ex)
				{

				}
			}
		}
	}

	/**
	 * Fetches check-ins from the server, adds club names, merges in stored entries and saves the
	 * result under MembershipCheckins; the screen reads it back through loadData.
	 */
	private class GetLatestCheckins extends G2AsyncTask<Void, ArrayList<CheckinSummary>>
	{
		/**
		 * Short US date format for the request range, separate from the fragment's parsing format.
		 */
		DateFormat dateFormatter;
		Date today = new Date();

		@Override
		protected void onPreExecute()
		{
			// Hides the content behind the loading layout until onPostExecute.
			loadedLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<CheckinSummary> doInBackground(Void... pParams)
		{
			try
			{
				dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
				endDate = dateFormatter.format(today);

				// get 1 year back
				Calendar cal = Calendar.getInstance();
				// A non-empty stored list starts the request at its first entry's DateStr as
				// stored; otherwise the request covers the year before today.
				checkins = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(), "MembershipCheckins");
				if (checkins != null)
				{
					if (checkins.size() != 0)
					{
						StartDate = checkins.get(0).DateStr;
					}
					else
					{
						cal.setTime(today);
						cal.add(Calendar.YEAR, -1);// sub 1 years
						Date dat = new Date(cal.getTimeInMillis());
						dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
						StartDate = dateFormatter.format(dat);
					}
				}
				else
				{
					cal.setTime(today);
					cal.add(Calendar.YEAR, -1);// sub 1 years
					Date dat = new Date(cal.getTimeInMillis());
					dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
					StartDate = dateFormatter.format(dat);
				}

				// Get Checkins from the start date up to today.
				ArrayList<CheckinSummary> newCheckins = lib.GetCheckinHistory(getActivity(), StartDate, endDate);

				// Update club names
				if (newCheckins != null)
				{
					ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
					db.open();
					{
						for (int ndx = 0; ndx < newCheckins.size(); ndx++)
						{
							// Club names come from the local club database as "city - address", or
							// "Unknown" when the ID has no row.
							Club tempClub = db.getClubByClubID(newCheckins.get(ndx).Club_ID + "");
							CheckinSummary cs = newCheckins.get(ndx);
							String add = "";
							if (tempClub != null)
							{
								add = tempClub.getCity() + " - " + tempClub.getAddress();
								cs.ClubName = add;
							}
							else
							{
								cs.ClubName = "Unknown";
							}
							newCheckins.set(ndx, cs);
						}
					}
					db.close();
				}

				// Merge stored checkins that are not in the new list
				ArrayList<CheckinSummary> list = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(), "MembershipCheckins");

				// Stored entries whose CheckLogID is absent from the server's list are appended
				// after the new ones, so no stored check-in is dropped; for an ID present in both,
				// the server's copy is kept.
				if (newCheckins != null && list != null && list.size() != 0)
				{
					ArrayList<Integer> newCheckinIDs = new ArrayList<Integer>();
					// First we are creating a list of checkinLogIDs
					// for all new checkins.
					for (int i = 0; i < newCheckins.size(); i++)
					{
						newCheckinIDs.add(newCheckins.get(i).CheckLogID);
					}

					// Loop through all existing checkins and compare
					// all checkinLogIDs.
					// If ID is not found, add this checkin.
					for (int i = 0; i < list.size(); i++)
					{
						if (!newCheckinIDs.contains(list.get(i).CheckLogID))
						{
							newCheckins.add(list.get(i));
						}
					}
				}

				// When the server returns nothing, nothing is saved and the loaded list is
				// returned.
				if (newCheckins != null)
				{
					// Store our summary list.
					util.SaveObject(getActivity(), "MembershipCheckins", newCheckins);

					// Return our newly summary list.
					return newCheckins;
				}
				else
				{
					return checkins;
				}
			}
			catch (Exception ex)
			{

			}

			// Any exception ends with null; onPostExecute does not read result either way.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<CheckinSummary> result)
		{
			try
			{
				// Restores the content and rebuilds the screen from storage, whatever result
				// holds.
				loadedLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				loadData();
			}
			catch (Exception ex)
			{

			}
		}

	}

}
