/*
 * Fetches the users that a given uid follows on a background thread, turns each JSON entry into a
 * map of row fields, and builds a SimpleAdapter whose getView binds those fields to a row layout.
 * On success onPostExecute puts the adapter on the fragment's static list view. Any other outcome
 * dismisses the fragment's static dialog and shows a toast. Result codes are 0 for success, 3 for
 * a non-zero server code or any exception, and 6 when offline. A TimeOutCounter_AT started in
 * onPreExecute is cancelled in both onPostExecute and onCancelled, and onCancelled reports the
 * time as exceeded.
 */
package com.vallefen.User;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.Layout;
import com.vallefen.Util.SpinnerConversion;
import com.vallefen.Util.TimeOutCounter_AT;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_FriendList_Following_AT extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Used for the connectivity check, inflating rows, reading resources and starting the profile
	 * activity.
	 */
	public Context context;
	private String uid;
	private TimeOutCounter_AT TimeOutCounter;
	public JSONObject json;
	/**
	 * Built on the background thread, but only attached to the list in onPostExecute on the UI
	 * thread.
	 */
	public SimpleAdapter arrayAdapter;

	public User_FriendList_Following_AT(Context context_, String uid_)
	{
		this.context = context_;
		this.uid = uid_;
	}
	
	@Override	
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Passed this task along with 40000 and 1000; the counter is cancelled whichever way the
		// task ends.
		TimeOutCounter = new TimeOutCounter_AT(40000, 1000, this);
		TimeOutCounter.start();	
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer result;

		// When offline, no query is made and the result is 6.
		if (InternetConnection.isOnline(context))
		{
			try
			{
				User_BBDD_Queries user_query = new User_BBDD_Queries();
				json = user_query.retrieveFriendsFollowing(uid);
				final ArrayList<HashMap<String, String>> friends_found;
				
				// Only a result_code of "0" counts as success; any other code gives 3, which is
				// shown as "no users found".
				if (json.getString("result_code") !=null && json.getString("result_code").equals("0"))
				{
					friends_found = new ArrayList<HashMap<String, String>>();
					try {
						JSONArray information = json.getJSONArray("information");
						for(int i=0; i<information.length(); i++){
				            JSONObject jobj = information.getJSONObject(i);
				            HashMap<String, String> map_aux=new HashMap<String, String>();
				            // Every entry must have all of these keys. A missing one throws
				            // JSONException, which is rethrown and turned into 3 by the outer
				            // catch, so no partial list is shown.
				            map_aux.put("user_uid", jobj.getString("uid"));
				            map_aux.put("user", jobj.getString("name")+ " " + jobj.getString("lastname"));
				            map_aux.put("receiver_chat_id", jobj.getString("chat_uid"));
				            String[] separated = jobj.getString("email").split("@");
				            map_aux.put("receiver_chat_name", separated[0] + "-X-" + separated[1]);
				            map_aux.put("score", jobj.getString("score"));
				            map_aux.put("sex", jobj.getString("sex"));
				            map_aux.put("age", jobj.getString("age"));
				            map_aux.put("country", jobj.getString("country"));
				            friends_found.add(map_aux);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						throw e;
					}
			    	
			    	// The columns and the view ids pair up by position, 8 of each, for example
			    	// "user" goes to R.id.text_user; the fragment's click handler reads the uid
			    	// and chat views back.
			    	String[] columns = new String[] { "user_uid", "receiver_chat_id", "receiver_chat_name", "user", "score", "sex", "age", "country" };
			    	int[] to = new int[] { R.id.user_uid, R.id.receiver_chat_id, R.id.receiver_chat_name, R.id.text_user, R.id.user_score, R.id.text_sex,  R.id.text_age,  R.id.text_country };
					
					// getView is overridden and binds every field by hand from friends_found,
					// using the same position the list asks for.
					arrayAdapter = new SimpleAdapter(context, friends_found, R.layout.user_friendlist_list_item, columns, to) {
						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {

							if (convertView == null) {
								LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								convertView = inflater.inflate(R.layout.user_friendlist_list_item, null);
							}

							TextView user_uid = (TextView) convertView.findViewById(R.id.user_uid);
							user_uid.setText(friends_found.get(position).get("user_uid"));

							TextView receiver_chat_id = (TextView) convertView.findViewById(R.id.receiver_chat_id);
							receiver_chat_id.setText(friends_found.get(position).get("receiver_chat_id"));
							
							TextView receiver_chat_name = (TextView) convertView.findViewById(R.id.receiver_chat_name);
							receiver_chat_name.setText(friends_found.get(position).get("receiver_chat_name"));
							
							TextView text_user = (TextView) convertView.findViewById(R.id.text_user);
							text_user.setText(friends_found.get(position).get("user"));
							// The name is set to 16sp each time the row is bound.
							text_user.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
							
							TextView text_sex = (TextView) convertView.findViewById(R.id.text_sex);
							// SpinnerConversion turns the stored sex, age and country codes into
							// display text.
							text_sex.setText(SpinnerConversion.getSex(context,friends_found.get(position).get("sex")));
							
							TextView text_age = (TextView) convertView.findViewById(R.id.text_age);
							text_age.setText(SpinnerConversion.getAge(context,friends_found.get(position).get("age")));
							
							TextView text_country = (TextView) convertView.findViewById(R.id.text_country);
							text_country.setText(SpinnerConversion.getCountry(context,friends_found.get(position).get("country")));
							
							TextView user_score = (TextView) convertView.findViewById(R.id.user_score);
							// For example, a score of "120" is shown as "120 " followed by the
							// points string.
							user_score.setText(friends_found.get(position).get("score") + " " + context.getResources().getString(R.string.points));

							// The current user's own row is shaded grey (207,207,207).
							if (friends_found.get(position).get("user_uid").equals(uid))
								convertView.setBackgroundColor(Color.rgb(207,207,207));

							ImageView image_profile = (ImageView) convertView.findViewById(R.id.image_profile);
							// A sex of "0" shows the male picture, and any other value shows the
							// female one.
							if (friends_found.get(position).get("sex").equals("0"))
								image_profile.setImageResource(R.drawable.profile_male);
							else
								image_profile.setImageResource(R.drawable.profile_female);

							// The listener is set again on each bind with this call's final
							// position, so a reused row view opens the profile of the user it now
							// shows.
							image_profile.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									HashMap<String, String> list_param = new HashMap<String, String>();
									list_param.put("user_selected_uid", friends_found.get(position).get("user_uid"));
									list_param.put("user_selected_name", friends_found.get(position).get("user"));
									list_param.put("user_selected_sex", friends_found.get(position).get("sex"));
									list_param.put("user_selected_age", friends_found.get(position).get("age"));
									list_param.put("user_selected_country", friends_found.get(position).get("country"));
									Layout.nextActivityParams(context, User_Profile.class, list_param, "right", false);
								}
							});
							return convertView;
						}
					};
					result = 0;
				}
				else
					result = 3;
			}
			catch (Exception e)
			{
				// Network, JSON and parsing failures all end up as 3.
				Log.e("UserFriendList_AT", e.toString());
				result = 3;
			}
		}	
		else
			result = 6;
		
		return result;
	}
	
	@Override
	protected void onCancelled() {
		// Timeout path: the dialog is the fragment's static one, because this task holds no
		// reference to it.
		if (User_FriendList_Following.dialog.isShowing())
			User_FriendList_Following.dialog.dismiss();
		
		TimeOutCounter.cancel();
		
		Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
	}
		
	@Override	
	protected void onPostExecute(final Integer result){
		
		TimeOutCounter.cancel();
		
		switch(result)
		{
		case 6:
			if (User_FriendList_Following.dialog.isShowing())
				User_FriendList_Following.dialog.dismiss();
			Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			break;
		
		case 0:
			// The dialog is not dismissed here; the fragment dismisses it once chat sign-in
			// completes.
			User_FriendList_Following.friends_listview.setAdapter(arrayAdapter);
	
			break;
			
		case 3:
			if (User_FriendList_Following.dialog.isShowing())
				User_FriendList_Following.dialog.dismiss();
			Toast.makeText(context, context.getResources().getString(R.string.no_users_found), Toast.LENGTH_LONG).show();
			break;		
		}
	}
}
