/*
 * Logs a user in with email and password on a background thread and stores the session on success.
 * It shows its own spinner and starts a TimeOutCounter_AT in onPreExecute. The login needs the
 * device's GCM registration id, which is sent with the credentials. Result 0 saves the logged
 * flag, uid and name, then starts User_getInformation with "Login"; 1 means the user is not
 * registered, 3 covers a missing GCM id, an unknown code or any exception, and 6 means offline.
 * Each path dismisses the dialog and cancels the counter.
 */
package com.vallefen.User;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Setter;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.TimeOutCounter_AT;

import org.json.JSONObject;

public class User_Login_AT extends AsyncTask<Void, Integer, Integer> {

	private Context context;
	private String email;
	private String password;
	/**
	 * The spinner is owned by this task, unlike the friend list task, which uses the fragment's
	 * static one.
	 */
	private ProgressDialog dialog;
	/**
	 * Filled on the background thread and read in onPostExecute only when the result is 0.
	 */
	private String json_return_name;
	private Integer json_return_uid;
	private TimeOutCounter_AT TimeOutCounter;

	public User_Login_AT(Context context_, String email_, String password_)
	{
		this.context = context_;
		this.email = email_;
		this.password = password_;
	}
	
	@Override	
	protected void onPreExecute() {
		super.onPreExecute();
		
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(context.getResources().getString(R.string.dialog_login));
		dialog.setCancelable(false);
		dialog.show();
		
		// Given 20000, half the 40000 used for the friend list, with this task passed along.
		TimeOutCounter = new TimeOutCounter_AT(20000, 1000, this);
		TimeOutCounter.start();	
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer result;

		if (InternetConnection.isOnline(context))
		{
			try
			{
				// The device must already have a GCM registration id to log in
				
				String regId = GCMRegistrar.getRegistrationId(context);
				// With no registration id, the server is never contacted and the result is 3,
				// shown as a failed login.
				if (regId.equals(""))
				{
					Log.e("GCMTest", "Error in GCM Registration");
					result = 3;
				}
				else
				{
					User_BBDD_Queries user_query = new User_BBDD_Queries();
					JSONObject json = user_query.loginUser(email, password, regId);
					
					if (json.getString("result_code") != null)
					{
						String json_result_code = json.getString("result_code");
						if (json_result_code.equals("0"))
						{
							json_return_name = json.getString("name");
							// Read with getInt, so a uid that is not numeric throws and becomes 3.
							json_return_uid = json.getInt("uid");
							result = 0;	
						}
						else if (json_result_code.equals("1"))
							result = 1;
						else
							result = 3;
					}
					else
						result = 3;
				}
			}
			catch (Exception e)
			{
				Log.e("Login", e.toString());
				result = 3;
			}
		}	
		else
			result = 6;
		
		return result;
	}
	
	@Override
	protected void onCancelled() {
		if (dialog.isShowing())
			dialog.dismiss();
		
		TimeOutCounter.cancel();
		
		Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
	}
		
	@Override	
	protected void onPostExecute(final Integer result){
		// Dismissed before the switch, so the spinner closes for every result.
		if (dialog.isShowing())
			dialog.dismiss();
		
		TimeOutCounter.cancel();
		
		switch(result)
		{
		case 6:
			Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			break;
		
		case 0:
			// The session values are stored before User_getInformation is started.
			Preferences_Setter.setLogged(context, true);
			Preferences_Setter.setUid(context, Integer.toString(json_return_uid));
			Preferences_Setter.setName(context, json_return_name);

			User_getInformation getUserInformation_query = new User_getInformation(context, "Login");	
			getUserInformation_query.execute();
			
			break;
			
		case 1:
			Toast.makeText(context, context.getResources().getString(R.string.user_not_registered), Toast.LENGTH_LONG).show();
			break;
			
		case 3:
			Toast.makeText(context, context.getResources().getString(R.string.user_nok_login), Toast.LENGTH_LONG).show();
			break;		
		}
	}
}
