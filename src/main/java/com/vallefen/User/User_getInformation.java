/*
 * Fetches the user's full profile from the server for the stored uid and writes every field into
 * preferences, then acts on the nextActivity label. doInBackground only fills the json_return_*
 * fields. onPostExecute copies them through Preferences_Setter, so preferences change only when
 * the result is 0. The label decides three things: "Intro" shows no progress dialog, finishes the
 * calling Activity on error or timeout, and fades into Main. "Login" and "Register" slide right
 * into Main, and "Update" enters Main from the top. The timeout counter is started and cancelled
 * in the same way as in the update task.
 */
package com.vallefen.User;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.vallefen.Activities.Main;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Authentication.Preferences_Setter;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.Layout;
import com.vallefen.Util.TimeOutCounter_AT;

import org.json.JSONObject;

/* Return values:
      0: OK
      3: Query Error
      6: No Internet Connection
*/
public class User_getInformation extends AsyncTask<Void, Integer, Integer> 
{
	private Context context;
	/**
	 * Compared with equals in every callback, so a null label throws NullPointerException in
	 * onPreExecute. A label other than "Intro", "Login", "Register" or "Update" saves the profile
	 * but navigates nowhere.
	 */
	private String 	nextActivity;
	
  /**
   * Stays null when the label is "Intro", which is why each later use is guarded by the same label
   * test.
   */
  private ProgressDialog dialog;
	private TimeOutCounter_AT TimeOutCounter;
	
	/**
	 * Holds server values between doInBackground and onPostExecute; they are only written to
	 * preferences when the result is 0.
	 */
	private String 	json_return_name;
	private String 	json_return_lastname;
	private String 	json_return_country;
	private String 	json_return_city;
	private String 	json_return_sex;
	private String 	json_return_age;
	private String  json_return_email;
 	private String  json_return_password;
	private String  json_return_interested_language;
	private String  json_return_interested_level;
	private String  json_return_native_language;

	private String  json_return_disp_weekly_morning;
	private String  json_return_disp_weekly_midday;
	private String  json_return_disp_weekly_afternoon;
	private String  json_return_disp_weekend_morning;
	private String  json_return_disp_weekend_midday;
	private String  json_return_disp_weekend_afternoon;
	
	/**
	 * Besides the profile, the pending dates count, pending chats count and chat uid are stored
	 * too.
	 */
	private String  json_return_pending_dates;
	private String  json_return_pending_chats;
	private String  json_return_chat_uid;
	
	public User_getInformation(Context context_, String nextActivity_)	
	{
		this.context = context_;
		this.nextActivity = nextActivity_;
	}
	
