/*
 * Robolectric tests that drive the account screens end to end. They start Intro, fill in forms and
 * tap buttons, and through App_Steps they wait for the app's background tasks and follow each
 * activity that gets started. Accounts come either from the app's own register flow or from
 * new_account, which writes directly to the backend. The checks read back what the app stored
 * through Preferences_Getter, or the latest toast. The tests cover start-up with and without a
 * logged user or a network, registration, login, password restore, account update, and the main
 * screen's drawer and menu.
 */
package com.vallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.vallefen.Activities.Intro;
import com.vallefen.Activities.Main;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Authentication.Preferences_Setter;
import com.vallefen.Meeting.Meeting_Search;
import com.vallefen.Meeting.Meeting_YourList;
import com.vallefen.User.User_FriendList_Following;
import com.vallefen.User.User_Login;
import com.vallefen.User.User_Register;
import com.vallefen.User.User_Restore;
import com.vallefen.User.User_Update;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start, register, log in, restore, update, the main screen. */
public class Account_Jobs_Test extends App_Steps {

	/**
	 * With no logged user, Intro starts User_Login; next waits for that start and builds the login
	 * activity from the same intent.
	 */
	static User_Login open_login() throws Exception {
		return next(Robolectric.buildActivity(Intro.class).setup().get(), User_Login.class);
	}

