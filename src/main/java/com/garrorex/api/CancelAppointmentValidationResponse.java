/*
 * Serializable result of a cancel check: an integer CanCancel, two messages and two actions.
 */
package com.garrorex.api;

public class CancelAppointmentValidationResponse implements java.io.Serializable {
	public int CanCancel = 0;
	public String Message1 = "";
	public String Message2 = "";
	public String Action1 = "";
	public String Action2 = "";
}
