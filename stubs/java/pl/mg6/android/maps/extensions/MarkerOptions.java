// Plain stand-in for the maps extensions library (pl.mg6), which is not served here; called members
// only, wrapping the served Google Maps classes.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/** The served marker options plus the marker's data and cluster group. */
public class MarkerOptions {

	final com.google.android.gms.maps.model.MarkerOptions served = new com.google.android.gms.maps.model.MarkerOptions();
	Object data;
	int clusterGroup;

	public MarkerOptions position(LatLng position) {
		served.position(position);
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		served.icon(icon);
		return this;
	}

	public MarkerOptions title(String title) {
		served.title(title);
		return this;
	}

	public MarkerOptions clusterGroup(int group) {
		clusterGroup = group;
		return this;
	}

	public MarkerOptions data(Object data) {
		this.data = data;
		return this;
	}
}
