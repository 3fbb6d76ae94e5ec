// Plain stand-in for the maps extensions library (pl.mg6), which is not served here; called members
// only, wrapping the served Google Maps classes.
package pl.mg6.android.maps.extensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the served GoogleMap. Markers, listeners and camera moves made before the served map is
 * ready are kept and applied when it arrives. Markers are shown one by one: clustering settings are
 * kept but no clusters are drawn.
 */
public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng position);
	}

	private com.google.android.gms.maps.GoogleMap map;
	private final List<Marker> markers = new ArrayList<Marker>();
	private ClusteringSettings clustering = new ClusteringSettings();
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private CameraUpdate pendingCamera;

	void attach(com.google.android.gms.maps.GoogleMap served) {
		map = served;
		for (Marker m : markers) m.attach(map);
		setOnInfoWindowClickListener(infoWindowClickListener);
		setInfoWindowAdapter(infoWindowAdapter);
		setOnCameraChangeListener(cameraChangeListener);
		setOnMarkerClickListener(markerClickListener);
		setOnMapClickListener(mapClickListener);
		if (pendingCamera != null) {
			map.moveCamera(pendingCamera);
			pendingCamera = null;
		}
	}

	private Marker find(com.google.android.gms.maps.model.Marker served) {
		for (Marker m : markers) {
			if (served.equals(m.served)) return m;
		}
		return null;
	}

	public void setClustering(ClusteringSettings settings) {
		clustering = settings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		if (map != null) m.attach(map);
		return m;
	}

	/**
	 * Unlike the library, whose map takes each move at once, a move made here before the served
	 * map is ready only replaces the one kept before it, so of several early moves just the last
	 * is applied and an earlier relative step such as a zoom or scroll is dropped.
	 */
	public void moveCamera(CameraUpdate update) {
		if (map != null) map.moveCamera(update);
		else pendingCamera = update;
	}

	public void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
		if (map == null) return;
		map.setOnInfoWindowClickListener(listener == null ? null : served -> {
			Marker m = find(served);
			if (m != null) listener.onInfoWindowClick(m);
		});
	}

	public void setInfoWindowAdapter(final InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
		if (map == null) return;
		map.setInfoWindowAdapter(adapter == null ? null : new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(com.google.android.gms.maps.model.Marker served) {
				Marker m = find(served);
				return m == null ? null : adapter.getInfoWindow(m);
			}

			@Override
			public View getInfoContents(com.google.android.gms.maps.model.Marker served) {
				Marker m = find(served);
				return m == null ? null : adapter.getInfoContents(m);
			}
		});
	}

	/** Called when the camera comes to rest, with its position then. */
	public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
		cameraChangeListener = listener;
		if (map == null) return;
		map.setOnCameraIdleListener(listener == null ? null : () -> listener.onCameraChange(map.getCameraPosition()));
	}

	public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
		markerClickListener = listener;
		if (map == null) return;
		map.setOnMarkerClickListener(listener == null ? null : served -> {
			Marker m = find(served);
			return m != null && listener.onMarkerClick(m);
		});
	}

	public void setOnMapClickListener(final OnMapClickListener listener) {
		mapClickListener = listener;
		if (map == null) return;
		map.setOnMapClickListener(listener == null ? null : listener::onMapClick);
	}
}
