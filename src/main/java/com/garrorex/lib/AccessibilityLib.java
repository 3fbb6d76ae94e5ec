package com.garrorex.lib;

import com.App;

public class AccessibilityLib {

	/**
	 * True when the user has set the system font size to 130% or more, so screens should drop
	 * optional pictures to leave room for the text.
	 */
	public static boolean adjustForLargeFont() {
		try {
			return App.AppContext().getResources().getConfiguration().fontScale >= 1.3f;
		} catch (Exception e) {
			return false;
		}
	}
}
