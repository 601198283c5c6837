/*
 * Sends the edited profile fields to the server on a background thread while a non-cancelable
 * progress dialog is shown. On success it starts User_getInformation with "Update" to reload the
 * stored profile. onPreExecute shows the dialog and starts a TimeOutCounter_AT. onPostExecute and
 * onCancelled both dismiss the dialog and cancel that counter, and onCancelled shows an
 * exceeded-time toast. doInBackground returns 0 for success, 3 for a failed query and 6 for no
 * connection, and onPostExecute maps each code to a refresh or a toast.
 */
package com.vallefen.User;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.TimeOutCounter_AT;

import org.json.JSONObject;

public class User_Update_AT extends AsyncTask<Void, Integer, Integer> 
{
	private Context context;
    private ProgressDialog dialog;
    /**
     * Created in onPreExecute with 20000, 1000 and this task; onCancelled and onPostExecute
     * dereference it and the dialog, so they depend on onPreExecute having run.
     */
    private TimeOutCounter_AT TimeOutCounter;
	
	private String country;
	private String city;
	/**
	 * Only tested for emptiness in doInBackground; it is never sent to the server.
	 */
	private String old_password;
	private String new_password;
	private String language;
	private String level;
	private String weekly_morning;
	private String weekly_midday;
	private String weekly_afternoon;
	private String weekend_morning;
	private String weekend_midday;
	private String weekend_afternoon;
	
	public User_Update_AT(Context context_, String country_, String city_, String old_password_, String new_password_, String language_, String level_, 												 
																					String weekly_morning_, String weekly_midday_, String weekly_afternoon_,
																					String weekend_morning_, String weekend_midday_, String weekend_afternoon_)	
	{
		this.context = context_;
		
		this.country = country_;
		this.city = city_;
		this.old_password = old_password_;
		this.new_password = new_password_;
		this.language = language_;
		this.level = level_;
		this.weekly_morning = weekly_morning_;
		this.weekly_midday = weekly_midday_;
		this.weekly_afternoon = weekly_afternoon_;
		this.weekend_morning = weekend_morning_;
		this.weekend_midday = weekend_midday_;
		this.weekend_afternoon = weekend_afternoon_;
	}
	
	@Override
	protected void onPreExecute() 
	{		
		super.onPreExecute();
		
		dialog = new ProgressDialog(this.context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(context.getResources().getString(R.string.dialog_updating_account));
		dialog.setCancelable(false);
		dialog.show();
		
		TimeOutCounter = new TimeOutCounter_AT(20000, 1000, this);
		TimeOutCounter.start();
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		// Starts at 3, so an exception caught below also ends as result 3.
		Integer result = 3;
		
		if (InternetConnection.isOnline(context))
		{
			try 
			{
				String password_update;
				// An empty old password sends the literal "no_update" in place of the new
				// password, e.g. old "" and new "abc" sends "no_update".
				if (this.old_password.matches("")) password_update = "no_update"; else password_update = this.new_password;
				
		    User_BBDD_Queries user_query = new User_BBDD_Queries();
				JSONObject json = user_query.updateUser(Preferences_Getter.getUid(this.context),
																														 this.country,
																														 this.city,
																														 password_update,
																														 this.language,
																														 this.level,
																														 this.weekly_morning,
																														 this.weekly_midday,
																														 this.weekly_afternoon,
																														 this.weekend_morning,
																														 this.weekend_midday,
																														 this.weekend_afternoon);
				
				// Only a result_code of "0" counts as success; a missing key makes getString throw
				// JSONException, which the catch logs, leaving result 3.
				if (json.getString("result_code") != null && json.getString("result_code").equals("0")) result = 0; else result = 3;
			} 
			catch (Exception e) 
			{
				Log.e("AccountFree",e.toString());
			}
		}
		else result = 6;
		
		return result;
	}
	
    @Override
    protected void onCancelled() 
    {
				// Reached when the task is cancelled; the toast reports the time being exceeded,
				// not a server error.
				if (dialog.isShowing()) dialog.dismiss();
				TimeOutCounter.cancel();
        Toast.makeText(this.context.getApplicationContext(), 
        			   this.context.getResources().getString(R.string.exceeded_time),
        			   Toast.LENGTH_LONG).show();
    }
	
	@Override
	protected void onPostExecute(Integer result) 
	{							
		if (dialog.isShowing()) dialog.dismiss();
		
		TimeOutCounter.cancel();
		
		// Codes other than 0, 3 and 6 match no case, and only the dialog and counter are cleaned
		// up.
		switch (result)
		{
			case 0:
				// On success the full profile is fetched again so preferences match the server;
				// that task then navigates to Main with the "top" transition.
				User_getInformation getUserInformation_query = new User_getInformation(this.context, "Update");
				getUserInformation_query.execute();
			break;
			
			case 3:
				Toast.makeText(this.context, this.context.getResources().getString(R.string.user_nok_update), Toast.LENGTH_LONG).show();
			break;
			
			case 6:
           	 Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		  break;
		   
		}
		
		
	}
}
