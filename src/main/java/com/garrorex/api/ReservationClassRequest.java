/*
 * Class reservation request with schedule id, reserve type, swap flag, time, spot and barcode.
 */
package com.garrorex.api;

public class ReservationClassRequest {
	public int ClassSchedulesID = 0;
	public int ReserveType = 0;
	public boolean IsSwapping = false;
	public String ClassTime = "";
	public int BookedSpotID = 0;
	public String Barcode = "";
}
