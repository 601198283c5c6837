// Stand-in for Google Play services' GooglePlayServicesUtil: this device always has the services.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here, whatever the device.
		return ConnectionResult.SUCCESS;
	}
}
