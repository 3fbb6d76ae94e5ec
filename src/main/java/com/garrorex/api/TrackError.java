/*
 * Error tracking record: TrackUser's fields plus a Details string.
 */
package com.garrorex.api;

public class TrackError extends TrackUser {
	public String Details = "";
}
