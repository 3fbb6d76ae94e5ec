/*
 * Shows a member's check-in progress as two bars, each with a ratio label and a percent label. One
 * bar covers a rolling 30-day window capped at a goal of 30. The other counts the distinct days
 * with a check-in in the current calendar month against that month's length. The constructor
 * drives the whole chain: init gets the club database helper, draw inflates the layout, binds the
 * TextViews and sets the month title, and loadData reads and sorts the saved check-ins and calls
 * updateProgressBar to count and size both bars. The data is read once, when the view is built.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.App;
import com.garrorex.api.CheckinSummary;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class HomepageCheckinsWidget extends LinearLayout {
	/**
	 * Set by getCheckinsCount to the first day of the window, formatted M/d/yyyy.
	 */
	String EmailStartDate;
	/**
	 * After loadData this holds the saved check-ins in ascending time order; it is null when
	 * nothing was stored, and then both counts come out as zero.
	 */
	ArrayList<CheckinSummary> checkins;
	ClubDBOpenHelper clubDb;
	ArrayList<CheckinSummary> pass30daysCheckins;
	ArrayList<CheckinSummary> monthCheckins;
    /**
     * Stored DateStr values must match this US pattern. Entries that fail to parse are left out of
     * both counts and sort before every entry that parses.
     */
    DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
	
	HomepageCheckinsWidget thisControl;
	private Context context;
	
	TextView goal_textViewProgress;
	TextView goal_textView1;
	TextView textView3;
	TextView goal_textView3;
	TextView goal_textView2;
	TextView textView_monthprogress;
	TextView textViewRatioMonth;
	
	public HomepageCheckinsWidget(Context context) {
		super(context, null);
		init(context, null);
	}

	public HomepageCheckinsWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public HomepageCheckinsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr, 0);
		init(context, attrs);
	}

	public HomepageCheckinsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		thisControl = this;
		this.context = context;
		Util util = new Util();
		clubDb = ClubDBOpenHelper.getInstance(App.AppContext());

		// Runs the whole load-and-render chain from inside the constructor.
		draw();
	}

	private void draw() {

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as parent and attached, so the layout's children become this
		// widget's children.
		View view = li.inflate(R.layout.homepage_checkins_widget, this, true);

		textViewRatioMonth = (TextView) view.findViewById(R.id.textViewRatioMonth);
		textView_monthprogress = (TextView) view.findViewById(R.id.textView_monthprogress);

		goal_textViewProgress = (TextView) view.findViewById(R.id.goal_textViewProgress);

		goal_textView1 = (TextView) view.findViewById(R.id.goal_textView1);


		textView3 = (TextView)view.findViewById(R.id.textView3);

		goal_textView3 = (TextView)view.findViewById(R.id.goal_textView3);

		goal_textView2 = (TextView)view.findViewById(R.id.goal_textView2);


		//Changes Montly Progress Text as current month
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
		// Gives the full month name followed by the four-digit year, in the device's default
		// locale.
		String dateStr = sdf.format(new Date());
		goal_textView1.setText(dateStr);

		// Must come after the findViewById calls above, because updateProgressBar writes into
		// those views.
		loadData();


	}


	private void loadData() {
		Util util = new Util();
		// Read under the key "MembershipCheckins" and cast to a list; a stored object of another
		// type would throw ClassCastException here.
		checkins = (ArrayList<CheckinSummary>) util.LoadObject(context, "MembershipCheckins");
		if (checkins != null)
		{
			Collections.sort(checkins, new Comparator<CheckinSummary>() {
				@Override
				public int compare(CheckinSummary e1, CheckinSummary e2) {
					long t1 = Long.MIN_VALUE;
					long t2 = Long.MIN_VALUE;
					try {
						t1 = dateFormatter.parse(e1.DateStr).getTime();
					} catch (Exception ex) {
						// unparseable dates sort first.
					}
					try {
						t2 = dateFormatter.parse(e2.DateStr).getTime();
					} catch (Exception ex) {
						// unparseable dates sort first.
					}
                        // Uses explicit comparisons rather than returning t1 - t2, which would
                        // overflow whenever one side is Long.MIN_VALUE.
                        if (t1 < t2)
						{
							return -1;
						}
                        if (t1 > t2)
						{
							return 1;
						}
					return 0;
				}

			});
		}
		// Runs even when nothing was stored, and the counters then report zero.
		updateProgressBar();
	}



	private void updateProgressBar()
	{
		int Mpcheckins = getCheckinsCount();
		int Mcheckins = getMonthCheckins();

		int mProgress = Mpcheckins;
		int mMonthProgress  = Mcheckins;

		int goal = 30;
		// The rolling count is clamped to the goal, so 34 check-ins display as 30/30 and 100%.
		if(mProgress > 30)
		{
			mProgress = 30;
		}

		Calendar calendar = Calendar.getInstance();
		// The number of days in the current month, 28 to 31, serves as the month goal.
		int daysOfMonth  = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);



		textViewRatioMonth.setText(String.valueOf(mProgress) + "/" + String.valueOf(goal));

		goal_textView2.setText(String.valueOf(mMonthProgress) + "/" + String.valueOf(daysOfMonth));


        // A default-locale percent format with no decimals: 15 days in a 31-day month gives
        // 0.4838, which prints as 48%.
        NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(0);

		double progress_d = Double.valueOf(mProgress);
		double goal_d = Double.valueOf(goal);

		double monthProgress_d = Double.valueOf(mMonthProgress);
		double monthGoal_d = Double.valueOf(daysOfMonth);

		String ratioPer30 = nf.format(progress_d/goal_d);
		String ratioPer = nf.format(monthProgress_d/monthGoal_d);




		setWidth(mProgress, textView_monthprogress);
		// Rescales the month count to the 30-unit scale that setWidth uses: 15 of 31 days gives
		// round(14.52) = 15, and 31 of 31 gives 30.
		setWidth((int) Math.round(mMonthProgress * 30.0 / daysOfMonth), goal_textViewProgress);


		// The month percent goes on goal_textViewProgress and the 30-day percent on
		// textView_monthprogress, matching the bars sized just above.
		goal_textViewProgress.setText(ratioPer);
		textView_monthprogress.setText(ratioPer30);




	}


	/**
	 * Counts entries whose time falls from the start of the day 29 days ago up to, but not
	 * including, the start of tomorrow, which is today plus the 29 days before it; the matching
	 * entries are kept in pass30daysCheckins.
	 */
	private int getCheckinsCount() {

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());


		//Get current time
		Date d = new Date();

		//Convert Date to String in required format ("dd/MM/yyyy")
		String s = sdf.format(d);

		// Formatting and then parsing with a date-only pattern drops the time of day, leaving
		// midnight today; if the parse failed, d would keep the current moment.
		try {
			//Convert Date String back to Date format
			d = sdf.parse(s);
		} catch (Exception e) {
		}

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		//Set Date 1 day ahead, so we can check in the date between

		c.add(Calendar.DATE, 1);
		// Exclusive upper bound set to the start of tomorrow, so every time today is included.
		d = c.getTime();//comparison date

		//Go back 29 day + currentDay
		c.add(Calendar.DATE, -30);
		// Inclusive lower bound 30 days before tomorrow's midnight, which is midnight 29 days ago.
		Date d1 = c.getTime();//compared date


        SimpleDateFormat sdf1 = new SimpleDateFormat("M/d/yyyy");
        EmailStartDate =    sdf1.format(d1);

        pass30daysCheckins = new ArrayList<CheckinSummary>();
        if (checkins != null) {

            for (int i = 0; i <= checkins.size() - 1; i++) {
                try {
                    // Entries that fail to parse are skipped and not counted.
                    Date src_date = dateFormatter.parse(checkins.get(i).DateStr);
                    if (src_date.compareTo(d) < 0 && src_date.compareTo(d1) >= 0) {
                        pass30daysCheckins.add(checkins.get(i));
                    }
                } catch (Exception ex) {

                }
            }
        }

		return pass30daysCheckins.size();
	}


	/**
	 * Returns how many distinct days of the current month have at least one check-in, and collects
	 * every entry from that month into monthCheckins; three check-ins spread over two days give 2.
	 */
	private int getMonthCheckins() {

		monthCheckins = new ArrayList<CheckinSummary>();

		Calendar cal= Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);


		// Counts distinct days; relies on checkins being sorted by date
		int lastCheckinDay = -1;
		int dayCount = 0;
		if (checkins != null)
		{
			for (int i=0; i<=checkins.size() -1; i++) {
				try {
					Date d = dateFormatter.parse(checkins.get(i).DateStr);
					cal.setTime(d);
					if (year == cal.get(Calendar.YEAR) && month == cal.get(Calendar.MONTH))
					{
						monthCheckins.add(checkins.get(i));

						int cyear = cal.get(Calendar.DAY_OF_MONTH);
						// Entries from the same day sit next to each other only because loadData
						// sorted the list; unsorted days 3, 5, 3 would count as 3.
						if (cyear != lastCheckinDay)
						{
							++dayCount;
							lastCheckinDay = cyear;
						}
					}
				} catch (Exception ex) {
				}
			}

			return dayCount;

		}

		return 0;
	}


	/**
	 * Sizes a bar on a 30-unit scale where the full width is 400dp in pixels: at density 2.0, a
	 * value of 15 gives 800 * 15 / 30 = 400 px. The bar is blue when the value is positive and
	 * light gray at zero.
	 */
	private void setWidth(int value, TextView view)
	{
		// Adding 0.5 before the int cast rounds the dp-to-pixel product to the nearest pixel.
		int maxMainWidth = (int) (400 * getResources().getDisplayMetrics().density + 0.5f);
		int width = maxMainWidth;

		if(value>0)
		{
			view.setBackgroundColor(Color.BLUE);
		}
		else
		{
			view.setBackgroundColor(Color.LTGRAY);
		}

		// A value of 1 is raised to 2, so one check-in draws the same width as two.
		if (value <2 && value > 0)
		{
			value = 2;
		}
		Double newWidth = width * (Double.valueOf(value) / 30.0);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Writes into the view's existing layout params object; the layout must already supply
		// params for this view, or this throws NullPointerException.
		params.width = (int) (newWidth * 1);

		if (value == 0)
		{
			// Zero still gets a 2/30 stub, 53 px at density 2.0, the same as the smallest positive
			// bar.
			params.width = ((maxMainWidth * 2) / 30);
		}
	}


}
