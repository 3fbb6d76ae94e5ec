// Plain stand-in for the maps extensions library (pl.mg6), which is not served here; called members
// only, wrapping the served Google Maps classes.
package pl.mg6.android.maps.extensions;

import android.os.Bundle;

/** The served map fragment, whose map is reached at once through getExtendedMap. */
public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {

	private final GoogleMap extendedMap = new GoogleMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMapAsync(extendedMap::attach);
	}

	/** The map; what is set on it before the served map is ready is applied once it is. */
	public GoogleMap getExtendedMap() {
		return extendedMap;
	}
}
