/*
 * A serializable record that pairs a guest pass barcode string with its creation date.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

public class GuestPassBarcode implements Serializable {
	
	public String Barcode = "";
	public Date CreatedDate;
}
