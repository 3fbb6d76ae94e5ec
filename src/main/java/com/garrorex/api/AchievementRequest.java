/*
 * DateRangeRequest with one more integer field, ModeUse, which defaults to 0.
 */
package com.garrorex.api;

public class AchievementRequest extends DateRangeRequest {
	public int ModeUse = 0;
}
