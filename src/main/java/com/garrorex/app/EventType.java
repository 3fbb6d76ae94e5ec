package com.garrorex.app;

/**
 * A workout calendar event type.
 */
public class EventType {

	public String EventDescription = "";
}
