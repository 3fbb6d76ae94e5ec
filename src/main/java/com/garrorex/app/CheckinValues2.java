package com.garrorex.app;

/**
 * CheckinValues with the customer id the barcode was registered for.
 */
public class CheckinValues2 extends CheckinValues {

	private static final long serialVersionUID = 1L;

	public int CustomerId = 0;
}
