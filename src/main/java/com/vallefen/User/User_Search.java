/*
 * Search results screen that, when opened with a search intent, runs two chains at once.
 * User_Search_AT fetches matching users and fills the static list view, while a QuickBlox session
 * is created and the current user is signed in to chat. The step field tracks the chat chain. Only
 * when the sign-in callback succeeds are the spinner dismissed and row clicks enabled, offering to
 * open a chat or follow the user. Any failure in the chain shows a chat-login error and closes the
 * screen.
 */
package com.vallefen.User;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallefen.Activities.Base_Activity_Contact;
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

public class User_Search extends Base_Activity_Contact implements QBCallback {
	/**
	 * Static so User_Search_AT can set its adapter from onPostExecute.
	 */
	public static ListView users_search_listview;
	/**
	 * Static and shared with User_Search_AT, which dismisses it on failure; after a successful
	 * search it stays up until chat sign-in completes.
	 */
	public static ProgressDialog dialog;
    /**
     * 1 while waiting for the session callback, 2 while waiting for the sign-in callback.
     */
    private int step;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_search);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		users_search_listview = (ListView) findViewById(R.id.users_search_listview);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A new search arriving while this screen is open is handled like the first, restarting
		// both the search and the chat login.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent)
	{

		// Intents without ACTION_SEARCH leave the screen with no search, no spinner and no chat
		// login.
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			String query = intent.getStringExtra(SearchManager.QUERY);
            // Split on runs of spaces, and only the first two words are used: "Ana  Lopez Ruiz"
            // gives name "Ana" and lastname "Lopez", "Ana" gives lastname "", and " Ana" gives
            // name "" and lastname "Ana" because of the leading empty word.
            String[] separated = query.split(" +");
            String name;
            String lastname;
            
            if (separated.length < 2){
                name = separated[0];
                lastname = "";
            }
            else{
                name = separated[0];
                lastname = separated[1];
            }
			  	dialog = new ProgressDialog(this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getResources().getString(R.string.dialog_searching_users));
                dialog.setCancelable(false);
                dialog.show();            
				User_Search_AT searchUsers_query = new User_Search_AT(this, Preferences_Getter.getUid(this), name, lastname);
				searchUsers_query.execute();
			
	        try
	        {
	            // step is set before the session request so the first onComplete takes the sign-in
	            // branch.
	            step = 1;
	            QBSettings.getInstance().fastConfigInit("YOUR_APP_ID", "YOUR_AUTH_KEY", "YOUR_AUTH_SECRET");
	            QBAuth.createSession(this);
	        }
	        catch (Exception e)
	        {
	            if (dialog.isShowing())
	                dialog.dismiss();
	            Toast.makeText(this, getResources().getString(R.string.chat_login_error), Toast.LENGTH_LONG).show();
	            finish();
	        }
	        
		}
	}
	
    @Override
    public void onComplete(Result result)
    {
        if (result.isSuccess())
        {
               if (step == 1)
               {
               
                    try
                    {
                    	// The chat login is the stored e-mail with "@" replaced by "-X-":
                    	// "ana@host" becomes "ana-X-host", the same form User_Search_AT stores as
                    	// receiver_chat_name. An address without "@" makes separated[1] throw,
                    	// which lands in the catch below.
                    	String[] separated = Preferences_Getter.getEmail(this).split("@");
                        //login //Divide email
                        String login = separated[0] + "-X-" + separated[1];
                        QBUser user = new QBUser(login, "password");
                        QBUsers.signIn(user, this);
                        // The return stops this call from also running the step 2 block; the
                        // sign-in callback that follows takes that branch.
                        step = 2;
                        return;
                    }
                    catch (Exception e)
                    {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Toast.makeText(this, getResources().getString(R.string.chat_login_error), Toast.LENGTH_LONG).show();
                        finish();
                    }                    	
               }
               if  (step == 2)
               {
                   if (dialog.isShowing())
                       dialog.dismiss();
               		// The click handler is installed only here, so list rows do nothing until chat
               		// sign-in succeeds.
               		users_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            		{
						public void onItemClick(AdapterView<?> a, View v, int position, long id)
						{
		            			AlertDialog.Builder alert_dialog = new AlertDialog.Builder(User_Search.this);

		            			alert_dialog.setTitle(((TextView)v.findViewById(R.id.text_user)).getText().toString()+":");
		            			String[] types = User_Search.this.getResources().getStringArray(R.array.search_user_options);
		            			alert_dialog.setItems(types, new DialogInterface.OnClickListener()
		            			{
		            				public void onClick(DialogInterface alert_dialog, int which)
		            				{
		            					alert_dialog.dismiss();
		            					// which is the index in the search_user_options array: 0
		            					// opens Chat_Room, 1 sends a follow request.
		            					switch (which)
		            					{
		                        			case 0: //Send message
		                        				//Store in Hashmap all the parameters we want to pass 
		                        				HashMap<String, String> list_param = new HashMap<String, String>();
                                                // These values come from hidden text views that the
                                                // User_Search_AT adapter fills for each row, so they
                                                // belong to the row that was tapped.
                                                list_param.put("receiver_id", ((TextView)v.findViewById(R.id.receiver_id)).getText().toString());
                                                list_param.put("receiver_chat_id", ((TextView)v.findViewById(R.id.receiver_chat_id)).getText().toString());
                                                list_param.put("receiver_chat_name", ((TextView)v.findViewById(R.id.receiver_chat_name)).getText().toString());
                                                list_param.put("receiver_name", ((TextView)v.findViewById(R.id.text_user)).getText().toString());
			                    				Layout.nextActivityParams(User_Search.this, Chat_Room.class, list_param, "right", false);
		                        				break;
		                        			case 1: //Add friend
		                                        // The follow request is started and the screen moves
		                                        // to Main at once, without waiting for its result;
		                                        // Main receives Activity_From = Refresh_FriendList.
		                                        User_Friend_Follow_AT userFriend_query = new User_Friend_Follow_AT(User_Search.this, Preferences_Getter.getUid(User_Search.this), ((TextView)v.findViewById(R.id.receiver_id)).getText().toString());
		                                        userFriend_query.execute();
		                                        HashMap<String, String> list_param2 = new HashMap<String, String>();
			                    				list_param2.put("Activity_From", "Refresh_FriendList");
			                    				Layout.nextActivityParams(User_Search.this, Main.class, list_param2, "fade_in", true);
		                        				break;
		            					}
		            				}
		            				});            			
		            			alert_dialog.show();
						}
            		});               	
               }
        }
        else
        {
            // A failed callback, whether for the session or the sign-in, ends the screen with a
            // chat-login error.
            if (dialog.isShowing())
                dialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.chat_login_error), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public void onComplete(Result result, Object context)
    {
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Layout.previousActivity(User_Search.this, "left");
	}
	
	@Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
 
	@Override
    protected void onResume()
    {
        super.onResume();
    }
	
	@Override
    protected void onRestart()
    {
        super.onRestart();
    }
	
	@Override
    protected void onPause()
    {
        super.onPause();
        // The shared spinner is closed when the screen is left, so it is not left showing over a
        // paused activity.
        if (dialog.isShowing())
            dialog.dismiss();
    }
	
	@Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
