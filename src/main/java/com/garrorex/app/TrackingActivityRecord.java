package com.garrorex.app;

/**
 * A queued row of the tracking database: its id, its TrackingDBOpenHelper.RecordType ordinal and
 * the record as JSON text.
 */
public class TrackingActivityRecord {

	public long id;
	public int recordType;
	public String recordData;

	public TrackingActivityRecord(long id, int recordType, String recordData) {
		this.id = id;
		this.recordType = recordType;
		this.recordData = recordData;
	}
}
