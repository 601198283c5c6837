/*
 * Exercises the chat room under Robolectric against real chat accounts, with a separate Smack XMPP
 * client playing the other user's phone. Each test signs users up through Chat_User and opens a
 * room with open_room, which builds the same list_params intent the friends list sends. It then
 * types through the room's edit box and reads the screen back with shown(), which turns each
 * message view's gravity into an "A " or "B " prefix. History tests fill the per-user SQLite chat
 * database before opening a room, and reflection reaches the room's private chat connection and
 * history cursor.
 */
package com.vallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.core.QBCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.result.Result;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.chat.QBChat;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;
import com.vallefen.Activities.R;
import com.vallefen.Chat.Chat_Room;
import com.vallefen.Chat.Chat_Room_History_AT;
import com.vallefen.Chat.Chat_SQLiteActions;
import com.vallefen.Chat.Chat_SQLiteOpenHelper;
import com.vallefen.User.User_BBDD_Queries;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Chat with a friend, the history, older messages, a chat request to an offline receiver. */
public class Chat_Job_Test extends App_Steps {

	/** A registered user with a chat account made as User_Register makes it. */
	static class Chat_User {
		/**
		 * chat_id is the chat service's numeric user id as a string; uid is the app account id
		 * that open_room and pending_chats use.
		 */
		String name, chat_id, uid, email;

		Chat_User(String name) throws Exception {
			this.name = name;
			// The one-slot array lets the anonymous callback hand its result back, and wait_for
			// polls that slot until it is filled.
			final Result[] answer = new Result[1];
			QBCallback callback = new QBCallback() {
				public void onComplete(Result result) {
					answer[0] = result;
				}

				// Only the one-argument onComplete fills the slot; nothing here passes a context,
				// so this overload does nothing.
				public void onComplete(Result result, Object context) {
				}
			};
			QBSettings.getInstance().fastConfigInit("YOUR_APP_ID", "YOUR_AUTH_KEY", "YOUR_AUTH_SECRET");
			// A session has to exist before signUp, which is why the two calls are waited for in
			// this order.
			QBAuth.createSession(callback);
			wait_for("the QuickBlox session", () -> answer[0] != null);
			// The slot is cleared so the next wait does not pass at once on the session result.
			answer[0] = null;
			QBUsers.signUp(new QBUser(name.toLowerCase() + "-X-mail.example", "password"), callback);
			wait_for("the chat sign-up", () -> answer[0] != null);
			// The cast assumes the sign-up succeeded; a failed sign-up would leave no user, and
			// the test would fail at this line.
			chat_id = Integer.toString(((QBUserResult) answer[0]).getUser().getId());
			// The chat id goes into the app account, which lets another user's room address this
			// user.
			uid = new_account(name, "Test", "Madrid", chat_id);
			email = email(name);
		}

		String pending_chats() throws Exception {
			// Read from the server profile as a string; the tests expect "1" after one chat
			// request.
			return new User_BBDD_Queries().getUserInformation(uid).getString("pending_chats");
		}
	}

	/** The other user's own chat client, logged in with its chat login; the chat messages it gets gather. */
	static class Chat_Client {
		XMPPConnection connection;
		/**
		 * Holds only chat-type messages, so presence and other packets never reach next().
		 */
		PacketCollector messages;

		Chat_Client(Chat_User user) throws Exception {
			ConnectionConfiguration config = new ConnectionConfiguration(QBChat.getChatHost(), QBChat.getChatPort(), QBChat.getChatDomain());
			// This client connects without TLS; the app's own connection is checked for TLS in a
			// separate test.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connection = new XMPPConnection(config);
			connection.connect();
			// The collector is created before login, so messages that arrive as soon as the
			// session starts are not lost.
			messages = connection.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
			connection.login(user.chat_id, "password"); // roster subscription mode: accept_all, Smack's default
		}

		/** "sender chat id: text" of the next message received. */
		String next() {
			// Waits up to 20000 ms; on timeout nextResult returns null and the assertion fails the
			// test.
			Message message = (Message) messages.nextResult(20000);
			assertNotNull("no message came", message);
			// parseName keeps the local part of the sender's JID, so "42@domain/res" becomes "42"
			// and the result reads "42: text", the same as chat_id + ": " + text.
			return StringUtils.parseName(message.getFrom()) + ": " + message.getBody();
		}

