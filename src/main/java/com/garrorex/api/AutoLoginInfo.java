/*
 * Customer details for an automatic login, with IsValid starting false. Every string starts empty
 * except Message, which stays null until it is set.
 */
package com.garrorex.api;

public class AutoLoginInfo {
	public boolean IsValid = false;
	public int CustBrandID = 0;
	public int CustomerID = 0;
	public String BarcodeID = "";
	public String FirstName = "";
	public String LastName = "";
	public String Email = "";
	public String Zipcode = "";
	public boolean HasEmail = false;
	public boolean HasLogin = false;
	public boolean IsPIF = false;
	public String FirstFiveDigit = "";
	public String Last4Digit = "";
	public String Message;
}
