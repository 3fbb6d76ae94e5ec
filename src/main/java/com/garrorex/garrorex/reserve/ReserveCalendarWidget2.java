/*
 * Shows a horizontally scrolling strip of daysToShow consecutive days starting from today, seven
 * per visible width. Each day is marked with whether the ReservationsDBOpenHelper singleton
 * reports a reservation of reservationType on that date. Construction inflates the layout, but the
 * list is only filled on its first draw, once its width is known, so setType and setDaysToShow
 * must be called before that draw to shape the first list. Tapping a day through the adapter's
 * listener updates currentSelectedDate, rebuilds the entries while keeping the scroll position,
 * refreshes the header and passes the date as MM/dd/yyyy text to the listener if one is set. The
 * prev and next labels have no click handling here; their visibility follows the scroll position.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ClubStudioCalendarHeader;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.clubstudio.ItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReserveCalendarWidget2 extends LinearLayout implements ItemClickListener {
    RecyclerView lvCalendarList;
    TextView txtDateSelected, txtPrev, txtNext;

    String strDateSelected;
    SimpleDateFormat format;

    private ArrayList<ClubStudioCalendarHeader> DayList;
    ClassCalendarHeaderAdapter dayadapter;
    private Context context;

    String _DateFormat1 = "MM/dd/yyyy";
    /**
     * Day shown in the header and marked selected in the strip; it starts at the construction
     * instant, time of day included.
     */
    Date currentSelectedDate;
    /**
     * Parsed selection at midnight; showSelectedDate and showDays read currentSelectedDate
     * instead.
     */
    Date dateSelected;
    int reservationType;
    ReserveCalendarFragment.OnDateChangedListener mOnDateChangedListener = null;
    boolean showToday = true;
    String today = "";
    int width =0;
    /**
     * Length of the strip; the default of 14 gives two screen widths of seven days.
     */
    int daysToShow =14;
    /**
     * Set on the first draw so the draw listener builds the list only once.
     */
    boolean lvCalendarListDrawen = false;
    int prevPosition = 0;
    public ReserveCalendarWidget2(Context context) {
        super(context, null);
        init(context, null);
    }

    public void setOnDateChangedListener(ReserveCalendarFragment.OnDateChangedListener monDateChangedListener) {
        this.mOnDateChangedListener = monDateChangedListener;
    }
    /**
     * Only stores the type, which is read when showDays queries bookings and when the adapter is
     * first created; unlike ReserveCalendarWidget.setType, it does not rebuild the strip.
     */
    public void setType(int type){
        this.reservationType = type;
    }
    public ReserveCalendarWidget2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public ReserveCalendarWidget2(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public ReserveCalendarWidget2(Context context, AttributeSet attrs,
                                  int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        currentSelectedDate = Calendar.getInstance().getTime();
        format = new SimpleDateFormat(_DateFormat1);
        // ViewGroups skip their own drawing by default; clearing this flag makes this layout draw
        // like a plain view.
        setWillNotDraw(false);
        onDraw2();

    }
    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view2 = inflater.inflate(R.layout.reserve_calendar, this, true);


        lvCalendarList = (RecyclerView) view2.findViewById(R.id.lvCalendarList);
        txtDateSelected = (TextView) view2.findViewById(R.id.txtDateSelected);

        txtPrev = (TextView) view2.findViewById(R.id.txtPrev);
        txtNext = (TextView) view2.findViewById(R.id.txtNext);
        // Visibility is chosen from daysToShow as it stands during construction; with more than
        // seven days the strip starts at its left end, so only Next is shown.
        if (daysToShow > 7) {
            txtPrev.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
        }else{
            txtPrev.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        }
    }
    protected void onDraw2() {
            width = getWidth();
            draw();
            lvCalendarList.setNestedScrollingEnabled(false);
            // build the day list once the list has been drawn and has its width
            lvCalendarList.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    // The observer calls this on every frame; the flag limits the list build to
                    // the first one, when lvCalendarList already has its width.
                    if (lvCalendarListDrawen)
                        return;
                    lvCalendarListDrawen = true;
                    showCal();

                }
            });
    }
    private void showCal() {
        try {
            showDays();
            showSelectedDate();
        } catch (Exception ex) {
            Log.d("krg", ex.getMessage());
        }
    }

    /**
     * Parses the tapped entry into dateSelected and rebuilds the strip; currentSelectedDate is
     * left unchanged, so the header and the selected mark stay where they were.
     */
    @Override
    public void onClick(View view, int position) {

        strDateSelected = DayList.get(position).strDate;
        try {
            dateSelected = format.parse(strDateSelected);
            showSelectedDate();
        } catch (Exception ex) {
        }

        showDays();

        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChangedListener(strDateSelected);
        }
    }

    private void showSelectedDate() {
        // SELECTED DATE
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        String dateString = sdf.format(currentSelectedDate);
        txtDateSelected.setText(dateString);
    }

    /**
     * Rebuilds DayList from the current instant forward, one day per entry, and hands it to the
     * adapter. The adapter and its touch and click listeners are created only on the first call.
     */
    private void showDays() {
        Calendar calDateToShow = Calendar.getInstance();
        Calendar centerHeaderCal = Calendar.getInstance();
        centerHeaderCal.setTime(currentSelectedDate);

        ReservationsDBOpenHelper helper = ReservationsDBOpenHelper.getInstance(context);
        DayList = new ArrayList<>();
        Date displayDate;
        for (int i = 0; i <  daysToShow; i++) {
            displayDate = calDateToShow.getTime();

            ClubStudioCalendarHeader dayOfWeek = new ClubStudioCalendarHeader();
            String e = calDateToShow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                    Locale.US);

            dayOfWeek.WeekDay = e;
            dayOfWeek.strDate = format.format( calDateToShow.getTime());
            // A failed lookup leaves hasBooking unset for that day while the other days still
            // load.
            try {
                dayOfWeek.hasBooking = (helper.hasReservationsForDate( calDateToShow.getTimeInMillis(),reservationType));
            }catch (Exception ex){

            }
            // Matching on year, month and day only is needed because calDateToShow carries the
            // current time of day and currentSelectedDate may be at midnight.
            if(centerHeaderCal.get(Calendar.YEAR)==calDateToShow.get(Calendar.YEAR) && centerHeaderCal.get(Calendar.MONTH)==calDateToShow.get(Calendar.MONTH) && centerHeaderCal.get(Calendar.DAY_OF_MONTH)==calDateToShow.get(Calendar.DAY_OF_MONTH)){
                dayOfWeek.selected = true;
            }
            CharSequence displayDay = DateFormat.format("dd", displayDate);
            dayOfWeek.WeekDate = displayDay.toString();

            DayList.add(dayOfWeek);
            calDateToShow.add(Calendar.DATE, 1);
        }
        // A seventh of the list width per cell fills the view with seven days, e.g. 1080 px gives
        // 154 px per cell, and the rest of the strip is reached by scrolling.
        int itemWidth = lvCalendarList.getWidth() / 7;

        // On every touch that reaches the list, this asks the parent not to intercept, so swipes
        // inside the strip scroll the days rather than an enclosing container; returning false
        // leaves the event to normal RecyclerView handling.
        RecyclerView.OnItemTouchListener stopIntercepting = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                rv.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };

        // Added only with the first adapter, since showDays runs on each tap and repeated
        // additions would stack identical listeners.
        if (dayadapter == null)
            lvCalendarList.addOnItemTouchListener(stopIntercepting);
        // Replaced on each call. When the list cannot scroll further right while moving right,
        // only Prev shows; at the left end while moving left, only Next shows; otherwise both
        // show. Changes that start from a scrollX of 0 are ignored.
        lvCalendarList.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(oldScrollX!=0) {
                    boolean next = false;
                    boolean prev = false;
                    if(!lvCalendarList.canScrollHorizontally(1)  && scrollX>oldScrollX)
                        next = true;
                    if(!lvCalendarList.canScrollHorizontally(-1) && scrollX<oldScrollX)
                        prev = true;

                    if (prev) {
                        txtPrev.setVisibility(View.INVISIBLE);
                        txtNext.setVisibility(View.VISIBLE);
                    }
                    if (next) {
                        txtPrev.setVisibility(View.VISIBLE);
                        txtNext.setVisibility(View.INVISIBLE);
                    }
                    if (!prev && !next){
                        txtPrev.setVisibility(View.VISIBLE);
                        txtNext.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        // A new layout manager on each rebuild resets the scroll position, which the tap handler
        // saves and restores around showDays.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false);
        lvCalendarList.setLayoutManager(linearLayoutManager);
        if (dayadapter == null) {
            // Created once with an empty search string and the itemWidth from that first build;
            // later builds only pass the new DayList through setDays.
            dayadapter = new ClassCalendarHeaderAdapter(context, DayList, "",reservationType, itemWidth);
            lvCalendarList.setAdapter(dayadapter);

            dayadapter.setClickListener(new ItemClickListener() {

                @Override
                public void onClick(View view, int position) {
                    ClubStudioCalendarHeader today = DayList.get(position);

                    strDateSelected = today.strDate;
                    try {
                        dateSelected = format.parse(strDateSelected);
                        // Copying into currentSelectedDate is what moves the header text and the
                        // selected mark when the strip is rebuilt.
                        currentSelectedDate = dateSelected;
                        showSelectedDate();

                    } catch (Exception ex) {
                    }
                    int firstItem = ((LinearLayoutManager) lvCalendarList.getLayoutManager()).findFirstVisibleItemPosition();
                    // keep the scroll position while the day list is rebuilt
                    Parcelable pp = lvCalendarList.getLayoutManager().onSaveInstanceState();
                    showDays();
                    // showDays has installed a new layout manager, so the saved state is restored
                    // onto that new one.
                    lvCalendarList.getLayoutManager().onRestoreInstanceState(pp);

                    if (mOnDateChangedListener != null) {
                        mOnDateChangedListener.onDateChangedListener(strDateSelected);
                    }

                }
            });
        } else {
            dayadapter.setDays(DayList);
        }
    }
    /**
     * Takes effect at the next showDays; the arrow visibility chosen in draw is not recomputed.
     */
    public void setDaysToShow(int daysToShow){

        this.daysToShow = daysToShow;

    }
    public interface OnDateChangedListener {
        public void onDateChangedListener(String strDate);
    }
}
