package com.garrorex.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.App;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSections;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.reservation.Day;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers: connection state, keyboard, images and the date texts the API and the screens
 * use. API dates are sent as yyyy-MM-dd'T'HH:mm:ss; any of the forms in API_DATE_FORMATS is read.
 */
public class Lib {

	public static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String DAY_DATE_FORMAT = "MM/dd/yyyy";
	private static final String noNetworkMsg = "No Network Connectivity. Your device is not connected to a network. Please check your settings and try again.";

	private static final String[] API_DATE_FORMATS = {
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
			"yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mm:ss.SSS",
			"yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd'T'HH:mm",
			"yyyy-MM-dd HH:mm:ss.SSS",
			"yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm",
			"yyyy-MM-dd",
			"MM/dd/yyyy hh:mm:ss a",
			"MM/dd/yyyy h:mm a",
			"MM/dd/yyyy HH:mm:ss",
			"MM/dd/yyyy HH:mm",
			"MM/dd/yyyy",
			"MM-dd-yyyy h:mm a",
			"MM-dd-yyyy",
			"EEE MMM dd HH:mm:ss zzz yyyy"
	};
	private static final Pattern MS_DATE = Pattern.compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/$");
	private static final Pattern LONG_FRACTION = Pattern.compile("(\\d{2}:\\d{2}:\\d{2}\\.\\d{3})\\d+");

	// ---- connection ----

