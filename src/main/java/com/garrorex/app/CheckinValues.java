package com.garrorex.app;

import java.io.Serializable;

/**
 * Check-in barcode values, saved under Const.fileCheckinValues. TimeDiff is in seconds.
 */
public class CheckinValues implements Serializable {

	private static final long serialVersionUID = 1L;

	public int MemberId = 0;
	public String Username = "";
	public boolean ShowCheckin = false;
	public int TimeDiff = 0;
	public String SecretKey = "";
}
