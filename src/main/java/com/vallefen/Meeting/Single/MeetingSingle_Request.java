/*
 * Screen where the user proposes a meeting to another user: a place picked on a map, three
 * date-and-time options and optional observations, all sent through MeetingSingle_Request_AT. The
 * receiver id comes from the launching intent. Map taps store coordinates and start a reverse
 * address lookup, and the go button starts a lookup from the typed address. The two nested picker
 * dialogs are static classes, so they reach the text views and the slot selector through static
 * fields that onCreate assigns; a picker therefore works only after onCreate has run. The location
 * client connects in onStart and disconnects in onStop, and its connection callback centres the
 * map on the last known position.
 */
package com.vallefen.Meeting.Single;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.vallefen.Util.Geolocation_Coordinates_AT;
import com.vallefen.Util.Layout;
import com.vallefen.Util.Validation;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Activity to create a meeting request
 */
public class MeetingSingle_Request extends FragmentActivity implements GoogleMap.OnMapClickListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private static Button send_request;
    private static String uid_receiver;
    private static TextView dateDisplay1;
    private static TextView timeDisplay1;
    private static TextView dateDisplay2;
    private static TextView timeDisplay2;
    private static TextView dateDisplay3;
    private static TextView timeDisplay3;
    /**
     * Chooses which of the three date/time slots the next picker result is written to (1, 2 or 3).
     * Each text view's click handler sets it just before showing its dialog, so the last slot
     * clicked wins; any other value makes the pickers write nothing.
     */
    private static int option;
    private static EditText observations_edittext;
    private static Button go_button;
    /**
     * These fields are public and static, so they can be reached without an instance. Within this
     * class addressText is only read, so the send check can pass only after it has been given a
     * non-empty value from elsewhere.
     */
    public static EditText address_edittext;
    /**
     * Latitude and longitude start at 0.0, and this class changes them only in onMapClick; they
     * are sent as the meeting location.
     */
    public static double latitude_var;
    public static double longitude_var;
    public static String addressText = "";
    private SupportMapFragment mapFragment;
    public static GoogleMap map;
    /**
     * Zoom level used when the camera is centred on the last known location in onConnected.
     */
    public static final int ZOOM = 15;
    // A request to connect to Location Services
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meeting_request);

        address_edittext = (EditText) findViewById(R.id.address_edittext);
        go_button = (Button) findViewById(R.id.go_button);
        send_request = (Button) findViewById(R.id.send_request_button);
        dateDisplay1 = (TextView) findViewById(R.id.date1_edittext);
        timeDisplay1 = (TextView) findViewById(R.id.time1_edittext);
        dateDisplay2 = (TextView) findViewById(R.id.date2_edittext);
        timeDisplay2 = (TextView) findViewById(R.id.time2_edittext);
        dateDisplay3 = (TextView) findViewById(R.id.date3_edittext);
        timeDisplay3 = (TextView) findViewById(R.id.time3_edittext);
        observations_edittext = (EditText) findViewById(R.id.observations_edittext);

        // The launching intent must carry a HashMap under list_params that contains uid_receiver.
        // Without that extra list_params is null, and the get call throws inside onCreate.
        HashMap<String, String> list_params = (HashMap<String, String>) getIntent().getSerializableExtra("list_params");
        uid_receiver = list_params.get("uid_receiver");

        /* Create a new location client, using the enclosing class to handle callbacks. */
        mLocationClient = new LocationClient(this, this, this);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        map = mapFragment.getMap();

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        // Map taps go to onMapClick, which records the tapped point.
        map.setOnMapClickListener(this);

        go_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The handler only starts the lookup task; it neither waits for it nor reads its
                // result.
                Geolocation_Coordinates_AT get_geolocation_query = new Geolocation_Coordinates_AT(MeetingSingle_Request.this, address_edittext.getText().toString(), "MeetingSingle_Request");
                get_geolocation_query.execute();

            }
        });

        // We retrieve the scrollview to modify its behavior on the invisible imageview
        final ScrollView mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        // The listener on this image stops the enclosing scroll view from intercepting touch
        // sequences that start on it, so drags there are not turned into page scrolls.
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        // We modify behavior when clicking on the ImageView object
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // DOWN and MOVE block interception and return false, which leaves the event
                // unconsumed so it can reach views beneath. UP lifts the block and consumes the
                // event, and any other action is consumed without changing the block.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_UP:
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

        // The six handlers differ only in the slot number they store in option and the dialog type
        // they show. option must be set before show so the picker's callback writes to the right
        // slot.
        dateDisplay1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                option = 1;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        timeDisplay1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                option = 1;
                DialogFragment newFragment = new SelectTimeFragment();
                newFragment.show(getSupportFragmentManager(), "TimePicker");
            }
        });

        dateDisplay2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                option = 2;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        timeDisplay2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                option = 2;
                DialogFragment newFragment = new SelectTimeFragment();
                newFragment.show(getSupportFragmentManager(), "TimePicker");
            }
        });

        dateDisplay3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                option = 3;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        timeDisplay3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                option = 3;
                DialogFragment newFragment = new SelectTimeFragment();
                newFragment.show(getSupportFragmentManager(), "TimePicker");
            }
        });

        send_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and only the first failure is reported: address, then each
                // of the three date/time pairs, then observations.
                if (addressText.equals("") || addressText == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.address_needed), Toast.LENGTH_LONG).show();

                } else if (dateDisplay1.getText().toString().matches("") || timeDisplay1.getText().toString().matches("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_not_blank), Toast.LENGTH_LONG).show();

                } else if (dateDisplay2.getText().toString().matches("") || timeDisplay2.getText().toString().matches("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_not_blank), Toast.LENGTH_LONG).show();

                } else if (dateDisplay3.getText().toString().matches("") || timeDisplay3.getText().toString().matches("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_not_blank), Toast.LENGTH_LONG).show();

                } else if (!observations_edittext.getText().toString().matches("") && !Validation.verifyAreaText(MeetingSingle_Request.this, observations_edittext.getText().toString())) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.observations_incorrect), Toast.LENGTH_LONG).show();
                    observations_edittext.requestFocus();

                } else {
                    // Reached only when every check has passed. Sender id, language and level come
                    // from stored preferences, the location comes from the static coordinates, and
                    // the six date/time strings are sent in the dd/MM/yyyy and HH:mm forms the
                    // pickers write.
                    MeetingSingle_Request_AT dateRequest_query = new MeetingSingle_Request_AT(
                        MeetingSingle_Request.this,
                        Preferences_Getter.getUid(MeetingSingle_Request.this),
                        Preferences_Getter.getLanguage(MeetingSingle_Request.this),
                        Preferences_Getter.getLevel(MeetingSingle_Request.this),
                        uid_receiver,
                        latitude_var,
                        longitude_var,
                        dateDisplay1.getText().toString(),
                        timeDisplay1.getText().toString(),
                        dateDisplay2.getText().toString(),
                        timeDisplay2.getText().toString(),
                        dateDisplay3.getText().toString(),
                        timeDisplay3.getText().toString(),
                        observations_edittext.getText().toString());
                    dateRequest_query.execute();
                }
            }
        });
    }

    @Override
    public void onMapClick(LatLng clickedPoint) {

        // We stock the coordinates
        latitude_var = clickedPoint.latitude;
        longitude_var = clickedPoint.longitude;

        // We recover the text of the address
        Geolocation_Address_AT get_geolocation_queryB = new Geolocation_Address_AT(this, latitude_var, longitude_var, "MeetingRequest");
        // The coordinates are stored before this lookup starts, so they stay set even if the
        // lookup fails.
        get_geolocation_queryB.execute();
    }

    // Action buttons
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which has already begun finishing the activity.
        Layout.previousActivity(this, "left");
    }

    @Override
    protected void onStart() {

        super.onStart();
        // The client connects only when Play services report SUCCESS. Otherwise it stays
        // unconnected, and onConnected never runs to centre the map.
        EasyTracker.getInstance(this).activityStart(this);

        // Connect the client.
        if (isGooglePlayServicesAvailable()) {
            mLocationClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Called just before the Activity becomes visible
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

        // Disconnect runs on every stop, whether or not onStart connected, and it runs before
        // super.onStop.
        EasyTracker.getInstance(this).activityStop(this);

        // After disconnect() is called, the client is considered "dead".
        mLocationClient.disconnect();

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Verify that Google Play services is available before making a request.
     */
    private boolean isGooglePlayServicesAvailable() {

        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {

            Log.d("Location Updates",
                "Google Play services is available.");

            // Any code other than SUCCESS, including codes the user could resolve, yields false
            // with no dialog and no log.
            return true;

        } else {
            // If play services not available
            return false;
        }
    }

    // Automatically called when we are connected
    @Override
    public void onConnected(Bundle dataBundle) {

        Location location = mLocationClient.getLastLocation();
        // No last location is known until a first fix has been obtained
        if (location != null) {
            // Moves the camera to the last fix at zoom 15 in one animated step.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), ZOOM);
            map.animateCamera(cameraUpdate);
        }
        // The my-location layer is turned on even when no last location was available.
        map.setMyLocationEnabled(true);
    }

    // Automatically called when we are disconnected
    @Override
    public void onDisconnected() {
    }

    // Automatically called when the connection fails
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_activity_logged, menu);

        MenuItem account_settings = menu.findItem(R.id.account_settings);
        // The account item's title shows the stored user name inside the parentheses.
        account_settings.setTitle("Account (" + Preferences_Getter.getName(this) + ")");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the four handled items. Unknown ids return false so the framework can
        // pass the selection on.
        boolean returnValue = true;

        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:

            // Here finish is called before the transition call, while on the back-button path the
            // superclass finishes first.
            finish();
            Layout.previousActivity(this, "left");
            break;

        case R.id.action_contact:

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            String[] recipient = { "contact@meetapp.example" };
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SpeakIn: Contact");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            emailIntent.setType("text/plain");
            startActivity(emailIntent);
            break;

        case R.id.action_help:

            Intent browserIntent_help = new Intent(Intent.ACTION_VIEW, Uri.parse("http://meetapp.example/how-to-use/"));
            startActivity(browserIntent_help);
            break;

        case R.id.account_settings:

            Layout.nextActivity(this, User_Update.class, "bottom", false);
            break;

        default:

            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Date picker that writes its result into the slot chosen by option. It uses the outer class's
     * static views, so it works only while onCreate has assigned them.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dPD = new DatePickerDialog(getActivity(), this, year, month, day);
            final DatePicker dp = dPD.getDatePicker();
            // Setting the minimum to the current instant stops earlier days from being chosen;
            // today itself stays selectable.
            dp.setMinDate(c.getTimeInMillis());
            return dPD;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The three checks are separate ifs, but option holds one value, so at most one slot
            // is written.
            if (option == 1) {

                // The month arrives zero-based, so it is incremented before formatting. Day 5 with
                // month index 2 becomes 05/03, followed by a slash and the year, giving the
                // dd/MM/yyyy form.
                dateDisplay1.setText(new StringBuilder().append(String.format("%02d", day)).append("/").append(String.format("%02d", (month + 1))).append("/").append(year));
            }
            if (option == 2) {

                dateDisplay2.setText(new StringBuilder().append(String.format("%02d", day)).append("/").append(String.format("%02d", (month + 1))).append("/").append(year));
            }
            if (option == 3) {

                dateDisplay3.setText(new StringBuilder().append(String.format("%02d", day)).append("/").append(String.format("%02d", (month + 1))).append("/").append(year));
            }
        }
    }

    /**
     * Time picker that writes into the slot chosen by option, under the same static-field rules as
     * the date picker.
     */
    public static class SelectTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, min, false);
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {

            if (option == 1) {

                // Zero-padded 24-hour form: hour 14 with minute 5 gives 14:05, and hour 9 with
                // minute 30 gives 09:30.
                timeDisplay1.setText(new StringBuilder().append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute)));
            }

            if (option == 2) {

                timeDisplay2.setText(new StringBuilder().append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute)));
            }

            if (option == 3) {

                timeDisplay3.setText(new StringBuilder().append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute)));
            }
        }
    }
}
