/*
 * Response for a mobile barcode: an ID, a key, the server time as text, and a status.
 */
package com.garrorex.api;

public class BarcodeResponse {
	public int MobileBarcodeID = 0;
	public String SecretKey = "";
	public String ServerTime = "";
	public int StatusCode = 0;
	public String Message = "";
}
