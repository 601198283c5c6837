/*
 * Shows one meeting and lets the user answer a request. onCreate binds every view to a public
 * static field, shows a blocking spinner and starts MeetingSingle_View_AT with the request id.
 * That task fills the static views and the static meeting data: date options, user and chat ids.
 * The three accept buttons each send their own date option. The deny dialog sends a reason, and
 * both answers go through MeetingSingle_setStatus_AT. The chat button opens Chat_Room with the
 * receiver's ids and name.
 */
package com.vallefen.Meeting.Single;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.vallefen.Activities.Base_Activity_Logged;
import com.vallefen.Activities.R;
import com.vallefen.Chat.Chat_Room;
import com.vallefen.Util.Layout;
import com.vallefen.Util.Validation;

import java.util.HashMap;

/**
 * Activity to see one meeting; a received pending request is accepted or denied here
 */
public class MeetingSingle_View extends Base_Activity_Logged {

	/**
	 * Static so the load task can reach the dialog and views, which belong to the most recently
	 * created instance.
	 */
	public static ProgressDialog dialog;
	public static GoogleMap map;
	public static ScrollView main_scrollview;
	public static TextView statusBBDD_textview, languageBBDD_textview, usernameBBDD_textview, sexBBDD_textview, ageBBDD_textview;
	public static TableRow tableRow_when;
	public static TextView when_textview, whenBBDD_textview;
	public static LinearLayout observations_layout, reply_observations_layout;
	public static TextView observationsBBDD_textview, reply_observationsBBDD_textview;
	public static LinearLayout OptionButtons, ChatButtons;
	public static Button acceptDateOption1_button, acceptDateOption2_button, acceptDateOption3_button;

