package com.garrorex.app;

/**
 * A link or text line configured in the club database's MobileAppLink table for a category and
 * type, in Sequence order.
 */
public class MobileAppLink {

	public int Sequence = 0;
	public String Text = "";
	public String URL = "";
}
