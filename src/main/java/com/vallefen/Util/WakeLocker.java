package com.vallefen.Util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	/**
	* Used to wake the device up while a notification is shown
	* @param Context
	*/
	public static void enableWakeLock(Context context) {
		// The previous lock is released first, so at most one is held.
		if (wakeLock != null) wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SpeakIn:WakeLock");
		wakeLock.acquire();
	}

	/**
	* Used to release the wake lock
	*/
	public static void disableWakeLock() {
		if (wakeLock != null) wakeLock.release();
		// Cleared so that a later call to either method does not release the same lock again.
		wakeLock = null;
	}
}
