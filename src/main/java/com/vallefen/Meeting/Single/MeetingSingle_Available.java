/*
 * Shows a list of available meeting dates matching search filters, and opens a request screen for
 * the date the user taps. The user's language, level and country come from stored preferences.
 * City, six weekday/weekend time-slot flags and the sort key come from the "list_params" map in
 * the launching intent. Together they go to MeetingSingle_Available_AT, which runs the search. A
 * tap passes that row's user id on to MeetingSingle_Request.
 */
package com.vallefen.Meeting.Single;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallefen.Activities.Base_Activity_Logged;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Util.Layout;

import java.util.HashMap;

public class MeetingSingle_Available extends Base_Activity_Logged {

	/**
	 * Static, so it is reachable without a reference to this activity.
	 */
	public static ListView available_dates_listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_available);

		/** List **/
		available_dates_listview = (ListView) findViewById(R.id.available_dates_listview);
		
		/** Get the data **/
		HashMap<String, String> list_params_ = (HashMap<String, String>) getIntent().getSerializableExtra("list_params");
		
		// Language, level and country come from preferences, not from the filter map, so the
		// search always uses the user's own profile values.
		String language 	        = Preferences_Getter.getLanguage(this);
        String level 	            = Preferences_Getter.getLevel(this);
        String country              = Preferences_Getter.getCountry(this);
        // The intent must carry the "list_params" map; if it is absent, list_params_ is null and
        // these get calls throw.
        String city 	            = list_params_.get("city");
        String weekly_morning 	    = list_params_.get("weekly_morning_check");
        String weekly_midday 	    = list_params_.get("weekly_midday_check");
        String weekly_afternoon     = list_params_.get("weekly_afternoon_check");
        String weekend_morning 	    = list_params_.get("weekend_morning_check");
        String weekend_midday 	    = list_params_.get("weekend_midday_check");
        String weekend_afternoon    = list_params_.get("weekend_afternoon_check");
        String order_by             = list_params_.get("sort_by");
        
		// Data for query
		MeetingSingle_Available_AT searchDates_query = new MeetingSingle_Available_AT(
				this, 
                Preferences_Getter.getUid(this),
				language, 
				level,
				country,
				city, 
				weekly_morning,
				weekly_midday, 
				weekly_afternoon,
				weekend_morning,
				weekend_midday,
				weekend_afternoon,
				order_by);
		// Starts the search.
		searchDates_query.execute();
		
		/** Listeners **/
		/** Listener for the Clicks on the available dates **/
		available_dates_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				HashMap<String,String> list_param = new HashMap<String,String>();
				// The receiver id is read from each row's hidden text_uid view, so rows must
				// contain that view.
				list_param.put("uid_receiver", ((TextView) v.findViewById(R.id.text_uid)).getText().toString());
				// Passes a one-entry map holding uid_receiver to the request screen, with the
				// "right" direction.
				Layout.nextActivityParams(MeetingSingle_Available.this, MeetingSingle_Request.class, list_param, "right", false);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Layout.previousActivity(this, "left");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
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

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