		void say(Chat_User to, String text) {
			// The JID is the receiver's chat id at the chat domain, the same address form the
			// room's client uses.
			Message message = new Message(to.chat_id + "@" + QBChat.getChatDomain(), Message.Type.chat);
			message.setBody(text);
			connection.sendPacket(message);
		}
	}

	/** me opens the chat room with friend as the friends list does, and waits for the chat to connect. */
	static Chat_Room open_room(Chat_User me, Chat_User friend) throws Exception {
		open_main(me.uid);
		HashMap<String, String> list_params = new HashMap<String, String>();
		list_params.put("receiver_id", friend.uid);
		list_params.put("receiver_chat_id", friend.chat_id);
		// The chat name is the friend's email with "@" replaced by "-X-", so "a@b" becomes
		// "a-X-b".
		list_params.put("receiver_chat_name", friend.email.replace("@", "-X-"));
		list_params.put("receiver_name", friend.name);
		Chat_Room room = Robolectric.buildActivity(Chat_Room.class, new Intent(context(), Chat_Room.class).putExtra("list_params", list_params)).setup().get();
		// Chat_Room.dialog is static and stays up until the chat login ends.
		wait_for("the chat to connect", () -> !Chat_Room.dialog.isShowing());
		// A failed login shows chat_login_error as its toast; this check makes that a test failure
		// instead of a silent empty room.
		assertNotEquals(string(R.string.chat_login_error), ShadowToast.getTextOfLatestToast());
		return room;
	}

	/** The messages the room shows, "A " before mine (right side), "B " before the other's. */
	static List<String> shown() {
		List<String> messages = new ArrayList<String>();
		for (int i = 0; i < Chat_Room.messagesContainer.getChildCount(); i++) {
			View view = Chat_Room.messagesContainer.getChildAt(i);
			// The older-messages button is in the same container as the messages, so it is
			// skipped.
			if (view == Chat_Room.older_messages_button) continue;
			// Right gravity marks the logged user's own messages.
			boolean mine = ((LinearLayout.LayoutParams) view.getLayoutParams()).gravity == Gravity.RIGHT;
			messages.add((mine ? "A " : "B ") + ((TextView) view).getText());
		}
		return messages;
	}

	static void wait_shown(final String... messages) throws Exception {
		// Messages arrive asynchronously, so the check is polled; the list must match exactly and
		// in order, so an extra or missing message keeps it waiting.
		wait_for("the room to show " + Arrays.toString(messages), () -> shown().equals(Arrays.asList(messages)));
	}

	static void type(Chat_Room room, String text, boolean enter) {
		EditText box = (EditText) room.findViewById(R.id.messageEdit);
		box.setText(text);
		// Enter sends through the key listener and the other path goes through the send button, so
		// the tests cover both ways of sending.
		if (enter) box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		else room.findViewById(R.id.sendButton).performClick();
	}

	@Test
	public void chat_sends_receives_and_keeps_the_history() throws Exception {
		Chat_User ana = new Chat_User("Ana"), bruno = new Chat_User("Bruno");
		Chat_Client brunos_phone = new Chat_Client(bruno);
		Chat_Room room = open_room(ana, bruno);

		type(room, "Hola Bruno", false);
		// The client sees Ana's chat id as the sender.
		assertEquals(ana.chat_id + ": Hola Bruno", brunos_phone.next());
		brunos_phone.say(ana, "Hola Ana");
		wait_shown("A Hola Bruno", "B Hola Ana");
		type(room, "Hasta luego", true);
		assertEquals(ana.chat_id + ": Hasta luego", brunos_phone.next());
		wait_shown("A Hola Bruno", "B Hola Ana", "A Hasta luego");

		// Reopened, the room shows the history
		room.onBackPressed();
		room = open_room(ana, bruno);
		wait_shown("A Hola Bruno", "B Hola Ana", "A Hasta luego");
		room.onBackPressed();
		// Closes the helper client so its session does not carry over into later tests.
		brunos_phone.connection.disconnect();
	}

