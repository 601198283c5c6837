/*
 * Loads the current user's meetings for one status code off the main thread and turns the JSON
 * reply into a list adapter for that status's tab. onPreExecute shows a blocking progress dialog
 * and starts TimeOutCounter_AT. doInBackground queries Meeting_BBDD_Queries, converts the
 * "information" array into maps and builds a SimpleAdapter with its own getView. onPostExecute or
 * onCancelled dismisses the dialog and cancels the counter. On result 0 the adapter is attached to
 * the static ListView of the Pending, Accepted or Denied fragment, and other results show a toast.
 */
package com.vallefen.Meeting;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.User.User_Profile;
import com.vallefen.Util.GetGeolocation;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.Layout;
import com.vallefen.Util.TimeOutCounter_AT;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Integer result is one of the codes 0, 3 or 6, which onPostExecute maps to UI actions.
 */
public class Meeting_YourList_AT extends AsyncTask<Void, Integer, Integer>{

	public Context context;
	private ProgressDialog dialog;
	private TimeOutCounter_AT TimeOutCounter;
	private String uid;
	/**
	 * "P" means pending and "A" means accepted. Both getView and onPostExecute treat any other
	 * value as denied.
	 */
	private String status;
	public JSONObject json;
	public SimpleAdapter arrayAdapter_date_list;

	public Meeting_YourList_AT(Context context, String uid, String status){
		this.context = context;
		this.uid = uid;
		this.status = status;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		this.dialog = new ProgressDialog(this.context);
		this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.dialog.setMessage(this.context.getResources().getString(R.string.dialog_retrieving_meetings));
		this.dialog.setCancelable(false);
		this.dialog.show();
		// The counter is created with 40000 and 1000 and is given this task. It must exist before
		// the task finishes, because both onPostExecute and onCancelled call cancel on it.
		this.TimeOutCounter = new TimeOutCounter_AT(40000, 1000, this);
		this.TimeOutCounter.start();
	}

