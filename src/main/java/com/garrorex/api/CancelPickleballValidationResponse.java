/*
 * Has the same fields as CancelAppointmentValidationResponse, but is not Serializable.
 */
package com.garrorex.api;

public class CancelPickleballValidationResponse {
	public int CanCancel = 0;
	public String Message1 = "";
	public String Message2 = "";
	public String Action1 = "";
	public String Action2 = "";
}
