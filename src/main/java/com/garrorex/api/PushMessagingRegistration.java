/*
 * Push registration with app and customer ids, device id and token, and an opt-in flag.
 */
package com.garrorex.api;

public class PushMessagingRegistration {
	public int AppID = 0;
	public int CustomerID = 0;
	public String DeviceID = "";
	public String DeviceToken = "";
	public boolean PushOptInFlag = false;
}
