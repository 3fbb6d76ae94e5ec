/*
 * Data holder for one app-activity tracking row, built either fresh or from the integer columns
 * read back out of the database.
 */
package com.garrorex.app;

import java.util.Date;

public class TrackingAppActiveRecord {
	public long id;
	public String type;	
	public int memberId;
	public Date dt;
	public boolean loggedIn;
	public boolean networkConnecion;
	/**
	 * Set only by the error-record constructor, and null otherwise.
	 */
	public String Details;

	public TrackingAppActiveRecord() {
	
	}
	
	public TrackingAppActiveRecord(long id, String type, int memberId, Date dt, boolean loggedIn, boolean networkConnecion) {
		this.id = id;
		this.type = type;
		this.memberId = memberId;
		this.dt = dt;
		this.loggedIn = loggedIn;
		this.networkConnecion = networkConnecion;
	}
	
	/**
	 * A new record, with dt in epoch milliseconds.
	 */
	public TrackingAppActiveRecord(String type, int memberId, long dt, boolean loggedIn, boolean networkConnecion) {
		// id stays 0 because no database row exists for this record yet.
		this.type = type;
		this.memberId = memberId;
		this.dt = new Date(dt);
		this.loggedIn = loggedIn;
		this.networkConnecion = networkConnecion;
	}

	/**
	 * A new error record carrying its details.
	 */
	public TrackingAppActiveRecord(String type, int memberId, long dt, boolean loggedIn, boolean networkConnecion, String details) {
		this(type, memberId, dt, loggedIn, networkConnecion);
		this.Details = details;
	}

	/**
	 * Used when reading rows: a stored 0 becomes false and any other integer becomes true, so 1
	 * and 2 both read as true.
	 */
	public TrackingAppActiveRecord(long id, String type, int memberId, long dt, int loggedIn, int networkConnecion) {
		this.id = id;
		this.type = type;
		this.memberId = memberId;
		this.dt = new Date(dt);
		this.loggedIn = (loggedIn == 0) ? false : true;
		this.networkConnecion = (networkConnecion == 0) ? false : true;
	}

}
