package com.rensavia.calendarview;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A date to mark in a G2CalendarView, with its own colour (0 for the calendar's marked-day
 * colour) and the texts to show in its cell. The month is zero-based, as in Calendar.
 */
public class CellData {
	protected int _year;
	protected int _month;
	protected int _day;
	protected int _color = 0;
	protected ArrayList<CellText> _text = new ArrayList<CellText>();

	public CellData(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		_year = cal.get(Calendar.YEAR);
		_month = cal.get(Calendar.MONTH);
		_day = cal.get(Calendar.DAY_OF_MONTH);
	}

	public CellData(Date date, int color) {
		this(date);
		_color = color;
	}

	/**
	 * color is hex without the "#", e.g. "FF8800"; text that is no colour leaves 0.
	 */
	public CellData(Date date, String color) {
		this(date);
		try {
			_color = Color.parseColor("#" + color);
		} catch (Exception e) {
			_color = 0;
		}
	}

	public CellData(Date date, ArrayList<CellText> text, int color) {
		this(date, color);
		_text = text;
	}
}
