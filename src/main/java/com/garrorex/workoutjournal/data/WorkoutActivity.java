package com.garrorex.workoutjournal.data;

import java.io.Serializable;

/**
 * A catalogue activity from WL_Activity. Serializable because it is passed to the entry screen as
 * an Intent extra.
 */
public class WorkoutActivity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int activityId;
	public String description;
	public int formId;
	public String bodyPart;
}
