/*
 * Sends a request for one uid to follow another in the background and reports the outcome with a
 * toast. A result_code of "0" maps to 0 (followed), "1" to 1 (already followed), and any other
 * code or an exception to 3; being offline gives 6 without a request. It has no dialog or timeout.
 */
package com.vallefen.User;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.vallefen.Util.InternetConnection;

import org.json.JSONObject;

public class User_Friend_Follow_AT extends AsyncTask<Void, Integer, Integer> {

	private Context context;
	private String uid;
	private String uid_friend;
	public JSONObject json;

	public User_Friend_Follow_AT(Context context_, String uid_, String uid_friend_)
	{
		this.context = context_;
		this.uid = uid_;
		this.uid_friend = uid_friend_;
	}
	
	@Override	
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer result;

		if (InternetConnection.isOnline(context))
		{
			try
			{
				User_BBDD_Queries user_query = new User_BBDD_Queries();
				json = user_query.followFriend(uid, uid_friend);
				
				// The code is read from the reply again for each comparison; if the key is
				// missing, getString throws and the catch sets 3.
				if (json.getString("result_code") !=null)
				{
					if (json.getString("result_code").equals("0"))
						result = 0;
					else if (json.getString("result_code").equals("1"))
						result = 1;
					else
						result = 3;
				}
				else
					result = 3;
			}
			catch (Exception e)
			{
				Log.e("User_Friend_Follow_AT", e.toString());
				result = 3;
			}
		}	
		else
			result = 6;
		
		return result;
	}
	
	@Override
	protected void onCancelled() {
	}
		
	@Override	
	protected void onPostExecute(final Integer result){
		
		// There is one toast per code that doInBackground can return.
		switch(result)
		{
		case 6:
			Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			break;
		
		case 0:
			Toast.makeText(context, context.getResources().getString(R.string.friend_followed), Toast.LENGTH_LONG).show();
			break;
			
		case 1:
			Toast.makeText(context, context.getResources().getString(R.string.friend_already_followed), Toast.LENGTH_LONG).show();
			break;
			
		case 3:
			Toast.makeText(context, context.getResources().getString(R.string.error_following_friend), Toast.LENGTH_LONG).show();
			break;		
		}
	}
}
