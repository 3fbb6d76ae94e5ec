/*
 * Renders a month grid inside an ImageView: a weekday header band, six rows of seven day cells
 * covering the shown month plus spill-over days from its neighbours, a border and optional grid
 * lines, and it reports taps, long presses and swipes to listeners. An Android MonthDisplayHelper
 * holds the shown year and month. Every navigation or data setter replaces or moves the helper,
 * calls initCells to rebuild the Cell matrix from the stored layout edges, style fields and marked
 * dates, then invalidates so onDraw paints the cells and the chrome. Selection is tracked on the
 * view as one previous cell plus its saved colour and style. When accessibility was on at
 * construction, initCells also builds one virtual node per cell for the node provider and hover
 * dispatch.
 */
package com.rensavia.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.ImageView;

import com.garrorex.garrorex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Styleable attributes set the starting values. Most public setters only change a field, so the
 * new value shows up at the next initCells or onDraw, not at once.
 */
public class G2CalendarView extends ImageView {

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The edges must be stored before initCells runs, because the cell size is derived from
        // them. Any rebuild that happens before the first layout sees zeros and produces cells of
        // zero size.
        _top = top;
        _bottom = bottom;
        _left = left;
        _right = right;
        initCells();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Stored as an ordinal in _gridStyle, and onDraw compares against ordinals, so the constant
     * order matters: none 0, vertical 1, horizontal 2, full 3.
     */
    public enum GridStyle { none, vertical, horizontal, full }
    /**
     * Kept as an ordinal (left 0, right 1, center 2, centertop 3) and handed to every cell, both
     * in initCells and again on every draw.
     */
    public enum DateAlignment { left, right, center, centertop }
    /**
     * Each constant carries a distinct power of two as an int. The shown code only tests for icon
     * with ==, against the today style.
     */
    public enum DateStyle {
        none(0),
        shade(1),
        spot(2),
        icon(4),
        bold(8),
        circle(16),
        outline(32);

        public int value;
        DateStyle(int val) {
            value = val;
        }
    }
    public enum TextFontSize { xxxsmall, xxsmall, xsmall, small, medium, large, xlarge }

    /**
     * Set at construction and moved only by setTimeInMillis. goToday and setDate replace the
     * helper without touching it.
     */
    private Calendar mRightNow = null;
    /**
     * Rows are weeks and columns run Sunday to Saturday, since the two-argument MonthDisplayHelper
     * starts weeks on Sunday. Until the first initCells the array holds only nulls.
     */
    private Cell[][] mCells = new Cell[6][7];
    Context context;
    private final AccessibilityManager mAccessibilityManager;
    MonthDisplayHelper mHelper;
    private OnDateSelectListener mOnDateSelectListener = null;
    private OnLongPressListener mOnLongPressListener = null;
    private OnSwipeListener mOnSwipeListener = null;
    private AccessibilityNodeProvider mAccessibilityNodeProvider;
    /**
     * Remembers which virtual cell the hover pointer was last over, so that moving to another cell
     * can send an exit for the old cell and an enter for the new one.
     */
    private VirtualView mLastHoveredChild;

    /**
     * Drawn left to right in this order, matching the Sunday-first columns of the helper.
     */
    private String[] titleDays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Parent-relative layout edges captured in onLayout. Both initCells and onDraw use only their
     * differences, as width and height.
     */
    private int _top = 0, _bottom = 0, _left = 0, _right = 0;
    /**
     * Field initializers run after the super constructor, so getContext is already available here.
     */
    final float densityMultiplier = this.getContext().getResources().getDisplayMetrics().density;
    final int defaultFontSize = (int) (new Paint().getTextSize() * densityMultiplier);
    /**
     * One density-independent pixel, rounded to whole device pixels; for example, density 2.75
     * gives 3.
     */
    final int defaultLinwWidth = Math.round(1 * densityMultiplier);

    /**
     * Header band height, computed once in initCalendarView from the header font pixel size.
     */
    private int _titleHeight = 0;
    private int _gridLineWidth = defaultLinwWidth;
    private int _borderWidth = defaultLinwWidth;
    private int _borderColor = 0xFFDDDDDD;
    private int _gridStyle = GridStyle.full.ordinal();
    private int _gridColor = 0xFFDDDDDD;
    private int _gridWidth = defaultLinwWidth;
    /**
     * A selection requested through SelectDay, kept so that the next initCells can apply it to the
     * freshly built cells and then clear it.
     */
    private Date _selectDate;

    private int _tapColor = 0xFF00FFFF;

    /**
     * A value of zero turns selection off entirely, because selectCell and SetSelectedDate do
     * nothing while it is zero.
     */
    private int _selectedCellColor = 0x00000000;
    private int _selectedCellStyle = DateStyle.outline.value;
    private int _selectedCellLineWidth = defaultLinwWidth;

    /**
     * The selected cell's own colour and style from before it was selected, restored when the
     * selection moves away.
     */
    private int _previousCellColor = 0x00000000;
    private int _previousCellStyle = 0;
    private Cell _previousCell = null;

    private int _headerBackground = 0xFFDDDDDD;
    private int _headerFontColor = 0xFF000000;
    private int _headerFontSize = defaultFontSize;
    private boolean _headerFontBold = true;

    /**
     * Zero is DateAlignment.left.
     */
    private int _dateAlignment = 0;
    private int _dateFontSize = defaultFontSize;
    private int _dateFontColor = 0xFF000000;
    private boolean _dateFontBold = false;
    private int _dateFontColor_Noncurrent = 0xFF8D8D8D;
    private int _dateCellColor_Noncurrent = 0xFFEDEDED;
    private int _dateFontColor_Weekend = 0xDDDD0000;

    private int _textFontColor = 0xFF000000;
    private int _textFontBackgroundColor = 0x00000000;
    private int _textFontSize = defaultFontSize;
    private boolean _textFontBold = false;
    private boolean _wrapText = false;
    private boolean _showTextAsRing = false;

    private boolean _markToday = false;
    private int _markTodayColor = Color.parseColor("#A4DAFF");
    private int _markTodayStyle = DateStyle.shade.value;
    private int _markTodayLineWidth = defaultLinwWidth;

