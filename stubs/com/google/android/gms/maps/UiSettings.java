// Stand-in for the Google Maps UiSettings (a renderer): remembers the controls asked for.
package com.google.android.gms.maps;

public class UiSettings {

	public boolean zoom_controls, compass;

	public void setZoomControlsEnabled(boolean enabled) { zoom_controls = enabled; }
	public void setCompassEnabled(boolean enabled) { compass = enabled; }
}
