/*
 * Loads one meeting request in the background and fills the MeetingSingle_View screen with it.
 * doInBackground queries the request by uid and copies the first record of the reply into private
 * fields. It also geocodes the record's coordinates. It returns 0 on success, 3 on a server error
 * or any exception, and 6 when offline. onPostExecute runs on the UI thread, dismisses the dialog
 * owned by MeetingSingle_View, and writes straight into that class's static views and fields,
 * choosing the layout by status and by whether the request is the user's own. A TimeOutCounter_AT
 * started in onPreExecute is cancelled on both exit paths.
 */
package com.vallefen.Meeting.Single;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallefen.Activities.R;
import com.vallefen.Meeting.Meeting_BBDD_Queries;
import com.vallefen.Util.GetGeolocation;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.SpinnerConversion;
import com.vallefen.Util.TimeOutCounter_AT;

import org.json.JSONObject;

//-------------------------------
public class MeetingSingle_View_AT extends AsyncTask< Void, Integer, Integer> {
//------------------- AT Class Variables

	public Context context;
	/**
	 * Raw reply of the query, set in doInBackground.
	 */
	public JSONObject json;
	
//------------------- Activity Class Variables
	private String uid_request;
	/**
	 * Passed to the query together with uid_request; the layout choice in onPostExecute reads
	 * MeetingSingle_View.is_your_request instead of this field.
	 */
	private String is_your_request;
	private String status;
	private String accepted_date;
	private String accepted_time;
	private String accepted_observations;
	private String deny_option;
	private String deny_observations;
	private String username;
	private String sex;
	private String age;
	private String language;
	private String level;
	/**
	 * Both coordinates arrive as strings and are parsed with Double.parseDouble, so a non-numeric
	 * value throws and turns the result into 3.
	 */
	private double latitude;
	private double longitude;
	private String date1;
	private String time1;
	private String date2;
	private String time2;
	private String date3;
	private String time3;
	private String observations;
	private String receiver_id;
	private String receiver_chat_id;
	private String receiver_email;
	private String addressText;

	/**
	 * Created in onPreExecute, so onCancelled and onPostExecute both rely on onPreExecute having
	 * run first.
	 */
	private TimeOutCounter_AT TimeOutCounter;
	public JSONObject jobj;

	public SimpleAdapter arrayAdapter_pending;
	public SimpleAdapter arrayAdapter_accepted;
	public SimpleAdapter arrayAdapter_denied;
	
//------------------- Constructor
	public MeetingSingle_View_AT(Context con, String uid, String is_your) {
		context	= con;
		uid_request = uid;
		is_your_request = is_your;
	}
	
//------------------- OnPreExecute
	@Override
    protected void onPreExecute() 
    {
      super.onPreExecute();
      
      // Started with 40000 and 1000 and a reference to this task; onCancelled and onPostExecute
      // both cancel it, so it must exist before either of them runs.
      TimeOutCounter = new TimeOutCounter_AT(40000, 1000, this);
      TimeOutCounter.start();
    }
    
//------------------- doInBackground
	@Override
	protected Integer doInBackground( Void... params ) 
	{
		
		// Result codes shared with onPostExecute: 0 loaded, 3 server error or exception, 6 no
		// connection.
		Integer result_id	= 0;
		
		// If Internet connection exists
		if ( InternetConnection.isOnline( context ) )
		{
			try
			{
				Meeting_BBDD_Queries date_info_query = new Meeting_BBDD_Queries();
				json = date_info_query.getDateInformation( uid_request, is_your_request );
				
				// getString throws if result_code is absent, so a missing key reaches the catch
				// below and also yields 3.
				if (json.getString("result_code") != null)
				{
					if ( json.getString("result_code").equals("0") )
					{
						result_id = 0;
						
						// Only the first record of the information array is read; an empty array
						// throws and yields 3.
						jobj = json.getJSONArray("information").getJSONObject(0);
						
						// Every key is read with getString, so a single missing key aborts the
						// whole load with result 3 rather than leaving one field empty.
						username = jobj.getString("name") + " " + jobj.getString("lastname");
						sex = jobj.getString("sex");
						age = jobj.getString("age");
						language = jobj.getString("language");
						level = jobj.getString("level");
						latitude = Double.parseDouble(jobj.getString("latitude"));
						longitude = Double.parseDouble(jobj.getString("longitude"));
						date1 = jobj.getString("date1");
						time1 = jobj.getString("time1");
						date2 = jobj.getString("date2");
						time2 = jobj.getString("time2");
						date3 = jobj.getString("date3");
						time3 = jobj.getString("time3");
						observations = jobj.getString("observations");
						status = jobj.getString("status");
						accepted_date = jobj.getString("accepted_date");
						accepted_time = jobj.getString("accepted_time");
						accepted_observations = jobj.getString("accepted_observations");
						deny_option = jobj.getString("deny_option");
						deny_observations = jobj.getString("deny_observations");
						receiver_id = jobj.getString("uid");
						receiver_chat_id = jobj.getString("chat_uid");
						receiver_email = jobj.getString("email");

						// The street text is looked up here, off the UI thread, so it is ready as
						// the marker title when onPostExecute runs.
						addressText = GetGeolocation.getgeocoder( context, latitude, longitude, "street" );
					}
					else
					{
						result_id = 3;
					}
				}
				else
				{
					result_id = 3;
				}
			}
			
			catch (Exception e)
			{
				Log.e("DateView", e.toString());
				result_id	= 3;
			}
		}
		else
		{
			result_id	= 6;
		}
 		
        return result_id;
	}
	
//------------------- onCancelled
    @Override
	protected void onCancelled() 
	{
		// The progress dialog belongs to MeetingSingle_View; this task only dismisses it.
		if (MeetingSingle_View.dialog.isShowing()) 
        {
			MeetingSingle_View.dialog.dismiss();
        }
		
		TimeOutCounter.cancel();
		
		Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time ), Toast.LENGTH_LONG).show();
	}
	
