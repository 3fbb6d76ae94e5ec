/*
 * Serializable receipt list entry: a communication ID, a creation date string and a subject.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ReceiptSummary  implements Serializable {
 public int CustomerCommunicationID = 0;
 public String CreateDate = "";
 public String Subject = "";
 
 /**
  * The only constructor, so every instance is built with all three values.
  */
 public ReceiptSummary(int customerCommunicationID, String createDate, String subject)
 {
	this.CustomerCommunicationID = customerCommunicationID;
	this.CreateDate = createDate;
	this.Subject = subject;
 }
}
