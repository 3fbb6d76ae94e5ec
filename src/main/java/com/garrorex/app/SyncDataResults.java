package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of a sync call: the change records and the server's UTC time, which the caller keeps as
 * the start of its next sync.
 */
public class SyncDataResults implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<SyncData> syncData;
	public String UTCServerTime = "";
}
