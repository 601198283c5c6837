// Stand-in for QuickBlox's QBChat (a sign-in service): a user's chat login is its numeric id on the chat
// server, whose host, port and domain are the settings speakin.chat_host, speakin.chat_port and
// speakin.chat_domain (this machine by default).
package com.quickblox.module.chat;

import com.quickblox.module.users.model.QBUser;

public class QBChat {

	public static String getChatLoginShort(int chat_id) {
		return Integer.toString(chat_id);
	}

	public static String getChatLoginFull(QBUser user) {
		return getChatLoginShort(user.getId()) + "@" + getChatDomain();
	}

	public static String getChatHost() {
		return System.getProperty("speakin.chat_host", "localhost");
	}

	public static int getChatPort() {
		return Integer.parseInt(System.getProperty("speakin.chat_port", "5222"));
	}

	public static String getChatDomain() {
		return System.getProperty("speakin.chat_domain", "localhost");
	}
}
