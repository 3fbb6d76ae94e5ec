/*
 * Tracking event that adds a Comments string to TrackUser's fields.
 */
package com.garrorex.api;

public class TrackUser2 extends TrackUser {
	public String Comments = "";
}
