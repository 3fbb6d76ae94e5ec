package com.garrorex.app;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An employee photo in a CachedPhotos list. DummyPhoto marks a stored placeholder. Times are
 * epoch milliseconds.
 */
public class CachedPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	public int EmployeeId = 0;
	public boolean DummyPhoto = false;
	public long DateAdded = 0;
	public long LastAccessed = 0;

	public CachedPhoto(int employeeId, boolean dummyPhoto) {
		this.EmployeeId = employeeId;
		this.DummyPhoto = dummyPhoto;
		this.DateAdded = Calendar.getInstance().getTimeInMillis();
		this.LastAccessed = this.DateAdded;
	}
}
