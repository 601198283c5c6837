/*
 * A form that creates a SpeakIn point. The location comes either from a map tap, which stores the
 * coordinates and starts Geolocation_Address_AT, or from the Go button, which geocodes the typed
 * address with Geolocation_Coordinates_AT. These tasks write back through the public static
 * fields. The date and time pickers fill two text views. The create button checks the fields in a
 * fixed order and, when all pass, starts MeetingMultiple_CreateSP_AT with the form values plus the
 * uid, language and level from stored preferences.
 */
package com.vallefen.Meeting.Multiple;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.vallefen.Activities.Base_Activity_Logged;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Util.Geolocation_Address_AT;
import com.vallefen.Util.Geolocation_Coordinates_AT;
import com.vallefen.Util.Layout;
import com.vallefen.Util.Validation;

import java.util.Calendar;

/**
 * Activity to create a SpeakIn point
 */
public class MeetingMultiple_CreateSP extends Base_Activity_Logged implements GoogleMap.OnMapClickListener {

	// Set by the Geolocation tasks
	public static GoogleMap map;
	/**
	 * Static so the geolocation tasks can update the address field of the current screen.
	 */
	public static EditText address_edittext;
	/**
	 * onMapClick sets both coordinates. They are sent as they stand, with no check of their own.
	 */
	public static double latitude_var;
	public static double longitude_var;
	/**
	 * An empty string means no address has been resolved yet, and creation is refused until it is
	 * filled.
	 */
	public static String addressText = "";

	private EditText place_name_edittext;
	private TextView date_edittext;
	private TextView time_edittext;
	private EditText capacity_edittext;
	private EditText observations_edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_create_sp);

		place_name_edittext = (EditText) findViewById(R.id.place_name_edittext);
		address_edittext = (EditText) findViewById(R.id.address_edittext);
		date_edittext = (TextView) findViewById(R.id.date_edittext);
		time_edittext = (TextView) findViewById(R.id.time_edittext);
		capacity_edittext = (EditText) findViewById(R.id.capacity_edittext);
		observations_edittext = (EditText) findViewById(R.id.observations_edittext);
		// Reset on every creation because the static value survives from an earlier visit.
		addressText = "";

		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.setOnMapClickListener(this);

		findViewById(R.id.go_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tag string tells the geolocation task which screen it is working for.
				Geolocation_Coordinates_AT get_geolocation_query = new Geolocation_Coordinates_AT(MeetingMultiple_CreateSP.this, address_edittext.getText().toString(), "MeetingMultiple_CreateSP");
				get_geolocation_query.execute();
			}
		});

		date_edittext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				DatePickerDialog dPD = new DatePickerDialog(MeetingMultiple_CreateSP.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker gives a month from 0 to 11, hence the +1. Day 5 with month 2
						// gives "05/03/" followed by the year.
						date_edittext.setText(String.format("%02d/%02d/%d", day, month + 1, year));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				// The minimum is the current instant, so earlier days are greyed out.
				dPD.getDatePicker().setMinDate(c.getTimeInMillis());
				dPD.show();
			}
		});

		time_edittext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new TimePickerDialog(MeetingMultiple_CreateSP.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// The text is always 24-hour "HH:mm", even though the dialog opens in
						// 12-hour mode. For example, 7:05 pm becomes "19:05".
						time_edittext.setText(String.format("%02d:%02d", hour, minute));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
			}
		});

		findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checks run in order: place name, address, date and time, capacity, then
				// observations. The first failure shows its toast and stops. matches("") is true
				// only for an empty string.
				if (!Validation.verifyAreaText(MeetingMultiple_CreateSP.this, place_name_edittext.getText().toString())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.place_needed), Toast.LENGTH_LONG).show();
					place_name_edittext.requestFocus();
				} else if (addressText.equals("")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.address_needed), Toast.LENGTH_LONG).show();
				} else if (date_edittext.getText().toString().matches("") || time_edittext.getText().toString().matches("")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_not_blank), Toast.LENGTH_LONG).show();
				} else if (capacity_edittext.getText().toString().matches("")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.capacity_needed), Toast.LENGTH_LONG).show();
					capacity_edittext.requestFocus();
				} else if (!observations_edittext.getText().toString().matches("") && !Validation.verifyAreaText(MeetingMultiple_CreateSP.this, observations_edittext.getText().toString())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.observations_incorrect), Toast.LENGTH_LONG).show();
					observations_edittext.requestFocus();
				} else {
					// The language and level come from stored preferences, not from the form.
					MeetingMultiple_CreateSP_AT createSP_query = new MeetingMultiple_CreateSP_AT(
						MeetingMultiple_CreateSP.this,
						Preferences_Getter.getUid(MeetingMultiple_CreateSP.this),
						place_name_edittext.getText().toString(),
						Preferences_Getter.getLanguage(MeetingMultiple_CreateSP.this),
						Preferences_Getter.getLevel(MeetingMultiple_CreateSP.this),
						latitude_var,
						longitude_var,
						addressText,
						date_edittext.getText().toString(),
						time_edittext.getText().toString(),
						capacity_edittext.getText().toString(),
						observations_edittext.getText().toString());
					createSP_query.execute();
				}
			}
		});
	}

	@Override
	public void onMapClick(LatLng clickedPoint) {
		// We stock the coordinates and recover the text of the address
		latitude_var = clickedPoint.latitude;
		longitude_var = clickedPoint.longitude;
		// The address text for the tapped point is filled in by this task when it finishes. Until
		// then addressText may still hold a previous value.
		Geolocation_Address_AT get_geolocation_queryB = new Geolocation_Address_AT(this, latitude_var, longitude_var, "MeetingMultiple_CreateSP");
		get_geolocation_queryB.execute();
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
