/*
 * Start and end dates as strings, both empty by default.
 */
package com.garrorex.api;

public class DateRangeRequest {
	public String StartDate = "";
	public String EndDate = "";
}