	/**
	 * Fills in both fields and taps login without waiting, so callers follow it with next or
	 * wait_for_toast.
	 */
	static void log_in(User_Login login, String email, String password) {
		((EditText) login.findViewById(R.id.email_edittext)).setText(email);
		((EditText) login.findViewById(R.id.password_edittext)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	// Start

	@Test
	public void start_logged_out_keeps_the_city_and_opens_login() throws Exception {
		open_login();
		// App_Steps places the device's last known location in Madrid before each test, and the
		// current city must match it even though nobody is logged in.
		assertEquals("Madrid", Preferences_Getter.getCurrentCity(context()));
	}

	@Test
	public void start_logged_in_loads_the_account_and_shows_the_city_in_the_search() throws Exception {
		// The chat id "101" is stored with the account and must come back through Intro's load of
		// it, as checked below.
		String uid = new_account("Lucia", "Gomez", "Madrid", "101");
		Main main = open_main(uid);
		assertEquals("Lucia", Preferences_Getter.getName(context()));
		assertEquals(email("Lucia"), Preferences_Getter.getEmail(context()));
		assertEquals("101", Preferences_Getter.getChatId(context()));
		// Search is the page Main shows first, and its city field holds the account's city.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Meeting_Search);
		assertEquals("Madrid", text(main, R.id.city_edittext));
	}

	@Test
	public void start_offline_shows_the_toast_and_closes() throws Exception {
		// With no active network info, InternetConnection.isOnline returns false, because it
		// requires a non-null, connected network.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		wait_for_toast(string(R.string.no_internet_connection));
		// Intro must finish itself after showing the toast.
		assertTrue(intro.isFinishing());
	}

	// Register

	@Test
	public void register_lands_on_main_with_a_chat_id_and_refuses_the_same_email() throws Exception {
		// The shared counter yields an email no earlier test used, so the first registration
		// cannot collide.
		final String email = "new.user" + (++accounts) + "@mail.example";
		User_Login login = open_login();
		login.findViewById(R.id.register_button).performClick();
		User_Register register = next(login, User_Register.class);
		((EditText) register.findViewById(R.id.name_edittext)).setText("Nuria");
		((EditText) register.findViewById(R.id.lastname_edittext)).setText("Vidal");
		((EditText) register.findViewById(R.id.city_edittext)).setText("Madrid");
		((EditText) register.findViewById(R.id.email_edittext)).setText(email);
		((EditText) register.findViewById(R.id.password_edittext)).setText("secret1");
		((CheckBox) register.findViewById(R.id.weekend_morning_check)).setChecked(true);
		// Only one slot is checked, the minimum the form accepts. This tap runs the chat sign-up
		// and then the app's register query, which ends on Main.
		register.findViewById(R.id.register_button).performClick();
		next(register, Main.class);
		assertTrue(Preferences_Getter.getLogged(context()));
		assertEquals(email, Preferences_Getter.getEmail(context()));
		// Availability is stored as "1" or "0": the checked weekend morning reads "1" and the
		// unchecked weekday morning reads "0".
		assertEquals("1", Preferences_Getter.getDisp_WeekendMorning(context()));
		assertEquals("0", Preferences_Getter.getDisp_WeeklyMorning(context()));
		// The chat id comes from the chat sign-up reply, so it must be all digits.
		assertTrue(Preferences_Getter.getChatId(context()).matches("[0-9]+"));

		// The same email again
		register.findViewById(R.id.register_button).performClick();
		// The same form is submitted again; the email now exists, so the backend's refusal shows
		// as this toast.
		wait_for_toast(string(R.string.user_already_registered));

		// A bad email
		((EditText) register.findViewById(R.id.email_edittext)).setText("nuria.mail.example");
		// This email has no '@', so verifyEmail fails before any request and the toast is already
		// there without waiting.
		register.findViewById(R.id.register_button).performClick();
		assertEquals(string(R.string.email_field_incorrect), ShadowToast.getTextOfLatestToast());
	}

	// Log in

	@Test
	public void log_in_with_the_right_password_lands_on_main() throws Exception {
		// new_account sets the password "secret1", which is the one used below.
		String uid = new_account("Pablo", "Ruiz", "Madrid", "102");
		User_Login login = open_login();
		log_in(login, email("Pablo"), "secret1");
		next(login, Main.class);
		// The uid and last name stored at login must match the account that new_account wrote.
		assertEquals(uid, Preferences_Getter.getUid(context()));
		assertEquals("Ruiz", Preferences_Getter.getLastName(context()));
	}

	@Test
	public void log_in_refuses_a_wrong_password_and_an_unknown_email() throws Exception {
		new_account("Marta", "Sanz", "Madrid", "103");
		User_Login login = open_login();
		// A wrong password for a known email and an unknown email each get their own toast, and
		// neither logs in.
		log_in(login, email("Marta"), "secret2");
		wait_for_toast(string(R.string.user_nok_login));
		log_in(login, "nobody@mail.example", "secret1");
		wait_for_toast(string(R.string.user_not_registered));
		assertTrue(!Preferences_Getter.getLogged(context()));
	}

	// Restore the password

	@Test
	public void restore_sends_a_new_password_that_logs_in() throws Exception {
		new_account("Elena", "Mora", "Madrid", "104");
		User_Login login = open_login();
		login.findViewById(R.id.restore_button).performClick();
		User_Restore restore = next(login, User_Restore.class);

		// Unknown email
		((EditText) restore.findViewById(R.id.email_edittext)).setText("nobody@mail.example");
		restore.findViewById(R.id.restore_button).performClick();
		// An unknown email keeps the restore screen open and only shows a toast.
		wait_for_toast(string(R.string.user_not_found));

		// The stand-in writes the mail it would send
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		// System.out is swapped so the mail text can be read; the finally block puts it back even
		// if the wait fails.
		PrintStream out = System.out;
		System.setOut(new PrintStream(mail, true));
		try {
			((EditText) restore.findViewById(R.id.email_edittext)).setText(email("Elena"));
			restore.findViewById(R.id.restore_button).performClick();
			// A successful restore opens a new login screen, which the test keeps for the login
			// below.
			login = next(restore, User_Login.class);
		} finally {
			System.setOut(out);
		}
		assertEquals(string(R.string.restoration_email_ok), ShadowToast.getTextOfLatestToast());
		// The new password is the word that follows "password is" in the captured text, and the
		// login below must accept it.
		Matcher password = Pattern.compile("password is (\\w+)").matcher(mail.toString());
		assertTrue(mail.toString(), password.find());
		log_in(login, email("Elena"), password.group(1));
		next(login, Main.class);
	}

	// Update the account

	@Test
	public void update_stores_city_availability_and_a_new_password() throws Exception {
		String uid = new_account("Diego", "Leon", "Madrid", "105");
		Main main = open_main(uid);
		// The account settings menu item opens User_Update.
		shadowOf(main).clickMenuItem(R.id.account_settings);
		User_Update update = next(main, User_Update.class);
		((EditText) update.findViewById(R.id.city_edittext)).setText("Sevilla");
		((CheckBox) update.findViewById(R.id.weekly_morning_check)).setChecked(false);

		// The password needs the right old one and two equal new ones
		((EditText) update.findViewById(R.id.old_password_edittext)).setText("secret9");
		// The old password "secret9" does not match the account's "secret1", so the update stops
		// at that check.
		update.findViewById(R.id.update_button).performClick();
		assertEquals(string(R.string.original_passwd_incorrect), ShadowToast.getTextOfLatestToast());
		((EditText) update.findViewById(R.id.old_password_edittext)).setText("secret1");
		((EditText) update.findViewById(R.id.new_password_edittext)).setText("newpass1");
		((EditText) update.findViewById(R.id.confirm_password_edittext)).setText("newpass2");
		update.findViewById(R.id.update_button).performClick();
		// The old password is now right, but the two new ones differ.
		assertEquals(string(R.string.passwords_different), ShadowToast.getTextOfLatestToast());
		((EditText) update.findViewById(R.id.confirm_password_edittext)).setText("newpass1");
		// Every password check passes now, so the update saves and returns to Main.
		update.findViewById(R.id.update_button).performClick();
		next(update, Main.class);

		// Read back on the next load
		open_main(uid);
		// open_main loads the account again through Intro, so these values show that the update
		// reached the stored account.
		assertEquals("Sevilla", Preferences_Getter.getCity(context()));
		assertEquals("0", Preferences_Getter.getDisp_WeeklyMorning(context()));
		// Weekly midday was left untouched, and new_account sets every slot, so it still reads
		// "1".
		assertEquals("1", Preferences_Getter.getDisp_WeeklyMidday(context()));
		// Clearing the logged flag makes Intro open the login screen, where only the new password
		// should get in.
		Preferences_Setter.setLogged(context(), false);
		User_Login login = open_login();
		log_in(login, email("Diego"), "newpass1");
		next(login, Main.class);
	}

	// The main screen

	@Test
	public void main_opens_each_page_and_the_menu() throws Exception {
		Main main = open_main(new_account("Sara", "Diaz", "Madrid", "106"));
		ListView pages = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer rows 1 and 2 open the list page and the friends page; the looper is run so the
		// fragment change completes before each check.
		pages.performItemClick(null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Meeting_YourList);
		pages.performItemClick(null, 2, 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof User_FriendList_Following);

		shadowOf(main).clickMenuItem(R.id.account_settings);
		// Menu items start activities without showing them; getNextStartedActivity takes each
		// started intent in turn.
		assertEquals(User_Update.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.action_contact);
		Intent contact = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, contact.getAction());
		assertEquals("SpeakIn: Contact", contact.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(main).clickMenuItem(R.id.action_help);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

		// Starting Main with Activity_From set to Refresh_FriendList opens the friends page
		// directly instead of the search page.
		HashMap<String, String> list_params = new HashMap<String, String>();
		list_params.put("Activity_From", "Refresh_FriendList");
		Main friends = Robolectric.buildActivity(Main.class, new Intent(context(), Main.class).putExtra("list_params", list_params)).setup().get();
		assertTrue(friends.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof User_FriendList_Following);
	}
}
