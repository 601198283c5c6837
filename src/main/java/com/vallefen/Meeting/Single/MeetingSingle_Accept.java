/*
 * Shows one incoming meeting request and lets the user accept one of its three proposed date and
 * time slots or deny it. onCreate reads the request details from the launching intent and shows
 * them in the views. It centres the map on the proposed meeting point and starts an address lookup
 * for those coordinates. Each accept button and the deny button opens a dialog, and confirming it
 * starts a MeetingSingle_setStatus_AT task for uid_request. That task gets status "A" with the
 * chosen slot, or "D" with a deny option. The location client connects in onStart and disconnects
 * in onStop, and once connected it re-centres the camera.
 */
package com.vallefen.Meeting.Single;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.User.User_Update;
import com.vallefen.Util.Geolocation_Address_AT;
import com.vallefen.Util.Layout;
import com.vallefen.Util.SpinnerConversion;
import com.vallefen.Util.Validation;

/**
 * Implements the map-click and Play services connection callbacks so this activity can be passed
 * as every listener argument to the map and to LocationClient.
 */
public class MeetingSingle_Accept extends FragmentActivity implements 
	GoogleMap.OnMapClickListener, GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener {

	private TextView languageGCM_textview, usernameGCM_textview, sexGCM_textview,
			ageGCM_textview, observations_textview, observationsGCM_textview;
	private Button acceptDateOption1_button, acceptDateOption2_button, acceptDateOption3_button, denyDate_button;
	private SupportMapFragment mapFragment;
	/**
	 * Static fields belong to the class rather than this instance, so they can be reached without
	 * a reference to the activity and keep their value across instances.
	 */
	public static GoogleMap map;
	private LocationClient mLocationClient;
	public static String addressText;
	/**
	 * Zoom level shared by both camera moves, the one in onCreate and the one in onConnected.
	 */
	public static final int ZOOM = 15;
	/**
	 * Meeting coordinates parsed from the intent, used for the camera, the address lookup and the
	 * re-centre on connect.
	 */
	private double latitude, longitude;
	
	// Data from GCM
	private String uid_request, name_sender, sex_sender, age_sender, language, level, dateDisplay1, dateDisplay2, dateDisplay3, timeDisplay1, timeDisplay2, timeDisplay3, observations;
	
	// Accept
	private EditText observations_input;
	/**
	 * Reassigned with a freshly inflated layout each time an accept dialog opens; the positive
	 * handler looks up its EditText through this field.
	 */
	private View alert_accept_view;
    /**
     * Looked up only when the deny dialog is confirmed, from the view most recently stored in
     * alert_deny_view.
     */
    private RadioButton radio_Button1, radio_Button2, radio_Button3;
	
	// Deny
	private View alert_deny_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_accept);
		
		/** References **/
		languageGCM_textview = (TextView) findViewById(R.id.languageGCM_textview);
		usernameGCM_textview = (TextView) findViewById(R.id.usernameGCM_textview);
		sexGCM_textview = (TextView) findViewById(R.id.sexGCM_textview);
		ageGCM_textview = (TextView) findViewById(R.id.ageGCM_textview);
		observations_textview = (TextView) findViewById(R.id.observations_textview);
		observationsGCM_textview = (TextView) findViewById(R.id.observationsGCM_textview);
		acceptDateOption1_button = (Button) findViewById(R.id.acceptDateOption1_button);
		acceptDateOption2_button = (Button) findViewById(R.id.acceptDateOption2_button);
		acceptDateOption3_button = (Button) findViewById(R.id.acceptDateOption3_button);
		
		denyDate_button = (Button) findViewById(R.id.denyDate_button);
		
		/** GET DATA **/
		uid_request = getIntent().getStringExtra("uid_request");
		name_sender =  getIntent().getStringExtra("name_sender");
		sex_sender = getIntent().getStringExtra("sex_sender");
		age_sender = getIntent().getStringExtra("age_sender");
		language = getIntent().getStringExtra("language");
		level = getIntent().getStringExtra("level");
		// Double.parseDouble throws NumberFormatException on non-numeric text and
		// NullPointerException when the extra is absent, so the launching intent must carry both
		// coordinates as numeric strings.
		latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
		longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
		dateDisplay1 = getIntent().getStringExtra("dateDisplay1");
		timeDisplay1 = getIntent().getStringExtra("timeDisplay1");
		dateDisplay2 = getIntent().getStringExtra("dateDisplay2");
		timeDisplay2 = getIntent().getStringExtra("timeDisplay2");
		dateDisplay3 = getIntent().getStringExtra("dateDisplay3");
		timeDisplay3 = getIntent().getStringExtra("timeDisplay3");
		observations = getIntent().getStringExtra("observations");
		
		/** SET DATA TO VIEWS **/
		languageGCM_textview.setText(SpinnerConversion.getLanguage(this, language) + " - " + SpinnerConversion.getLevel(this, level));
		usernameGCM_textview.setText(name_sender);
		sexGCM_textview.setText(SpinnerConversion.getSex(this, sex_sender));
		ageGCM_textview.setText(SpinnerConversion.getAge(this, age_sender));
		
		// An empty observations extra hides both the label and the value view. The extra must be
		// present, because equals is called on it.
		if (observations.equals("")) {
			observations_textview.setVisibility(View.GONE);
			observationsGCM_textview.setVisibility(View.GONE);
		} else {
			observationsGCM_textview.setText(getIntent().getStringExtra("observations"));
		}
		// Each label is the accept string, three spaces, then the slot's date, " - " and time, so
		// each button names the exact slot it confirms.
		acceptDateOption1_button.setText(getResources().getString(R.string.accept_text) + "   " + dateDisplay1 + " - " + timeDisplay1);
		acceptDateOption2_button.setText(getResources().getString(R.string.accept_text) + "   " + dateDisplay2 + " - " + timeDisplay2);
		acceptDateOption3_button.setText(getResources().getString(R.string.accept_text) + "   " + dateDisplay3 + " - " + timeDisplay3);

		/** Map **/
		mLocationClient = new LocationClient(this, this, this);

		// Get a handle to the Map Fragment
		mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		map = mapFragment.getMap();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		map.setOnMapClickListener(this);
		// Turns on the map's own-location layer; this is independent of the meeting point the
		// camera is moved to.
		map.setMyLocationEnabled(true);

		// Centramos la camara en las coordenadas obtenidas del usuario
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
				longitude), ZOOM));
		// Clears markers and overlays from the map; the camera animation started just above is not
		// affected.
		map.clear();

		// Obtenemos direccion a partir de coordenadas (longitude y latitude)
		Geolocation_Address_AT get_geolocation_queryB = new Geolocation_Address_AT(
				this, latitude, longitude, "MeetingAccept");
		// Starts the reverse lookup of the meeting coordinates, tagged "MeetingAccept"; the result
		// is handled inside Geolocation_Address_AT.
		get_geolocation_queryB.execute();
		
		// Declared final so the anonymous touch listener below can capture it.
		final ScrollView mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
		ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

		// Keep the scroll view from stealing touch gestures meant for the map
		transparentImageView.setOnTouchListener(new View.OnTouchListener() {          

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // The listener only toggles the scroll view's interception flag. Returning false
		        // on down and move lets the event continue to views beneath, while true on up
		        // consumes it.
		        int action = event.getAction();
		        switch (action) 
		        {
		        case MotionEvent.ACTION_DOWN:
		            // While a finger is down, the scroll view is told not to intercept, so
		            // vertical drags reach the map instead of scrolling the page.
		            mainScrollView.requestDisallowInterceptTouchEvent(true);
		            return false;

		        case MotionEvent.ACTION_UP:
		            // Lifting the finger gives interception back to the scroll view, so normal
		            // page scrolling works again.
		            mainScrollView.requestDisallowInterceptTouchEvent(false);
		            return true;

		        case MotionEvent.ACTION_MOVE:
		            mainScrollView.requestDisallowInterceptTouchEvent(true);
		            return false;

		        default: 
		            return true;
		        }   
		    }
		});
		
		/** ACCEPT DATE 1 **/
		acceptDateOption1_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The three accept handlers share the same structure and differ only in which date
				// and time pair they send.
				AlertDialog.Builder alert = new AlertDialog.Builder(MeetingSingle_Accept.this);
				// A fresh layout is inflated per click, so text typed in a previous dialog does
				// not carry over.
				alert_accept_view = View.inflate(MeetingSingle_Accept.this, R.layout.alert_dialog_accept, null);
				alert.setView(alert_accept_view);
				// Non-cancelable, so the back key and outside taps do not close it; only the two
				// buttons do.
				alert.setCancelable(false);

				alert.setPositiveButton(getResources().getString(R.string.accept_meeting_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								/** OBSERVATIONS **/
								observations_input = (EditText) alert_accept_view.findViewById(R.id.edittext_observations_alert_accept);					
								// matches("") is true only for an empty string, so blank input
								// skips validation and is sent as is. For example, "" is accepted
								// directly, while " " or any other text must pass
								// Validation.verifyAreaText.
								if (observations_input.getText().toString().matches("") || Validation.verifyAreaText(MeetingSingle_Accept.this, observations_input.getText().toString())) {
									// In case all fields are correct, query
									MeetingSingle_setStatus_AT dateChangeStatus_query = new MeetingSingle_setStatus_AT(
											MeetingSingle_Accept.this, uid_request, "A",dateDisplay1, timeDisplay1, observations_input.getText().toString(), "", "");
									// Sends status "A" with slot 1's date and time and the
									// observation text; the last two arguments, used by the deny
									// path, are empty.
									dateChangeStatus_query.execute();
									// Cancel fires any cancel listener and then dismiss closes the
									// window; both run only after a valid submission.
									dialog.cancel();
									dialog.dismiss();
								} else {
									// Invalid text is reported and no status request is made.
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.observations_incorrect), Toast.LENGTH_LONG).show();
								}
							}
						});

				alert.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Closes the dialog without sending anything.
								dialog.cancel();
								dialog.dismiss();
							}
						});
				alert.show();
			}
		});
		
		/** ACCEPT DATE 2 **/
		acceptDateOption2_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(MeetingSingle_Accept.this);
				alert_accept_view = View.inflate(MeetingSingle_Accept.this, R.layout.alert_dialog_accept, null);
				alert.setView(alert_accept_view);
				alert.setCancelable(false);

				alert.setPositiveButton(getResources().getString(R.string.accept_meeting_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								/** OBSERVATIONS **/
								observations_input = (EditText) alert_accept_view.findViewById(R.id.edittext_observations_alert_accept);					
								// Same empty-or-valid rule as the first slot.
								if (observations_input.getText().toString().matches("") || Validation.verifyAreaText(MeetingSingle_Accept.this, observations_input.getText().toString())) {
									// In case all fields are correct, query
									MeetingSingle_setStatus_AT dateChangeStatus_query = new MeetingSingle_setStatus_AT(
											MeetingSingle_Accept.this, uid_request, "A", dateDisplay2, timeDisplay2, observations_input.getText().toString(), "", "");
									// Submits slot 2's date and time with status "A".
									dateChangeStatus_query.execute();
								} else {
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.observations_incorrect), Toast.LENGTH_LONG).show();
								}
							}
						});

				alert.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							// Left empty; an AlertDialog button closes its dialog after the
							// listener returns, so cancelling sends nothing.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				alert.show();
			}
		});
		
		/** ACCEPT DATE 3 **/
		acceptDateOption3_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(MeetingSingle_Accept.this);
				alert_accept_view = View.inflate(MeetingSingle_Accept.this, R.layout.alert_dialog_accept, null);
				alert.setView(alert_accept_view);
				alert.setCancelable(false);

				alert.setPositiveButton(getResources().getString(R.string.accept_meeting_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								/** OBSERVATIONS **/
								observations_input = (EditText) alert_accept_view.findViewById(R.id.edittext_observations_alert_accept);					
								// Same empty-or-valid rule as the first slot.
								if (observations_input.getText().toString().matches("") || Validation.verifyAreaText(MeetingSingle_Accept.this, observations_input.getText().toString())) {
									// In case all fields are correct, query
									MeetingSingle_setStatus_AT dateChangeStatus_query = new MeetingSingle_setStatus_AT(
											MeetingSingle_Accept.this, uid_request, "A", dateDisplay3, timeDisplay3, observations_input.getText().toString(), "", "");
									// Submits slot 3's date and time with status "A".
									dateChangeStatus_query.execute();
								} else {
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.observations_incorrect), Toast.LENGTH_LONG).show();
								}
							}
						});

				alert.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							// Left empty; the button still closes the dialog without sending
							// anything.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				alert.show();
			}
		});
		
		/** DENY DATE **/
		denyDate_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(MeetingSingle_Accept.this);
				// The deny layout carries three radio options and its own observations field.
				alert_deny_view = View.inflate(MeetingSingle_Accept.this, R.layout.alert_dialog_deny, null);
				alert.setView(alert_deny_view);
				alert.setCancelable(false);

				alert.setPositiveButton(getResources().getString(R.string.deny_meeting_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Starting value; it is overwritten below once the checks pass.
								String deny_option = "3";
								
								radio_Button1 = (RadioButton) alert_deny_view.findViewById(R.id.radio_option1);
						        radio_Button2 = (RadioButton) alert_deny_view.findViewById(R.id.radio_option2);
						        radio_Button3 = (RadioButton) alert_deny_view.findViewById(R.id.radio_option3);
						        
						        /** OBSERVATIONS **/
								observations_input = (EditText) alert_deny_view.findViewById(R.id.edittext_observations_alert_deny);					

						        // Initial check of minimum
						        if (!radio_Button1.isChecked() && !radio_Button2.isChecked() && !radio_Button3.isChecked() ) {
						        	// Reached when no option is selected, so at least one reason
						        	// is required before anything is sent.
						        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.minimum_deny_option_checked), Toast.LENGTH_LONG).show();	                	 
						        } 
						        // Observations empty
						        else if ( radio_Button3.isChecked() && observations_input.getText().toString().matches("")) {
						        	// Option 3 needs an explanation, so an empty observation is
						        	// rejected only when that option is checked.
						        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_observation_blank), Toast.LENGTH_LONG).show();
						        } 
						        // Observations incorrect
						        else if ( radio_Button3.isChecked() && !observations_input.getText().toString().matches("") && !Validation.verifyAreaText(MeetingSingle_Accept.this, observations_input.getText().toString())) {
						        	// With option 3, non-empty text must also pass
						        	// Validation.verifyAreaText. Options 1 and 2 send the text
						        	// without that check.
						        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_observation_incorrect), Toast.LENGTH_LONG).show();
						        } 
						        else {						   
						        	
						        	// Later checks overwrite earlier ones, so if several were
						        	// checked, 3 would win over 2 and 2 over 1. With only option 2
						        	// checked, deny_option becomes "2".
						        	if (radio_Button1.isChecked()) { deny_option = "1"; }
									if (radio_Button2.isChecked()) { deny_option = "2";	}
									if (radio_Button3.isChecked()) { deny_option = "3"; }
									
									// In case all fields are correct, query
									MeetingSingle_setStatus_AT dateChangeStatus_query = new MeetingSingle_setStatus_AT(
											MeetingSingle_Accept.this, uid_request, "D", "", "", "", deny_option, observations_input.getText().toString());
									// Sends status "D" with empty date, time and
									// accept-observation fields, plus the deny option and the deny
									// text.
									dateChangeStatus_query.execute();					
						        }
							}
						});

				alert.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				alert.show();
			}
		});
	}

	/**
	 * Registered in onCreate but does nothing with the tapped point.
	 */
	@Override
	public void onMapClick(LatLng puntoPulsado) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed(), passing the "left" direction to
		// Layout.previousActivity.
		Layout.previousActivity(this, "left");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Analytics tracking starts here and is stopped in onStop.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
		if (isGooglePlayServicesAvailable()) {
			// The client connects only when Play services reports SUCCESS; otherwise onConnected
			// never fires and the camera keeps its onCreate position.
			mLocationClient.connect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStop(this);
		// Disconnects on every stop, balancing the connect made in onStart.
		mLocationClient.disconnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// General

	/** GOOGLE PLAY SERVICES **/
	private boolean isGooglePlayServicesAvailable() {
		// Any result code other than SUCCESS leaves this false; no error dialog is shown to the
		// user.
		boolean isAvailable = false;
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d("Location Updates", "Google Play services is available.");
			isAvailable = true;
		}
		return isAvailable;
	}


	/** GOOGLE MAPS CALLBACKS **/
	@Override
	public void onConnected(Bundle dataBundle) {
		// Re-centres on the meeting coordinates, not on the device's location, when the location
		// client connects.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(latitude, longitude), ZOOM);
		map.animateCamera(cameraUpdate);

	}

	/**
	 * No action is taken when the location client disconnects.
	 */
	@Override
	public void onDisconnected() {

	}

	/*
	 * Called by Location Services if the attempt to Location Services fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/** Menu **/
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_logged, menu);
		// The account item's title is built from the stored user name, e.g. "Account (" + name +
		// ")".
		MenuItem account_settings = menu.findItem(R.id.account_settings);
		account_settings.setTitle("Account (" + Preferences_Getter.getName(this) + ")");
		return true;
    }
		
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
			case android.R.id.home:
				// finish() closes this screen before the "left" transition is requested, so the up
				// button acts like back.
				finish();
				Layout.previousActivity(this, "left");
				return true;
	        case R.id.account_settings:
	        	// Opens the account update screen with the "bottom" direction; the false flag is
	        	// passed through to Layout.nextActivity.
	        	Layout.nextActivity(this, User_Update.class, "bottom", false);
	        		        	
	        	return true;
	        case R.id.action_help:
	        	// Opening help webpage is in the browser
	        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/how-to-use/"));
	        	// Opens the help page in whatever app handles ACTION_VIEW for a web URI.
	        	startActivity(intent);
	            return true;
	        case R.id.action_contact:
	        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
	        	String[] recipients={"contact@mail.example"};
	        	
	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients); 
	        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SpeakIn: Contact");
	        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""); 
	        	// text/plain with one recipient, a fixed subject and empty body lets an email
	        	// client pick up the send intent.
	        	emailIntent.setType("text/plain");
	        	startActivity(emailIntent);
	            return true;
	        default:
	            // Returning false marks the item as unhandled here.
	            return false;
        }
    }
}
