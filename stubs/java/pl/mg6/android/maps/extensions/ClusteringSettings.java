// Plain stand-in for the maps extensions library (pl.mg6), which is not served here; called members
// only, wrapping the served Google Maps classes.
package pl.mg6.android.maps.extensions;

/** Clustering options as set; this stand-in keeps them but draws no clusters. */
public class ClusteringSettings {

	boolean addMarkersDynamically;
	double clusterSize;
	boolean enabled;

	public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
		this.addMarkersDynamically = addMarkersDynamically;
		return this;
	}

	public ClusteringSettings clusterSize(double clusterSize) {
		this.clusterSize = clusterSize;
		return this;
	}

	public ClusteringSettings enabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}
}
