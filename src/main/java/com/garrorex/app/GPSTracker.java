package com.garrorex.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Current position from the LocationManager: the last known location of the GPS provider, or of
 * the network provider when GPS has none. Latitude and longitude stay 0 without a fix.
 */
public class GPSTracker implements LocationListener {

	private final Context mContext;

	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;

	Location location;
	double latitude;
	double longitude;

	protected LocationManager locationManager;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	/**
	 * Returns null when no provider is enabled, location permission is missing, or no provider
	 * has a last known location.
	 */
	public Location getLocation() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isGPSEnabled || isNetworkEnabled) {
				this.canGetLocation = true;
				Location found = null;
				if (isGPSEnabled) {
					found = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (found == null && isNetworkEnabled) {
					found = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (found != null) {
					location = found;
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			} else {
				this.canGetLocation = false;
			}
		} catch (Exception e) {
		}
		return location;
	}

	public void stopUsingGPS() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(GPSTracker.this);
			} catch (Exception e) {
			}
		}
	}

	public double getLatitude() {
		if (location != null) {
			latitude = location.getLatitude();
		}
		return latitude;
	}

	public double getLongitude() {
		if (location != null) {
			longitude = location.getLongitude();
		}
		return longitude;
	}

	/**
	 * True when the GPS or the network provider is enabled.
	 */
	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
