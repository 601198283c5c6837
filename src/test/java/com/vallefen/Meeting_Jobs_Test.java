/*
 * Drives the meeting screens under Robolectric against the app's backend queries: the partner
 * search, the request screen, the Your meetings tabs, the meeting view with its accept and deny
 * alerts, the accept screen opened from a notification, and the listing and creation of SpeakIn
 * points. Fixtures are made through the app's own query classes, then screens are opened and read
 * through their views, many of them static fields. After clicks that queue work or open dialogs,
 * the helpers drain the main looper, so results are visible before they are read; pickers and
 * alerts are taken as the latest dialog shown. Static screen state such as addressText is reset
 * before a screen opens, because static fields keep their values between tests.
 */
package com.vallefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.vallefen.Activities.Main;
import com.vallefen.Activities.R;
import com.vallefen.Chat.Chat_Room;
import com.vallefen.Meeting.Meeting_BBDD_Queries;
import com.vallefen.Meeting.Meeting_YourList;
import com.vallefen.Meeting.Multiple.MeetingMultiple_Available;
import com.vallefen.Meeting.Multiple.MeetingMultiple_CreateSP;
import com.vallefen.Meeting.Single.MeetingSingle_Accept;
import com.vallefen.Meeting.Single.MeetingSingle_Available;
import com.vallefen.Meeting.Single.MeetingSingle_Request;
import com.vallefen.Meeting.Single.MeetingSingle_View;
import com.vallefen.User.User_BBDD_Queries;
import com.vallefen.User.User_Profile;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Partners, requests, your meetings, answering them, SpeakIn points. */
public class Meeting_Jobs_Test extends App_Steps {

	/**
	 * Runs every task queued on the main looper, such as fragment commits, dialog showing and
	 * listener callbacks, which Robolectric otherwise leaves pending.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A partner for the accounts of new_account: native in their practising language 1, in country 0, available
	 * on weekly mornings and weekend afternoons or never. */
	static String partner(String name, String city, String sex, String age, String available) throws Exception {
		// accounts is shared with the other steps; each partner ends its registration arguments
		// with "20" + accounts, so with accounts at 4 the value is "204", and no two partners
		// share it.
		accounts++;
		// available fills two slots, so "1" turns both on and "0" leaves the partner with none,
		// which is how Carl ends up sharing no availability.
		JSONObject json = new User_BBDD_Queries().registerUser(name, "Smith", "0", city, email(name), "secret1", sex, age, "0", "1", "1",
				available, "0", "0", "0", "0", available, "regid", "20" + accounts);
		// A result_code of "0" is the success answer; anything else stops the test here instead of
		// failing later on a missing partner.
		assertEquals("0", json.getString("result_code"));
		return json.getString("uid");
	}

	/** A request from sender to receiver, made with the app's own query; answers its id. */
	static String request(String sender, String receiver) throws Exception {
		Meeting_BBDD_Queries queries = new Meeting_BBDD_Queries();
		// Three proposed date and time pairs, 01/02 10:00, 02/02 11:00 and 03/02 12:00, which
		// later tests read back as options 1 to 3; the tests expect these coordinates to give
		// "Gran Via 10, Madrid".
		assertEquals("0", queries.sendMeetingRequest(sender, "1", "1", receiver, 40.42, -3.705, "01/02/2030", "10:00",
				"02/02/2030", "11:00", "03/02/2030", "12:00", "Coffee").getString("result_code"));
		JSONObject json = queries.getStatusDates(receiver, "P");
		// The newest request is taken as the last entry of the receiver's pending ("P") list.
		return json.getJSONArray("information").getJSONObject(json.getJSONArray("information").length() - 1).getString("id");
	}

	/** Main's search page set to the meeting type and city, its button clicked. */
	static Main search(String uid, int type, String city) throws Exception {
		Main main = open_main(uid);
		((Spinner) main.findViewById(R.id.meetingType_spinner)).setSelection(type);
		// Lets the spinner's selection listener run before the city is typed and the button
		// pressed.
		idle();
		((EditText) main.findViewById(R.id.city_edittext)).setText(city);
		main.findViewById(R.id.action_button).performClick();
		return main;
	}

