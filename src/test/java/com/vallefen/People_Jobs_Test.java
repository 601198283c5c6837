/*
 * Drives the user search, friends list and profile screens under Robolectric and checks what each
 * row shows and where each tap leads. The static helpers are used in a fixed chain: search starts
 * User_Search with a query, rows waits until the static list view is filled and takes taps, choose
 * taps a row and picks an item in the dialog it opens, and started catches the activity that tap
 * starts and returns its list_params. That map is compared with one built by chat_with. Each test
 * first makes its accounts through App_Steps and opens Main as one of them.
 */
package com.vallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.vallefen.Activities.Main;
import com.vallefen.Activities.R;
import com.vallefen.Chat.Chat_Room;
import com.vallefen.User.User_BBDD_Queries;
import com.vallefen.User.User_FriendList_Following;
import com.vallefen.User.User_Profile;
import com.vallefen.User.User_Search;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search users, send them a message or follow them, the friends list, a user's profile. */
public class People_Jobs_Test extends App_Steps {

	/** User_Search as the search box starts it. */
	static User_Search search(String query) {
		// ACTION_SEARCH with the text under SearchManager.QUERY is how a searchable activity
		// receives what was typed in the search box; setup then takes the activity through create,
		// start and resume before it is returned.
		Intent intent = new Intent(context(), User_Search.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(User_Search.class, intent).setup().get();
	}

	/** The list's rows once it shows count of them and answers taps (after the QuickBlox sign-in). */
	static ListView rows(final ListView list, final int count) throws Exception {
		// The adapter is tested for null first because the list can exist before an adapter is
		// set. The click listener is awaited as well as the count, because a tap made before it is
		// set would reach no listener.
		wait_for(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getOnItemClickListener() != null);
		return list;
	}

	static String row_text(ListView list, int position, int id) {
		// getChildAt counts the row views laid out on screen, not adapter positions, so this works
		// while the rows read are visible; id picks the TextView inside the row, such as
		// R.id.text_user for the full name.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Taps the row and chooses the option of the dialog it opens. */
	static void choose(ListView list, int position, int option) {
		// position is also passed as the row id. In these tests, item 0 of the dialog that opens
		// starts a chat and item 1 follows or unfollows.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	/** The list_params of the activity the given one starts. */
	static HashMap<String, String> started(Activity from, Class<?> expected) throws Exception {
		// A one-element array lets the lambda keep the intent it finds, since a lambda may only
		// read effectively final locals.
		Intent[] started = new Intent[1];
		// getNextStartedActivity takes the next recorded start off Robolectric's queue, so polling
		// covers starts made later by background work, and each call moves on to a later start.
		wait_for(expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// The extra is cast unchecked; if it is absent the result is null, and the caller's
		// assertEquals then fails.
		return (HashMap<String, String>) started[0].getSerializableExtra("list_params");
	}

	static HashMap<String, String> chat_with(String uid, String chat_id, String email, String name) {
		HashMap<String, String> chat = new HashMap<String, String>();
		chat.put("receiver_id", uid);
		chat.put("receiver_chat_id", chat_id);
		chat.put("receiver_chat_name", email.replace("@", "-X-"));
		chat.put("receiver_name", name);
		return chat;
	}

	// Search users

	@Test
	public void search_by_name_lists_the_others_and_sends_a_message_or_follows() throws Exception {
		// Three accounts share the first name Ximena. The fourth argument of new_account is what
		// comes back as receiver_chat_id, for example "302" for Blanco.
		String me = new_account("Ximena", "Abad", "Madrid", "301");
		String blanco = new_account("Ximena", "Blanco", "Madrid", "302");
		String blanco_email = email("Ximena");
		new_account("Ximena", "Cano", "Madrid", "303");
		open_main(me);

		// A first name alone matches all three accounts, but the logged user Abad is left out,
		// which leaves two rows: Blanco, then Cano.
		search("Ximena");
		ListView list = rows(User_Search.users_search_listview, 2);
		assertEquals("Ximena Blanco", row_text(list, 0, R.id.text_user));
		assertEquals("Ximena Cano", row_text(list, 1, R.id.text_user));

		// The test expects lower case and a doubled space between the two names to still narrow
		// the result to Blanco alone.
		User_Search search = search("ximena  blanco");
		list = rows(User_Search.users_search_listview, 1);
		// Item 0 starts Chat_Room with Blanco as the receiver.
		choose(list, 0, 0);
		assertEquals(chat_with(blanco, "302", blanco_email, "Ximena Blanco"), started(search, Chat_Room.class));

		// Item 1 follows Blanco. The test expects Main to open with the friend_followed toast and
		// the following list in content_frame.
		choose(list, 0, 1);
		Main main = next(search, Main.class);
		wait_for_toast(string(R.string.friend_followed));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof User_FriendList_Following);
		// Two rows: the logged user's own row first, then the user just followed.
		list = rows(User_FriendList_Following.friends_listview, 2);
		assertEquals("Ximena Blanco", row_text(list, 1, R.id.text_user));
	}

	@Test
	public void search_refuses_a_second_follow_and_says_when_nobody_matches() throws Exception {
		String me = new_account("Yago", "Abad", "Madrid", "311");
		String friend = new_account("Yolanda", "Pardo", "Madrid", "312");
		// The follow is stored directly through User_BBDD_Queries before Main opens, so following
		// again from the search dialog must be refused.
		new User_BBDD_Queries().followFriend(me, friend);
		open_main(me);

		search("Yolanda");
		choose(rows(User_Search.users_search_listview, 1), 0, 1);
		wait_for_toast(string(R.string.friend_already_followed));

		// Yago matches only the logged user, who is left out of results, so the search finds
		// nobody.
		search("Yago");
		wait_for_toast(string(R.string.no_users_found));
	}

	// Friends

	@Test
	public void friends_list_shows_you_and_whom_you_follow_to_chat_or_unfollow() throws Exception {
		String me = new_account("Zoe", "Abad", "Madrid", "321");
		String olga = new_account("Olga", "Ibarra", "Madrid", "322");
		String olga_email = email("Olga");
		String pilar = new_account("Pilar", "Jaen", "Madrid", "323");
		// Both follows are stored before Main opens, so the list loads with them already in place.
		new User_BBDD_Queries().followFriend(me, olga);
		new User_BBDD_Queries().followFriend(me, pilar);
		Main main = open_main(me);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		// Position 2 of the left drawer is the friends entry. idle runs the work that tap posted
		// to the main looper, so the friends screen is in place before rows polls it.
		shadowOf(Looper.getMainLooper()).idle();

		// Three rows: the logged user first, then Olga and Pilar in the order they were followed.
		ListView list = rows(User_FriendList_Following.friends_listview, 3);
		assertEquals("Zoe Abad", row_text(list, 0, R.id.text_user));
		// The grey Color.rgb(207, 207, 207) marks only the logged user's own row; the followed
		// users' rows have no background.
		assertEquals(Color.rgb(207, 207, 207), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
		assertEquals("Olga Ibarra", row_text(list, 1, R.id.text_user));
		assertEquals(null, list.getChildAt(1).getBackground());
		assertEquals("Male", row_text(list, 1, R.id.text_sex));
		assertEquals("26-35", row_text(list, 1, R.id.text_age));
		assertEquals("Spain", row_text(list, 1, R.id.text_country));
		// The score text is the number, a space, then the points string; a user fresh from
		// new_account shows 0.
		assertEquals("0 " + string(R.string.points), row_text(list, 1, R.id.user_score));

		// Your own row does nothing
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The latest dialog is still the one held in the static dialog field, which shows that the
		// tap on one's own row opened none.
		assertEquals(User_FriendList_Following.dialog, ShadowAlertDialog.getLatestAlertDialog());

		choose(list, 1, 0);
		assertEquals(chat_with(olga, "322", olga_email, "Olga Ibarra"), started(main, Chat_Room.class));

		// Item 1 unfollows Olga. Main is then opened again with the friend_unfollowed toast and a
		// reloaded list of two rows.
		choose(list, 1, 1);
		main = next(main, Main.class);
		wait_for_toast(string(R.string.friend_unfollowed));
		list = rows(User_FriendList_Following.friends_listview, 2);
		// With Olga gone, Pilar moves up to row 1, just below the logged user.
		assertEquals("Pilar Jaen", row_text(list, 1, R.id.text_user));
	}

	// A user's profile

	@Test
	public void the_photo_in_a_list_opens_the_users_profile() throws Exception {
		open_main(new_account("Rosa", "Abad", "Madrid", "331"));
		new_account("Rocio", "Vega", "Madrid", "332");
		User_Search search = search("Rocio Vega");
		// Tapping the photo, not the row, goes straight to User_Profile without the option dialog.
		rows(User_Search.users_search_listview, 1).getChildAt(0).findViewById(R.id.image_profile).performClick();
		User_Profile profile = next(search, User_Profile.class);
		assertEquals("Rocio Vega", text(profile, R.id.text_user));
		assertEquals("Male", text(profile, R.id.text_sex));
		assertEquals("26-35", text(profile, R.id.text_age));
		assertEquals("Spain", text(profile, R.id.text_country));
	}
}
