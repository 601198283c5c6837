// Stand-in for QuickBlox's QBAuth (a sign-in service): a session opens once the credentials are set.
// Answers come later on the main looper, never inside the call.
package com.quickblox.module.auth;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.result.Result;

public class QBAuth {

	private static volatile boolean session;

	public static void createSession(final QBCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				session = QBSettings.getInstance().isConfigured();
				callback.onComplete(new Result(session));
			}
		});
	}

	public static boolean hasSession() {
		return session;
	}
}
