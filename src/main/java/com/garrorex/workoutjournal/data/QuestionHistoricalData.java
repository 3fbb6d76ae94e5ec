package com.garrorex.workoutjournal.data;

/**
 * The answer a question had when the set was loaded, shown next to the input for comparison.
 */
public class QuestionHistoricalData {
	public float prevNumericValue;
	public String prevTextValue;
	public String prevUnitOfMeasure;
}