	protected Integer doInBackground(Void... params) {
		int result_code;
		// 0 -> OK
		// 3 -> no_meetings_available
		// 6 -> no_internet_connection
		if(InternetConnection.isOnline(this.context)){
			try{
				Meeting_BBDD_Queries date_query = new Meeting_BBDD_Queries();
				this.json = date_query.getStatusDates(this.uid, this.status);
				// Only a "result_code" of "0" leads to parsing. A missing key makes getString
				// throw, and the outer catch turns that into code 3.
				if(json.getString("result_code") != null && json.getString("result_code").equals("0")){
					final ArrayList<HashMap<String, String>> dates_list = new ArrayList<HashMap<String, String>>();
					// A JSONException on any entry stops the loop but keeps the entries already
					// added, and the adapter is still built with result 0. If the third entry
					// lacks "sex", for example, only the first two rows appear.
					try {
						JSONArray information = this.json.getJSONArray("information");
						for(int i=0;i<information.length();i++){
							JSONObject jobj = information.getJSONObject(i);
							HashMap<String, String> map_aux = new HashMap<String, String>();
							map_aux.put("id_request", jobj.getString("id")); // Request ID
							map_aux.put("uid_sender", jobj.getString("uid_sender")); // UID SENDER
							map_aux.put("uid_receiver", jobj.getString("uid_receiver")); // UID RECEIVER
							map_aux.put("user", jobj.getString("name") + " " + jobj.getString("lastname")); // NAME and LASTNAME
							map_aux.put("ranking", jobj.getString("ranking_date")); // RANKING 
							map_aux.put("latitude", jobj.getString("latitude")); // LATITUDE
							map_aux.put("longitude", jobj.getString("longitude")); // LONGITUDE
							map_aux.put("sex", jobj.getString("sex")); // SEX
							map_aux.put("age", jobj.getString("age")); // AGE
							map_aux.put("country", jobj.getString("country")); // COUNTRY
							// The address is resolved by GetGeolocation on this background thread.
							// A non-numeric latitude or longitude throws NumberFormatException,
							// which this inner catch does not handle, so the whole load ends as
							// code 3.
							map_aux.put("address", GetGeolocation.getgeocoder(this.context, 
									Double.parseDouble(jobj.getString("latitude")), 
									Double.parseDouble(jobj.getString("longitude")), "street")); // ADDRESS
							map_aux.put("accepted_date", jobj.getString("accepted_date")); // ACCEPTED DATE
							map_aux.put("accepted_time", jobj.getString("accepted_time")); // ACCEPTED TIME
							dates_list.add(map_aux);
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}

					// getView below fills every row view itself and never calls the superclass, so
					// these column and view mappings are not used for binding.
					final String[] columns = {"uid_sender", "user", "address", "status"};
					final int[] to = {R.id.text_uid, R.id.user, R.id.text1, R.id.text2};
					this.arrayAdapter_date_list = new SimpleAdapter(this.context, dates_list, R.layout.meeting_yourlist_list_item, columns, to) {
						@Override
						public View getView(final int position, View convertView, ViewGroup parent) { // position starts in 0
							// Reuses a recycled row when one is given and inflates a new one only
							// when convertView is null.
							if(convertView == null){
								LayoutInflater li = (LayoutInflater)Meeting_YourList_AT.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								convertView = li.inflate(R.layout.meeting_yourlist_list_item, null);
							}
							
							TextView tt = (TextView) convertView.findViewById(R.id.text_uid);
							// This hidden view holds the request id, not a user id. The tab
							// fragments read it back on click as "uid_request".
							tt.setText(dates_list.get(position).get("id_request")); // Meeting ID
	
							// We put if the meeting is ours or we are just a receiver (inverting the order for building the UserProfile)
							if(dates_list.get(position).get("uid_receiver").equals(Preferences_Getter.getUid(Meeting_YourList_AT.this.context))){
								TextView is_your_request = (TextView) convertView.findViewById(R.id.is_your_request);
								is_your_request.setText("N");
							}
							else{
								TextView is_your_request = (TextView) convertView.findViewById(R.id.is_your_request);
								is_your_request.setText("Y");
							}
							tt = (TextView) convertView.findViewById(R.id.user);
							tt.setText(dates_list.get(position).get("user")); // NAME and LASTNAME
							tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // NAME SIZE
	
							tt = (TextView) convertView.findViewById(R.id.text1);
							tt.setText(dates_list.get(position).get("address"));
	
							tt = (TextView) convertView.findViewById(R.id.text2); // Status of the meeting
							// For pending and denied rows, the text and colour depend on whether
							// the current user is the receiver. Accepted rows instead show the
							// accepted date and time joined by " - ".
							if(Meeting_YourList_AT.this.status.equals("P")){
								if(dates_list.get(position).get("uid_receiver").equals(Preferences_Getter.getUid(Meeting_YourList_AT.this.context))){ // We must accept or deny the meeting request
									tt.setText(Meeting_YourList_AT.this.context.getResources().getString(R.string.pending_from_you));
									tt.setTextColor(Color.RED);
								} 
								else{ // Waiting for its receiver to respond
									tt.setText(Meeting_YourList_AT.this.context.getResources().getString(R.string.pending_from_receiver));
									tt.setTextColor(Color.BLUE);
								}
							}
							else{
								if(Meeting_YourList_AT.this.status.equals("A")){ // It's accepted
									tt.setText(dates_list.get(position).get("accepted_date") + " - " + dates_list.get(position).get("accepted_time")); // ACCEPTED DATE and TIME
								}
								else{
									if(dates_list.get(position).get("uid_receiver").equals(Preferences_Getter.getUid(Meeting_YourList_AT.this.context))){ 
										tt.setText(Meeting_YourList_AT.this.context.getResources().getString(R.string.denied_from_you)); // You denied it
										tt.setTextColor(Color.RED);
									} 
									else{
										tt.setText(Meeting_YourList_AT.this.context.getResources().getString(R.string.denied_from_receiver)); // Other denied it :(
										tt.setTextColor(Color.BLUE);
									}
								}
							}
	
							RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
							// The ranking must parse as a float, so "3.5" gives a rating of 3.5. A
							// non-numeric value throws during rendering on the main thread.
							ratingBar.setRating(Float.parseFloat(dates_list.get(position).get("ranking")));
	
							ImageView image_profile = (ImageView) convertView.findViewById(R.id.image_profile);
							// A sex value of "0" selects the male image, and any other value
							// selects the female one.
							if(dates_list.get(position).get("sex").equals("0")){
								image_profile.setImageResource(R.drawable.profile_male);
							}
							else{
								image_profile.setImageResource(R.drawable.profile_female);
							}
	
							// Going to the other user's profile
							image_profile.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
	
									HashMap<String, String> list_param = new HashMap<String, String>();
									// Opens the other party's profile: the sender when the current
									// user is the receiver, and the receiver otherwise.
									if(dates_list.get(position).get("uid_receiver").equals(Preferences_Getter.getUid(Meeting_YourList_AT.this.context))){ 
										list_param.put("user_selected_uid", dates_list.get(position).get("uid_sender")); // UID
									} 
									else{
										list_param.put("user_selected_uid", dates_list.get(position).get("uid_receiver")); // UID
									}
									list_param.put("user_selected_name", dates_list.get(position).get("user")); // name
									list_param.put("user_selected_sex", dates_list.get(position).get("sex")); // sex
									list_param.put("user_selected_age", dates_list.get(position).get("age")); // age
									list_param.put("user_selected_country", dates_list.get(position).get("country")); // country
									Layout.nextActivityParams(Meeting_YourList_AT.this.context, User_Profile.class, list_param, "right", false);
								}
							});
	
							return convertView; // Returning the view ready for being rendered			
						}
					};
					result_code = 0;
				}
				else{
					result_code = 3; // no_meetings_available
				}
			}
			catch (Exception e) { 
				// Any failure in the query or parsing is reported the same way as an empty result.
				result_code = 3; // no_meetings_available
				Log.e("DateList", e.toString());
			}
		}
		else{
			result_code = 6; // no_internet_connection
		}
		return result_code;
	}

	/**
	 * Cleans up the same way onPostExecute does, then shows the exceeded-time message instead of a
	 * result.
	 */
	protected void onCancelled(){
		if(this.dialog.isShowing()){
			this.dialog.dismiss();
		}
		this.TimeOutCounter.cancel();
		Toast.makeText(this.context.getApplicationContext(), this.context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs on the main thread. It writes into the static ListView of the matching tab fragment,
	 * which that fragment assigned before starting this task.
	 */
	protected void onPostExecute(Integer result) {
		if(this.dialog.isShowing()){
			this.dialog.dismiss();
		}
		this.TimeOutCounter.cancel();

		// Codes 0, 3 and 6 come from doInBackground. Any other value does nothing beyond closing
		// the dialog and cancelling the counter.
		switch (result) {
		case 0: // OK
			if(this.status.equals("P")){ // Pending
				Meeting_YourList_Pending.date_status_listview.setAdapter(this.arrayAdapter_date_list);
			}
			else{
				if(this.status.equals("A")){ // accepted										
					Meeting_YourList_Accepted.date_status_listview.setAdapter(this.arrayAdapter_date_list);
				}
				else{ // denied											
					Meeting_YourList_Denied.date_status_listview.setAdapter(this.arrayAdapter_date_list);
				}
			}
			break;
		case 3: // no_meetings_available
			Toast.makeText(this.context, this.context.getResources().getString(R.string.no_meetings_found), Toast.LENGTH_LONG).show();
			break;
		case 6: // no_internet_connection
			Toast.makeText(this.context, this.context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

}
