/*
 * Hands each GCM broadcast to the intent service whose class name it returns,
 * GCM_Message_Receiver.
 */
package com.vallefen.GCM;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCM_BoadcastReceiver extends GCMBroadcastReceiver {
	
	@Override
	  protected String getGCMIntentServiceClassName(Context contest) {
	    return "com.vallefen.GCM.GCM_Message_Receiver";
	  }
}
