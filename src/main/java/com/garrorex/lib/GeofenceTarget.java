package com.garrorex.lib;

import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;

/**
 * One circular geofence kept in GeofenceSettings. name is the geofence's request id, so events
 * are matched back to their target by name; id is the club id (0 for targets added by name
 * only). transition is a Geofence.GEOFENCE_TRANSITION_* value.
 */
public class GeofenceTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    // Time inside a dwell fence before the dwell event fires.
    private static final int LOITERING_DELAY = 60000;

    public int id = 0;
    public String name;
    public double latitude;
    public double longitude;
    public float radius;
    public int transition;

    public GeofenceTarget(String name, double latitude, double longitude, float radius, int transition) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transition = transition;
    }

    public GeofenceTarget(int id, String name, double latitude, double longitude, float radius, int transition) {
        this(name, latitude, longitude, radius, transition);
        this.id = id;
    }

    public Geofence toGeofence() {
        Geofence.Builder builder = new Geofence.Builder()
                .setRequestId(name)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(transition);
        if ((transition & Geofence.GEOFENCE_TRANSITION_DWELL) != 0)
            builder.setLoiteringDelay(LOITERING_DELAY);
        return builder.build();
    }

    public Location toLocation() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
