/*
 * Workout share request with customer and barcode ids, device dates and a string workout id.
 */
package com.garrorex.api;

public class ShareWorkoutRequest {
	public int CustomerID = 0;
	public int MobileBarcodeID = 0;
	public String DeviceCreateDate = "";
	public String DeviceModifiedDate = "";
	public String WorkoutID = "";
}
