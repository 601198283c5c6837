/*
 * Runs a meeting search from the criteria in the "list_params" intent extra, combined with the
 * saved language, level and country, and shows the results. onCreate publishes the root layout,
 * the list and a new button through static fields, then starts MeetingMultiple_Available_AT, whose
 * onPostExecute fills that list and adds the button to the layout. Tapping a row re-opens this
 * same activity with the same params plus uid_receiver; tapping the button opens
 * MeetingMultiple_CreateSP. Analytics tracking starts and stops with the activity.
 */
package com.vallefen.Meeting.Multiple;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallefen.Activities.Base_Activity_Logged;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Util.Layout;

import java.util.HashMap;

public class MeetingMultiple_Available extends Base_Activity_Logged {
	/**
	 * These static fields are how MeetingMultiple_Available_AT reaches the views, so they must be
	 * assigned here before that task is executed.
	 */
	public static RelativeLayout meeting_multiple_rl;
	public static ListView available_meetings_listview;
	public static Button create_speakin_point;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_multiple_available);
		
		meeting_multiple_rl = (RelativeLayout) findViewById(R.id.meeting_multiple_rl);
		available_meetings_listview = (ListView) findViewById(R.id.available_meetings_listview);

		// The extra must be present; if it is absent the map is null and the first get below
		// throws a NullPointerException.
		HashMap <String,String > list_params_ = (HashMap <String,String> ) getIntent().getSerializableExtra("list_params");
		
		String language = Preferences_Getter.getLanguage(this);
		String level = Preferences_Getter.getLevel(this);
		String country = Preferences_Getter.getCountry(this);
		String city = list_params_.get("city");

		String weekly_morning = list_params_.get("weekly_morning_check");
		String weekly_midday = list_params_.get("weekly_midday_check");
		String weekly_afternoon = list_params_.get("weekly_afternoon_check");

		String weekend_morning = list_params_.get("weekend_morning_check");
		String weekend_midday = list_params_.get("weekend_midday_check");
		String weekend_afternoon = list_params_.get("weekend_afternoon_check");
		
		// All six slot values are forwarded exactly as received, null included when a key is
		// missing from the map.
		MeetingMultiple_Available_AT searchDates_query = new MeetingMultiple_Available_AT(this, Preferences_Getter.getUid(this), language, level, country, city, weekly_morning, weekly_midday, weekly_afternoon, weekend_morning, weekend_midday, weekend_afternoon);
		searchDates_query.execute();
		
		
		available_meetings_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            	// Send the next activity the selected uid and this search's params
            	
            	
                HashMap <String,String> list_param = new HashMap <String,String>((HashMap <String,String>) getIntent().getSerializableExtra("list_params"));
                
                // Adds the tapped row's text_uid value as uid_receiver to a new map built from the
                // search params, so the map taken from the intent extra is not modified.
                list_param.put("uid_receiver", ((TextView) v.findViewById(R.id.text_uid)).getText().toString());
                
               	Layout.nextActivityParams(MeetingMultiple_Available.this, MeetingMultiple_Available.class, list_param ,"right", false);    
            }
            
        });
		
		//// CREA MEETING /////////////
		create_speakin_point = new Button(this);
		

		// The button is only created here; MeetingMultiple_Available_AT styles it and adds it to
		// meeting_multiple_rl once the search finishes. Returning true consumes every touch event,
		// so press feedback (grey on down, #0b84aa on up) and navigation on up are handled
		// entirely here.
		create_speakin_point.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
	                if(event.getAction()==MotionEvent.ACTION_DOWN){
	                	create_speakin_point.setTextColor(Color.GRAY);
	                }
	                if(event.getAction()==MotionEvent.ACTION_UP){
	                	
	                	create_speakin_point.setTextColor(Color.parseColor("#0b84aa"));
		                 // Go to next
		                 Layout.nextActivity(MeetingMultiple_Available.this, MeetingMultiple_CreateSP.class,"right", false);
	                }
	                //CONSUME
	                return true;
			   }
		});
		
	}
	
	@Override
	public void onBackPressed() {
	        super.onBackPressed();
	        Layout.previousActivity(MeetingMultiple_Available.this, "left");
	}
	
	//*******************************************************
		// Life Cycle of Activity
		//*******************************************************

		public void onStart() {
			super.onStart();
			// Paired with activityStop in onStop so EasyTracker records the period this activity
			// is started.
			EasyTracker.getInstance(this).activityStart(this);
		}
		protected void onResume()
		{
			super.onResume();
		} 
		protected void onRestart()
		{
			super.onRestart();
		} 
		protected void onPause()
		{
			super.onPause();
		}
		protected void onStop() {
		   super.onStop();
		   EasyTracker.getInstance(this).activityStop(this);
		}
		protected void onDestroy() {
		   super.onDestroy();
		}
}
