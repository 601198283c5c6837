/*
 * Tab fragment for accepted meetings. On creation it stores its ListView in a static field and
 * starts Meeting_YourList_AT with status "A", which later attaches the adapter to that field. A
 * row tap reads the hidden request id and ownership flag from the row view and opens
 * MeetingSingle_View with them.
 */
package com.vallefen.Meeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Meeting.Single.MeetingSingle_View;
import com.vallefen.Util.Layout;

import java.util.HashMap;

public class Meeting_YourList_Accepted extends Fragment {

	/**
	 * Static so that Meeting_YourList_AT can reach it in onPostExecute. It is replaced each time
	 * the view is recreated.
	 */
	public static ListView date_status_listview;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getActivity().getLayoutInflater().inflate(R.layout.meeting_yourlist, container,false);

		// View hierarchy
		date_status_listview = (ListView) view.findViewById(R.id.date_status_listview);

		// The list stays empty until the task succeeds. On failure only a toast appears.
		Meeting_YourList_AT listDates_query = new Meeting_YourList_AT(getActivity(), Preferences_Getter.getUid(getActivity()), "A");
		listDates_query.execute();

		date_status_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				HashMap<String, String> list_param = new HashMap<String, String>();
				// The values are read from the row's hidden text views, so they depend on the
				// adapter's getView having written text_uid and is_your_request.
				list_param.put("uid_request", ((TextView)(v.findViewById(R.id.text_uid))).getText().toString()); // Always Meeting_ID
				list_param.put("is_your_request",((TextView)(v.findViewById(R.id.is_your_request))).getText().toString());
				Layout.nextActivityParams(getActivity(), MeetingSingle_View.class, list_param, "right", false);
			}
		});
		return view;
	}

}
