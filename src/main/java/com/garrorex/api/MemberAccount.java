/*
 * Serializable member account fields, including username and password; each string defaults to
 * empty and CustomerID to zero.
 */
package com.garrorex.api;

public class MemberAccount implements java.io.Serializable {

	public String BarcodeID = "";
	public String Zipcode = "";
	public String Email = "";
	public String Username = "";
	public String Password = "";
	public String FirstName = "";
	public String LastName = "";
	public String FirstFiveDigit = "";
	public int CustomerID = 0;
}
