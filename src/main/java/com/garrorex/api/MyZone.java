package com.garrorex.api;

public class MyZone implements java.io.Serializable {

	public String Message;
	/**
	 * An int, not a boolean; defaults to 0.
	 */
	public int IsAvailableToMember;
}
