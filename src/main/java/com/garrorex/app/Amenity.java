/*
 * Holds one amenity's id and description, with a checked flag that stays false until set.
 */
package com.garrorex.app;

import java.io.Serializable;

public class Amenity implements Serializable {
	public int AmenitiyID;
	public String Description;
	public boolean checked;

	public Amenity(int id, String description) {
		AmenitiyID = id;
		Description = description;
	}

}
