/*
 * Account request holding a token, an IP address and a reset flag.
 */
package com.garrorex.api;

public class CreateAccountRequest {
	public String Token = "";
	public String IpAddress = "";
	public boolean Reset = false;
}
