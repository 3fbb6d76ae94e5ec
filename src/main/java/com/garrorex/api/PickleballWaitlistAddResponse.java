/*
 * Reply holding an error message, empty by default.
 */
package com.garrorex.api;

public class PickleballWaitlistAddResponse {
	public String ErrorMessage = "";
}
