/*
 * A serializable day record, so a picked Day can travel in Intent extras.
 */
package com.garrorex.garrorex.reservation;

import java.io.Serializable;

public class Day implements Serializable {
	public String Date;
	public String DayName;
	public java.util.Date date;
	public String displayDate;
}
