/*
 * An XMPP chat client used by Chat_Room. startChat connects on a background thread: it requires
 * TLS, adds the message listener, logs in, makes sure the receiver is in the roster, and only then
 * publishes the connection. The volatile field connection is the state shared between threads.
 * isConnected, sendMessage and isReceiverConnected read it, and disconnect clears it. Every
 * received message with a body is stored in the per-user chat database, and only those from
 * friendLogin are passed to the listener.
 */
package com.vallefen.Chat;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.quickblox.module.chat.QBChat;
import com.quickblox.module.users.model.QBUser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * XMPP chat client of Chat_Room: connects to the chat server (QBChat's host, port and domain),
 * sends the messages to the receiver and hands on and stores the ones it receives
 */
public class ChatController {

	/**
	 * Invoked from the packet listener, not from the UI thread, so implementations must switch
	 * threads before touching views.
	 */
	public interface OnMessageReceivedListener {
		void onMessageReceived(Message message);
	}

	private Context context;
	private String chatLogin;
	private String password;
	private String uid;
	private String receiver_name;
	private String friendLogin;
	private Chat_SQLiteOpenHelper chat_db;
	private OnMessageReceivedListener onMessageReceivedListener;
	/**
	 * Written by the connect thread and read from the UI thread. Being volatile, an assignment
	 * made by either thread is seen by the other.
	 */
	private volatile XMPPConnection connection;
	/**
	 * True while a connect thread is running. startChat returns at once when it is set.
	 */
	private volatile boolean connecting = false;

	public ChatController(Context context, String chatLogin, String password, int your_chat_id, int receiver_chat_id, String uid, String receiver_name) {
		this.context = context;
		this.chatLogin = chatLogin;
		this.password = password;
		this.uid = uid;
		this.receiver_name = receiver_name;
		// The database file name includes uid, so each user gets a separate file. Version 7 is
		// passed to the helper, and its onUpgrade only reruns table creation.
		this.chat_db = new Chat_SQLiteOpenHelper(context, "chat_db_" + uid, uid, null, 7);
	}

	public void setOnMessageReceivedListener(OnMessageReceivedListener listener) {
		this.onMessageReceivedListener = listener;
	}

	/** Connects and logs in off the UI thread; then drops Chat_Room's loading dialog
	 * @param friendLogin
	 */
	public void startChat(String friendLogin) {
		// Stored before the guard, so a call made while connecting still changes the receiver. The
		// thread reads the field again at the roster step.
		this.friendLogin = friendLogin;
		if (connecting) return;
		connecting = true;
		new Thread() {
			public void run() {
				boolean connected = false;
				XMPPConnection new_connection = null;
				try {
					// The host, port and domain all come from QBChat.
					ConnectionConfiguration config = new ConnectionConfiguration(QBChat.getChatHost(), QBChat.getChatPort(), QBChat.getChatDomain());
					// With SecurityMode.required, the connection fails instead of falling back to
					// an unencrypted link.
					config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
					// A PKCS12 truststore is used only when the system property
					// speakin.chat_truststore is set.
					if (System.getProperty("speakin.chat_truststore") != null) {
						config.setTruststorePath(System.getProperty("speakin.chat_truststore"));
						config.setTruststoreType("PKCS12");
					}
					new_connection = new XMPPConnection(config);
					new_connection.connect();
					// Listen before logging in: the messages kept while offline come right after it
					new_connection.addPacketListener(messageListener, chatMessages);
					new_connection.login(chatLogin, password);
					// Ask for the receiver's presence
					Roster roster = new_connection.getRoster();
					// The entry is created only when missing, so opening the same chat again does
					// not add the receiver twice.
					if (roster.getEntry(ChatController.this.friendLogin) == null)
						roster.createEntry(ChatController.this.friendLogin, receiver_name, null);
					// The field is set only after login and the roster step succeed, so
					// isConnected never sees a half-open connection.
					connection = new_connection;
					connected = true;
				} catch (Exception e) {
					Log.e("ChatController", e.toString());
					// On any failure the partly opened connection is closed, and connection keeps
					// its earlier value.
					if (new_connection != null) new_connection.disconnect();
				}
				// Cleared whatever the outcome, so a later startChat can retry.
				connecting = false;
				final boolean chat_ready = connected;
				// Posted through Chat_Room's static handler. The dialog is dismissed on that
				// thread, and a login error toast is shown only on failure.
				Chat_Room.connectedChat_handler.post(new Runnable() {
					public void run() {
						if (Chat_Room.dialog.isShowing()) Chat_Room.dialog.dismiss();
						if (!chat_ready) Toast.makeText(context, context.getResources().getString(R.string.chat_login_error), Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();
	}

	public boolean isConnected() {
		return connection != null && connection.isAuthenticated();
	}

	public void sendMessage(String text) {
		// Throws before login or after disconnect, so callers must check isConnected first.
		if (!isConnected()) throw new IllegalStateException("Chat not connected");
		Message message = new Message(friendLogin, Message.Type.chat);
		message.setBody(text);
		connection.sendPacket(message);
	}

	/** The receiver is connected while its presence is available
	 * @param receiver_chat_id
	 */
	public boolean isReceiverConnected(String receiver_chat_id) {
		QBUser receiver = new QBUser();
		// Integer.parseInt throws on an id that is not numeric. isConnected is checked first in
		// the return, so the roster is read only over a live session.
		receiver.setId(Integer.parseInt(receiver_chat_id));
		return isConnected() && connection.getRoster().getPresence(QBChat.getChatLoginFull(receiver)).isAvailable();
	}

	public void disconnect() {
		// The field is set to null first, so isConnected turns false at once. The blocking
		// disconnect then runs on its own thread.
		final XMPPConnection old_connection = connection;
		connection = null;
		new Thread() {
			public void run() {
				if (old_connection != null) old_connection.disconnect();
			}
		}.start();
	}

	// Chat messages of anyone
	private PacketFilter chatMessages = new PacketFilter() {
		public boolean accept(Packet packet) {
			// Only messages with a body pass, so packets without a body never reach the listener.
			return packet instanceof Message && ((Message) packet).getBody() != null;
		}
	};

	// Store each received message in its sender's history, then hand on the receiver's ones
	private PacketListener messageListener = new PacketListener() {
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			// Stored under the local part of the sender. For example, "alice@host/phone" gives
			// "alice", with "B" as from_to. Forwarding compares the bare address "alice@host" with
			// friendLogin, ignoring case.
			Chat_SQLiteActions.insertChatMessage(chat_db, uid, StringUtils.parseName(message.getFrom()), "B", message.getBody());
			if (onMessageReceivedListener != null && StringUtils.parseBareAddress(message.getFrom()).equalsIgnoreCase(friendLogin))
				onMessageReceivedListener.onMessageReceived(message);
		}
	};
}
