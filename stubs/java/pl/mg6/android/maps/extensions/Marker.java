// Plain stand-in for the maps extensions library (pl.mg6), which is not served here; called members
// only, wrapping the served Google Maps classes.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.LatLng;

/** A marker with the data given in its options; shown on the served map once that is ready. */
public class Marker {

	private final MarkerOptions options;
	com.google.android.gms.maps.model.Marker served;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	void attach(com.google.android.gms.maps.GoogleMap map) {
		served = map.addMarker(options.served);
	}

	public LatLng getPosition() {
		return served != null ? served.getPosition() : options.served.getPosition();
	}

	/** Markers are never grouped here, so none stands for a cluster. */
	public boolean isCluster() {
		return false;
	}

	public Object getData() {
		return options.data;
	}
}
