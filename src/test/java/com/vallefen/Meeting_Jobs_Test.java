package com.vallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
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

/** J7-J13: partners, requests, your meetings, answering them, SpeakIn points. */
public class Meeting_Jobs_Test extends App_Steps {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A partner for the accounts of new_account: native in their practising language 1, in country 0, available
	 * on weekly mornings and weekend afternoons or never. */
	static String partner(String name, String city, String sex, String age, String available) throws Exception {
		accounts++;
		JSONObject json = new User_BBDD_Queries().registerUser(name, "Smith", "0", city, email(name), "secret1", sex, age, "0", "1", "1",
				available, "0", "0", "0", "0", available, "regid", "20" + accounts);
		assertEquals("0", json.getString("result_code"));
		return json.getString("uid");
	}

	/** A request from sender to receiver, made with the app's own query; answers its id. */
	static String request(String sender, String receiver) throws Exception {
		Meeting_BBDD_Queries queries = new Meeting_BBDD_Queries();
		assertEquals("0", queries.sendMeetingRequest(sender, "1", "1", receiver, 40.42, -3.705, "01/02/2030", "10:00",
				"02/02/2030", "11:00", "03/02/2030", "12:00", "Coffee").getString("result_code"));
		JSONObject json = queries.getStatusDates(receiver, "P");
		return json.getJSONArray("information").getJSONObject(json.getJSONArray("information").length() - 1).getString("id");
	}

	/** Main's search page set to the meeting type and city, its button clicked. */
	static Main search(String uid, int type, String city) throws Exception {
		Main main = open_main(uid);
		((Spinner) main.findViewById(R.id.meetingType_spinner)).setSelection(type);
		idle();
		((EditText) main.findViewById(R.id.city_edittext)).setText(city);
		main.findViewById(R.id.action_button).performClick();
		return main;
	}

	static ListView filled(final ListView list) throws Exception {
		wait_for("the list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	static View item(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void click_item(ListView list, int position) {
		list.performItemClick(item(list, position), position, position);
	}

	/** The list of one tab (0 Pending, 1 Accepted, 2 Denied) of Your meetings. */
	static ListView your_meetings(Main main, int tab) throws Exception {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		idle();
		Meeting_YourList page = (Meeting_YourList) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		FragmentTabHost tabs = (FragmentTabHost) page.getView();
		tabs.setCurrentTab(tab);
		idle();
		return filled((ListView) page.getChildFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView().findViewById(R.id.date_status_listview));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void pick_date(View field, int year, int month, int day) {
		field.performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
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
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm(AlertDialog alert) {
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// J7

	@Test
	public void partners_are_listed_sorted_and_open_their_profile_and_a_request() throws Exception {
		String uid = new_account("Ines", "Gil", "Toledo", "301");
		partner("Bruno", "Toledo", "0", "0", "1");
		partner("Ana", "Toledo", "1", "2", "1");
		partner("Carl", "Toledo", "0", "1", "0");	// no shared availability
		partner("Dora", "Avila", "1", "1", "1");	// another city
		Main main = search(uid, 1, "Toledo");
		assertEquals(string(R.string.create_button), text(main, R.id.action_button));
		MeetingSingle_Available available = next(main, MeetingSingle_Available.class);
		ListView list = filled(MeetingSingle_Available.available_dates_listview);
		assertEquals(2, list.getAdapter().getCount());
		View ana = item(list, 0);
		assertEquals("Ana Smith", text(ana, R.id.text_user));
		assertEquals("Female", text(ana, R.id.text_sex));
		assertEquals("36-45", text(ana, R.id.text_age));
		assertEquals(string(R.string.weekly_morning_check) + " / " + string(R.string.weekend_afternoon_check), text(ana, R.id.text_disponibility));
		assertEquals("Bruno Smith", text(item(list, 1), R.id.text_user));

		// By age: the youngest first
		((Spinner) main.findViewById(R.id.sort_spinner)).setSelection(1);
		main.findViewById(R.id.action_button).performClick();
		available = next(main, MeetingSingle_Available.class);
		list = filled(MeetingSingle_Available.available_dates_listview);
		assertEquals("Bruno Smith", text(item(list, 0), R.id.text_user));

		item(list, 1).findViewById(R.id.image_profile).performClick();
		User_Profile profile = next(available, User_Profile.class);
		assertEquals("Ana Smith", text(profile, R.id.text_user));
		assertEquals("Female", text(profile, R.id.text_sex));
		assertEquals("36-45", text(profile, R.id.text_age));
		assertEquals("Spain", text(profile, R.id.text_country));

		click_item(list, 1);
		next(available, MeetingSingle_Request.class);
	}

	@Test
	public void partner_search_refuses_an_empty_city_and_no_availability() throws Exception {
		Main main = open_main(new_account("Hugo", "Paz", "Madrid", "302"));
		((Spinner) main.findViewById(R.id.meetingType_spinner)).setSelection(1);
		idle();
		main.findViewById(R.id.city_edittext).performClick();
		main.findViewById(R.id.action_button).performClick();
		assertEquals(string(R.string.city_field_incorrect), ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.city_edittext)).setText("Madrid");
		for (int id : new int[] {R.id.weekly_morning_check, R.id.weekly_midday_check, R.id.weekly_afternoon_check,
				R.id.weekend_morning_check, R.id.weekend_midday_check, R.id.weekend_afternoon_check})
			((android.widget.CheckBox) main.findViewById(id)).setChecked(false);
		main.findViewById(R.id.action_button).performClick();
		assertEquals(string(R.string.minimum_disponibilty_checked), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