//------------------- onPostExecute
	@Override
	protected void onPostExecute( Integer result ) 
    {
		TimeOutCounter.cancel();
		
		switch ( result )
	    {
		    case 0:
		    {
		    	if (MeetingSingle_View.dialog.isShowing()) MeetingSingle_View.dialog.dismiss();

		    	//Set Titles
		    	if (status.equals("P"))
		    	{
		    		// Status P is pending and A is accepted; any other value is shown as denied,
		    		// in red. The same three-way split drives the detail layout further down.
		    		MeetingSingle_View.statusBBDD_textview.setText(context.getResources().getString(R.string.pending_meetings));
		    		MeetingSingle_View.statusBBDD_textview.setTextColor(Color.BLUE);
		    	}
		    	else if (status.equals("A"))
		    	{
		    		MeetingSingle_View.statusBBDD_textview.setText(context.getResources().getString(R.string.accepted_meetings));
		    	}
		    	else
		    	{
		    		MeetingSingle_View.statusBBDD_textview.setText(context.getResources().getString(R.string.denied_meetings));
		    		MeetingSingle_View.statusBBDD_textview.setTextColor(Color.RED);
		    	}
		    	
				// Language
		    	String languageString = SpinnerConversion.getLanguage(context, language);
		    	MeetingSingle_View.languageBBDD_textview.setText(languageString + " - " + SpinnerConversion.getLevel(context, level));
		    	
		    	// Username, Sex, Age
				MeetingSingle_View.usernameBBDD_textview.setText(username);
				MeetingSingle_View.sexBBDD_textview.setText(SpinnerConversion.getSex(context, sex));
				MeetingSingle_View.ageBBDD_textview.setText(SpinnerConversion.getAge(context, age));
				
				// Set mark in the map
				MeetingSingle_View.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
		    	// The camera centres on the meeting point at zoom 15 and a red marker titled with
		    	// the geocoded street is added. Its info window is opened at once, so the address
		    	// shows without a tap.
		    	Marker marker = MeetingSingle_View.map.addMarker(new MarkerOptions()
		    		.position(new LatLng(latitude, longitude))
		    		.title(addressText)
		    		.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				marker.showInfoWindow();
				
				if (status.equals("P"))
				{
					// Pending
					
					if (MeetingSingle_View.is_your_request.equals("Y"))
					{
						// The user's own pending request only lists the three proposed date and
						// time slots, one per line, with no action buttons.
						MeetingSingle_View.tableRow_when.setVisibility(View.VISIBLE);
						//When, Observations
						MeetingSingle_View.when_textview.setText(context.getResources().getString(R.string.meetings));
						MeetingSingle_View.whenBBDD_textview.setText(date1 + " - " + time1 + "\n" +
						 												date2 + " - " + time2 + "\n" +
						 												date3 + " - " + time3 );
						
						// Observations
						if ( !observations.equals( "" ) )
						{
							MeetingSingle_View.observations_layout.setVisibility(View.VISIBLE);
							MeetingSingle_View.observationsBBDD_textview.setText(observations);
						}
					}
					else
					{
						// Get dates && times
						MeetingSingle_View.dateDisplay1 	= date1;
						// For a request received by the user, the three slots are copied into
						// MeetingSingle_View's static fields. The three accept buttons are then
						// shown, each labelled with the accept text, three spaces and its slot as
						// date - time.
						MeetingSingle_View.timeDisplay1		= time1;
						MeetingSingle_View.dateDisplay2 	= date2;
						MeetingSingle_View.timeDisplay2		= time2;
						MeetingSingle_View.dateDisplay3 	= date3;
						MeetingSingle_View.timeDisplay3		= time3;
						
						// Observations
						if ( !observations.equals( "" ) )
						{
							MeetingSingle_View.observations_layout.setVisibility(View.VISIBLE);
							MeetingSingle_View.observationsBBDD_textview.setText(observations);
						}
						
						// Set Buttons visible
						MeetingSingle_View.OptionButtons.setVisibility( View.VISIBLE );
						
						// Buttons Texts
						MeetingSingle_View.acceptDateOption1_button.setText( context.getResources().getString(R.string.accept_text) + "   " + date1 + " - " + time1);
						MeetingSingle_View.acceptDateOption2_button.setText( context.getResources().getString(R.string.accept_text) + "   " + date2 + " - " + time2);
						MeetingSingle_View.acceptDateOption3_button.setText( context.getResources().getString(R.string.accept_text) + "   " + date3 + " - " + time3);
					}
				}
				else if (status.equals("A"))
				{
					// Accepted
					
					MeetingSingle_View.tableRow_when.setVisibility(View.VISIBLE);
					//When, Observations
					MeetingSingle_View.whenBBDD_textview.setText(accepted_date + " - " + accepted_time );
					
					// Observations
					if ( !observations.equals( "" ) )
					{
						// Accepted requests show only the agreed date and time, plus the
						// requester's observations and the reply observations, each only when
						// non-empty.
						MeetingSingle_View.observations_layout.setVisibility(View.VISIBLE);
						MeetingSingle_View.observationsBBDD_textview.setText(observations);
					}
					
					// Accepted Observations
					if ( !accepted_observations.equals( "" ) )
					{
						MeetingSingle_View.reply_observations_layout.setVisibility(View.VISIBLE);
						MeetingSingle_View.reply_observationsBBDD_textview.setText(accepted_observations);
					}
					
					// Chat Buttons
					MeetingSingle_View.username 			= username;
					// These static fields receive the other party's name and ids just before
					// ChatButtons becomes visible.
					MeetingSingle_View.receiver_id			= receiver_id;
					MeetingSingle_View.receiver_chat_id		= receiver_chat_id;
					String[] email_parts						= receiver_email.split("@");
					MeetingSingle_View.receiver_chat_name 	= email_parts[0] + "-X-" + email_parts[1];

					MeetingSingle_View.ChatButtons.setVisibility( View.VISIBLE );
				}
				else
				{
					// Denied
					
					MeetingSingle_View.tableRow_when.setVisibility(View.VISIBLE);
					//When, Observations
					MeetingSingle_View.when_textview.setText(context.getResources().getString(R.string.meetings));
					// Denied requests list all three proposed slots again, as the user's own
					// pending view does.
					MeetingSingle_View.whenBBDD_textview.setText(date1 + " - " + time1 + "\n" +
					 												date2 + " - " + time2 + "\n" +
					 												date3 + " - " + time3 );
					
					// Observations
					if ( !observations.equals( "" ) )
					{
						MeetingSingle_View.observations_layout.setVisibility(View.VISIBLE);
						MeetingSingle_View.observationsBBDD_textview.setText(observations);
					}
					
					// Deny option 3 shows the free-text deny observations; any other option is
					// shown as its localized label from SpinnerConversion. The reply box is made
					// visible in both cases.
					if (deny_option.equals("3"))
					{
						MeetingSingle_View.reply_observations_layout.setVisibility(View.VISIBLE);
						// Deny Observations
						MeetingSingle_View.reply_observationsBBDD_textview.setText(deny_observations);
					}
					else
					{
						MeetingSingle_View.reply_observations_layout.setVisibility(View.VISIBLE);
						// Deny Options
						MeetingSingle_View.reply_observationsBBDD_textview.setText(SpinnerConversion.getDenyOption(context, deny_option));
					}
					
					// Chat Buttons
					MeetingSingle_View.username 			= username;
					MeetingSingle_View.receiver_id			= receiver_id;
					MeetingSingle_View.receiver_chat_id		= receiver_chat_id;
					String[] email_parts						= receiver_email.split("@");
					// Same chat name conversion as in the accepted branch.
					MeetingSingle_View.receiver_chat_name 	= email_parts[0] + "-X-" + email_parts[1];

					MeetingSingle_View.ChatButtons.setVisibility( View.VISIBLE );
				}
				
				// Show Main ScrollView
				MeetingSingle_View.main_scrollview.setVisibility(View.VISIBLE);
				
		    	// main_scrollview is made visible only on this success path; results 3 and 6 never
		    	// touch it and only show a toast.
		    	break;
		    }
		    case 3:
		    {
		    	if (MeetingSingle_View.dialog.isShowing()) 
                {	
		        	MeetingSingle_View.dialog.dismiss();
                }
		    	
		    	Toast.makeText(context, context.getResources().getString(R.string.getting_meetings_nok), Toast.LENGTH_LONG).show();
		        break;
		    }
		    
		    case 6:
		    {
		    	if (MeetingSingle_View.dialog.isShowing()) 
                {	
		        	MeetingSingle_View.dialog.dismiss();
                }
		    	
		    	Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		        break;
		    }
		    
			// doInBackground returns only 0, 3 or 6, so this case is never reached.
			default:
			{
				
			}
	    }
		
    }
}
//-------------------------------
