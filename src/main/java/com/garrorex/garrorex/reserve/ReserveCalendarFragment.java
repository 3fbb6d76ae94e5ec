/*
 * Shows a horizontal strip of seven consecutive days for picking a reservation date, with previous
 * and next controls that move the strip by a week. DateSelected, TodayDate, FirstDateOfWeek and
 * LastDateOfWeek are kept at midnight by formatting to MM/dd/yyyy and parsing back.
 * GetWeeklyCalendar rebuilds the day headers and a new adapter each time; a tapped day returns
 * through onClick, and each week move or tap reports the selected date string to
 * OnDateChangedListener, which must be set before either happens because it is called without a
 * null check.
 */
package com.garrorex.garrorex.reserve;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ClubStudioCalendarHeader;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.clubstudio.ItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReserveCalendarFragment extends Fragment  implements ItemClickListener {
	TextView txtDateSelected;

	TextView txtNext;
	TextView txtPrev;
	
	RecyclerView lvCalendarList;

	String _DateFormat1 = "MM/dd/yyyy";

	int scrollPage = 0;
	int scrollWeek = 0;
    int reservationType;
	
	SimpleDateFormat format;
	
	private ArrayList<ClubStudioCalendarHeader> DayList;
	Date FirstDateOfWeek, LastDateOfWeek;
	Date DateSelected;
	Date TodayDate;
	ClassCalendarHeaderAdapter dayadapter;
	String strDateSelected;
	OnDateChangedListener mOnDateChangedListener = null;
	
	/**
	 * When false, the next rebuild with offset zero moves the selection off today to the next day,
	 * then sets this back to true.
	 */
	boolean showToday = true;

	public ReserveCalendarFragment() {}

	/**
	 * Passed to each new adapter that GetWeeklyCalendar builds.
	 */
	public ReserveCalendarFragment(int type) {reservationType = type;}

	public void setOnDateChangedListener(OnDateChangedListener addDateChangedListener) {
		mOnDateChangedListener = addDateChangedListener;
	}

	public interface OnDateChangedListener {
		void onDateChangedListener(String Date);
	}

	String today = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar calendar = Calendar.getInstance();
		DateSelected = calendar.getTime();
		format = new SimpleDateFormat(_DateFormat1);
		try {
			strDateSelected = format.format(DateSelected);
			// The format and parse round trip drops the time of day; TodayDate is a separate copy
			// because GetWeeklyCalendar can move DateSelected in place.
			DateSelected = format.parse(strDateSelected);
			TodayDate = new Date(DateSelected.getTime());
		} catch (Exception e) {
			
		}
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reserve_calendar, container, false);
            
        lvCalendarList = view.findViewById(R.id.lvCalendarList);
        txtDateSelected = view.findViewById(R.id.txtDateSelected);

        txtPrev = view.findViewById(R.id.txtPrev);
        txtNext = view.findViewById(R.id.txtNext);
        
        txtPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each control hides itself and shows the other, so presses alternate between
				// moving back and moving forward a week.
				txtPrev.setVisibility(View.INVISIBLE);
				txtNext.setVisibility(View.VISIBLE);
				ShowNextPrevWeekSchedule(true);
			}
		});
        
        txtNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtPrev.setVisibility(View.VISIBLE);
				txtNext.setVisibility(View.INVISIBLE);
				ShowNextPrevWeekSchedule(false);
			}
		});

        return view;
    }
	
	private void ShowNextPrevWeekSchedule(boolean prevWeek){
	   	Calendar cal = Calendar.getInstance();
    	// FirstDateOfWeek is first set by the GetWeeklyCalendar call in onResume.
    	cal.setTime(FirstDateOfWeek);
    	
    	if(prevWeek){
			cal.add(Calendar.WEEK_OF_YEAR, -1);
		}else {
			cal.add(Calendar.WEEK_OF_YEAR, 1);
		}
    	
		// The first day of the new week becomes the selected date.
		strDateSelected = format.format(cal.getTime());

		try {
			DateSelected = format.parse(strDateSelected);
			FirstDateOfWeek = DateSelected;
		} catch (Exception e) {}
		
		// Adding six to DAY_OF_WEEK moves six days ahead, to the last day of the seven-day strip.
		cal.add(Calendar.DAY_OF_WEEK, 6);

		String strLastDate = format.format(cal.getTime());
		
		try {
			LastDateOfWeek = format.parse(strLastDate);
		} catch (Exception e) {}
		
		ShowSelectedDate();
		
		try{
			long diff = DateSelected.getTime() - TodayDate.getTime();
            // Whole days from today to the selection; a selection one week ahead gives 7.
            scrollPage = (int) (diff / (60 * 60 * 1000 * 24));
        } catch (Exception ex){}

	    String date = (String) DateFormat.format("dd", DateSelected);
        // Rebuilds from the new FirstDateOfWeek and marks the selected day by its two-digit day of
        // month.
        GetWeeklyCalendar(date, 0);
		// Notifies the adapter that GetWeeklyCalendar just created.
		dayadapter.notifyDataSetChanged();

		mOnDateChangedListener.onDateChangedListener(strDateSelected);
	}

	@Override
	public void onResume() {
		super.onResume();
		showCal();
	}

	public void setType(int type) {
        reservationType = type;
        // Rebuilds the strip so the new adapter receives the new type.
        showCal();
    }

	private void showCal(){
		try {
			String date = (String) DateFormat.format("dd", DateSelected);
			GetWeeklyCalendar(date, 0);
			ShowSelectedDate();
		} catch (Exception ex){
			Log.d("krg", ex.getMessage());
		}
	}
	
	/**
	 * The week is seven days starting at FirstDateOfWeek, not a calendar week; selectedDate is a
	 * two-digit day of month the adapter uses to mark the selection.
	 */
	private void GetWeeklyCalendar(String selectedDate, int weeksToOffset){
		Calendar cal = Calendar.getInstance();
		
		if(FirstDateOfWeek == null){
			// On the first call the strip starts today; cal still holds the current time, and the
			// round trip below brings it to midnight.
			FirstDateOfWeek = TodayDate; 
		}else{
			cal.setTime(FirstDateOfWeek);
		}
		
		cal.add(Calendar.WEEK_OF_YEAR, weeksToOffset);
		
		String strDateSelected = format.format(cal.getTime());
		
		try {
			FirstDateOfWeek = format.parse(strDateSelected);
		} catch (Exception e) {}
		
		cal.add(Calendar.DAY_OF_WEEK, 6);
		
		strDateSelected = format.format(cal.getTime());
		
		try {
			LastDateOfWeek = format.parse(strDateSelected);
		} catch (Exception e) {}

		// Only the two-digit day of month is compared with today's, and the selection moves
		// forward 24 hours when they match.
		if(!showToday&& weeksToOffset == 0){
			String day = (String) DateFormat.format("dd", Calendar.getInstance().getTimeInMillis());
			
			if(day.equals(selectedDate)){
				DateSelected.setTime(DateSelected.getTime() + (1000 * 60 * 60 *24));
				selectedDate = (String) DateFormat.format("dd", DateSelected);
			}
			
			showToday = true;
		}

		DayList = new ArrayList<ClubStudioCalendarHeader>();
		Date currentDate = FirstDateOfWeek;
		// Day i of the strip is FirstDateOfWeek plus i days.
		for (int i = 0; i < 7; i++) {

			cal.setTime(currentDate);
			cal.add(Calendar.DATE, i);
			Date newDate = cal.getTime();
			
			ClubStudioCalendarHeader dHeader = new ClubStudioCalendarHeader();
			// Each header gets a short US weekday name, the full MM/dd/yyyy string used by
			// onClick, and the two-digit day of month.
			dHeader.WeekDay = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
			dHeader.strDate = format.format(newDate);
			dHeader.WeekDate = (String) DateFormat.format("dd", newDate);
			DayList.add(dHeader);
		}
		
		// A fresh adapter is made on every rebuild, so the click listener has to be attached again
		// each time.
		dayadapter = new ClassCalendarHeaderAdapter(getActivity(), DayList, selectedDate, reservationType);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		lvCalendarList.setLayoutManager(layoutManager);
		lvCalendarList.setAdapter(dayadapter);
		dayadapter.notifyDataSetChanged();

		dayadapter.setClickListener(this);
	}
	
	private void ShowSelectedDate() {
		SimpleDateFormat formatter = new SimpleDateFormat( "EEEE, MMMM d, yyyy" );
		txtDateSelected.setText(formatter.format(DateSelected));
	}
	
    @Override
    public void onClick(View view, int position) {
        // Fetch the data
        ClubStudioCalendarHeader p = DayList.get(position);

		// The header's MM/dd/yyyy string is parsed back into a midnight Date.
		strDateSelected = p.strDate;
		
		try {
			DateSelected = format.parse(strDateSelected);
			ShowSelectedDate();
		} catch (Exception e) {
		
		}

		try{
			long diff = DateSelected.getTime() - TodayDate.getTime();
            scrollPage = (int) (diff / (60 * 60 * 1000 * 24));
        } catch (Exception ex){
        }

		// Rebuilds the same week so the tapped day is marked.
		GetWeeklyCalendar(p.WeekDate, 0);

		mOnDateChangedListener.onDateChangedListener(strDateSelected);
    }
	
	public void showToday(boolean show){
		// Takes effect at the next rebuild with offset zero, such as the one in onResume.
		showToday = show;
	}
}