	// Set by MeetingSingle_View_AT
	public static String uid_request, is_your_request;
	/**
	 * Read only when a button is tapped, so each tap uses whatever the load task last wrote.
	 */
	public static String dateDisplay1, timeDisplay1, dateDisplay2, timeDisplay2, dateDisplay3, timeDisplay3;
	/**
	 * Copied into the Chat_Room parameters by the chat button.
	 */
	public static String username, receiver_id, receiver_chat_id, receiver_chat_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_view);

		main_scrollview = (ScrollView) findViewById(R.id.main_scrollview);
		statusBBDD_textview = (TextView) findViewById(R.id.statusBBDD_textview);
		languageBBDD_textview = (TextView) findViewById(R.id.languageBBDD_textview);
		usernameBBDD_textview = (TextView) findViewById(R.id.usernameBBDD_textview);
		sexBBDD_textview = (TextView) findViewById(R.id.sexBBDD_textview);
		ageBBDD_textview = (TextView) findViewById(R.id.ageBBDD_textview);
		tableRow_when = (TableRow) findViewById(R.id.tableRow_when);
		when_textview = (TextView) findViewById(R.id.when_textview);
		whenBBDD_textview = (TextView) findViewById(R.id.whenBBDD_textview);
		observations_layout = (LinearLayout) findViewById(R.id.observations_layout);
		observationsBBDD_textview = (TextView) findViewById(R.id.observationsBBDD_textview);
		reply_observations_layout = (LinearLayout) findViewById(R.id.reply_observations_layout);
		reply_observationsBBDD_textview = (TextView) findViewById(R.id.reply_observationsBBDD_textview);
		OptionButtons = (LinearLayout) findViewById(R.id.OptionButtons);
		ChatButtons = (LinearLayout) findViewById(R.id.ChatButtons);
		acceptDateOption1_button = (Button) findViewById(R.id.acceptDateOption1_button);
		acceptDateOption2_button = (Button) findViewById(R.id.acceptDateOption2_button);
		acceptDateOption3_button = (Button) findViewById(R.id.acceptDateOption3_button);
		// Stored statically so the load task can place the meeting on the map.
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		// The launching intent must carry "list_params" with "uid_request" and "is_your_request".
		// Without the map, the next line throws.
		HashMap<String, String> list_params = (HashMap<String, String>) getIntent().getSerializableExtra("list_params");
		uid_request = list_params.get("uid_request");
		is_your_request = list_params.get("is_your_request");

		// Not cancelable, so the screen stays blocked while the meeting loads. This class never
		// dismisses it itself.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getResources().getString(R.string.dialog_loading_meeting));
		dialog.setCancelable(false);
		dialog.show();

		MeetingSingle_View_AT dateView_query = new MeetingSingle_View_AT(this, uid_request, is_your_request);
		dateView_query.execute();

		acceptDateOption1_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each button passes its own date and time pair, so button 2 accepts option 2.
				acceptDate(dateDisplay1, timeDisplay1);
			}
		});
		acceptDateOption2_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acceptDate(dateDisplay2, timeDisplay2);
			}
		});
		acceptDateOption3_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acceptDate(dateDisplay3, timeDisplay3);
			}
		});
		findViewById(R.id.denyDate_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				denyDate();
			}
		});

		// Chat with the other person of the meeting
		findViewById(R.id.chat_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// receiver_name is filled from username, the other three keys from the chat
				// fields.
				HashMap<String, String> list_param = new HashMap<String, String>();
				list_param.put("receiver_id", receiver_id);
				list_param.put("receiver_chat_id", receiver_chat_id);
				list_param.put("receiver_chat_name", receiver_chat_name);
				list_param.put("receiver_name", username);
				Layout.nextActivityParams(MeetingSingle_View.this, Chat_Room.class, list_param, "right", false);
			}
		});
	}

	/** Accept the request on one of its dates, with optional observations */
	private void acceptDate(final String date, final String time) {
		// A fresh view is inflated for each dialog, so the observations box always starts empty.
		final View alert_accept_view = View.inflate(this, R.layout.alert_dialog_accept, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(alert_accept_view);
		alert.setCancelable(false);
		alert.setPositiveButton(getResources().getString(R.string.accept_meeting_text), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String observations = ((EditText) alert_accept_view.findViewById(R.id.edittext_observations_alert_accept)).getText().toString();
				// Empty observations are accepted. Otherwise the text must pass verifyAreaText.
				// When it fails, only a toast appears, and the dialog closes as positive buttons
				// do.
				if (observations.matches("") || Validation.verifyAreaText(MeetingSingle_View.this, observations)) {
					MeetingSingle_setStatus_AT dateChangeStatus_query = new MeetingSingle_setStatus_AT(
							MeetingSingle_View.this, uid_request, "A", date, time, observations, "", "");
					dateChangeStatus_query.execute();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.observations_incorrect), Toast.LENGTH_LONG).show();
				}
			}
		});
		// A null listener lets the cancel button just close the dialog.
		alert.setNegativeButton(getResources().getString(R.string.cancel), null);
		alert.show();
	}

	/** Deny the request with a reason; the third one needs observations */
	private void denyDate() {
		final View alert_deny_view = View.inflate(this, R.layout.alert_dialog_deny, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(alert_deny_view);
		alert.setCancelable(false);
		alert.setPositiveButton(getResources().getString(R.string.deny_meeting_text), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				boolean option1 = ((RadioButton) alert_deny_view.findViewById(R.id.radio_option1)).isChecked();
				boolean option2 = ((RadioButton) alert_deny_view.findViewById(R.id.radio_option2)).isChecked();
				boolean option3 = ((RadioButton) alert_deny_view.findViewById(R.id.radio_option3)).isChecked();
				String observations = ((EditText) alert_deny_view.findViewById(R.id.edittext_observations_alert_deny)).getText().toString();

				// The checks run in order: some reason chosen, then for the third reason non-empty
				// observations, then valid observations.
				if (!option1 && !option2 && !option3) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.minimum_deny_option_checked), Toast.LENGTH_LONG).show();
				} else if (option3 && observations.matches("")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_observation_blank), Toast.LENGTH_LONG).show();
				} else if (option3 && !Validation.verifyAreaText(MeetingSingle_View.this, observations)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_observation_incorrect), Toast.LENGTH_LONG).show();
				} else {
					// Takes the first checked option in the order 1, 2, 3. With only the second
					// checked, "2" is sent.
					String deny_option = option1 ? "1" : (option2 ? "2" : "3");
					MeetingSingle_setStatus_AT dateChangeStatus_query = new MeetingSingle_setStatus_AT(
							MeetingSingle_View.this, uid_request, "D", "", "", "", deny_option, observations);
					dateChangeStatus_query.execute();
				}
			}
		});
		alert.setNegativeButton(getResources().getString(R.string.cancel), null);
		alert.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the leftward transition after the activity finishes.
		Layout.previousActivity(this, "left");
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
