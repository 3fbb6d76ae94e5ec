/*
 * Single-field result holding a waitlist id, which stays 0 unless set.
 */
package com.garrorex.api;

public class ClassWaitlistResponse {
	public int WaitlistID = 0;
}
