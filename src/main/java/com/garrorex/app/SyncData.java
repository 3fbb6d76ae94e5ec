package com.garrorex.app;

import java.io.Serializable;

/**
 * One change record from a sync call: the table it belongs to, the action ("a" add/update, "d"
 * delete) and the row itself as JSON text.
 */
public class SyncData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String table = "";
	public String action = "";
	public String data = "";
}
