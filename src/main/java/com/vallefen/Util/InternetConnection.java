package com.vallefen.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {

	/**
	* Used to know if the device is connected to a network
	* @param Context
	* @return boolean
	*/
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// With no active network the info is null, which counts as offline.
		return netInfo != null && netInfo.isConnected();
	}
}
