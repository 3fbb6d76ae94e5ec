/*
 * Plain data holder for one club, filled through one of three constructors. The longest
 * constructor also works out the distance from a given position through DistanceCalc; the other
 * two leave it 0 or take it as given. The getters return the fields unchanged, except getCityState
 * and getDistanceText, which build text from them.
 */
package com.garrorex.app;

import com.garrorex.lib.DistanceCalc;

import java.io.Serializable;

/**
 * One row of the club database's Club table, in its column order: CLUB_ID, DESCRIPTION, ADDRESS,
 * CITY, STATE, ZIP, PHONE, LAT, LON, COUNTRYCODE. Distances are in miles.
 */
public class Club implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every text field starts as "" so a club built without a value for it reads as empty text.
	 */
	public String club_id = "";
	public String description = "";
	public String address = "";
	public String city = "";
	public String state = "";
	public String zipCode = "";
	public String phone = "";
	public double latitude = 0;
	public double longitude = 0;
	public String countryCode = "";
	public double distance = 0;
	/**
	 * None of the constructors sets BrandID or ClubType, so they keep 0 and "" unless a caller
	 * assigns them directly.
	 */
	public int BrandID = 0;
	public String ClubType = "";

	public Club(String clubId, String description, String address, String city, String state,
			String zipCode, String phone, double latitude, double longitude, String countryCode) {
		this.club_id = clubId;
		this.description = description;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zipCode = zipCode;
		this.phone = phone;
		this.latitude = latitude;
		this.longitude = longitude;
		this.countryCode = countryCode;
	}

	public Club(String clubId, String description, String address, String city, String state,
			String zipCode, String phone, double latitude, double longitude, String countryCode,
			double distance) {
		// Chains to the ten-argument constructor so every location field is set before distance is
		// assigned.
		this(clubId, description, address, city, state, zipCode, phone, latitude, longitude, countryCode);
		this.distance = distance;
	}

	/**
	 * The distance is computed from the current location to the club.
	 */
	public Club(String clubId, String description, String address, String city, String state,
			String zipCode, String phone, double latitude, double longitude, String countryCode,
			double currentLocationLat, double currentLocationLong) {
		this(clubId, description, address, city, state, zipCode, phone, latitude, longitude, countryCode);
		// The current position goes in as the first point and the club as the second; with no fix
		// both current coordinates may be 0, and the distance is then measured from that point.
		this.distance = calculateDistance(currentLocationLat, currentLocationLong, latitude, longitude);
	}

	/**
	 * Delegates to DistanceCalc with the arguments in the order given.
	 */
	public double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
		return DistanceCalc.calculateDistance(lat1, lng1, lat2, lng2);
	}

	public String getClubId() {
		return club_id;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	/**
	 * For example city "Springfield" and state "IL" give "Springfield, IL"; an empty city gives ",
	 * IL".
	 */
	public String getCityState() {
		return city + ", " + state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getPhone() {
		return phone;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getClubType() {
		return ClubType;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Overwrites whatever distance a constructor computed or received.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Formats the stored distance with DistanceCalc, so it shows the value from the constructor or
	 * the last setDistance.
	 */
	public String getDistanceText() {
		return DistanceCalc.getDistanceText(distance);
	}
}
