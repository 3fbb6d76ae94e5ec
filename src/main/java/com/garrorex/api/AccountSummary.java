/*
 * Serializable account summary whose public fields start as empty strings or false, so none is
 * null after construction.
 */
package com.garrorex.api;

public class AccountSummary implements java.io.Serializable {
	public String BarcodeID = "";
	public boolean IsFitness = false;
	public boolean HasEmail = false;
	public boolean HasLogin = false;
	public String EmailDomain = "";
	public boolean IsPIF = false;
	public String Zipcode = "";

}
