/*
 * Runs Meeting_BBDD_Queries.getSpeakInPoints with the search criteria and turns the JSON it
 * returns into the rows of MeetingMultiple_Available's list. onPreExecute shows a blocking spinner
 * and starts a TimeOutCounter_AT. doInBackground checks connectivity, runs the query and reduces
 * the outcome to a code: 0 found, 3 none or error, 6 offline. onPostExecute closes the dialog,
 * stops the counter, shows the list or a toast, then adds the create button. The json field
 * carries the reply from the background thread to the UI thread.
 */
package com.vallefen.Meeting.Multiple;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.vallefen.Meeting.Meeting_BBDD_Queries;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.TimeOutCounter_AT;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingMultiple_Available_AT extends AsyncTask<Void, Integer, Integer> {

	//*******************************************************
	// Definition of variables
	//*******************************************************
	private Context context;
	private ProgressDialog dialog;
	
    /**
     * Written by doInBackground and read by onPostExecute only when the result is 0; it stays null
     * if the query threw before assigning it or there was no connection.
     */
    public JSONObject json;
    
    private String uid;
    private String language;
    private String level;
    private String country;
    private String city;
    private String weekly_morning;
    private String weekly_midday;
    private String weekly_afternoon;
    private String weekend_morning;
    private String weekend_midday;
    private String weekend_afternoon;
    
	private TimeOutCounter_AT TimeOutCounter;
	
	
    /**
     * Only stores its arguments; any search value may be null and is passed as is to
     * getSpeakInPoints.
     */
    public MeetingMultiple_Available_AT (Context context_,  String uid_, String language_, String level_, String country_, String city_ , String weekly_morning_, String weekly_midday_, String weekly_afternoon_, String weekend_morning_, String weekend_midday_, String weekend_afternoon_) {
		/* Activity that called AT */
		this.context = context_;
		
		uid = uid_;
		language = language_;
	    level = level_;
	    country = country_;
	    city = city_;
	    weekly_morning = weekly_morning_;
	    weekly_midday = weekly_midday_;
	    weekly_afternoon = weekly_afternoon_;
	    weekend_morning = weekend_morning_;
	    weekend_midday = weekend_midday_;
	    weekend_afternoon = weekend_afternoon_;
		
	}
	
	//*******************************************************
	// It is executed before doInBackground
	//*******************************************************
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getResources().getString(R.string.dialog_searching_meetings));
		// Not cancelable, so the user cannot dismiss it; only onPostExecute or onCancelled closes
		// it.
		dialog.setCancelable(false);
        dialog.show();
        
        // Sets a TimeOutCounter.
        
  		TimeOutCounter = new TimeOutCounter_AT(20000,1000,this);
  		TimeOutCounter.start();	    	
    }


	//*******************************************************
	// Background program 
	//*******************************************************
	protected Integer doInBackground(Void ...params) {

		Integer result;
		// The reply counts as found only when its result_code equals "0" exactly.
		String result_code = "0";
		
		//////////////////////////////
		// GET SPEAKIN POINTS FOR THAT USER
		//////////////////////////////
		
		// - Checks internet connection
		
		if(InternetConnection.isOnline(context)) {   		
		try{
	    	
	        	Meeting_BBDD_Queries date_query = new Meeting_BBDD_Queries();
	        	
	        	json = date_query.getSpeakInPoints(uid, language, level, country, city, weekly_morning, weekly_midday,weekly_afternoon,weekend_morning,weekend_midday, weekend_afternoon);
	        	
	        	
	            // getString throws JSONException when result_code is missing, and a null json
	            // throws NullPointerException; both land in the catch below and give 3, the same
	            // code as a result_code such as "1".
	            if(json.getString("result_code")!= null && json.getString("result_code").equals(result_code)){

	            	result = 0;
	            }      
	            else{
	                // NO SPEAKIN POINTS FOUND
	            	result = 3;
	            	
	            }
			}catch(Exception e){
				Log.e("MeetinMultiple_Available_AT",e.toString());
				result = 3;
				
			}
		}else{
			
			// No connection was detected, so no query is made and json stays null.
			result = 6;
		}
		
		return result;
	}
	
    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, so in that case no
     * list is shown and the create button is never added to the layout.
     */
    @Override
	protected void onCancelled() {
		if (dialog.isShowing()) {
            dialog.dismiss();
        }
		
		TimeOutCounter.cancel();
		
		// Toast with message
		Toast.makeText(context.getApplicationContext(),context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();    	
		
	}
	//*******************************************************
	// Execute accordingly to the search result
	//*******************************************************
 	@Override
 	protected void onPostExecute(Integer result) {
 		
 		if (dialog.isShowing()) {
             dialog.dismiss();
        }
 		
 		TimeOutCounter.cancel();
 		
 		switch(result){
	 		case 0:
	 			/////////// Si se ha encontrado alguna cita
	 			//****************************
	 			// CREA LA LISTA DE CITAS
	 			//****************************
	 			
	 			final ArrayList<HashMap<String, String>> speakinPoints_found = new ArrayList<HashMap<String, String>>();
		        // The try wraps the whole loop, so a bad element ends parsing but keeps earlier
		        // rows: if element 2 of 5 lacks "schedule", only elements 0 and 1 are listed, and
		        // the list is still shown. A missing "information" array leaves the list empty.
		        try {
		                JSONArray information = json.getJSONArray("information");
		                for (int i = 0; i < information.length(); i++) {
		                        JSONObject jobj = information.getJSONObject(i);
		                        HashMap<String, String> map_aux = new HashMap<String, String>();
		                        map_aux.put("speakin_point_id", jobj.getString("speakin_point_id"));
		                        map_aux.put("place_name", jobj.getString("place_name"));
		                        map_aux.put("location", jobj.getString("location"));
		                        map_aux.put("free_places", jobj.getString("free_places"));
		                        map_aux.put("schedule", jobj.getString("schedule"));
		                        map_aux.put("ranking_date", jobj.getString("ranking_date"));
		                        
		                        speakinPoints_found.add(map_aux);
		                 }
		        }  catch (JSONException e) {
		                e.printStackTrace();
		        }
	        
		        
		        //Show list of speakin points
		        
		        String[] columns = new String[] { "speakin_point_id", "place_name", "location", "free_places", "schedule", "ranking_date" };        
	        	int[] to = new int[] { R.id.text_uid, R.id.text_place_name, R.id.text_location,  R.id.text_free_places, R.id.text_schedule, R.id.ratingBar};
	        	
	        	// The columns and to arrays are given to SimpleAdapter, but getView below binds
	        	// every view itself from speakinPoints_found by position.
	        	SimpleAdapter arrayAdapter = new SimpleAdapter (context, speakinPoints_found, R.layout.meeting_multiple_available_list_item, columns, to) {
	        		       
	        	
	            	@Override
	        		public View getView(int position, View convertView, ViewGroup parent) {
	            		if (convertView == null) 
	            			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.meeting_multiple_available_list_item, null); 
	            		
	            		TextView uid_text = (TextView) convertView.findViewById(R.id.text_uid);
	            		uid_text.setText(speakinPoints_found.get(position).get("speakin_point_id"));
	            		
	            		TextView place_name_text = (TextView) convertView.findViewById(R.id.text_place_name);
	            		place_name_text.setText(speakinPoints_found.get(position).get("place_name"));
	            		place_name_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	            		
	            		TextView location_text = (TextView) convertView.findViewById(R.id.text_location);
	            		location_text.setText(speakinPoints_found.get(position).get("location"));
	            		
	            		TextView free_places_text = (TextView) convertView.findViewById(R.id.text_free_places);
	            		free_places_text.setText(speakinPoints_found.get(position).get("free_places"));
	            		
	            		TextView schedule_text = (TextView) convertView.findViewById(R.id.text_schedule);
	            		schedule_text.setText(speakinPoints_found.get(position).get("schedule"));
	            		
	            		RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
	            		// ranking_date must be numeric: "3.5" sets a rating of 3.5, while a
	            		// non-numeric or missing value throws from getView on the UI thread.
	            		ratingBar.setRating(Float.parseFloat(speakinPoints_found.get(position).get("ranking_date")));
	            		
	            		return (convertView);
	            	}
	        	}; 
	        
	        	// Relies on MeetingMultiple_Available.onCreate having set this static list before
	        	// the task was executed.
	        	MeetingMultiple_Available.available_meetings_listview.setAdapter(arrayAdapter);
	        	
	 			break;
	 						
	 		case 3:
	 			Toast.makeText(context, context.getResources().getString(R.string.no_speakinpoints_found), Toast.LENGTH_LONG).show();
	 			break;
	 		case 6:
	 			Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
	 			break;
			
 		}
 		
 		// Runs for every result code, so the create button appears whether meetings were found,
 		// none were found or there was no connection; it is pinned to the bottom of the layout at
 		// full width.
 		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
 		// This red is overwritten two lines below, so the text ends up #0b84aa, the colour the
 		// touch listener restores on release.
 		MeetingMultiple_Available.create_speakin_point.setTextColor(Color.RED);
 		MeetingMultiple_Available.create_speakin_point.setText(context.getString(R.string.create_speakin_point));
 		MeetingMultiple_Available.create_speakin_point.setBackgroundColor(Color.TRANSPARENT);
 		MeetingMultiple_Available.create_speakin_point.setTextColor(Color.parseColor("#0b84aa"));
		
		
		// Padding is in pixels, leaving a 50-pixel gap above the text inside the button.
		MeetingMultiple_Available.create_speakin_point.setPadding(0, 50, 0, 0);
 		MeetingMultiple_Available.create_speakin_point.setLayoutParams(params);
 		
		
 		// addView throws IllegalStateException if the button already has a parent, so this must
 		// run only once for each button made in onCreate.
 		MeetingMultiple_Available.meeting_multiple_rl.addView(MeetingMultiple_Available.create_speakin_point);
 		
 	}
}
