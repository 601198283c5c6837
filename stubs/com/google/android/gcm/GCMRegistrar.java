// Stand-in for the GCM client library's GCMRegistrar (a push service): registering gives this device an id,
// kept on it, and broadcasts the registration result to the app's receiver.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	public static void register(Context context, String... sender_ids) {
		String reg_id = getRegistrationId(context);
		if (reg_id.equals("")) {
			// Made locally, unlike the real registrar, which asks the GCM servers.
			reg_id = "APA91" + UUID.randomUUID().toString().replace("-", "");
			preferences(context).edit().putString("regId", reg_id).commit();
		}
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("registration_id", reg_id);
		context.sendBroadcast(intent);
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