	static ListView filled(final ListView list) throws Exception {
		wait_for("the list", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is set only when the list's data has loaded, so a non-null adapter
				// is the sign the list is filled.
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	static View item(ListView list, int position) {
		// Builds a new row view from the adapter instead of reading a laid-out child, so rows can
		// be read without measuring or scrolling the list.
		return list.getAdapter().getView(position, null, list);
	}

	static void click_item(ListView list, int position) {
		// The position is passed as the item id too.
		list.performItemClick(item(list, position), position, position);
	}

	/** The list of one tab (0 Pending, 1 Accepted, 2 Denied) of Your meetings. */
	static ListView your_meetings(Main main, int tab) throws Exception {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		idle();
		Meeting_YourList page = (Meeting_YourList) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The tab host is the first child of the page's root view.
		FragmentTabHost tabs = (FragmentTabHost) ((ViewGroup) page.getView()).getChildAt(0);
		tabs.setCurrentTab(tab);
		idle();
		// Each tab's fragment is found in the page's child fragment manager by the current tab's
		// tag.
		return filled((ListView) page.getChildFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView().findViewById(R.id.date_status_listview));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void pick_date(View field, int year, int month, int day) {
		// The picker reads the device's clock (Robolectric's stays in 1970): a real one is a little ahead of the app's minimum
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 5000);
		field.performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so (2030, 0, 15) is stored as "15/01/2030".
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void pick_time(View field, int hour, int minute) {
		field.performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Clicks a button that opens an alert, lets fill it, clicks its positive button. */
	static AlertDialog alert(Activity activity, int button) {
		activity.findViewById(button).performClick();
		idle();
		// The latest alert is returned unconfirmed, so the caller can fill its fields before
		// calling confirm.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm(AlertDialog alert) {
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle lets the positive button's handler finish its work before the test checks toasts or
		// the next screen.
		idle();
	}

	// Partners for a single meeting

	@Test
	public void partners_are_listed_sorted_and_open_their_profile_and_a_request() throws Exception {
		// Four partners are made and only Bruno and Ana match: Carl has no shared slot and Dora
		// lives in another city, so the list holds two rows.
		String uid = new_account("Ines", "Gil", "Toledo", "301");
		partner("Bruno", "Toledo", "0", "0", "1");
		String ana_uid = partner("Ana", "Toledo", "1", "2", "1");
		partner("Carl", "Toledo", "0", "1", "0");	// no shared availability
		partner("Dora", "Avila", "1", "1", "1");	// another city
		Main main = search(uid, 1, "Toledo");
		assertEquals(string(R.string.create_button), text(main, R.id.action_button));
		next(main, MeetingSingle_Available.class);
		ListView list = filled(MeetingSingle_Available.available_dates_listview);
		assertEquals(2, list.getAdapter().getCount());
		View ana = item(list, 0);
		assertEquals("Ana Smith", text(ana, R.id.text_user));
		assertEquals("Female", text(ana, R.id.text_sex));
		// Ana was registered with sex "1" and age "2", which show as Female and 36-45.
		assertEquals("36-45", text(ana, R.id.text_age));
		assertEquals(string(R.string.weekly_morning_check) + " / " + string(R.string.weekend_afternoon_check), text(ana, R.id.text_disponibility));
		assertEquals("Bruno Smith", text(item(list, 1), R.id.text_user));

		// By age: the youngest first
		((Spinner) main.findViewById(R.id.sort_spinner)).setSelection(1);
		main.findViewById(R.id.action_button).performClick();
		MeetingSingle_Available available = next(main, MeetingSingle_Available.class);
		list = filled(MeetingSingle_Available.available_dates_listview);
		assertEquals("Bruno Smith", text(item(list, 0), R.id.text_user));

		item(list, 1).findViewById(R.id.image_profile).performClick();
		User_Profile profile = next(available, User_Profile.class);
		assertEquals("Ana Smith", text(profile, R.id.text_user));
		assertEquals("Female", text(profile, R.id.text_sex));
		assertEquals("36-45", text(profile, R.id.text_age));
		assertEquals("Spain", text(profile, R.id.text_country));

		click_item(list, 1);
		// The extra is a serialized HashMap, and the cast is unchecked.
		HashMap<String, String> list_params = (HashMap<String, String>) next(available, MeetingSingle_Request.class).getIntent().getSerializableExtra("list_params");
		assertEquals(ana_uid, list_params.get("uid_receiver"));
	}

	@Test
	public void partner_search_refuses_an_empty_city_and_no_availability() throws Exception {
		Main main = open_main(new_account("Hugo", "Paz", "Madrid", "302"));
		((Spinner) main.findViewById(R.id.meetingType_spinner)).setSelection(1);
		idle();
		// The city is left empty, so the first press must stop at the city check.
		main.findViewById(R.id.city_edittext).performClick();
		main.findViewById(R.id.action_button).performClick();
		assertEquals(string(R.string.city_field_incorrect), ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.city_edittext)).setText("Madrid");
		// With all six availability boxes unchecked the search must stop at the availability
		// check, and no activity is started.
		for (int id : new int[] {R.id.weekly_morning_check, R.id.weekly_midday_check, R.id.weekly_afternoon_check,
				R.id.weekend_morning_check, R.id.weekend_midday_check, R.id.weekend_afternoon_check})
			((CheckBox) main.findViewById(id)).setChecked(false);
		main.findViewById(R.id.action_button).performClick();
		assertEquals(string(R.string.minimum_disponibilty_checked), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	// Request a meeting

	/** The request screen for the receiver, opened by the logged user uid as from the partners' list. */
	static MeetingSingle_Request open_request(String uid, String receiver) throws Exception {
		open_main(uid);
		// addressText is static and would otherwise keep the address found in an earlier test.
		MeetingSingle_Request.addressText = "";	// as a fresh start of the app has it
		HashMap<String, String> list_params = new HashMap<String, String>();
		list_params.put("uid_receiver", receiver);
		return Robolectric.buildActivity(MeetingSingle_Request.class, new Intent(context(), MeetingSingle_Request.class).putExtra("list_params", list_params)).setup().get();
	}

	static void address_is(final String address) throws Exception {
		// addressText is filled after a map click or the Go button, not on the calling thread, so
		// it is polled.
		wait_for(address, () -> address.equals(MeetingSingle_Request.addressText));
	}

	static JSONObject last(String uid, String status) throws Exception {
		JSONObject json = new Meeting_BBDD_Queries().getStatusDates(uid, status);
		return json.getJSONArray("information").getJSONObject(json.getJSONArray("information").length() - 1);
	}

	@Test
	public void request_with_a_map_point_and_three_dates_is_stored() throws Exception {
		String receiver = partner("Eva", "Madrid", "1", "1", "1");
		MeetingSingle_Request request = open_request(new_account("Olga", "Ramos", "Madrid", "303"), receiver);
		// The map's click listener is called directly with a point.
		MeetingSingle_Request.map.click_listener.onMapClick(new LatLng(40.4199, -3.7051));
		address_is("Gran Via 10, Madrid");
		int[][] fields = {{R.id.date1_edittext, R.id.time1_edittext}, {R.id.date2_edittext, R.id.time2_edittext}, {R.id.date3_edittext, R.id.time3_edittext}};
		for (int i = 0; i < 3; i++) {
			// i = 0 to 2 gives 15, 16 and 17 January 2030 (month 0) at 18:30, 19:30 and 20:30, so
			// date1 reads "15/01/2030" and time3 "20:30".
			pick_date(request.findViewById(fields[i][0]), 2030, 0, 15 + i);
			pick_time(request.findViewById(fields[i][1]), 18 + i, 30);
		}
		((EditText) request.findViewById(R.id.observations_edittext)).setText("Near the metro");
		request.findViewById(R.id.send_request_button).performClick();
		next(request, Main.class);
		assertEquals(string(R.string.ok_sending_request), ShadowToast.getTextOfLatestToast());
		JSONObject meeting = last(receiver, "P");
		// The latitude comes back as a string in the stored form.
		assertEquals("40.4199", meeting.getString("latitude"));
		assertEquals("15/01/2030", meeting.getString("date1"));
		assertEquals("20:30", meeting.getString("time3"));
		assertEquals("Near the metro", meeting.getString("observations"));
	}

	@Test
	public void request_refuses_no_address_and_a_missing_time_and_finds_an_address() throws Exception {
		MeetingSingle_Request request = open_request(new_account("Pilar", "Soto", "Madrid", "304"), partner("Fred", "Madrid", "0", "1", "1"));
		// With no address yet, sending must stop at the address check.
		request.findViewById(R.id.send_request_button).performClick();
		assertEquals(string(R.string.address_needed), ShadowToast.getTextOfLatestToast());

		MeetingSingle_Request.address_edittext.setText("Gran Via");
		request.findViewById(R.id.go_button).performClick();
		address_is("Gran Via 10, Madrid");
		// The Go lookup also sets the static latitude, checked to within 1e-9.
		assertEquals(40.42, MeetingSingle_Request.latitude_var, 1e-9);
		pick_date(request.findViewById(R.id.date1_edittext), 2030, 5, 1);
		pick_time(request.findViewById(R.id.time1_edittext), 9, 0);
		pick_date(request.findViewById(R.id.date2_edittext), 2030, 5, 2);
		// Option 2 has a date but no time, so sending must stop with date_not_blank.
		request.findViewById(R.id.send_request_button).performClick();
		assertEquals(string(R.string.date_not_blank), ShadowToast.getTextOfLatestToast());
		// Drains the looper first, so any activity start queued by the click would be recorded
		// before the check.
		idle();
		assertEquals(null, shadowOf(request).getNextStartedActivity());
	}

	// Your meetings

	@Test
	public void your_meetings_show_pending_for_both_then_accepted_and_denied() throws Exception {
		String sender = new_account("Raul", "Vega", "Madrid", "305");
		String receiver = partner("Fiona", "Madrid", "1", "1", "1");
		String first = request(sender, receiver);
		View item = item(your_meetings(open_main(sender), 0), 0);
		assertEquals("Fiona Smith", text(item, R.id.user));
		assertEquals("Gran Via 10, Madrid", text(item, R.id.text1));
		// The sender sees the request as waiting for the receiver, and the receiver sees it as
		// waiting for them.
		assertEquals(string(R.string.pending_from_receiver), text(item, R.id.text2));
		item = item(your_meetings(open_main(receiver), 0), 0);
		assertEquals("Raul Vega", text(item, R.id.user));
		assertEquals(string(R.string.pending_from_you), text(item, R.id.text2));

		String second = request(sender, receiver);
		Meeting_BBDD_Queries queries = new Meeting_BBDD_Queries();
		// first is set to accepted ("A") on option 2's date and time; second is set to denied
		// ("D").
		queries.setStatusDates(first, "A", "02/02/2030", "11:00", "", "", "");
		queries.setStatusDates(second, "D", "", "", "", "1", "");
		Main main = open_main(sender);
		// Tab 1 shows the accepted date and time; tab 2 shows the denied text.
		assertEquals("02/02/2030 - 11:00", text(item(your_meetings(main, 1), 0), R.id.text2));
		assertEquals(string(R.string.denied_from_receiver), text(item(your_meetings(main, 2), 0), R.id.text2));
	}

	// View a meeting

	static MeetingSingle_View open_meeting(String uid, int tab) throws Exception {
		Main main = open_main(uid);
		click_item(your_meetings(main, tab), 0);
		MeetingSingle_View view = next(main, MeetingSingle_View.class);
		// The view's static dialog stays up until the meeting has loaded; only then is the scroll
		// view shown.
		wait_for("the meeting", () -> !MeetingSingle_View.dialog.isShowing());
		assertEquals(View.VISIBLE, MeetingSingle_View.main_scrollview.getVisibility());
		return view;
	}

	@Test
	public void view_accepts_option_two_and_then_opens_the_chat() throws Exception {
		String sender = new_account("Teo", "Blanco", "Madrid", "306");
		String receiver = partner("Gala", "Madrid", "1", "1", "1");
		// Read right after partner(), so "20" + accounts is the value Gala was registered with.
		String gala_email = email("Gala"), gala_chat = "20" + accounts;
		request(sender, receiver);
		MeetingSingle_View view = open_meeting(receiver, 0);
		assertEquals("Teo Blanco", text(view, R.id.usernameBBDD_textview));
		assertEquals(View.VISIBLE, view.findViewById(R.id.OptionButtons).getVisibility());
		// The option 2 button carries the second proposed pair.
		assertEquals(string(R.string.accept_text) + "   02/02/2030 - 11:00", text(view, R.id.acceptDateOption2_button));
		AlertDialog accept = alert(view, R.id.acceptDateOption2_button);
		((EditText) accept.findViewById(R.id.edittext_observations_alert_accept)).setText("See you");
		confirm(accept);
		next(view, Main.class);
		assertEquals(string(R.string.reply_sent), ShadowToast.getTextOfLatestToast());
		JSONObject meeting = last(receiver, "A");
		assertEquals("02/02/2030", meeting.getString("accepted_date"));
		assertEquals("11:00", meeting.getString("accepted_time"));

		// The sender now finds the meeting in tab 1, Accepted, with the receiver's observations.
		view = open_meeting(sender, 1);
		assertEquals("02/02/2030 - 11:00", text(view, R.id.whenBBDD_textview));
		assertEquals("See you", text(view, R.id.reply_observationsBBDD_textview));
		assertEquals(View.VISIBLE, view.findViewById(R.id.ChatButtons).getVisibility());
		view.findViewById(R.id.chat_button).performClick();
		// The chat button starts Chat_Room with the same four list_params that open_room in the
		// chat tests builds.
		Intent chat = shadowOf(view).getNextStartedActivity();
		assertEquals(Chat_Room.class.getName(), chat.getComponent().getClassName());
		HashMap<String, String> list_params = (HashMap<String, String>) chat.getSerializableExtra("list_params");
		assertEquals(receiver, list_params.get("receiver_id"));
		assertEquals(gala_chat, list_params.get("receiver_chat_id"));
		assertEquals(gala_email.replace("@", "-X-"), list_params.get("receiver_chat_name"));
		assertEquals("Gala Smith", list_params.get("receiver_name"));
	}

	@Test
	public void view_denies_with_the_third_reason_only_with_observations() throws Exception {
		String sender = new_account("Vera", "Luna", "Madrid", "307");
		String receiver = partner("Hans", "Madrid", "0", "1", "1");
		request(sender, receiver);
		MeetingSingle_View view = open_meeting(receiver, 0);
		AlertDialog deny = alert(view, R.id.denyDate_button);
		((RadioButton) deny.findViewById(R.id.radio_option3)).setChecked(true);
		confirm(deny);
		assertEquals(string(R.string.deny_observation_blank), ShadowToast.getTextOfLatestToast());
		deny = alert(view, R.id.denyDate_button);
		((RadioButton) deny.findViewById(R.id.radio_option3)).setChecked(true);
		((EditText) deny.findViewById(R.id.edittext_observations_alert_deny)).setText("Too far for me");
		confirm(deny);
		next(view, Main.class);
		assertEquals(string(R.string.reply_sent), ShadowToast.getTextOfLatestToast());
		assertEquals("Too far for me", last(receiver, "D").getString("deny_observations"));

		// The sender sees the denial in tab 2 with the receiver's reason.
		view = open_meeting(sender, 2);
		assertEquals(string(R.string.denied_meetings), text(view, R.id.statusBBDD_textview));
		assertEquals("Too far for me", text(view, R.id.reply_observationsBBDD_textview));
		assertEquals(View.VISIBLE, view.findViewById(R.id.ChatButtons).getVisibility());
	}

	// Answer a request from its notification

	@Test
	public void notification_request_is_shown_and_accepted() throws Exception {
		String receiver = partner("Ivo", "Madrid", "0", "1", "1");
		String id = request(new_account("Luz", "Prado", "Madrid", "308"), receiver);
		open_main(receiver);
		// Cleared so the wait below sees only the address this screen looks up.
		MeetingSingle_Accept.addressText = null;
		Intent intent = new Intent(context(), MeetingSingle_Accept.class).putExtra("uid_request", id).putExtra("name_sender", "Luz Prado")
				.putExtra("sex_sender", "1").putExtra("age_sender", "1").putExtra("language", "1").putExtra("level", "1")
				.putExtra("latitude", "40.42").putExtra("longitude", "-3.705").putExtra("observations", "Coffee");
		// i = 1 to 3 gives "01/02/2030" 10:00, "02/02/2030" 11:00 and "03/02/2030" 12:00, the same
		// dates the request sent.
		for (int i = 1; i <= 3; i++) intent.putExtra("dateDisplay" + i, "0" + i + "/02/2030").putExtra("timeDisplay" + i, (9 + i) + ":00");
		MeetingSingle_Accept accept = Robolectric.buildActivity(MeetingSingle_Accept.class, intent).setup().get();
		assertEquals("Luz Prado", text(accept, R.id.usernameGCM_textview));
		// The language "1" and level "1" extras show as "English - Intermediate", and sex and age
		// "1" show as Female and 26-35.
		assertEquals("English - Intermediate", text(accept, R.id.languageGCM_textview));
		assertEquals("Female", text(accept, R.id.sexGCM_textview));
		assertEquals("26-35", text(accept, R.id.ageGCM_textview));
		assertEquals("Coffee", text(accept, R.id.observationsGCM_textview));
		wait_for("the address", () -> "Gran Via 10, Madrid".equals(MeetingSingle_Accept.addressText));
		assertEquals(string(R.string.accept_text) + "   03/02/2030 - 12:00", text(accept, R.id.acceptDateOption3_button));
		confirm(alert(accept, R.id.acceptDateOption3_button));
		next(accept, Main.class);
		assertEquals(string(R.string.reply_sent), ShadowToast.getTextOfLatestToast());
		assertEquals("03/02/2030", last(receiver, "A").getString("accepted_date"));
	}

	// SpeakIn points

	static MeetingMultiple_Available points(String uid, String city) throws Exception {
		MeetingMultiple_Available available = next(search(uid, 0, city), MeetingMultiple_Available.class);
		// The create button counts as ready once it has a parent view.
		wait_for("the create button", () -> MeetingMultiple_Available.create_speakin_point.getParent() != null);
		return available;
	}

	static MeetingMultiple_CreateSP create(MeetingMultiple_Available available) throws Exception {
		// Only an ACTION_UP event is dispatched, and the create screen is expected to open from it
		// alone.
		MeetingMultiple_Available.create_speakin_point.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return next(available, MeetingMultiple_CreateSP.class);
	}

	@Test
	public void speakin_points_of_the_city_and_language_are_listed_with_places_and_schedule() throws Exception {
		String uid = new_account("Noa", "Cruz", "Madrid", "309");
		String other = partner("Jack", "London", "0", "1", "1");
		Meeting_BBDD_Queries queries = new Meeting_BBDD_Queries();
		// Two points are made at the same London address, and they differ in the first code after
		// the place name; only The Pub must match Noa's search.
		assertEquals("0", queries.sendCreateSpeakinPointRequest(uid, "The Pub", "1", "1", 51.5154, -0.1418, "Oxford Street 1, London",
				"05/03/2030", "19:00", "8", "").getString("result_code"));
		queries.sendCreateSpeakinPointRequest(other, "Tea Room", "0", "1", 51.5154, -0.1418, "Oxford Street 1, London", "06/03/2030", "17:00", "5", "");
		points(uid, "London");
		ListView list = filled(MeetingMultiple_Available.available_meetings_listview);
		assertEquals(1, list.getAdapter().getCount());
		View point = item(list, 0);
		assertEquals("The Pub", text(point, R.id.text_place_name));
		assertEquals("Oxford Street 1, London", text(point, R.id.text_location));
		assertEquals("8", text(point, R.id.text_free_places));
		// The schedule is the date, a space and the time.
		assertEquals("05/03/2030 19:00", text(point, R.id.text_schedule));

		MeetingMultiple_Available none = points(uid, "Cuenca");
		// A city with no points shows no_speakinpoints_found, but the create button still opens
		// the create screen.
		assertEquals(string(R.string.no_speakinpoints_found), ShadowToast.getTextOfLatestToast());
		create(none);
	}

	@Test
	public void tapped_speakin_point_reopens_the_list_of_the_same_search() throws Exception {
		String uid = new_account("Ugo", "Sanz", "Madrid", "311");
		new Meeting_BBDD_Queries().sendCreateSpeakinPointRequest(uid, "Bar Sol", "1", "1", 37.3891, -5.9845, "Plaza Nueva 1, Sevilla", "07/03/2030", "18:00", "4", "");
		MeetingMultiple_Available available = points(uid, "Sevilla");
		// Tapping a point must open the same list screen again with the same search results.
		click_item(filled(MeetingMultiple_Available.available_meetings_listview), 0);
		next(available, MeetingMultiple_Available.class);
		assertEquals("Bar Sol", text(item(filled(MeetingMultiple_Available.available_meetings_listview), 0), R.id.text_place_name));
	}

	// Create a SpeakIn point

	@Test
	public void created_speakin_point_shows_in_the_list_and_needs_a_place_and_an_address() throws Exception {
		String uid = new_account("Rosa", "Mena", "Madrid", "310");
		MeetingMultiple_CreateSP create = create(points(uid, "Madrid"));
		// With every field empty, creating must stop at the place check; with a place but no
		// address it stops at the address check.
		create.findViewById(R.id.create_button).performClick();
		assertEquals(string(R.string.place_needed), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.place_name_edittext)).setText("Cafe Mayor");
		create.findViewById(R.id.create_button).performClick();
		assertEquals(string(R.string.address_needed), ShadowToast.getTextOfLatestToast());

		MeetingMultiple_CreateSP.map.click_listener.onMapClick(new LatLng(40.4156, -3.7073));
		wait_for("the address", () -> "Calle Mayor 1, Madrid".equals(MeetingMultiple_CreateSP.addressText));
		// Month 3 is April, so the schedule reads "09/04/2030 20:15".
		pick_date(create.findViewById(R.id.date_edittext), 2030, 3, 9);
		pick_time(create.findViewById(R.id.time_edittext), 20, 15);
		((EditText) create.findViewById(R.id.capacity_edittext)).setText("6");
		((EditText) create.findViewById(R.id.observations_edittext)).setText("Upstairs");
		create.findViewById(R.id.create_button).performClick();
		next(create, Main.class);
		assertEquals(string(R.string.ok_creating_speakin_point), ShadowToast.getTextOfLatestToast());

		points(uid, "Madrid");
		ListView list = filled(MeetingMultiple_Available.available_meetings_listview);
		// The new point is expected as the last row of the Madrid list.
		View point = item(list, list.getAdapter().getCount() - 1);
		assertEquals("Cafe Mayor", text(point, R.id.text_place_name));
		assertEquals("6", text(point, R.id.text_free_places));
		assertEquals("09/04/2030 20:15", text(point, R.id.text_schedule));
	}

	@Test
	public void map_point_without_an_address_clears_the_address_of_the_create_screen() throws Exception {
		create(points(new_account("Vega", "Ruiz", "Madrid", "312"), "Madrid"));
		MeetingMultiple_CreateSP.map.click_listener.onMapClick(new LatLng(40.4155, -3.7074));
		// A point on land first fills the address, and the field is then given text as well.
		wait_for("the address", () -> MeetingMultiple_CreateSP.addressText.startsWith("Calle Mayor"));
		MeetingMultiple_CreateSP.address_edittext.setText("Calle Mayor");
		// A point with no address must show error_getting_address and clear both the field and the
		// static addressText.
		MeetingMultiple_CreateSP.map.click_listener.onMapClick(new LatLng(36.0, -30.0));	// the open sea
		wait_for_toast(string(R.string.error_getting_address));
		assertEquals("", MeetingMultiple_CreateSP.address_edittext.getText().toString());
		assertEquals("", MeetingMultiple_CreateSP.addressText);
	}
}
