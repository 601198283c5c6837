// Stand-in for the Google Maps GoogleMap (a renderer): remembers what is set on it and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(com.google.android.gms.maps.model.LatLng point);
	}

	private final UiSettings ui_settings = new UiSettings();
	public final List<Marker> markers = new ArrayList<Marker>();
	public int map_type;
	public boolean my_location_enabled;
	public CameraUpdate camera;
	public OnMapClickListener click_listener;

	public void setMapType(int type) { map_type = type; }
	public UiSettings getUiSettings() { return ui_settings; }
	public void setOnMapClickListener(OnMapClickListener listener) { click_listener = listener; }
	public void setMyLocationEnabled(boolean enabled) { my_location_enabled = enabled; }
	/**
	 * Only records the update; no camera moves or animates.
	 */
	public void animateCamera(CameraUpdate update) { camera = update; }
	public void clear() { markers.clear(); }

	/**
	 * Markers are only listed, never drawn.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}
}
