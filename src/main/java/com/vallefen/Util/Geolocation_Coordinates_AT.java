/*
 * Geocodes a typed address into coordinates off the main thread, then reverse-geocodes that point
 * into a street text and puts both on the calling meeting screen's map. It follows the same
 * sequence as the address task: a spinner that cannot be dismissed and a 20-second
 * TimeOutCounter_AT in onPreExecute, then a status code from doInBackground, then onPostExecute or
 * onCancelled closing both. On success, latitude_var, longitude_var and addressText are copied
 * into static fields of MeetingSingle_Request or MeetingMultiple_CreateSP, picked by
 * activity_name. On failure, that screen's address field is emptied.
 */
package com.vallefen.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallefen.Activities.R;
import com.vallefen.Meeting.Multiple.MeetingMultiple_CreateSP;
import com.vallefen.Meeting.Single.MeetingSingle_Request;

import java.util.List;
import java.util.Locale;

public class Geolocation_Coordinates_AT extends AsyncTask<Void, Integer, Integer> {
	// Creates variables
	private ProgressDialog dialog;
	private Context context;
	private String address, activity_name, addressText;
	private double latitude_var, longitude_var;
	/**
	 * Holds at most one match because the lookup asks for a single result; onPostExecute reads its
	 * first element again for the camera and marker.
	 */
	private List<Address> foundGeocode = null; 
	private TimeOutCounter_AT TimeOutCounter;

	/**
	* Constructor
	* @param Context, String, String
	*/
	public Geolocation_Coordinates_AT(Context context, String address, String activity_name) {
		this.context = context;
		this.address = address;
		this.activity_name = activity_name;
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
		if (!InternetConnection.isOnline(context)) {
		   return 6;
		}
		else {
			try {
				// Uses the same English locale as GetGeolocation.getgeocoder.
				Geocoder geocoder = new Geocoder(context, new Locale("en"));
				// A maximum of 1 result means only the best match is kept.
				foundGeocode = geocoder.getFromLocationName(address, 1);

				// When there is no match, get(0) throws and the catch returns 4, which shows the
				// incorrect-address message.
				latitude_var = foundGeocode.get(0).getLatitude();
				longitude_var = foundGeocode.get(0).getLongitude();
					
				// The displayed text comes from reverse-geocoding the found point, not from what
				// the user typed, so the screen shows the "street" form ("first address line,
				// locality") of that point.
				addressText = GetGeolocation.getgeocoder(context, latitude_var, longitude_var, "street");
					
				// Check the address
				if(addressText.equals("")) {
					// 3 means a point was found but no readable address came back for it, 4 means
					// the lookup threw, and 6 means offline.
					return 3;
				}
				else {
					if ((foundGeocode != null) && (foundGeocode.size() > 0)) {
						return 0;
					}
					else {
						return 3;
					}
				}
				
						
			}
			catch (Exception e) {
				e.printStackTrace(); 
				// Emptied so no text from before the exception is kept.
				addressText = "";
				return 4;
			}
		}
		
	}

	/**
	* Executed onCancelled()
	*/
	protected void onCancelled() {
		dialog.dismiss();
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
		TimeOutCounter.cancel();

		switch (result) {
		case 0:
			// Keys here are "MeetingSingle_Request" and "MeetingMultiple_CreateSP"; any other name
			// updates no screen on success.
			if(activity_name.equals("MeetingSingle_Request")) {

				// These coordinates from foundGeocode are the same values stored in latitude_var
				// and longitude_var in doInBackground.
				MeetingSingle_Request.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(foundGeocode.get(0).getLatitude(), foundGeocode.get(0).getLongitude()), MeetingSingle_Request.ZOOM));

				MeetingSingle_Request.map.clear();
				Marker marker= MeetingSingle_Request.map.addMarker(new MarkerOptions().position(new LatLng(foundGeocode.get(0).getLatitude(), foundGeocode.get(0).getLongitude())).title(addressText).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				marker.showInfoWindow();

				// Set variables
				MeetingSingle_Request.latitude_var = latitude_var;
				// The screen receives coordinates and text together, so all three describe the
				// same point.
				MeetingSingle_Request.longitude_var = longitude_var;
				MeetingSingle_Request.addressText = addressText;
			}
			if(activity_name.equals("MeetingMultiple_CreateSP")) {

				MeetingMultiple_CreateSP.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(foundGeocode.get(0).getLatitude(), foundGeocode.get(0).getLongitude()), 15));

				MeetingMultiple_CreateSP.map.clear();
				Marker marker= MeetingMultiple_CreateSP.map.addMarker(new MarkerOptions().position(new LatLng(foundGeocode.get(0).getLatitude(), foundGeocode.get(0).getLongitude())).title(addressText).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				marker.showInfoWindow();

				// Set variables
				MeetingMultiple_CreateSP.latitude_var = latitude_var;
				MeetingMultiple_CreateSP.longitude_var = longitude_var;
				MeetingMultiple_CreateSP.addressText = addressText;

			}
			

			break;
		case 3:
			// This path empties only the text field and leaves the screen's stored addressText as
			// it was.
			Toast.makeText(context, context.getResources().getString(R.string.error_getting_address), Toast.LENGTH_LONG).show();

			if(activity_name.equals("MeetingSingle_Request")) {
				MeetingSingle_Request.address_edittext.setText("");
			}
			if(activity_name.equals("MeetingMultiple_CreateSP")) {
				MeetingMultiple_CreateSP.address_edittext.setText("");
			}
				
			break;
		case 4:
			// Uses the application context for this toast, as the timeout toast does.
			Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.address_incorrect), Toast.LENGTH_LONG).show();

			if(activity_name.equals("MeetingSingle_Request")) {
				MeetingSingle_Request.address_edittext.setText("");
			}
			if(activity_name.equals("MeetingMultiple_CreateSP")) {
				MeetingMultiple_CreateSP.address_edittext.setText("");
			}
				
			break;
		case 6:
			// Connectivity is checked before any geocoder call, so in this case only the toast
			// appears and the map is left as it was.
			Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			break;
		}	
	}
}