    private int _markedDayColor = Color.parseColor("#A4DAFF");
    private int _markedDayStyle = DateStyle.spot.value;
    private int _markedDayFontColor = 0xFF000000;
    private boolean _markedDayCurrentMonthOnly = false;
    private boolean _markedDayUseDayColor = false;
    private int _markedDayLineWidth = defaultLinwWidth;
    private int _markedDayLineSpacing = defaultLinwWidth;
    /**
     * After setDates(ArrayList) this field is the caller's own list object, not a copy.
     */
    private ArrayList<CellData> _datesToMark = new ArrayList<>();
    private ArrayList<CellText> _textToDisplay = new ArrayList<>();
    private int _brandID;


    Drawable mDecoration = null;
    /**
     * Pixel sizes actually used for drawing, separate from the _*FontSize fields, which hold the
     * attribute values.
     */
    private float _headerFontPx,_dateFontPx,_textFontPx;
    /**
     * Starting values only. initCells overwrites all four from the layout on every rebuild, and
     * the touch code uses width and height as the tap threshold.
     */
    private int CELL_HEIGH = 53;
    private int CELL_WIDTH = 58;
    private int CELL_MARGIN_TOP = 92;
    private int CELL_MARGIN_LEFT = 39;
    /**
     * One virtual accessibility view per cell, in row-major order, rebuilt by initCells.
     */
    private final List<VirtualView> mChildren = new ArrayList<>();
    /**
     * Time of the last ACTION_DOWN, in milliseconds, used to tell a long press from a tap.
     */
    private long downStart = 0;

    public G2CalendarView(Context context) {
        this(context, null);
    }

