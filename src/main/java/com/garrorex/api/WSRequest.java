/*
 * Request envelope holding a brand ID string, the Client details and any payload object.
 */
package com.garrorex.api;

public class WSRequest {
	public String BrandID;
	public Client Client;
	public Object Value;
}
