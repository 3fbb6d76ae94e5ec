package com.garrorex.workoutjournal.data;

/**
 * A top-level category of a form. HasResponses starts false and is set by the screens once a
 * question of the section has an answer.
 */
public class Section {
	public int FormId;
	public int CategoryID;
	public String CategoryDescription;
	public boolean HasResponses;
}
