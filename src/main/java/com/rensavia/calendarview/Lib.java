package com.rensavia.calendarview;

import android.graphics.Paint;

/**
 * Text fitting for calendar cells. Widths are in pixels, measured at the given font size.
 */
class Lib {

	/**
	 * The text cut to fit width, ending in "..." when it had to be cut.
	 */
	static String truncateText(String text, float width, float fontPx) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		p.setTextSize(fontPx);
		if (p.measureText(text) <= width)
			return text;
		String ellipsis = "...";
		int count = p.breakText(text, true, Math.max(0, width - p.measureText(ellipsis)), null);
		return text.substring(0, count) + ellipsis;
	}

	/**
	 * Splits text into the first line that fits width, broken at a space where there is one, and
	 * the rest ("" when nothing is left). height is the room left in the cell; when it holds no
	 * second line the rest is "".
	 */
	static String[] wrapText(String text, float width, float height, float fontPx) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		p.setTextSize(fontPx);
		int count = p.breakText(text, true, width, null);
		if (count >= text.length())
			return new String[]{text, ""};
		int space = text.lastIndexOf(' ', count);
		if (space > 0)
			count = space;
		if (count <= 0)
			count = 1;
		String first = text.substring(0, count).trim();
		String rest = text.substring(count).trim();
		float lineHeight = -p.ascent() + p.descent();
		if (height < 2 * lineHeight)
			rest = "";
		return new String[]{first, rest};
	}
}
