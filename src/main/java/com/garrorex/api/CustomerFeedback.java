/*
 * Serializable feedback form: name, barcode, email, comments, type, topic and date, each an empty
 * string by default.
 */
package com.garrorex.api;

public class CustomerFeedback implements java.io.Serializable {
	public String Name = "";
	public String BarcodeID = "";
	public String Email = "";
	public String Comments = "";
	public String Type = "";
	public String Topic = "";
	public String ClubDBDate = "";
}
