/*
 * Serializable member status; setExpired computes the private expiry flag that getExpired returns,
 * which is false until setExpired is called.
 */
package com.garrorex.api;

import com.garrorex.lib.Lib;

import java.io.Serializable;

public class MemberStatus implements Serializable {
	public String Status; 
	public String ServerTime; 
	public String ExpDate; 
	public String StatusBgColor;
	private boolean _IsExpired;

	/**
	 * Works on its arguments, not the same-named fields, which it leaves unchanged; a null ExpDate
	 * throws NullPointerException.
	 */
	public void setExpired(String ServerTime, String ExpDate)
	{
		// an empty or 1900 expiration date means no expiration
		if ((ExpDate.length() == 0) || (ExpDate.contains("1900")))
			_IsExpired = false;
		else
			_IsExpired = Lib.compareDatesByCompareTo(ExpDate, ServerTime);
	}
	public boolean getExpired() { return _IsExpired; } 
}
