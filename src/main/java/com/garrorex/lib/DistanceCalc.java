/*
 * Great-circle distance helpers in miles, plus formatting of a distance for display.
 */
package com.garrorex.lib;

import java.text.NumberFormat;

public class DistanceCalc {
	public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {

		if (lat1 != 0 && lng1 != 0) {
			// Haversine formula with Earth's radius in miles. Only the first point is checked, and
			// a zero latitude or longitude there gives 99999.
			double earthRadius = 3958.75;
			double dLat = Math.toRadians(lat2 - lat1);
			double dLng = Math.toRadians(lng2 - lng1);
			double sindLat = Math.sin(dLat / 2);
			double sindLng = Math.sin(dLng / 2);
			double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			return (c * earthRadius);
		} else {
			return 99999;
		}

	}
	
	public static double calculateDistance2(double lat1, double lng1, double lat2, double lng2) {
		 
		if (lat1 != 0 && lng1 != 0) {
		double earthRadius = 3958.75;
		double dLng = Math.toRadians(lng2 - lng1);
		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);
		// Gives the same distance through the spherical law of cosines on radian latitudes.
		double dist = earthRadius * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng));
		return dist;
		} else {
			return 99999;
		}
	}
	
	public static String getDistanceText(double distance) {

		String miles = "";
		// Worked cases: 0 or anything over 50000 (including the 99999 above) gives an empty
		// string; 9.94 gives "9.9 mi"; 9.96 gives "10 mi"; 1234.6 gives "1,235 mi" with locale
		// grouping.
		if (distance == 0 || distance > 50000)
			miles = "";
		else if (distance >= 1000)
			miles = NumberFormat.getIntegerInstance().format(Math.round(distance)) + " mi";
		else if (distance < 9.95)
			miles = String.format("%.1f", distance) + " mi";
		else
			miles = String.format("%d", Math.round(distance)) + " mi";
		
		return miles;
	}
}
