/*
 * Turns a known latitude and longitude into a street address off the main thread and shows it on
 * the map of the meeting screen that started the task. onPreExecute opens a spinner that cannot be
 * dismissed and starts a 20-second TimeOutCounter_AT. doInBackground checks connectivity, calls
 * GetGeolocation.getgeocoder and returns a status code. onPostExecute or onCancelled then closes
 * the dialog and stops the counter. On success the result goes into static map and addressText
 * fields of MeetingSingle_Request, MeetingSingle_Accept or MeetingMultiple_CreateSP, chosen by
 * activity_name, so that screen's static map must exist before the task runs.
 */
package com.vallefen.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallefen.Activities.R;
import com.vallefen.Meeting.Multiple.MeetingMultiple_CreateSP;
import com.vallefen.Meeting.Single.MeetingSingle_Accept;
import com.vallefen.Meeting.Single.MeetingSingle_Request;

public class Geolocation_Address_AT extends AsyncTask<Void, Integer, Integer> {
	// Creates variables
	private Context context;
	private ProgressDialog dialog;
	/**
	 * addressText is written on the background thread and read in onPostExecute, which AsyncTask
	 * runs only after doInBackground has returned.
	 */
	private String activity_name, addressText;
	private double latitude, longitude;
	/**
	 * If its 20 s run out, it cancels this task, which sends control to onCancelled instead of
	 * onPostExecute.
	 */
	private TimeOutCounter_AT TimeOutCounter;

	/**
	* Constructor
	* @param Context, double, double, String
	*/
	public Geolocation_Address_AT(Context context_var, double latitude_var, double longitude_var, String activity_name_var) {
		this.context = context_var;
		this.latitude = latitude_var;
		this.longitude = longitude_var;
		this.activity_name = activity_name_var;
	}

	/**
	* Executed onPreExecute()
	*/
	protected void onPreExecute() {
		super.onPreExecute();

		dialog = new ProgressDialog(this.context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(context.getResources().getString(R.string.getting_location));
		dialog.setCancelable(false);
		dialog.show();

		// 20000 ms in total with a 1000 ms tick; the ticks do nothing, and only the finish acts.
		TimeOutCounter = new TimeOutCounter_AT(20000, 1000, this);
		TimeOutCounter.start();
	}

	/**
	* Executed doInBackground()
	* @param Void
	* @return Integer
	*/
	protected Integer doInBackground(Void... args) {

		// Check internet connection
		if (!InternetConnection.isOnline(this.context)) {
		   // Status codes are 0 for address found, 3 for no usable address and 6 for offline;
		   // onPostExecute switches on them.
		   return 6;
		}
		else {
			try {
				addressText = GetGeolocation.getgeocoder(this.context, latitude, longitude, "street");
				
				// Check the address
				if(addressText.equals("")) {
					// getgeocoder can return "" when no lookup gave any text, so the empty string
					// is treated as failure.
					return 3;
				}

				return 0;
			}
			catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
		}

		
	}

	/**
	* Executed onCancelled()
	*/
	protected void onCancelled() {
		dialog.dismiss();
		// Stops the counter so it does not keep running after the task has ended.
		TimeOutCounter.cancel();

		Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
	}

	/**
	* Executed onPostExecute()
	* @param Integer
	*/
	@Override
	protected void onPostExecute(Integer result) {
	
		dialog.dismiss();
		// Cancelling here keeps the timer from calling cancel on a task that already delivered its
		// result.
		TimeOutCounter.cancel();

		switch (result) {
		case 0:

			// activity_name selects the screen whose static fields are updated; the keys here are
			// "MeetingRequest", "MeetingAccept" and "MeetingMultiple_CreateSP", and any other name
			// leaves every screen untouched.
			if(activity_name.equals("MeetingRequest")) {

				MeetingSingle_Request.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), MeetingSingle_Request.ZOOM));

				// Clearing before adding leaves the new marker as the only one on the map.
				MeetingSingle_Request.map.clear();
				Marker marker= MeetingSingle_Request.map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(addressText).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				// Opens the info window at once so the address title shows without a tap.
				marker.showInfoWindow();

				// Set variables

				MeetingSingle_Request.addressText = addressText;
			}
			if(activity_name.equals("MeetingAccept")) {

				MeetingSingle_Accept.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), MeetingSingle_Accept.ZOOM));

				MeetingSingle_Accept.map.clear();
				Marker marker= MeetingSingle_Accept.map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(addressText).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				marker.showInfoWindow();

				// Set variables

				MeetingSingle_Accept.addressText = addressText;
			}
			if(activity_name.equals("MeetingMultiple_CreateSP")) {

				// This screen uses a fixed zoom of 15 rather than a ZOOM constant.
				MeetingMultiple_CreateSP.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));

				MeetingMultiple_CreateSP.map.clear();
				Marker marker= MeetingMultiple_CreateSP.map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(addressText).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				marker.showInfoWindow();

				// Set variables

				MeetingMultiple_CreateSP.addressText = addressText;
			}

	    
			break;
		case 3:
			// For the request and multiple-meeting screens, both the text field and the stored
			// addressText are emptied so no earlier address remains.
			Toast.makeText(context, context.getResources().getString(R.string.error_getting_address), Toast.LENGTH_LONG).show();

			if(activity_name.equals("MeetingRequest")) {
				MeetingSingle_Request.address_edittext.setText("");
				MeetingSingle_Request.addressText = "";
			}
			if(activity_name.equals("MeetingMultiple_CreateSP")) {
				MeetingMultiple_CreateSP.address_edittext.setText("");
				MeetingMultiple_CreateSP.addressText = "";
			}
			break;
		case 6:
			Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			break;
		}

		
	}

}
