/*
 * Runs a user search for a uid, name and lastname and prepares the adapter that shows the results.
 * doInBackground calls User_BBDD_Queries.searchUsers and turns each entry of the "information"
 * array into a map of strings. It then wraps the list in a SimpleAdapter whose getView fills every
 * row field itself, including hidden ids that User_Search's click handler reads later. On success
 * onPostExecute attaches the adapter to User_Search's static list view; for no results or no
 * connection it closes User_Search's static spinner and shows a toast.
 */
package com.vallefen.User;

import android.app.Activity;
import android.content.Context;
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
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.Layout;
import com.vallefen.Util.SpinnerConversion;
import com.vallefen.Util.TimeOutCounter_AT;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Search_AT extends AsyncTask<Void, Integer, Integer>{
	
	private Context context;
	private String uid;
	private String name;
	private String lastname;
	/**
	 * Holds the raw server reply after the search and is exposed as a public field.
	 */
	public JSONObject json;
	/**
	 * Built on the background thread but attached to the list only in onPostExecute, on the UI
	 * thread.
	 */
	public SimpleAdapter arrayAdapter;
	private TimeOutCounter_AT TimeOutCounter;
	
	public User_Search_AT(Context context_, String uid_, String name_, String lastname_)
	{		
		context = context_;
		uid = uid_;
		name = name_;
		lastname = lastname_;
	}
	
	  protected void onPreExecute()
	  {
		  super.onPreExecute();
		  TimeOutCounter = new TimeOutCounter_AT(20000, 1000, this);
		  TimeOutCounter.start();
	  }

	  @Override
	  protected Integer doInBackground(Void... params)
	  {
		  if (InternetConnection.isOnline(context))
		  	{
			  try
			  	{
				  	User_BBDD_Queries user_query = new User_BBDD_Queries();
				  	json = user_query.searchUsers(uid, name, lastname);
		            // Any result_code other than "0" is reported as 3, which onPostExecute shows
		            // as "no users found".
		            if (json.getString("result_code") != null)
		            	if(json.getString("result_code").equals("0")) //User found
		            	{
		                    ArrayList<HashMap<String,String>> users_found = new ArrayList<HashMap<String,String>>();
		                    try
		                    {
		                        JSONArray information = json.getJSONArray("information");                        
		                        for (int i = 0; i < information.length(); i++) {                
		                            JSONObject jobj = information.getJSONObject(i);
		                            
		                            HashMap<String,String> map_aux = new HashMap<String,String>();
		                            map_aux.put("receiver_id",jobj.getString("uid"));
		                            map_aux.put("user",jobj.getString("name")+" "+jobj.getString("lastname"));
		                            // chat_uid and the chat name below let User_Search open a chat
		                            // with this user without another lookup.
		                            map_aux.put("receiver_chat_id",jobj.getString("chat_uid"));
		                            // Same "-X-" login form that User_Search uses for the current
		                            // user: "bob@host" becomes "bob-X-host". An e-mail without "@"
		                            // throws here and the task ends with 3.
		                            String[] separated = jobj.getString("email").split("@");
		                            map_aux.put("receiver_chat_name",separated[0] + "-X-" + separated[1]);
		                            map_aux.put("ranking",jobj.getString("ranking_chat"));                
		        	                map_aux.put("sex",jobj.getString("sex"));
		        	                map_aux.put("age",jobj.getString("age"));
		        	                map_aux.put("country",jobj.getString("country"));
		                            users_found.add(map_aux);
		                        	}
		                    }
		                    catch (JSONException e)
		                    {
		                        // The exception is rethrown so the outer catch logs it and the
		                        // task returns 3 instead of showing a partial list.
		                        e.printStackTrace();
		                        throw e;
		                    }
		                    // columns and to are matched by index, e.g. "user" goes to
		                    // R.id.text_user; the getView override below sets the same views
		                    // itself.
		                    String[] columns = { "receiver_id","receiver_chat_id","receiver_chat_name", "user","ranking","sex","age","country"};
		                    int[] to = { R.id.receiver_id, R.id.receiver_chat_id,R.id.receiver_chat_name, R.id.text_user, R.id.ratingBar,R.id.text_sex,R.id.text_age,R.id.text_country};
		                    arrayAdapter = new SimpleAdapter(context, users_found, R.layout.user_search_list_item, columns, to)
		                    {
		                    	@Override
		                    	public View getView(final int position, View convertView, ViewGroup parent)
		                    	{
		                    		// A recycled row is reused as given; otherwise a new one is
		                    		// inflated from the same layout the adapter was built with.
		                    		if (convertView == null)
		                    		{
		                    			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		                    			convertView = inflater.inflate(R.layout.user_search_list_item, null);
		                    		}
		                    		
		                    		TextView receiver_id = (TextView) convertView.findViewById(R.id.receiver_id);
		                    		receiver_id.setText(users_found.get(position).get("receiver_id"));
		                    		TextView receiver_chat_id = (TextView) convertView.findViewById(R.id.receiver_chat_id);
		                    		receiver_chat_id.setText(users_found.get(position).get("receiver_chat_id"));
		                    		TextView receiver_chat_name = (TextView) convertView.findViewById(R.id.receiver_chat_name);
		                    		receiver_chat_name.setText(users_found.get(position).get("receiver_chat_name"));
		                    		TextView text_user = (TextView) convertView.findViewById(R.id.text_user);
		                    		text_user.setText(users_found.get(position).get("user"));
		                    		text_user.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		                    		TextView text_gender = (TextView) convertView.findViewById(R.id.text_sex);
		                    		// sex, age and country arrive as codes and are turned into
		                    		// display text by SpinnerConversion.
		                    		text_gender.setText(SpinnerConversion.getSex(context, users_found.get(position).get("sex")));
		                    		TextView text_age = (TextView) convertView.findViewById(R.id.text_age);
		                    		text_age.setText(SpinnerConversion.getAge(context, users_found.get(position).get("age")));
                                    TextView text_country = (TextView) convertView.findViewById(R.id.text_country);
                                    text_country.setText(SpinnerConversion.getCountry(context, users_found.get(position).get("country")));
		                    		RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
		                    		// ranking_chat must parse as a float, e.g. "3.5" shows three
		                    		// and a half stars; a non-numeric value throws while the row
		                    		// is drawn.
		                    		ratingBar.setRating(Float.parseFloat(users_found.get(position).get("ranking")));
		                    		ImageView image_profile = (ImageView) convertView.findViewById(R.id.image_profile);
		                    		// Sex code "0" gets the male picture; every other value,
		                    		// including unknown codes, gets the female one.
		                    		if (users_found.get(position).get("sex").equals("0"))
		                    			image_profile.setImageResource(R.drawable.profile_male);
		                    		else
		                    			image_profile.setImageResource(R.drawable.profile_female);
		                    		// position is captured as final, so this listener opens the
		                    		// profile of the row it was created for; a recycled view gets
		                    		// a new listener on its next getView.
		                    		image_profile.setOnClickListener(new View.OnClickListener()
		                    		{	
		                    			public void onClick(View v)
		                    			{
		                				//Store in Hashmap all the parameters we want to pass 
                                                HashMap<String, String> list_param = new HashMap<String, String>();
                                                list_param.put("user_selected_uid", users_found.get(position).get("receiver_id"));
                                                list_param.put("user_selected_name", users_found.get(position).get("user"));
                                                list_param.put("user_selected_sex", users_found.get(position).get("sex"));
                                                list_param.put("user_selected_age", users_found.get(position).get("age"));
                                                list_param.put("user_selected_country", users_found.get(position).get("country"));
                                                // Only the fields already in the row's map are
                                                // passed, so User_Profile gets them without a new
                                                // query.
                                                Layout.nextActivityParams(context, User_Profile.class, list_param, "right", false);
		                    				}
		                    		});
		                    		return convertView;
		                    	}

		                    };
		                    // On success the spinner is left open; User_Search closes it once its
		                    // chat sign-in finishes.
		                    return 0;
		            	}
		            	else
		            	{
		            		return 3;
		            	}
			  	}
		  		catch (Exception e)
		  		{
		    		Log.e("UserSearch_AT", e.toString());
		    	}
		  	}
		  else
		  {
			  return 6;
		  }
		  // Reached when any exception was caught, including the rethrown JSON error.
		  return 3;
	  }

	  @Override
	  protected void onCancelled()
	  {
		  // Cancelling skips onPostExecute, so the shared spinner and the counter are closed here.
		  if (User_Search.dialog.isShowing())
			  User_Search.dialog.dismiss();
		  TimeOutCounter.cancel();
	      Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
		  return;
	  }

	  @Override
	  protected void onPostExecute(Integer result)
	  {   
		  TimeOutCounter.cancel();
		  switch(result){
		  		// Case 0 does not close the spinner; that is left to User_Search.
		  		case 0:
		  			//Users found
		  			User_Search.users_search_listview.setAdapter(arrayAdapter);
		  			break;
		  		case 3:
		  			//Users not found
		            if (User_Search.dialog.isShowing())
		            	User_Search.dialog.dismiss();
		  			Toast.makeText(context, context.getResources().getString(R.string.no_users_found), Toast.LENGTH_LONG).show();
		  			break;
	  			case 6:
	  				//No Internet connection
		            if (User_Search.dialog.isShowing())
		            	User_Search.dialog.dismiss();
	  				Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
	  				break;
		  }
	  }
}
