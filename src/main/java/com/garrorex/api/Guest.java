/*
 * Serializable guest contact record; strings default to empty and ClubID to zero.
 */
package com.garrorex.api;

public class Guest implements java.io.Serializable {
	public String FirstName = "";
	public String LastName = "";
	public String Email = "";
	public String PhoneNumber = "";
	public String PhoneType = "";
	public int ClubID = 0;
}
