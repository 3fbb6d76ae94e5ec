package com.garrorex.app;

import java.io.Serializable;

/**
 * The member's 4-digit login PIN, saved under Const.digitpin.
 */
public class DigitPin implements Serializable {

	private static final long serialVersionUID = 1L;

	public String DigitPin = "";
	public int CustomerID = 0;
}
