package com.rensavia.calendarview;

/**
 * One line of text shown in a calendar cell. A colour of 0 means none of its own: the text then
 * takes the calendar's text colour and gets no background. In ring mode the background colour is
 * the ring's colour.
 */
public class CellText {
	protected String _text;
	protected int _fontColor;
	protected int _backgroundColor;

	public CellText(String text, int fontColor, int backgroundColor) {
		this._text = text;
		this._fontColor = fontColor;
		this._backgroundColor = backgroundColor;
	}
}
