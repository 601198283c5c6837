// Stand-in for Google Play services' LocationClient (a device): connect() answers onConnected on the main
// looper; getLastLocation() is Android's last known location, the newest of all providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private volatile boolean connected;

	/**
	 * The failure listener is ignored; connecting here never fails.
	 */
	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed_listener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public void connect() {
		connected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (connected) callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	/**
	 * Works even when not connected, unlike LocationClient, which throws IllegalStateException
	 * then.
	 */
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
		}
		return newest;
	}
}