	@Test
	public void older_messages_button_shows_the_whole_history() throws Exception {
		Chat_User carla = new Chat_User("Carla"), dario = new Chat_User("Dario");
		// The database is named "chat_db_" plus the uid, with version 7, so the room opened below
		// reads these rows.
		Chat_SQLiteOpenHelper chat_db = new Chat_SQLiteOpenHelper(context(), "chat_db_" + carla.uid, carla.uid, null, 7);
		List<String> history = new ArrayList<String>();
		for (int i = 1; i <= 35; i++) {
			// Even i is stored as "A" (sent by Carla) and odd i as "B", so message 35 is Dario's.
			Chat_SQLiteActions.insertChatMessage(chat_db, carla.uid, dario.chat_id, i % 2 == 0 ? "A" : "B", "message " + i);
			history.add((i % 2 == 0 ? "A " : "B ") + "message " + i);
		}
		chat_db.close();

		Chat_Room room = open_room(carla, dario);
		// Only the newest 30 of the 35 show at first: subList(5, 35) is messages 6 to 35.
		assertEquals(history.subList(5, 35), shown());
		assertEquals(View.VISIBLE, Chat_Room.older_messages_button.getVisibility());
		// A DOWN then an UP event is dispatched, so the button gets a full touch.
		Chat_Room.older_messages_button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Chat_Room.older_messages_button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		wait_shown(history.toArray(new String[0]));
		room.onBackPressed();
	}

	@Test
	public void offline_receiver_gets_one_chat_request_and_the_messages_later_empty_ones_go_nowhere() throws Exception {
		Chat_User elena = new Chat_User("Elena"), fede = new Chat_User("Fede");
		Chat_Room room = open_room(elena, fede);

		// The two empty sends, one by button and one by Enter, must leave nothing on screen, which
		// the exact wait_shown below proves.
		type(room, "", false);
		type(room, "Estas ahi?", false);
		type(room, "Te espero", true);
		type(room, "", true);
		wait_shown("A Estas ahi?", "A Te espero");
		// Two messages to the offline Fede produce one chat request, so the count reads "1" and
		// not "2".
		wait_for("the chat request", () -> fede.pending_chats().equals("1"));
		room.onBackPressed();

		// Fede opens the chat later: the messages waited for him on the chat server
		room = open_room(fede, elena);
		wait_shown("B Estas ahi?", "B Te espero");
		// Opening the room does not change the request count.
		assertEquals("1", fede.pending_chats());
		room.onBackPressed();
	}

	@Test
	public void message_waiting_for_an_offline_user_is_kept_when_another_room_opens_first() throws Exception {
		Chat_User abel = new Chat_User("Abel"), bea = new Chat_User("Bea"), ciro = new Chat_User("Ciro");
		Chat_Room room = open_room(ciro, abel);
		type(room, "Abel, are you there?", false);
		wait_for("the chat request", () -> abel.pending_chats().equals("1"));
		room.onBackPressed();

		room = open_room(abel, bea);
		// The room with Bea must stay empty even though a message from Ciro is waiting for Abel.
		wait_shown();
		room.onBackPressed();
		room = open_room(abel, ciro);
		// Ciro's message still shows when Abel opens Ciro's room afterwards.
		wait_shown("B Abel, are you there?");
		room.onBackPressed();
	}

	/** A private field of the room or its chat. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not in a superclass.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void chat_logs_in_over_an_encrypted_stream() throws Exception {
		Chat_Room room = open_room(new Chat_User("Gala"), new Chat_User("Hugo"));
		// Reaches the room's chat controller and then its XMPP connection, and requires TLS on it.
		assertTrue(((XMPPConnection) field(field(room, "chatController"), "connection")).isUsingTLS());
		room.onBackPressed();
	}

	@Test
	public void older_messages_of_an_empty_history_leave_an_empty_room_and_no_error() throws Exception {
		Chat_Room room = open_room(new Chat_User("Ines"), new Chat_User("Jon"));
		// Runs the history task directly on the room's own cursor, which has no rows for these two
		// new users.
		final Chat_Room_History_AT history = new Chat_Room_History_AT(room, (Cursor) field(room, "cursorChatHistory"));
		history.execute();
		wait_for("the older messages", () -> history.getStatus() == AsyncTask.Status.FINISHED);
		assertNotEquals(string(R.string.error_retrieving_messages), ShadowToast.getTextOfLatestToast());
		// Zero children means neither messages nor the older-messages button were added.
		assertEquals(0, Chat_Room.messagesContainer.getChildCount());
		room.onBackPressed();
	}
}
