/*
 * Request data holding a device ID, an IP address and an overwrite flag.
 */
package com.garrorex.api;

public class BarcodeRequest {
	public String DeviceID = "";
	public String IPAddress = "";
	public boolean IsOverwriteExisting = false;
}
