/*
 * Call outcome: Success starts false, and Data has no default, so it stays null.
 */
package com.garrorex.api;

public class ApiCallResults {
	public boolean Success = false;
	public String Message = "";
	public Object Data;
}
