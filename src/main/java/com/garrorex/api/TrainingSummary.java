package com.garrorex.api;

/**
 * Counts of 30-minute and 60-minute training sessions, both starting at 0.
 */
public class TrainingSummary {
	public int Total30MinuteSessions = 0;
	public int Total60MinuteSessions = 0;
}
