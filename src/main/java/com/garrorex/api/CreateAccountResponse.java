/*
 * Account reply holding a status code, customer and barcode ids, credentials, secret key and
 * server time.
 */
package com.garrorex.api;

public class CreateAccountResponse {
	public int StatusCode = 0;
	public int CustomerId = 0;
	public int MobileBarcodeID = 0;
	public String SecretKey = "";
	public String ServerTime = "";
	public String UserName = "";
	public String Password = "";
	public String Token = "";
}
