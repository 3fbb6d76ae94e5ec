/*
 * Serializable pair of a UI category id and a club number.
 */
package com.garrorex.api;

public class CustomerServicesWithClub implements java.io.Serializable {
	public int UICategoryId = 0;
	public int ClubNumber = 0;
}
