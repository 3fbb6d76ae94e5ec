package com.garrorex.app;

import java.util.ArrayList;

/**
 * A titled group of a club's amenity names, such as "Amenities" or "League".
 */
public class Amenities {

	private String title;
	private ArrayList<String> amenities = new ArrayList<String>();

	public Amenities(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getListofAmenities() {
		return amenities;
	}

	public void setAmenities(ArrayList<String> amenities) {
		this.amenities = amenities;
	}
}
