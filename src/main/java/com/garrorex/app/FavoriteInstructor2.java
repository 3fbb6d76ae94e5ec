package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

/**
 * A favorite instructor keyed by the integer InstructorId. ModifiedDate is epoch milliseconds.
 */
public class FavoriteInstructor2 implements Serializable {

	private static final long serialVersionUID = 2;

	public int InstructorId = 0;
	public long ModifiedDate = 0;

	public FavoriteInstructor2() {
	}

	/**
	 * ModifiedDate is stamped with the current time.
	 */
	public FavoriteInstructor2(int instructorId) {
		InstructorId = instructorId;
		ModifiedDate = new Date().getTime();
	}
}