	@Override
	protected void onPreExecute() 
	{		
		super.onPreExecute();
		
		if (!this.nextActivity.equals("Intro"))
		{
			dialog = new ProgressDialog(this.context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(this.context.getResources().getString(R.string.dialog_getting_info));
			dialog.setCancelable(false);
			dialog.show();
		}
		
		TimeOutCounter = new TimeOutCounter_AT(20000, 1000, this);
		TimeOutCounter.start();
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		// Starts at 3, so a JSON or network exception caught below ends as result 3.
		Integer result = 3;
		
		if (InternetConnection.isOnline(this.context))
		{
			try 
			{
		    User_BBDD_Queries getUser_query = new User_BBDD_Queries();
				JSONObject json = getUser_query.getUserInformation(Preferences_Getter.getUid(this.context));
				
				// Every key is read with getString, so any one missing key throws JSONException
				// before result becomes 0; fields read before it are left set but never saved.
				if (json.getString("result_code") != null && json.getString("result_code").equals("0")) 
				{
					this.json_return_name 				= json.getString("name");
					this.json_return_lastname 		= json.getString("lastname");
					this.json_return_country			= json.getString("country");
					this.json_return_city 				= json.getString("city");
					this.json_return_email 				= json.getString("email");
					this.json_return_sex 					= json.getString("sex");
					this.json_return_age 					= json.getString("age");
					this.json_return_password 		= json.getString("password");
					this.json_return_interested_language 	= json.getString("language");
					this.json_return_interested_level 		= json.getString("level");
					this.json_return_native_language 			= json.getString("lang_native");
					
					this.json_return_disp_weekly_morning 			= json.getString("disp_weekly_morning");
					this.json_return_disp_weekly_midday 			= json.getString("disp_weekly_midday");
					this.json_return_disp_weekly_afternoon		= json.getString("disp_weekly_afternoon");
					this.json_return_disp_weekend_morning 		= json.getString("disp_weekend_morning");
					this.json_return_disp_weekend_midday 			= json.getString("disp_weekend_midday");
					this.json_return_disp_weekend_afternoon 	= json.getString("disp_weekend_afternoon");
					
					this.json_return_pending_dates = json.getString("pending_dates");
					this.json_return_pending_chats = json.getString("pending_chats");
					this.json_return_chat_uid        = json.getString("chat_uid");
					
					// Set only after all nineteen keys were read without error.
					result = 0;
 	 	   }
				else result = 3;
			} 
			catch (Exception e) 
			{
				Log.e("Get Information",e.toString());
			}
		}
		else result = 6;
		
		return result;
	}
	
    @Override
    protected void onCancelled() 
    {
			// The label check comes first because the dialog was never created for "Intro", and
			// calling isShowing on it would throw.
			if (!this.nextActivity.equals("Intro")) if (dialog.isShowing()) dialog.dismiss();
			TimeOutCounter.cancel();
      Toast.makeText(this.context.getApplicationContext(), 
      			   this.context.getResources().getString(R.string.exceeded_time),
      			   Toast.LENGTH_LONG).show();
			
      // For "Intro" the context must be an Activity, since the cast would otherwise throw
      // ClassCastException; finishing it closes that screen after a timeout.
      if (this.nextActivity.equals("Intro")) ((Activity) this.context).finish();	
    }
	
	@Override
	protected void onPostExecute(Integer result) 
	{							
		if (!this.nextActivity.equals("Intro")) if (dialog.isShowing()) dialog.dismiss();
		
		TimeOutCounter.cancel();
		
		switch (result)
		{
			case 0:
				// Preferences are written before any navigation, so Main reads the refreshed
				// values.
				Preferences_Setter.setName(this.context, this.json_return_name);
				Preferences_Setter.setLastName(this.context, this.json_return_lastname);
				Preferences_Setter.setCountry(this.context, this.json_return_country);
				Preferences_Setter.setCity(this.context, this.json_return_city);
				Preferences_Setter.setSex(this.context, this.json_return_sex);
				Preferences_Setter.setAge(this.context, this.json_return_age);
				Preferences_Setter.setEmail(this.context, this.json_return_email);
				Preferences_Setter.setPassword(this.context, this.json_return_password);
				Preferences_Setter.setLanguage(this.context, this.json_return_interested_language);
				Preferences_Setter.setLevel(this.context, this.json_return_interested_level);
				Preferences_Setter.setNativeLanguage(this.context, this.json_return_native_language);
				
				Preferences_Setter.setDisp_WeeklyMorning(this.context, this.json_return_disp_weekly_morning);
				Preferences_Setter.setDisp_WeeklyMidday(this.context, this.json_return_disp_weekly_midday);
				Preferences_Setter.setDisp_WeeklyAfternoon(this.context, this.json_return_disp_weekly_afternoon);
				Preferences_Setter.setDisp_WeekendMorning(this.context, this.json_return_disp_weekend_morning);
				Preferences_Setter.setDisp_WeekendMidday(this.context, this.json_return_disp_weekend_midday);
				Preferences_Setter.setDisp_WeekendAfternoon(this.context, this.json_return_disp_weekend_afternoon);

				Preferences_Setter.setPendingDates(this.context, this.json_return_pending_dates);
				Preferences_Setter.setPendingChats(this.context, this.json_return_pending_chats);
				Preferences_Setter.setChatId(this.context, this.json_return_chat_uid);
				
				// At most one of these label tests matches; each starts Main with the transition
				// tied to its caller.
				if (this.nextActivity.equals("Intro")) Layout.nextActivity(this.context, Main.class, "fade_in", true);
				
				if (this.nextActivity.equals("Login")) Layout.nextActivity(this.context, Main.class, "right", true);
				if (this.nextActivity.equals("Register")) Layout.nextActivity(this.context, Main.class, "right", true);
				
				if (this.nextActivity.equals("Update")) Layout.nextActivity(this.context, Main.class, "top", true);
			break;
			
			
			case 3:
				Toast.makeText(this.context, this.context.getResources().getString(R.string.getting_userinfo_error), Toast.LENGTH_LONG).show();
					
      	// Only the "Intro" caller is finished on a query error; other callers stay on their
      	// current screen with the error toast.
      	if (this.nextActivity.equals("Intro")) ((Activity) this.context).finish();							
			break;
								
								
			case 6:
          	Toast.makeText(this.context, this.context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
								
	      	if (this.nextActivity.equals("Intro")) ((Activity) this.context).finish();							
		  break;
		   
		}
	}
	
}
