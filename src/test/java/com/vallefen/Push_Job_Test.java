/*
 * Delivers GCM messages to the app the way Android would and checks the notifications that result.
 * push sends a RECEIVE broadcast built from key, value pairs and lets the manifest's receiver
 * start GCM_Message_Receiver. It then runs that service on the test thread and returns what
 * NotificationManager holds. opens requires exactly one notification and checks its title, text
 * and the activity its content intent targets. The tests cover pushes for the logged user, for
 * another user, of an unknown type and while logged out; the first test also checks the GCM
 * registration made while Main opens.
 */
package com.vallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.vallefen.Activities.Main;
import com.vallefen.Authentication.Preferences_Setter;
import com.vallefen.GCM.GCM_Message_Receiver;
import com.vallefen.Meeting.Single.MeetingSingle_Accept;
import com.vallefen.Meeting.Single.MeetingSingle_View;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pushed messages become notifications for the logged user. */
public class Push_Job_Test extends App_Steps {

	/** GCM delivers the message: the manifest's receiver hands it to the service, run as Android would.
	 * Answers the notifications it posts. */
	static List<Notification> push(String... extras) {
		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means the list returned holds only what this push posted, not
		// notifications left from an earlier push in the same test.
		notifications.cancelAll();
		// setPackage confines the broadcast to this app's own receivers.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context().getPackageName());
		// extras must alternate key then value; for example ("notification_type", "Chat_Request")
		// becomes one extra.
		for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
		context().sendBroadcast(push);
		// The broadcast is delivered on the main looper. idle runs the receiver there, and the
		// receiver only asks for the service to be started.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records service starts but does not run them, so the start is taken from the
		// queue and checked here before the service is run by hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCM_Message_Receiver.class.getName(), started.getComponent().getClassName());
		// create followed by handleIntent runs the service's work synchronously on this thread, so
		// every notification it posts exists once this line returns.
		Robolectric.buildIntentService(GCM_Message_Receiver.class, started).create().handleIntent();
		return shadowOf(notifications).getAllNotifications();
	}

	/** The one notification posted: its title, text and the screen it opens. */
	static Intent opens(List<Notification> posted, Class<?> expected, String title, String text) {
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent gives the intent wrapped inside the PendingIntent, so the target screen
		// can be checked without sending it.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void pushes_for_the_logged_user_post_notifications_that_open_their_screens() throws Exception {
		String uid = new_account("Teresa", "Gil", "Madrid", "401");
		open_main(uid);
		// Intro registered the device with GCM; the registration result reached the service
		String regid = GCMRegistrar.getRegistrationId(context());
		assertTrue(regid.startsWith("APA91"));
		// The registration result is delivered to the same service that handles messages, with the
		// id in the registration_id extra.
		Intent registered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCM_Message_Receiver.class.getName(), registered.getComponent().getClassName());
		assertEquals(regid, registered.getStringExtra("registration_id"));

		// A Date_Request pushed for the logged user opens MeetingSingle_Accept, and the test
		// expects the pushed fields to be passed on unchanged as string extras; a sample of them
		// is checked below.
		Intent accept = opens(push("notification_type", "Date_Request", "uid_receiver", uid, "uid_request", "7", "name_sender", "Hugo",
				"sex_sender", "0", "age_sender", "1", "language", "1", "level", "2", "latitude", "40.42", "longitude", "-3.705",
				"dateDisplay1", "01/02/2027", "timeDisplay1", "10:00", "dateDisplay2", "02/02/2027", "timeDisplay2", "11:00",
				"dateDisplay3", "03/02/2027", "timeDisplay3", "12:00", "observations", "Coffee"),
				MeetingSingle_Accept.class, "SpeakIn: Meeting request", "From Hugo");
		assertEquals("7", accept.getStringExtra("uid_request"));
		assertEquals("40.42", accept.getStringExtra("latitude"));
		assertEquals("03/02/2027", accept.getStringExtra("dateDisplay3"));
		assertEquals("12:00", accept.getStringExtra("timeDisplay3"));
		assertEquals("Coffee", accept.getStringExtra("observations"));

		// A Date_Reply opens MeetingSingle_View with only a list_params map: the request id and
		// is_your_request "Y", since the user receiving the reply is the one who made the request.
		HashMap<String, String> view = new HashMap<String, String>();
		view.put("uid_request", "8");
		view.put("is_your_request", "Y");
		assertEquals(view, opens(push("notification_type", "Date_Reply", "uid_receiver", uid, "uid_request", "8", "name_sender", "Irene", "reply_code", "A"),
				MeetingSingle_View.class, "SpeakIn: Meeting reply", "From Irene").getSerializableExtra("list_params"));

		// Chat_Request and Friend_Following both open Main and differ only in title.
		opens(push("notification_type", "Chat_Request", "uid_receiver", uid, "name_sender", "Jorge"), Main.class, "SpeakIn: Chat request", "From Jorge");
		opens(push("notification_type", "Friend_Following", "uid_receiver", uid, "name_sender", "Luis"), Main.class, "SpeakIn: New follower", "From Luis");
	}

	@Test
	public void pushes_for_another_user_logged_out_or_of_unknown_type_post_nothing() throws Exception {
		// Logged state and uid are written straight into the preferences, so no account or Main
		// activity is needed for these cases.
		Preferences_Setter.setLogged(context(), true);
		Preferences_Setter.setUid(context(), "12");
		// uid_receiver 13 is not the logged uid 12, so nothing is posted.
		assertEquals(0, push("notification_type", "Friend_Following", "uid_receiver", "13", "name_sender", "Luis").size());
		// The receiver is right, but Birthday is not a handled notification_type.
		assertEquals(0, push("notification_type", "Birthday", "uid_receiver", "12", "name_sender", "Luis").size());
		Preferences_Setter.setLogged(context(), false);
		// Once logged out, the push that would otherwise match posts nothing.
		assertEquals(0, push("notification_type", "Friend_Following", "uid_receiver", "12", "name_sender", "Luis").size());
	}
}