	/**
	 * -1 when there is no connected network, else the ConnectivityManager type of the active one
	 * (TYPE_MOBILE 0, TYPE_WIFI 1, ...).
	 */
	public static int ConnectionState() {
		try {
			ConnectivityManager cm = (ConnectivityManager) App.AppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected())
				return info.getType();
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * True when connected; otherwise shows the no-network toast and returns false.
	 */
	public static boolean WarnIfNoConnection() {
		if (ConnectionState() >= 0)
			return true;
		try {
			Toast.makeText(App.AppContext(), noNetworkMsg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
		return false;
	}

	// ---- views ----

	public static void HideKeyboard(View v) {
		if (v == null) return;
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void HideKeyboard(Activity activity) {
		if (activity == null) return;
		View v = activity.getCurrentFocus();
		if (v == null) v = activity.getWindow().getDecorView();
		HideKeyboard(v);
	}

	/**
	 * The view is read by accessibility services as plain content, not as a button.
	 */
	public static void SetNoclickAccessibility(View v) {
		v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
				info.setClickable(false);
			}
		});
	}

	/**
	 * The parameters of the tiles the user may see on the current home page (all its sections),
	 * keyed by controlType.
	 */
	public static HashMap<String, HomePageParameter> getHomePageParameters() {
		HashMap<String, HomePageParameter> values = new HashMap<String, HomePageParameter>();
		try {
			HomepageLib hpl = new HomepageLib();
			boolean loggedIn = new com.garrorex.api.Lib().IsUserLoggedIn(App.AppContext());
			ArrayList<HomepageSections> sections = hpl.getHomePageSections(hpl.getHomePageId(), loggedIn);
			for (HomepageSections section : sections) {
				for (HomePageParameter p : hpl.getListUserCanSee(section.sectionId, 0)) {
					if (p.controlType != null)
						values.put(p.controlType, p);
				}
			}
		} catch (Exception e) {
		}
		return values;
	}

	// ---- images ----

	/**
	 * A round badge holding text: fill color, a ring of borderWidth dp in borderColor, text in
	 * textColor.
	 */
	public static Bitmap buildNoticeCountImage(Context context, String text, String fillColor, int borderWidth, String textColor, String borderColor) {
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (24 * density);
		if (text.length() > 2) size = (int) ((12 + 6 * text.length()) * density);
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		float stroke = borderWidth * density;
		float radius = size / 2f;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor(borderColor));
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setColor(Color.parseColor(fillColor));
		canvas.drawCircle(radius, radius, radius - stroke, paint);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.parseColor(textColor));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * density);
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		canvas.drawText(text, radius, radius + bounds.height() / 2f, textPaint);
		return bmp;
	}

	/**
	 * The photo cut to a circle; null when the bytes are no image.
	 */
	public static Bitmap getCroppedBitmap(Context context, byte[] photo) {
		if (photo == null || photo.length == 0) return null;
		Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		return getCroppedBitmap(context, bitmap);
	}

	public static Bitmap getCroppedBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) return null;
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		RectF dst = new RectF(0, 0, size, size);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawOval(dst, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * The no-photo picture, cut to a circle like the photos.
	 */
	public static Bitmap getCroppedPlaceHolder(Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.non_profile);
		return getCroppedBitmap(context, bitmap);
	}

	// ---- dates read from text ----

	private static Date parseDate(String s, TimeZone tz) {
		if (s == null) return null;
		s = s.trim();
		if (s.length() == 0) return null;
		Matcher m = MS_DATE.matcher(s);
		if (m.matches()) return new Date(Long.parseLong(m.group(1)));
		s = LONG_FRACTION.matcher(s).replaceFirst("$1");
		if (s.endsWith("Z")) s = s.substring(0, s.length() - 1) + "+00:00";
		for (String pattern : API_DATE_FORMATS) {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
			f.setLenient(false);
			if (tz != null) f.setTimeZone(tz);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) return d;
		}
		return null;
	}

	/**
	 * Reads an API date as local time; null when the text is no date.
	 */
	public static Date ConvertStringToDate(String date) {
		return parseDate(date, null);
	}

	public static Date ConvertStringToDate2(String date) {
		return parseDate(date, null);
	}

	/**
	 * Reads an API date whose text carries no zone as UTC.
	 */
	public static Date ConvertStringToUTCDate(String date) {
		return parseDate(date, TimeZone.getTimeZone("UTC"));
	}

	public static Date getDateFromAPIDate(String date) {
		return parseDate(date, null);
	}

	public static Date parseISODate(String date) {
		return parseDate(date, null);
	}

	/**
	 * True when expDate lies before serverTime, that is the membership has expired.
	 */
	public static boolean compareDatesByCompareTo(String expDate, String serverTime) {
		Date exp = parseDate(expDate, null);
		Date server = parseDate(serverTime, null);
		if (exp == null || server == null) return false;
		return exp.compareTo(server) < 0;
	}

	// ---- dates written for the API ----

	public static String formateDateForAPI(Date date) {
		return new SimpleDateFormat(API_DATE_FORMAT, Locale.US).format(date);
	}

	public static String formateDateForAPI(long date) {
		return formateDateForAPI(new Date(date));
	}

	public static String formateDateUTCForAPI(long date) {
		SimpleDateFormat f = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(date));
	}

	public static String currentDateTime() {
		return formateDateForAPI(new Date());
	}

	public static String FormatDateTime(Date date) {
		return formateDateForAPI(date);
	}

	public static String FormatServerDate(Date date) {
		return formateDateForAPI(date);
	}

	public static String FormatLocalDateTime24(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * A local API date text as the same instant in UTC, e.g. 2024-03-07T10:00:00 in UTC-5 gives
	 * 2024-03-07T15:00:00Z. The text comes back unchanged when it is no date.
	 */
	public static String GetUTCdatetimeAsString(String date) {
		Date d = parseDate(date, null);
		if (d == null) return date;
		SimpleDateFormat f = new SimpleDateFormat(API_DATE_FORMAT + "'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	// ---- UTC-based times ----

	/**
	 * Times kept "in UTC" hold the local wall-clock time as if it were UTC; this gives the real
	 * instant of that wall-clock time in the device's zone.
	 */
	public static long convertUTCtoLocalTime(long time) {
		return time - TimeZone.getDefault().getOffset(time);
	}

	public static Date GetUTCDateFromLong(long time) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(time);
		return cal.getTime();
	}

	public static String FormatUTCTime(long time) {
		SimpleDateFormat f = new SimpleDateFormat("h:mm a", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	// ---- dates shown on screen ----

	public static String FormatDate(Date date) {
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
	}

	/**
	 * An API date as MM-dd-yyyy; the text comes back unchanged when it is no date.
	 */
	public static String FormatDateString(String date) {
		Date d = parseDate(date, null);
		if (d == null) return date;
		return new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(d);
	}

	/**
	 * The time of an API date as h:mm a; the text comes back unchanged when it is no date.
	 */
	public static String FormatTimeString(String date) {
		Date d = parseDate(date, null);
		if (d == null) return date;
		return new SimpleDateFormat("h:mm a", Locale.US).format(d);
	}

	public static String FormatLocalTime(Date date) {
		return new SimpleDateFormat("h:mma", Locale.US).format(date);
	}

	public static String FormatLocalTime(long time) {
		return FormatLocalTime(new Date(time));
	}

	public static String FormatTimeForSchedule(Date date) {
		return new SimpleDateFormat("h:mm a", Locale.US).format(date);
	}

	/**
	 * A time text such as "9:30AM" or "09:30:00" as h:mm a; unchanged when it cannot be read.
	 */
	public static String FormatshortTime(String time) {
		String[] patterns = {"h:mma", "h:mm a", "HH:mm:ss", "HH:mm"};
		for (String pattern : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(time.trim(), pos);
			if (d != null && pos.getIndex() == time.trim().length())
				return new SimpleDateFormat("h:mm a", Locale.US).format(d);
		}
		return time;
	}

	/**
	 * e.g. "Thursday, March 7".
	 */
	public static String FormatDateWithDay(Date date) {
		return new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(date);
	}

	public static String FormatDateLong(long time) {
		return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(new Date(time));
	}

	public static String FormatDateLongMonthDay(long time) {
		return new SimpleDateFormat("MMMM d", Locale.US).format(new Date(time));
	}

	/**
	 * e.g. "6:30 PM, Thu, Mar 7".
	 */
	public static String formatReservationDate(long time) {
		return new SimpleDateFormat("h:mm a, EEE, MMM d", Locale.US).format(new Date(time));
	}

	public static String formatDateShort(Date date) {
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
	}

	public static String formatDateShort(String date) {
		Date d = parseDate(date, null);
		if (d == null) return date;
		return formatDateShort(d);
	}

	public static String formatApiDateToDateShort(String date) {
		return formatDateShort(date);
	}

	public static String formatDateMedium(Date date) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	public static String formatDateLong(Date date) {
		if (date == null) return "";
		return DateFormat.getDateInstance(DateFormat.LONG).format(date);
	}

	public static String formatDateTimeShort(Date date) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
	}

	public static String formatDateTimeShort(String date) {
		Date d = parseDate(date, null);
		if (d == null) return date;
		return formatDateTimeShort(d);
	}

	/**
	 * The date in the format chosen in the device's settings.
	 */
	public static String formatDateToSystemDefault(Date date) {
		return android.text.format.DateFormat.getDateFormat(App.AppContext()).format(date);
	}

	/**
	 * Milliseconds from first to second; positive when second is later.
	 */
	public long differenceBetween(Date first, Date second) {
		return second.getTime() - first.getTime();
	}

	public static boolean SameDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * A duration text hh:mm:ss (or mm:ss) in whole minutes; 0 when it cannot be read.
	 */
	public static int timeToMinutes(String time) {
		if (time == null) return 0;
		try {
			String[] parts = time.trim().split(":");
			if (parts.length == 3)
				return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
			if (parts.length == 2)
				return Integer.parseInt(parts[0]);
			return Integer.parseInt(parts[0]);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 14 days to choose from: from tomorrow for type 0, else from today. Date holds MM/dd/yyyy.
	 */
	public ArrayList<Day> CreateDayList(int type) {
		ArrayList<Day> days = new ArrayList<Day>();
		Calendar cal = Calendar.getInstance();
		if (type == 0)
			cal.add(Calendar.DATE, 1);
		SimpleDateFormat f = new SimpleDateFormat(DAY_DATE_FORMAT, Locale.US);
		for (int i = 0; i < 14; i++) {
			Day day = new Day();
			day.Date = f.format(cal.getTime());
			day.DayName = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
			days.add(day);
			cal.add(Calendar.DATE, 1);
		}
		return days;
	}
}
