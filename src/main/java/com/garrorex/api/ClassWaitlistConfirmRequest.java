/*
 * Waitlist request for one class schedule, carrying the Interested flag, spot and barcode.
 */
package com.garrorex.api;

public class ClassWaitlistConfirmRequest {
	public int ClassSchedulesID = 0;
	public int ReserveType = 0;
	public String ClassTime = "";
	public int WaitlistID = 0;
	public boolean Interested = false;
	public int BookedSpotID = 0;
	public String Barcode = "";
}