    public G2CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the accessibility state, loads the today icon, then reads every styleable attribute
     * with the current field value as its default, and finally builds the helper.
     */
    public G2CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mAccessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Captured once. initCells creates virtual views only when this was true here, so turning
        // accessibility on later adds no virtual nodes.
        isAccessibilityEnabled = mAccessibilityManager.isEnabled();
        isExploreByTouchEnabled = mAccessibilityManager.isTouchExplorationEnabled();
        mDecoration = context.getResources().getDrawable(R.drawable.calendar_view_today_icon);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.g2_calendarview);
        _borderColor = a.getInt(R.styleable.g2_calendarview_border_color, _borderColor);
        _gridColor = a.getInt(R.styleable.g2_calendarview_grid_color, _gridColor);
        _gridStyle = a.getInt(R.styleable.g2_calendarview_grid_style, _gridStyle);
        _gridWidth = a.getDimensionPixelSize(R.styleable.g2_calendarview_grid_width, _gridWidth);
        _selectedCellColor = a.getInt(R.styleable.g2_calendarview_selected_cellcolor, _selectedCellColor);
        _selectedCellStyle = a.getInt(R.styleable.g2_calendarview_selected_cellstyle, _selectedCellStyle);
        _selectedCellLineWidth = a.getDimensionPixelSize(R.styleable.g2_calendarview_selected_cell_line_width, _selectedCellLineWidth);
        _tapColor = a.getInt(R.styleable.g2_calendarview_tap_color, _tapColor);
        _borderWidth = a.getDimensionPixelSize(R.styleable.g2_calendarview_border_width, _borderWidth);
        _headerBackground = a.getInt(R.styleable.g2_calendarview_header_background, _headerBackground);
        _headerFontColor = a.getInt(R.styleable.g2_calendarview_header_fontcolor, _headerFontColor);
        _headerFontSize = a.getDimensionPixelSize(R.styleable.g2_calendarview_header_fontsize, _headerFontSize);
        _headerFontBold = a.getBoolean(R.styleable.g2_calendarview_header_fontbold, _headerFontBold);
        _dateAlignment = a.getInt(R.styleable.g2_calendarview_date_alignment, _dateAlignment);
        _dateFontColor = a.getInt(R.styleable.g2_calendarview_date_fontcolor, _dateFontColor);
        _dateFontSize = a.getDimensionPixelSize(R.styleable.g2_calendarview_date_fontsize, _dateFontSize);
        _dateFontBold = a.getBoolean(R.styleable.g2_calendarview_date_fontbold, _dateFontBold);
        _dateFontColor_Noncurrent = a.getInt(R.styleable.g2_calendarview_date_fontcolor_noncurrent, _dateFontColor_Noncurrent);
        _dateCellColor_Noncurrent = a.getInt(R.styleable.g2_calendarview_date_cellcolor_noncurrent, _dateCellColor_Noncurrent);
        _dateFontColor_Weekend = a.getInt(R.styleable.g2_calendarview_date_fontcolor_weekend, _dateFontColor_Weekend);
        _textFontColor = a.getInt(R.styleable.g2_calendarview_text_fontcolor, _textFontColor);
        _textFontSize = a.getDimensionPixelSize(R.styleable.g2_calendarview_text_fontcolor, _textFontSize);
        _textFontBold = a.getBoolean(R.styleable.g2_calendarview_text_fontbold, _textFontBold);
        _wrapText = a.getBoolean(R.styleable.g2_calendarview_wrap_text, _wrapText);
        _showTextAsRing = a.getBoolean(R.styleable.g2_calendarview_show_text_as_ring,_showTextAsRing);
        _markToday = a.getBoolean(R.styleable.g2_calendarview_mark_today, _markToday);
        _markTodayColor = a.getInt(R.styleable.g2_calendarview_mark_todaycolor, _markTodayColor);
        _markTodayStyle = a.getInt(R.styleable.g2_calendarview_mark_todaystyle, _markTodayStyle);
        _markTodayLineWidth = a.getDimensionPixelSize(R.styleable.g2_calendarview_marked_today_line_width, _markTodayLineWidth);
        _markedDayColor = a.getInt(R.styleable.g2_calendarview_marked_daycolor, _markedDayColor);
        _markedDayStyle = a.getInt(R.styleable.g2_calendarview_marked_daystyle, _markedDayStyle);
        _markedDayFontColor = a.getInt(R.styleable.g2_calendarview_marked_dayfontcolor, _markedDayFontColor);
        _markedDayCurrentMonthOnly = a.getBoolean(R.styleable.g2_calendarview_marked_daycurrentmonth, _markedDayCurrentMonthOnly);
        _markedDayLineWidth = a.getDimensionPixelSize(R.styleable.g2_calendarview_marked_daylinewidth, _markedDayLineWidth);
        _markedDayUseDayColor = a.getBoolean(R.styleable.g2_calendarview_marked_dayusedaycolor, _markedDayUseDayColor);
        _markedDayLineSpacing = a.getDimensionPixelSize(R.styleable.g2_calendarview_marked_daylinewidth, _markedDayLineSpacing);
        // Must follow the last attribute read, because a recycled TypedArray may not be used
        // again.
        a.recycle();
        // Comes last because it copies the font sizes just read into the pixel fields and measures
        // the header height.
        initCalendarView();
    }

    public void setBorderColor(int color) {
        _borderColor = color;
    }
    public void setGridColor(int color) {
        _gridColor = color;
    }
    public void setGridStyle(int style) {
        _gridStyle = style;
    }
    public void setGridWidth(int width) {
        _gridWidth = width;
    }
    /**
     * getTextColor compares this value against 5. The new value applies at the next initCells.
     */
    public void setBrandID(int brand){this._brandID = brand;}
    public void setSelectedCellColor(int color) {
        _selectedCellColor = color;
    }
    public void setSelectedCellStyle(int style) {_selectedCellStyle = style;}
    public void setSelectedCellLineWidth(int width) {
        _selectedCellLineWidth = width;
    }
    public void setSelectedCellStyle(DateStyle style) {
        _selectedCellStyle = style.value;
    }
    public void setBorderWidth(int width) {
        _borderWidth = width;
    }
    public void setHeaderBackground(int color) {
        _headerBackground = color;
    }
    public void setHeaderFontColor(int color) {
        _headerFontColor = color;
    }
    public void setHeaderFontSize(int size) {
        // Takes device pixels with no density scaling. The header band height is not recomputed,
        // so a larger font can overflow the band.
        _headerFontSize = size;
        _headerFontPx = size;
    }
    public void setHeaderFontBold(boolean state) {
        _headerFontBold = state;
    }
    public void setDateFontColor(int color) {
        _dateFontColor = color;
    }
    public void setDateFontSize(int size) {
        _dateFontSize = size;
        _dateFontPx = size;
    }
    public void setDateFontBold(boolean state) {
        _dateFontBold = state;
    }
    public void setTextFontColor(int color) {
        _textFontColor = color;
    }
    /**
     * Takes density-independent units and scales them; for example, 12 at density 2 gives 24
     * pixels. Cells receive the new size only for marked dates, at the next initCells.
     */
    public void setTextFontSize(float size) {
        _textFontPx = (size * densityMultiplier);
    }
    public void setTextFontBold(boolean state) {
        _textFontBold = state;
    }
    public void setTextWrap(boolean state) { _wrapText = state; }
    public void setShowTextAsRing(boolean state) { _showTextAsRing = state; }
    public void setMarkToday(boolean state) {
        _markToday = state;
    }
    /**
     * setTodayStyle patches the existing cells in place without rebuilding them or invalidating,
     * so the change appears on the next draw.
     */
    public void setMarkTodayColor(int color) {
        _markTodayColor = color;
        setTodayStyle();
    }
    public void setMarkTodayStyle(int style) {
        _markTodayStyle = style;
        setTodayStyle();
    }
    public void setMarkTodayStyle(DateStyle style) {
        _markTodayStyle = style.value;
        setTodayStyle();
    }
    public void setMarkTodayLineWidth(int width) {
        _markTodayLineWidth = width;
    }
    /**
     * Expects a DateAlignment ordinal.
     */
    public void setDateAlignment(int alignment) {_dateAlignment = alignment;}
    public void setDateAlignment(DateAlignment alignment) {_dateAlignment = alignment.ordinal();}
    public void setMarkedDayColor(int color) {
        _markedDayColor = color;
    }
    public void setMarkedDayUseDayColor(boolean useDayColor) {
        _markedDayUseDayColor = useDayColor;
    }
    public void setMarkedDayStyle(int style) {
        _markedDayStyle = style;
    }
    public void setMarkedDayStyle(DateStyle style) {
        _markedDayStyle = style.value;
    }
    public void setMarkedDayLineWidth(int width) {
        _markedDayLineWidth = width;
    }
    public void setMarkedDayLineSpacing(int width) {
        _markedDayLineSpacing = width;
    }
    public void setMarkedDaysCurrentMonthOnly(boolean markCurrentMonthOnly) {
        _markedDayCurrentMonthOnly = markCurrentMonthOnly;
    }

    // Method to mark days
    public void setDates(ArrayList<CellData> datesToMark) {
        // Holds the passed list itself, so later changes the caller makes to it are seen at the
        // next rebuild.
        _datesToMark = datesToMark;
        initCells();
        invalidate();
    }

    public ArrayList<CellData> getDates() {
        return _datesToMark;
    }

    // Method to mark days
    public void setDates(HashMap<Long, CellData> datesToMark) {
        // Clears the current list in place, which also empties a list earlier handed to
        // setDates(ArrayList). HashMap iteration order decides which duplicate entry is applied
        // last.
        _datesToMark.clear();
        for (CellData datesToMark_Value : datesToMark.values()) {
            _datesToMark.add(datesToMark_Value);
        }
        initCells();
        invalidate();
    }

    public void addDates(ArrayList<CellData> datesToMark) {
        // Appends each entry, then rebuilds and invalidates after each one.
        for (int i = 0; i < datesToMark.size(); i++) {
            _datesToMark.add(datesToMark.get(i));
            initCells();
            invalidate();
        }
    }

    // Method to mark days
    public void addDates(HashMap<Long, CellData> datesToMark) {

        for (CellData datesToMark_Value : datesToMark.values()) {
            _datesToMark.add(datesToMark_Value);
        }
        initCells();
        invalidate();
    }

    /**
     * Sets up the helper for the current month, copies the font sizes into their pixel fields and
     * measures the header height. No cells are built here; onLayout does that.
     */
    private void initCalendarView() {

        mRightNow = Calendar.getInstance();

        getResources();

        // Gives the ImageView a transparent image, so all visible content comes from onDraw.
        setImageResource(android.R.color.transparent);

        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
        // These pixel sizes are first copied here, at construction; the font size setters update them later.
        _headerFontPx = _headerFontSize;
        _dateFontPx = _dateFontSize;
        _textFontPx = _textFontSize;

        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(_headerFontPx);
        // The cast applies to the sum before doubling, so an ascent of -30.4 and a descent of 8.1
        // give (int)38.5 = 38, times 2 = 76. The measurement always uses a bold face, whatever
        // _headerFontBold is set to.
        _titleHeight = (int) (-paint.ascent() + paint.descent()) * 2;
    }

    /**
     * Works in two passes. The first labels each of the 42 slots with its day, month and year. The
     * second lays out a Rect per slot and creates a Cell, then applies weekend and non-current
     * colours, the today mark, marked-date styling and text, and builds the accessibility views. A
     * pending selection is reapplied at the end.
     */
    private void initCells() {
        CalendarDay[][] calendaydays = new CalendarDay[6][7];
        // -1 before the current month, 0 inside it, 1 after it
        int Status = -1;
        for (int i = 0; i < calendaydays.length; ++i) {

            // Returns seven day numbers for the row, and out-of-month slots carry the neighbouring
            // month's numbers, for example 29, 30, 31, 1, 2, 3, 4.
            int[] week = mHelper.getDigitsForRow(i);
            for (int j = 0; j < week.length; ++j)
                if (mHelper.isWithinCurrentMonth(i, j)) {
                    calendaydays[i][j] = new CalendarDay(week[j], true, mHelper.getYear(), mHelper.getMonth());
                    Status = 0;
                } else {
                    if (Status == 0) {
                        Status = 1;
                    }
                    int year = mHelper.getYear();
                    int month = mHelper.getMonth();
                    // Months are zero-based and wrap at the year boundary: before month 0 comes
                    // month 11 of the previous year, and after month 11 comes month 0 of the next
                    // year.
                    if (Status < 0) {
                        month--;
                        if (month < 0) {
                            month = 11;
                            year--;
                        }
                    } else {
                        month++;
                        if (month > 11) {
                            month = 0;
                            year++;
                        }
                    }
                    calendaydays[i][j] = new CalendarDay(week[j], false, year, month);

                }
        }

        Calendar instance = Calendar.getInstance();
        int nDay = -1;
        if ((mHelper.getYear() == instance.get(Calendar.YEAR)) && (mHelper.getMonth() == instance.get(Calendar.MONTH))) {
            nDay = instance.get(Calendar.DATE);
        }
        // The names are crossed: fLeft holds the top edge, fTop the left, fRight the bottom and
        // fBottom the right. That is why width is fBottom - fTop and height is fRight - fLeft.
        float fLeft = (float) _top;
        float fTop = (float) _left;
        float fRight = (float) _bottom;
        float fBottom = (float) _right;
        float nTitleHeight = _titleHeight;
        float nTotalWidth = fBottom - fTop;
        float nTotalHeight = fRight - fLeft - nTitleHeight;
        float fCol = 7f;
        float fRow = 6f;
        // With a width of 700, a height of 680 and a title of 80, each cell is 700/7 = 100 wide
        // and (680-80)/6 = 100 high. Fractions are truncated, so a few pixels may stay unused at
        // the right and bottom.
        float nCol = nTotalWidth / fCol;
        float nRow = nTotalHeight / fRow;
        CELL_WIDTH = (int) (nCol);
        CELL_HEIGH = (int) (nRow);
        CELL_MARGIN_LEFT = _borderWidth;
        CELL_MARGIN_TOP = (int) nTitleHeight;
        // The first cell starts just inside the left border and just below the header band. Each
        // Cell later gets its own copy of this moving Rect.
        Rect rect = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_MARGIN_LEFT + CELL_WIDTH, CELL_MARGIN_TOP + CELL_HEIGH);
        mChildren.clear();
        // i, j and k hold today's month, day and year for the today check. l counts virtual view
        // ids, starting from 0 after the first pre-increment.
        Calendar cal = Calendar.getInstance();
        int i = cal.get(Calendar.MONTH);
        int j = cal.get(Calendar.DAY_OF_MONTH);
        int k = cal.get(Calendar.YEAR);
        int l = -1;
        mCells = new Cell[6][7];
        for (int i1 = 0; i1 < mCells.length; ++i1) {
            for (int j1 = 0; j1 < mCells[i1].length; ++j1) {
                int txtColor = getTextColor(calendaydays[i1][j1]);
                // Cells in the current month at column 0 or 6 (Sunday or Saturday) get the weekend
                // font colour. Spill-over cells get the non-current font and fill colours. All
                // cells get the selection line width.
                if (calendaydays[i1][j1].thisMonth)
                    if ((j1 == 0) || (j1 == 6)) {
                        mCells[i1][j1] = new Cell(context, calendaydays[i1][j1].day, calendaydays[i1][j1].month, calendaydays[i1][j1].year, new Rect(rect), _dateFontPx, _dateFontBold, _dateAlignment, _wrapText, _showTextAsRing, calendaydays[i1][j1].thisMonth, txtColor);
                        mCells[i1][j1].setTextColor(_dateFontColor_Weekend);
                        mCells[i1][j1].setCellLineWidth(_selectedCellLineWidth);
                    }
                    else {
                        mCells[i1][j1] = new Cell(context, calendaydays[i1][j1].day, calendaydays[i1][j1].month, calendaydays[i1][j1].year, new Rect(rect), _dateFontPx, _dateFontBold, _dateAlignment, _wrapText, _showTextAsRing, calendaydays[i1][j1].thisMonth, txtColor);
                        mCells[i1][j1].setCellLineWidth(_selectedCellLineWidth);
                    }
                else {
                    mCells[i1][j1] = new Cell(context, calendaydays[i1][j1].day, calendaydays[i1][j1].month, calendaydays[i1][j1].year, new Rect(rect), _dateFontPx, _dateFontBold, _dateAlignment, _wrapText, _showTextAsRing, calendaydays[i1][j1].thisMonth, txtColor);
                    mCells[i1][j1].setTextColor(_dateFontColor_Noncurrent);
                    mCells[i1][j1].setCellColor(_dateCellColor_Noncurrent);
                    mCells[i1][j1].setCellLineWidth(_selectedCellLineWidth);
                }
                // Matches today by day, month and year, so today's mark can also land on a
                // spill-over cell when today falls in a neighbouring month.
                if (_markToday)
                    if ((mCells[i1][j1].getDay() == j) && (mCells[i1][j1].getMonth() == i) && (mCells[i1][j1].getYear() == k)) {
                        mCells[i1][j1].setMarkDate(true);
                        mCells[i1][j1].setMarkDateStyle(_markTodayStyle);
                        mCells[i1][j1].setMarkDateColor(_markTodayColor);
                        if (_markTodayStyle == DateStyle.icon.value) {
                            mCells[i1][j1].set_DateIcon(mDecoration);
                        } else {
                            mCells[i1][j1].setMarkDateStyle(_markTodayStyle);
                            mCells[i1][j1].setMarkDateLineWidth(_markTodayLineWidth);
                        }
                    }
                // Every matching entry is applied in list order, so for duplicate dates the last
                // entry's colour and text win.
                for (int i2 = 0; i2 < _datesToMark.size(); ++i2) {
                    CellData cd = _datesToMark.get(i2);
                    if ((calendaydays[i1][j1].year == cd._year) && (calendaydays[i1][j1].month == cd._month) && (calendaydays[i1][j1].day == cd._day)) {
                        // With current-month-only set, spill-over cells skip the mark styling but
                        // still receive the entry's text below.
                        if ((!_markedDayCurrentMonthOnly) || (mCells[i1][j1].isCurrentMonth())) {
                            mCells[i1][j1].setMarkCell(true);
                            // A per-date colour is used only when the option is on and the colour
                            // is non-zero. Zero falls back to the shared marked-day colour.
                            if ((_markedDayUseDayColor) && (cd._color != 0))
                                mCells[i1][j1].setMarkCellColor(cd._color);
                            else
                                mCells[i1][j1].setMarkCellColor(_markedDayColor);
                            mCells[i1][j1].setMarkCellStyle(_markedDayStyle);
                            mCells[i1][j1].setTextColor(_markedDayFontColor);
                            mCells[i1][j1].setMarkDateLineWidth(_markedDayLineWidth);
                        }
                        mCells[i1][j1]._text = cd._text;
                        mCells[i1][j1]._textFontPx = _textFontPx;
                        mCells[i1][j1]._textFontColor = _textFontColor;
                        mCells[i1][j1]._textFontBold = _textFontBold;
                        mCells[i1][j1]._textFontBackgroundColor = _textFontBackgroundColor;
                        if (cd._text.size() > 0) {
                            mCells[i1][j1].setMarkDateLineWidth(_markedDayLineWidth);
                            mCells[i1][j1].setMarkedDayLineSpacing(_markedDayLineSpacing);
                        }
                    }
                }
                if (isAccessibilityEnabled) {
                    SimpleDateFormat format = new SimpleDateFormat("MMMM d yyyy");
                    // Ids run from 0 to 41 in row-major order, matching the mChildren index. The
                    // spoken text comes from the slot's date, formatted with month name, day and
                    // year.
                    VirtualView child = new VirtualView(++l, new Rect(rect), format.format(calendaydays[i1][j1].date) + ". " + "Double tap to activate.");
                    mChildren.add(child);
                }
                // Steps one cell to the right. At the end of a row the next lines move down one
                // row and reset to the left margin.
                rect.offset(CELL_WIDTH, 0);
            }
            rect.offset(0, CELL_HEIGH);
            rect.left = CELL_MARGIN_LEFT;
            rect.right = CELL_MARGIN_LEFT + CELL_WIDTH;
        }
        // Runs last, because selection must be applied to the new cell objects. It is cleared
        // after one use, so later rebuilds lose the selection unless SelectDay is called again.
        if (_selectDate != null) {
            SetSelectedDate(_selectDate);
            _selectDate = null;
        }
    }

    private int getTextColor(CalendarDay calDay) {
        if(_brandID == 5) { // only brand 5 draws marked dates in white

            for(int j = 0; j < _datesToMark.size(); j++) {
                CellData cd = _datesToMark.get(j);
                if((calDay.day == cd._day) && (calDay.month == cd._month) && (calDay.year == cd._year)) return 0xFFFFFFFF;
            }
        }
        // Every other date, and every date under any other brand, starts with black text; later
        // colour setters in initCells can override it.
        return 0xFF000000;
    }

    /**
     * Finds the first cell whose day and month equal today's, but only when the shown year is
     * today's year, and marks it in place. The Completed flag ends both loops after that one
     * match.
     */
    private void setTodayStyle() {
        if (_markToday) {
            Calendar today = Calendar.getInstance();
            int month = today.get(Calendar.MONTH);
            int day = today.get(Calendar.DATE);
            int year = today.get(Calendar.YEAR);
            if (mHelper.getYear() == year) {
                boolean Completed = false;
                for (int i1 = 0; i1 < mCells.length; ++i1) {
                    for (int j1 = 0; j1 < mCells[i1].length; ++j1) {
                        if ((mCells[i1][j1] != null) && (mCells[i1][j1].getDay() == day) && (mCells[i1][j1].getMonth() == month)) {
                            mCells[i1][j1].setMarkDate(true);
                            mCells[i1][j1].setMarkDateStyle(_markTodayStyle);
                            mCells[i1][j1].setMarkDateColor(_markTodayColor);
                            if (_markTodayStyle == DateStyle.icon.value) {
                                mCells[i1][j1].set_DateIcon(mDecoration);
                            } else {
                                mCells[i1][j1].setMarkDateStyle(_markTodayStyle);
                            }
                            Completed = true;
                            break;
                        }
                    }
                    if (Completed) break;
                }
            }
        }
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        // Created lazily on first request and reused afterwards; it reads mChildren live, so
        // rebuilt cells are seen.
        if (mAccessibilityNodeProvider == null) {
            mAccessibilityNodeProvider = new VirtualDescendantsProvider();
        }
        return mAccessibilityNodeProvider;
    }

    public void setTimeInMillis(long milliseconds) {
        // The only method that moves mRightNow. The helper is then rebuilt from its year and
        // month.
        mRightNow.setTimeInMillis(milliseconds);
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
        initCells();
        invalidate();
    }

    public int getYear() {
        return mHelper.getYear();
    }

    public int getMonth() {
        return mHelper.getMonth();
    }

    public void nextMonth() {
        mHelper.nextMonth();
        initCells();
        invalidate();
    }

    public void previousMonth() {
        mHelper.previousMonth();
        initCells();
        invalidate();
    }

    public boolean lastDay(int day) {
        // Compares against the length of the shown month; for example, with a 30-day month shown,
        // 30 is true and 31 is false.
        return mHelper.getNumberOfDaysInMonth() == day;
    }

    public boolean firstDay(int day) {
        // True only for 1, whatever month is shown.
        if (day == 1)
            return true;
        else
            return false;
    }

    public void goToday() {
        Calendar today = Calendar.getInstance();
        // Replaces the helper with today's month but leaves mRightNow unchanged.
        mHelper = new MonthDisplayHelper(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        initCells();
        invalidate();
    }

    public Date getDate() {
        Calendar txnDate = Calendar.getInstance();
        // Day 1 of the shown month, keeping the current time of day from getInstance.
        txnDate.set(mHelper.getYear(),mHelper.getMonth(), 1);
        return txnDate.getTime();
    }

    public Date getNextMonth() {
        Calendar nextDate = Calendar.getInstance();
        nextDate.set(mHelper.getYear(),mHelper.getMonth(), 1);
        // Calendar.add rolls the year over, so month 11 plus one becomes month 0 of the next year.
        nextDate.add(Calendar.MONTH, 1);
        return nextDate.getTime();
    }

    public Date getPreviousMonth() {
        Calendar previousDate = Calendar.getInstance();
        previousDate.set(mHelper.getYear(),mHelper.getMonth(), 1);
        previousDate.add(Calendar.MONTH, -1);
        return previousDate.getTime();
    }

    public void setDate(Date date) {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        mHelper = new MonthDisplayHelper(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH));
        initCells();
        invalidate();
    }

    public void setDate(int month, int year) {
        // Takes a 1-based month and converts it to the helper's 0-based month; for example, 3
        // becomes 2.
        mHelper = new MonthDisplayHelper(year, month - 1);
        initCells();
        invalidate();
    }

    boolean isAccessibilityEnabled;
    boolean isExploreByTouchEnabled;
    /**
     * Pointer positions from the last ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2), compared to
     * decide between a tap and a swipe.
     */
    int x1;
    int x2;
    int y1;
    int y2;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for down and up, so the view keeps getting the gesture after ACTION_DOWN.
        // Every other action goes to the ImageView handler.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                x1 = (int) event.getX();
                y1 = (int) event.getY();
                downStart = Calendar.getInstance().getTimeInMillis();
            } break;
            case MotionEvent.ACTION_UP: {
                x2 = (int) event.getX();
                y2 = (int) event.getY();
                // Movement of at most one cell in each axis counts as a tap. With 100x100 cells, a
                // 40-pixel drift is a tap and a 150-pixel horizontal move is a swipe.
                if((Math.abs(x2 - x1) <= CELL_WIDTH) && (Math.abs(y2 - y1) <= CELL_HEIGH)) {
                    long Now = Calendar.getInstance().getTimeInMillis();
                    long longPressTimeinMillis = ViewConfiguration.getLongPressTimeout();
                    Cell cell = findCell(event);
                    if (cell != null) {
                        selectCell(cell);
                        // A tap held longer than the system long-press timeout reports a long
                        // press instead of a date select. The cell is selected either way.
                        if (longPressTimeinMillis < (Now - downStart)) {
                            if (mOnLongPressListener != null) {
                                mOnLongPressListener.onLongPress(cell);
                            }
                        } else {
                            if (mOnDateSelectListener != null) {
                                mOnDateSelectListener.onDateSelect(cell);
                            }
                        }
                    }
                }
                else if (mOnSwipeListener != null) {
                    // The axis with the larger movement decides. Leftward or upward gives 1,
                    // rightward or downward gives -1, and equal movement counts as vertical.
                    if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
                        if (x1 > x2) {
                            mOnSwipeListener.onSwipe(1);
                        } else {
                            mOnSwipeListener.onSwipe(-1);
                        }
                    } else {
                        if (y1 > y2) {
                            mOnSwipeListener.onSwipe(1);
                        } else {
                            mOnSwipeListener.onSwipe(-1);
                        }
                    }
                }
            } break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Scans in row-major order and returns the first cell whose hitTest accepts the point, or null
     * when none does.
     */
    private Cell findCell(MotionEvent event) {
        Cell[][] arrays = mCells;
        int size = arrays.length;
        for (int i = 0; i < size; ++i) {
            Cell[] arrays2 = arrays[i];
            int size2 = arrays2.length;
            for (int j = 0; j < size2; ++j) {
                Cell cell = arrays2[j];
                if (cell.hitTest((int) event.getX(), (int) event.getY())) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * First restores the old selected cell's saved look, then applies the selection look to the
     * new cell. Tapping the cell that is already selected only restores it, so a second tap clears
     * the selection.
     */
    private void selectCell(Cell cell) {
        if (_selectedCellColor != 0) {
            if (_previousCell != null) {
                _previousCell._selectedCellColor = _previousCellColor;
                _previousCell._selectedCellStyle = _previousCellStyle;
            }
            // Cells are compared by day, month and year rather than by object, because initCells
            // creates new Cell objects for the same dates.
            if ((_previousCell == null) || (_previousCell._day != cell._day) || (_previousCell._month != cell._month) || (_previousCell._year != cell._year)) {
                _previousCellColor = cell._selectedCellColor;
                _previousCellStyle = cell._selectedCellStyle;
                _previousCell = cell;
                cell._selectedCellColor = _selectedCellColor;
                cell._selectedCellStyle = _selectedCellStyle;
                invalidate();
            }
        }
    }

    /**
     * Used by hover handling: selects whatever cell lies under the hover point.
     */
    private void selectCell(MotionEvent event) {
        if (_selectedCellColor != 0) {
            Cell cell = findCell(event);
            if (cell != null) {
                selectCell(cell);
            }
        }
    }

    public void SelectDay(Date selectedDate) {
        // Kept so that the selection survives the next rebuild, such as the first layout or a
        // month change.
        _selectDate = selectedDate;
        SetSelectedDate(selectedDate);
        invalidate();
    }

    private void SetSelectedDate(Date selectedDate) {
        Cell[][] arrays = mCells;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        // Clears the time fields so that only the calendar date decides the match.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Long requiredDate = calendar.getTimeInMillis();
        int size = arrays.length;
        for (int i = 0; i < size; ++i) {
            Cell[] arrays2 = arrays[i];
            int size2 = arrays2.length;
            for (int j = 0; j < size2; ++j) {
                Cell cell = arrays2[j];
                if (cell == null) continue;
                // Reusing the same Calendar keeps the cleared time fields, so for each cell only
                // the date part changes before the millisecond comparison.
                calendar.set(cell.getYear(), cell.getMonth(), cell.getDay());
                // Unlike selectCell, a match always moves the selection, so selecting the current
                // date again keeps it selected.
                if ((requiredDate == calendar.getTimeInMillis()) && (_selectedCellColor != 0)) {
                    if (_previousCell != null) {
                        _previousCell._selectedCellColor = _previousCellColor;
                        _previousCell._selectedCellStyle = _previousCellStyle;
                    }
                    _previousCellColor = cell._selectedCellColor;
                    _previousCellStyle = cell._selectedCellStyle;
                    _previousCell = cell;
                    cell._selectedCellColor = _selectedCellColor;
                    cell._selectedCellStyle = _selectedCellStyle;
                    invalidate();
                }
            }
        }
        return;
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        mOnDateSelectListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        mOnLongPressListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void reDraw() {
        invalidate();
    }

    /**
     * Paints the cells first and the chrome afterwards: header band, border, weekday labels and
     * grid lines. Later layers draw over the cell edges.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Cell[][] arrays = mCells;
        int i = 0;
        for (int j = arrays.length; i < j; i++)
        {
            for (Cell cell : arrays[i])
            {
                // Pushes the current view-wide marked style and alignment into every cell on each
                // draw, so setMarkedDayStyle and setDateAlignment show up without a rebuild.
                cell._markCellStyle = _markedDayStyle;
                cell._dateAlignment = _dateAlignment;
                cell.draw(canvas);
            }

        }
        // The same crossed names as in initCells: fLeft is the top edge and fBottom is the right
        // edge.
        float fLeft = (float)_top;
        float fTop = (float)_left;
        float fRight = (float)_bottom;
        float fBottom = (float)_right;
        float fTotalHeight = fRight - fLeft;
        float fTotalWidth = fBottom - fTop;
        float nWidth = fTotalWidth / 7f;
        float nHeight = fTotalHeight - _titleHeight;
        nHeight = nHeight / 6f;

        Paint paint = new Paint();
        paint.setColor(_headerBackground);
        canvas.drawRect(fTop, fLeft, fBottom, fLeft + _titleHeight, paint);

        paint = new Paint();
        paint.setColor(_borderColor);
        paint.setStrokeWidth(_borderWidth);

        // Four border lines: top, right, bottom and left. The right and bottom lines are inset by
        // the grid line width.
        canvas.drawLine(fTop, fLeft + 1, fBottom, fLeft + 1, paint);
        canvas.drawLine(fBottom - _gridLineWidth, fLeft, fBottom - _gridLineWidth, fRight, paint);
        canvas.drawLine(fTop, fRight - _gridLineWidth, fBottom, fRight - _gridLineWidth, paint);
        canvas.drawLine(fTop + 1, fLeft, fTop + 1, fRight, paint);

        paint = new Paint();
        paint.setColor(0xFF000000);
        if (_headerFontBold)
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        else
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setTextSize(_headerFontPx);
        Float fontWidth = paint.measureText("sample text");
        Rect rect = new Rect();

        for (int k = 0; k < 7; k++) {
            String text = titleDays[k];
            paint.getTextBounds(text,0,text.length(),rect);
            // Both divisions are integer divisions. With a title of 76 and a label bounds top of
            // -21, the baseline is 38 + 10 = 48, drawn 5 pixels lower at 53.
            float fontHeight = (_titleHeight / 2) + (Math.abs(rect.top) / 2);
            // Centres each label in its column: half the column width minus half the label's
            // measured right edge.
            float x = ((nWidth/ 2) - (Math.abs(rect.right)/2));
            canvas.drawText(titleDays[k], x + nWidth * k, fontHeight + 5, paint);
        }

        // Vertical lines go between the seven columns, and horizontal lines go at the top of each
        // of the six rows, with row 0 sitting under the header band.
        if (_gridStyle != GridStyle.none.ordinal()) {
            paint = new Paint();
            paint.setColor(_gridColor);
            paint.setStrokeWidth(_gridWidth);

            if ((_gridStyle == GridStyle.vertical.ordinal()) || (_gridStyle == GridStyle.full.ordinal())) {
                for (i = 1; i < 7; i++) {

                    // position, top, position, bottom, paint
                    canvas.drawLine(fTop + (i * nWidth), fLeft, fTop + (i * nWidth), fRight, paint);
                }
            }
            if ((_gridStyle == GridStyle.horizontal.ordinal()) || (_gridStyle == GridStyle.full.ordinal())) {
                nHeight = (fTotalHeight - _titleHeight) / 6f;
                for (i = 0; i < 6; i++) {
                    // left, position, right, position, paint
                    canvas.drawLine(fTop, fLeft + _titleHeight + (i * nHeight), fBottom, fLeft + _titleHeight + (i * nHeight), paint);
                }
            }

        }

    }

    /**
     * Describes one grid slot before its Cell exists: day number, whether it belongs to the shown
     * month, and its own month and year.
     */
    class CalendarDay {
        public CalendarDay(int day, boolean isCurrentMonth, int year, int month) {
            this.day = day;
            this.thisMonth = isCurrentMonth;
            this.month = month;
            this.year = year;

            // The time of day comes from getInstance; only the date part matters when it is
            // formatted into the spoken text.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            this.date = calendar.getTime();

        }

        public Date date;
        public int day;
        public boolean thisMonth;
        public int month;
        public int year;
    }

    /**
     * The direction is 1 for a leftward or upward swipe and -1 for the opposite.
     */
    public interface OnSwipeListener {
        void onSwipe(int direction);
    }

    public interface OnLongPressListener {
        void onLongPress(Cell cell);
    }

    public interface OnDateSelectListener {
        void onDateSelect(Cell cell);
    }

    /**
     * Exposes the cells as virtual descendants of this view, built from mChildren on every
     * request.
     */
    private class VirtualDescendantsProvider extends AccessibilityNodeProvider {
        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo (int virtualViewId) {
            // NO_ID asks for the host node itself, which lists every virtual cell id as a child.
            if (virtualViewId == View.NO_ID) {
                AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(G2CalendarView.this);
                G2CalendarView.this.onInitializeAccessibilityNodeInfo(info);
                final List<VirtualView> children = mChildren;
                final int childrenCount = children.size();
                for (int i = 0; i < childrenCount; ++i) {
                    VirtualView child = children.get(i);
                    info.addChild(G2CalendarView.this, child.mId);
                }
                return info;
            } else {
                // An unknown id yields null. Bounds are relative to this view, taken from the
                // virtual view's Rect.
                VirtualView virtualView = findVirtualViewById(virtualViewId);
                if (virtualView == null) {
                    return null;
                } else {
                    AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS);
                    info.setPackageName(G2CalendarView.this.getContext().getPackageName());
                    info.setClassName(virtualView.getClass().getName());
                    info.setSource(G2CalendarView.this, virtualViewId);
                    info.setBoundsInParent(virtualView.mBounds);
                    info.setParent(G2CalendarView.this);
                    info.setText(virtualView.mText);
                    return info;
                }
            }
        }
        /**
         * Matching is a case-insensitive substring test on each virtual view's spoken text. It
         * returns an empty list when nothing matches or the search is empty.
         */
        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText (String searched,
                                                                             int virtualViewId) {
            if (TextUtils.isEmpty(searched)) {
                return Collections.emptyList();
            }
            String searchedLowerCase = searched.toLowerCase();
            List<AccessibilityNodeInfo> result = null;
            if (virtualViewId == View.NO_ID) {
                final List<VirtualView> children = mChildren;
                final int childCount = children.size();
                for (int i = 0; i < childCount; i++) {
                    VirtualView child = children.get(i);
                    String textToLowerCase = child.mText.toLowerCase();
                    if (textToLowerCase.contains(searchedLowerCase)) {
                        if (result == null) {
                            result = new ArrayList<AccessibilityNodeInfo>();
                        }
                        result.add(createAccessibilityNodeInfo(child.mId));
                    }
                }
            } else {
                VirtualView virtualView = findVirtualViewById(virtualViewId);
                if (virtualView != null) {
                    String textToLowerCase = virtualView.mText.toLowerCase();
                    if (textToLowerCase.contains(searchedLowerCase)) {
                        result = new ArrayList<AccessibilityNodeInfo>();
                        result.add(createAccessibilityNodeInfo(virtualViewId));
                        return result;
                    }
                }
            }
            if (result == null) {
                return Collections.emptyList();
            }
            return result;
        }
    }
    /**
     * Routes hover events to the virtual cell under the pointer, so that touch exploration can
     * focus individual days. Crossing into a new cell also selects it.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        boolean handled = false;
        final List<VirtualView> children = mChildren;
        final int childrenCount = children.size();
        for (int i = 0; i < childrenCount; ++i) {
            VirtualView child = children.get(i);
            Rect bounds = child.mBounds;
            // Adds the scroll offset so that the hover point is in the same space as the cell
            // bounds.
            if (bounds.contains((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY()))
            {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_HOVER_MOVE: {
                        if (child != mLastHoveredChild) {
                            selectCell(event);
                            sendAccessibilityEventForVirtualView(child, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                            MotionEvent exitEvent;
                            // When the event has history, a copy without history is made.
                            // Otherwise the incoming event itself is used, its action is
                            // temporarily rewritten, and it is restored after use.
                            if (event.getHistorySize() > 0) {
                                exitEvent = MotionEvent.obtainNoHistory(event);
                            } else {
                                exitEvent = event;
                            }
                            exitEvent.setAction(MotionEvent.ACTION_HOVER_EXIT);
                            if (mLastHoveredChild != null) {
                                onHoverVirtualView(mLastHoveredChild, exitEvent);
                            }
                            // Sends exit for the old cell, then enter for the new cell, then the
                            // original action, so accessibility services see a normal hover
                            // sequence.
                            exitEvent.setAction(MotionEvent.ACTION_HOVER_ENTER);
                            onHoverVirtualView(child, exitEvent);
                            exitEvent.setAction(action);
                            handled |= onHoverVirtualView(child, exitEvent);
                            // Only the copy made by obtainNoHistory is recycled; the caller's
                            // event stays intact.
                            if (exitEvent != event) {
                                exitEvent.recycle();
                            }
                            mLastHoveredChild = child;
                        } else {
                            handled |= onHoverVirtualView(child, event);
                        }
                    } break;
                    case MotionEvent.ACTION_HOVER_ENTER: {
                        selectCell(event);
                        mLastHoveredChild = child;
                        handled |= onHoverVirtualView(child, event);
                        sendAccessibilityEventForVirtualView(child, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    } break;
                    case MotionEvent.ACTION_HOVER_EXIT: {
                        mLastHoveredChild = null;
                        handled |= onHoverVirtualView(child, event);
                    } break;
                }
            }
        }
        // onHoverVirtualView always returns true, so this fallback runs only when the pointer is
        // over no virtual cell.
        if (!handled) {
            handled |= onHoverEvent(event);
        }
        return handled;
    }

    /**
     * Linear search of mChildren by id, returning null when the id is absent.
     */
    private VirtualView findVirtualViewById(int id) {
        final List<VirtualView> children = mChildren;
        final int childrenCount = children.size();
        for (int i = 0; i < childrenCount; i++) {
            VirtualView child = children.get(i);
            if (child.mId == id) {
                return child;
            }
        }
        return null;
    }
    /**
     * Turns hover enter and exit into accessibility hover events and ignores other actions. It
     * reports the event as handled in every case.
     */
    private boolean onHoverVirtualView(VirtualView virtualView, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER: {
                sendAccessibilityEventForVirtualView(virtualView, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            } break;
            case MotionEvent.ACTION_HOVER_EXIT: {
                sendAccessibilityEventForVirtualView(virtualView, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
            } break;
        }
        return true;
    }

    private void sendAccessibilityEventForVirtualView(VirtualView virtualView, int eventType) {
        final AccessibilityManager manager = mAccessibilityManager;
        // Events are sent only while touch exploration is on, checked at each call rather than at
        // construction.
        if (manager.isTouchExplorationEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
            event.setPackageName(getContext().getPackageName());
            event.setClassName(virtualView.getClass().getName());
            event.setSource(G2CalendarView.this, virtualView.mId);
            event.getText().add(virtualView.mText);
            getParent().requestSendAccessibilityEvent(this, event);
        }
    }

    private class VirtualView {
        public static final int ALPHA_SELECTED = 0xFF;
        public static final int ALPHA_NOT_SELECTED = 0x7F;
        public final int mId;
        public final String mText;
        public final Rect mBounds;
        public VirtualView(int id, Rect bounds, String text) {
            mId = id;
            mBounds = bounds;
            mText = text;
        }
    }
}
