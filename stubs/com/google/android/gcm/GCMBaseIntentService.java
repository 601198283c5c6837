// Stand-in for the GCM client library's GCMBaseIntentService (a push service): dispatches a pushed message
// to onMessage and registration results to onRegistered, onUnregistered or onError.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * Sender ids are ignored here.
	 */
	protected GCMBaseIntentService(String... sender_ids) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(this, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			// Every error goes to onError; the GCM library retries SERVICE_NOT_AVAILABLE with
			// backoff instead.
			if (intent.getStringExtra("error") != null) onError(this, intent.getStringExtra("error"));
			else if (intent.getStringExtra("unregistered") != null) onUnregistered(this, intent.getStringExtra("unregistered"));
			else onRegistered(this, intent.getStringExtra("registration_id"));
		}
	}

	protected abstract void onMessage(Context context, Intent intent);
	protected abstract void onError(Context context, String error_id);
	protected abstract void onRegistered(Context context, String registration_id);
	protected abstract void onUnregistered(Context context, String registration_id);
}
