/*
 * Shows the users the current user follows and logs the device into the chat service, so that
 * tapping a row can open a chat or unfollow that user. onCreateView shows a spinner and starts
 * User_FriendList_Following_AT, which fills the static list view. It then creates a chat session;
 * onComplete is called back once for the session and once for the sign-in, and the step field
 * tells the two apart. Only after sign-in succeeds is the spinner dismissed and the row click
 * handler attached. The static list view and dialog are shared with the background task.
 */
package com.vallefen.User;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallefen.Activities.Main;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Chat.Chat_Room;
import com.vallefen.Util.Layout;
import com.quickblox.core.QBCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.result.Result;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;

import java.util.HashMap;

public class User_FriendList_Following extends Fragment implements QBCallback {

	/**
	 * Static so that User_FriendList_Following_AT can set its adapter here without holding the
	 * fragment; it is only valid once onCreateView has run.
	 */
	public static ListView friends_listview;
	/**
	 * Shared with User_FriendList_Following_AT, which dismisses it on timeout, when offline or on
	 * failure; on success it stays up until chat sign-in completes in onComplete.
	 */
	public static ProgressDialog dialog;

	/**
	 * Set to 1 while the session request is pending and 2 while the sign-in request is pending, so
	 * onComplete knows which reply it is handling.
	 */
	private int step;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    View view = getActivity().getLayoutInflater().inflate(R.layout.user_friendlist, container, false);
	    friends_listview = (ListView) view.findViewById(R.id.friends_listview);
	    
	    dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getResources().getString(R.string.dialog_retrieving_friends));
		dialog.setCancelable(false);	
		dialog.show();
		
		// The list load runs alongside the chat login below, and either one may finish first.
		User_FriendList_Following_AT listFriends_query = new User_FriendList_Following_AT(getActivity(), Preferences_Getter.getUid(getActivity()));
		listFriends_query.execute();
		
		try
		{
			// Set before createSession so that its callback is handled as the session step.
			step = 1;
			
			// Initialize the Chat connection
			QBSettings.getInstance().fastConfigInit("YOUR_APP_ID", "YOUR_AUTH_KEY", "YOUR_AUTH_SECRET");

	    	// Call the Chat connection
			QBAuth.createSession(this);
	    	
		}
		catch (Exception e)
		{
			// The session could not be started, so the spinner is closed here because the step 2
			// path that normally closes it will not run.
			if (dialog.isShowing())
				dialog.dismiss();
			Toast.makeText(getActivity(), getResources().getString(R.string.chat_login_error), Toast.LENGTH_LONG).show();
		}
		
	    return view;
	}
	
	@Override
	public void onComplete(Result result) {
		if(result.isSuccess())
		{
			if (step ==1)
			{			
				try
				{
					String[] separated = Preferences_Getter.getEmail(getActivity()).split("@");
					String user_qb = separated[0] + "-X-" + separated[1];
		    		String password_qb = "password";
		    		// Call the Chat user login
		    		QBUsers.signIn(new QBUser(user_qb,password_qb), this);
		    		
		    		// The return stops the step 2 block from running now on the session result,
		    		// because step has just been set to 2.
		    		step = 2;
		    		return;
				}
				catch (Exception e)
				{
					if (dialog.isShowing())
						dialog.dismiss();
					Toast.makeText(getActivity(), getResources().getString(R.string.chat_login_error), Toast.LENGTH_LONG).show();
				}
			}
			
			// Reached on the sign-in reply; if the step 1 branch threw, step is still 1 and this
			// is skipped.
			if (step==2)
			{
				if (dialog.isShowing())
					dialog.dismiss();
				
				// The handler is attached only after chat sign-in, so taps before then do nothing.
				friends_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				      @Override
				      public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				    	// No menu appears for the user's own row, where the row's uid equals the
				    	// stored uid.
				    	if (!((TextView)v.findViewById(R.id.user_uid)).getText().toString().equals(Preferences_Getter.getUid(getActivity())))
				      	{
					    	AlertDialog.Builder alert_dialog = new AlertDialog.Builder(getActivity());
							alert_dialog.setTitle(((TextView)v.findViewById(R.id.text_user)).getText().toString() + ":");
							// The index picked in this array selects the action: 0 opens a chat
							// and 1 unfollows.
							final String types[] = getResources().getStringArray(R.array.user_friends_options);
							alert_dialog.setItems(types, new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface alert_dialog, int which) {
							    	alert_dialog.dismiss();
							    	switch (which)
									{
									case 0:
								    	// The values are read from the row's TextViews, which the
								    	// task's adapter fills with the uid, chat id, chat name
								    	// and display name.
								    	HashMap<String, String> list_param2 = new HashMap<String, String>();
								    	list_param2.put("receiver_id", ((TextView)v.findViewById(R.id.user_uid)).getText().toString());
								    	list_param2.put("receiver_chat_id", ((TextView)v.findViewById(R.id.receiver_chat_id)).getText().toString());
								    	list_param2.put("receiver_chat_name", ((TextView)v.findViewById(R.id.receiver_chat_name)).getText().toString());
								    	list_param2.put("receiver_name", ((TextView)v.findViewById(R.id.text_user)).getText().toString());
								    	Layout.nextActivityParams(getActivity(), Chat_Room.class, list_param2,"right", false);
									    break;
									    
									case 1:
										// The unfollow request is started and Main is opened at
										// once with the refresh flag, without waiting for the
										// request's result.
										User_Friend_Unfollow_AT userFriend_query = new User_Friend_Unfollow_AT(getActivity(), Preferences_Getter.getUid(getActivity()), ((TextView)v.findViewById(R.id.user_uid)).getText().toString());
										userFriend_query.execute();
										
										HashMap<String, String> list_param = new HashMap<String, String>();
										list_param.put("Activity_From", "Refresh_FriendList");
										Layout.nextActivityParams(getActivity(), Main.class, list_param, "fade_in", true);
									    break;
									}
							    }
							});
							alert_dialog.show();	
		            	}
				      }
				    });
			}
		}
		else
		{		
			// A failed reply from either session creation or sign-in ends here.
			if (dialog.isShowing())
				dialog.dismiss();
			Toast.makeText(getActivity(), getResources().getString(R.string.chat_login_error), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onComplete(Result result, Object context) {
	}
}
