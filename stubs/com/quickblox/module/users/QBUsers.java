// Stand-in for QuickBlox's QBUsers (a sign-in service). signIn needs an open session; signUp creates the
// user's account on the chat server by in-band registration, under a numeric id free on that server, and
// answers it. Answers come later on the main looper, never inside the call.
package com.quickblox.module.users;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.chat.QBChat;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import java.util.Random;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class QBUsers {

	public static void signIn(QBUser user, QBCallback callback) {
		// Nothing is checked against a server; any non-null login and password succeed.
		boolean success = QBAuth.hasSession() && user.getLogin() != null && user.getPassword() != null;
		answer(callback, new Result(success));
	}

	public static void signUp(final QBUser user, final QBCallback callback) {
		if (!QBAuth.hasSession()) {
			answer(callback, new QBUserResult(false, null));
			return;
		}
		new Thread() {
			public void run() {
				boolean success = false;
				ConnectionConfiguration config = new ConnectionConfiguration(QBChat.getChatHost(), QBChat.getChatPort(), QBChat.getChatDomain());
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				XMPPConnection connection = new XMPPConnection(config);
				try {
					connection.connect();
					int chat_id = 1 + new Random().nextInt(1000000);
					while (!success) {
						try {
							connection.getAccountManager().createAccount(QBChat.getChatLoginShort(chat_id), user.getPassword());
							user.setId(chat_id);
							success = true;
						} catch (XMPPException e) {
							// 409: the id is taken on this server, try the next one
							if (e.getXMPPError() == null || e.getXMPPError().getCode() != 409) throw e;
							chat_id++;
						}
					}
				} catch (XMPPException e) {
					Log.e("QBUsers", "signUp: " + e);
				} finally {
					connection.disconnect();
				}
				answer(callback, new QBUserResult(success, user));
			}
		}.start();
	}

	private static void answer(final QBCallback callback, final Result result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onComplete(result);
			}
		});
	}
}
