/*
 * Shows a horizontal strip of seven consecutive days above a header that spells out the selected
 * date, and reports each pick to a ReserveCalendarFragment.OnDateChangedListener as MM/dd/yyyy
 * text. The constructors fix TodayDate at local midnight and inflate the layout. The strip itself
 * is first built when setType runs showCal. Tapping a day, or pressing the previous or next label
 * to shift the strip by one week, updates DateSelected, rebuilds the seven entries with a fresh
 * adapter in GetWeeklyCalendar, then calls the listener, which must be set beforehand.
 * FirstDateOfWeek carries the strip's start date from one call to the next.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

@Deprecated
public class ReserveCalendarWidget extends LinearLayout implements ItemClickListener {
    RecyclerView lvCalendarList;
    TextView txtDateSelected, txtPrev, txtNext;

    /**
     * Last selected or navigated-to day as MM/dd/yyyy text; this is the string handed to the
     * listener.
     */
    String strDateSelected;
    SimpleDateFormat format;

    private ArrayList<ClubStudioCalendarHeader> DayList;
    ClassCalendarHeaderAdapter dayadapter;
    private Context context;

    /**
     * Pattern used by format for each entry's strDate and for truncating dates: formatting then
     * parsing drops the time of day, so 3:45 PM on a day becomes 12:00 AM of that day in the
     * default time zone.
     */
    String _DateFormat1 = "MM/dd/yyyy";
    /**
     * Whole days from TodayDate to DateSelected, recomputed after each tap or week change.
     */
    int scrollPage = 0;
    int scrollWeek = 0;
    /**
     * Start of the seven-day strip at local midnight; null until the first GetWeeklyCalendar call,
     * which seeds it from TodayDate.
     */
    Date FirstDateOfWeek;
    Date LastDateOfWeek;
    Date DateSelected;
    Date TodayDate;
    int reservationType;
    ReserveCalendarFragment.OnDateChangedListener mOnDateChangedListener = null;
    /**
     * While false, the next rebuild with n of 0 moves the highlight off today's day of month to
     * the following day, then sets this back to true.
     */
    boolean showToday = true;
    String today = "";

    public ReserveCalendarWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public void setOnDateChangedListener(ReserveCalendarFragment.OnDateChangedListener monDateChangedListener) {
        this.mOnDateChangedListener = monDateChangedListener;
    }
    /**
     * Stores the type passed to each new adapter and builds the strip; the layout views already
     * exist from init, so this can run right after construction.
     */
    public void setType(int type){
        reservationType = type;
        showCal();
    }

    public ReserveCalendarWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public ReserveCalendarWidget(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public ReserveCalendarWidget(Context context, AttributeSet attrs,
                                 int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        DateSelected = Calendar.getInstance().getTime();
        format = new SimpleDateFormat(_DateFormat1);

        // The round trip through format yields today's date at midnight, and TodayDate copies it
        // so later differences count whole days from midnight.
        strDateSelected = format.format(DateSelected);
        try {
            DateSelected = format.parse(strDateSelected);
            TodayDate = new Date(DateSelected.getTime());
        } catch (Exception ex) {

        }
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view2 = inflater.inflate(R.layout.reserve_calendar, this, true);

        lvCalendarList = (RecyclerView) view2
                .findViewById(R.id.lvCalendarList);
        txtDateSelected = (TextView) view2
                .findViewById(R.id.txtDateSelected);

        txtPrev = (TextView) view2
                .findViewById(R.id.txtPrev);
        txtNext = (TextView) view2
                .findViewById(R.id.txtNext);

        // Previous hides itself and shows Next, and Next does the reverse, so after the first
        // press the user can only alternate between two adjacent weeks.
        txtPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                txtPrev.setVisibility(View.INVISIBLE);
                txtNext.setVisibility(View.VISIBLE);
                ShowNextPrevWeekSchedule(true);
            }
        });
        txtNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                txtPrev.setVisibility(View.VISIBLE);
                txtNext.setVisibility(View.INVISIBLE);
                ShowNextPrevWeekSchedule(false);
            }
        });
    }

    private void showCal() {
        try {

            // Only the two-digit day of month, e.g. "07", is passed as the day to hand the
            // adapter, with n of 0 so the strip stays on FirstDateOfWeek.
            CharSequence now = DateFormat.format("dd", DateSelected);
            GetWeeklyCalendar(now.toString(), 0);
            ShowSelectedDate();

        } catch (Exception ex) {
            Log.d("krg", ex.getMessage());
        }
    }

    /**
     * Same handling as the click listener installed in GetWeeklyCalendar: the tapped entry's
     * strDate becomes the selection, the header updates and the strip is rebuilt over the same
     * seven days.
     */
    @Override
    public void onClick(View view, int position) {
        ClubStudioCalendarHeader today = DayList.get(position);

        strDateSelected = today.strDate;
        try {
            DateSelected = format.parse(strDateSelected);
            ShowSelectedDate();

        } catch (Exception ex) {
        }
        try {
            long diff = DateSelected.getTime() - TodayDate.getTime();
            // Integer division truncates toward zero: a day three days ahead gives 259200000 /
            // 86400000 = 3, and a day before today gives a negative count.
            int diffInDays = (int) (diff / (1000 * 60 * 60 * 24));
            scrollPage = diffInDays;
        } catch (Exception ex) {


        }
        // Rebuilding with n of 0 keeps the same seven days and only changes which day of month is
        // handed to the adapter.
        GetWeeklyCalendar(today.WeekDate, 0);
        mOnDateChangedListener.onDateChangedListener(strDateSelected);
    }

    /**
     * Moves FirstDateOfWeek by one week in either direction and selects that new first day, so a
     * strip starting Wed 10 moves to start Wed 3 or Wed 17.
     */
    private void ShowNextPrevWeekSchedule(boolean isPrev) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(FirstDateOfWeek);
        if (isPrev)
            cal.add(Calendar.WEEK_OF_YEAR, -1);
        else
            cal.add(Calendar.WEEK_OF_YEAR, +1);
        Date date = cal.getTime();
        // Formatting then parsing keeps FirstDateOfWeek at midnight; DateSelected then refers to
        // the same Date object.
        strDateSelected = format.format(date);
        try {
            FirstDateOfWeek = format.parse(strDateSelected);
            DateSelected = FirstDateOfWeek;
        } catch (Exception ex) {

        }

        // The last day is six days after the new first day, e.g. 17 gives 23.
        cal.add(Calendar.DAY_OF_WEEK, 6);
        date = cal.getTime();
        String strLastDate = format.format(date);
        try {
            LastDateOfWeek = format.parse(strLastDate);
        } catch (Exception ex) {
        }
        ShowSelectedDate();
        try {
            long diff = DateSelected.getTime() - TodayDate.getTime();
            int diffInDays = (int) (diff / (1000 * 60 * 60 * 24));
            scrollPage = diffInDays;
        } catch (Exception ex) {

        }
        CharSequence now = DateFormat.format("dd", DateSelected);
        // GetWeeklyCalendar with n of 0 starts from the FirstDateOfWeek just moved, so the strip
        // is not shifted a second time; it replaces dayadapter, which is then refreshed.
        GetWeeklyCalendar(now.toString(), 0);
        dayadapter.notifyDataSetChanged();

        mOnDateChangedListener.onDateChangedListener(strDateSelected);
    }

    private void ShowSelectedDate() {
        // SELECTED DATE
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        String dateString = sdf.format(DateSelected);
        txtDateSelected.setText(dateString);
    }

    /**
     * Builds the seven entries from FirstDateOfWeek shifted by n weeks, installs a new adapter
     * with td as the day of month to hand it, and rewires clicks. Entries start on whatever
     * weekday FirstDateOfWeek falls on, so a Thursday gives Thu through Wed.
     */
    private void GetWeeklyCalendar(String td, int n) {
        String strSearchDay = td;

        Calendar c = Calendar.getInstance();
        // On the first call c stays at the current instant; the format and parse round trip below
        // brings it to the same midnight as TodayDate.
        if (FirstDateOfWeek == null) {
            FirstDateOfWeek = TodayDate;
        } else {
            c.setTime(FirstDateOfWeek);
        }
        c.add(Calendar.WEEK_OF_YEAR, n);

        Date date = c.getTime();
        String strFirstDate = format.format(date);
        try {
            FirstDateOfWeek = format.parse(strFirstDate);
        } catch (Exception ex) {

        }
        c.add(Calendar.DAY_OF_WEEK, 6);
        date = c.getTime();
        String strLastDate = format.format(date);
        try {
            LastDateOfWeek = format.parse(strLastDate);
        } catch (Exception ex) {

        }
        // If today's day of month equals td, DateSelected moves forward 24 hours and that next
        // day's number becomes the one handed to the adapter.
        if(!showToday&&n==0){
            Calendar cc = Calendar.getInstance();
            CharSequence s=  android.text.format.DateFormat.format("dd", cc.getTimeInMillis());
           if( s.equals(strSearchDay)) {
               DateSelected.setTime(DateSelected.getTime() + 1000L*60*60*24);
               CharSequence displayDay =android.text.format.DateFormat.format("dd", DateSelected);
               strSearchDay  = displayDay.toString();
           }
           showToday = true;


        }
        Date displayDate;
        DayList = new ArrayList<ClubStudioCalendarHeader>();
        Date StartDate = FirstDateOfWeek;
        // Each pass resets c to the start and adds i days, so month ends roll over, e.g. Jan 29
        // plus 3 gives Feb 1.
        for (int i = 0; i < 7; i++) {
            c.setTime(StartDate);
            c.add(Calendar.DATE, i);
            displayDate = c.getTime();

            ClubStudioCalendarHeader today = new ClubStudioCalendarHeader();
            // Day names are fixed to US English short forms such as "Mon", whatever the device
            // locale.
            String e = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                    Locale.US);

            today.WeekDay = e;
            today.strDate = format.format(displayDate);
            CharSequence displayDay = DateFormat.format("dd", displayDate);
            today.WeekDate = displayDay.toString();

            DayList.add(today);
        }

        // A new adapter and a new horizontal layout manager are installed on every rebuild, so the
        // click listener below has to be set on each new adapter.
        dayadapter = new ClassCalendarHeaderAdapter(context, DayList, strSearchDay, reservationType);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false);
        lvCalendarList.setLayoutManager(linearLayoutManager);

        lvCalendarList.setAdapter(dayadapter);
        dayadapter.notifyDataSetChanged();

        dayadapter.setClickListener(new ItemClickListener() {

            @Override
            public void onClick(View view, int position) {

                ClubStudioCalendarHeader today = DayList.get(position);

                strDateSelected = today.strDate;
                try {
                    DateSelected = format.parse(strDateSelected);
                    ShowSelectedDate();

                } catch (Exception ex) {
                }
                try {
                    long diff = DateSelected.getTime() - TodayDate.getTime();
                    int diffInDays = (int) (diff / (1000 * 60 * 60 * 24));
                    scrollPage = diffInDays;
                } catch (Exception ex) {


                }
                GetWeeklyCalendar(today.WeekDate, 0);
                mOnDateChangedListener.onDateChangedListener(strDateSelected);
            }
        });
    }
    public interface OnDateChangedListener {
        public void onDateChangedListener(String date);
    }
}
