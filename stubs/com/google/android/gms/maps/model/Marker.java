// Stand-in for the Google Maps Marker (a renderer): a marker put on the map.
package com.google.android.gms.maps.model;

public class Marker {

	public final MarkerOptions options;
	public boolean info_window_shown;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void showInfoWindow() { info_window_shown = true; }
}
