/*
 * The logged-in home screen, holding a side drawer whose three entries swap the page shown in the
 * content frame. The first page is picked from the launching intent: a "list_params" map whose
 * "Activity_From" is "Refresh_FriendList" opens the friends page, and anything else, including no
 * map, opens the meeting search. The options menu adds a search action on top of the menu built by
 * Base_Activity_Logged. Analytics tracking is started and stopped with the activity.
 */
package com.vallefen.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallefen.Meeting.Meeting_Search;
import com.vallefen.Meeting.Meeting_YourList;
import com.vallefen.User.User_FriendList_Following;

import java.util.HashMap;

public class Main extends Base_Activity_Logged
{

	private DrawerLayout drawer_layout;
	private ListView drawer_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer_listview = (ListView) findViewById(R.id.left_drawer);

		// Side list: Search meetings / Your meetings / Friends
		drawer_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// The drawer position goes straight to showPage, so the order of the drawer entries
			// must match the cases there.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				showPage(position);
			}
		});

		// Coming back from following or unfollowing a friend: show the friends
		HashMap<String, String> list_params = (HashMap<String, String>) getIntent().getSerializableExtra("list_params");
		// The constant sits on the left of equals, so a map without an "Activity_From" key falls
		// through to the search page instead of throwing.
		if (list_params != null && "Refresh_FriendList".equals(list_params.get("Activity_From")))
			showPage(2);
		else
			showPage(0);
	}

	/**
	 * Each call builds a new fragment and replaces whatever is in content_frame. It then marks the
	 * drawer row and closes the drawer, so the highlight always follows the page shown.
	 */
	private void showPage(int position)
	{
		Fragment page;
		switch (position)
		{
			case 1:
				page = new Meeting_YourList();
				break;
			case 2:
				page = new User_FriendList_Following();
				break;
			// Position 0 and any position other than 1 or 2 show the meeting search.
			default:
				page = new Meeting_Search();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commit();
		drawer_listview.setItemChecked(position, true);
		drawer_layout.closeDrawer(drawer_listview);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Logged menu plus the user search
		super.onCreateOptionsMenu(menu);
		// The super call fills the menu first, and menu_main is inflated after it, so its items
		// are added to the logged menu.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the search action is handled here. Every other item goes to the base activity.
		if (item.getItemId() == R.id.action_search)
			return onSearchRequested();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
