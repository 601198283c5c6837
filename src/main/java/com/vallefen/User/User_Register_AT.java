/*
 * Registers a new user in the background and reports the outcome on the UI thread. The constructor
 * only stores the form values. onPreExecute starts a timeout counter. doInBackground checks
 * connectivity, reads the device's GCM registration id and sends everything through
 * User_BBDD_Queries.registerUser. onPostExecute turns the integer code into a toast or, on
 * success, into saved preferences plus a follow-up User_getInformation task. Both onCancelled and
 * onPostExecute close the progress dialog held statically by User_Register and stop the counter.
 */
package com.vallefen.User;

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

public class User_Register_AT extends AsyncTask<Void, Integer, Integer>{
	
	private Context context;
	private String name;
	private String lastname;
	private String country;
	private String city;
	private String email;
	private String password;
	private String sex;
	private String age;
	private String language;
	private String level;
	private String native_language;
	private String weekly_morning;
    private String weekly_midday;
    private String weekly_afternoon;
    private String weekend_morning;
    private String weekend_midday;
    private String weekend_afternoon;
    private String chat_uid;
	/**
	 * Set from the server reply only when result_code is "0", and read by onPostExecute only in
	 * that same case.
	 */
	private Integer json_return_uid;
    private String json_return_name;
	private TimeOutCounter_AT TimeOutCounter;
	
	public User_Register_AT(Context context_, String name_, String lastname_, String country_, String city_, String email_, String password_, String sex_, String age_, String language_, String level_, String native_language_, String weekly_morning_, String weekly_midday_, String weekly_afternoon_, String weekend_morning_, String weekend_midday_, String weekend_afternoon_, String chat_id_)
	{		
		context = context_;
		name = name_;
		lastname = lastname_;
		country = country_;
		city = city_;
		email = email_;
		password = password_;
		sex = sex_;
		age = age_;
		language = language_;
		level = level_;
		native_language = native_language_;
		weekly_morning = weekly_morning_;
	    weekly_midday = weekly_midday_;
	    weekly_afternoon = weekly_afternoon_;
	    weekend_morning = weekend_morning_;
	    weekend_midday = weekend_midday_;
	    weekend_afternoon = weekend_afternoon_;
	    chat_uid = chat_id_;
	}
	
	  protected void onPreExecute()
	  {
		  super.onPreExecute();
		  // The counter is handed this task; its cancel() is called in both onCancelled and
		  // onPostExecute so it stops however the task ends.
		  TimeOutCounter = new TimeOutCounter_AT(20000, 1000, this);
		  TimeOutCounter.start();
	  }

	  @Override
	  protected Integer doInBackground(Void... params)
	  {
		  // Result codes: 0 registered, 1 already registered, 3 any failure, 6 no connection;
		  // onPostExecute has one branch per code.
		  if (InternetConnection.isOnline(context))
		  	{
			  try
			    {
				  String regID = GCMRegistrar.getRegistrationId(context);
			      // An empty id means the device has no GCM registration yet, so nothing is sent
			      // to the server and the task reports 3.
			      if (regID.equals("")) {
			        Log.e("GCMTest","Error in GCM Registration");
			        return 3;
			      }
			      else
			      {
				  	User_BBDD_Queries user_query = new User_BBDD_Queries();
				  	JSONObject json = user_query.registerUser(name, lastname, country, city, email, password, sex, age, language, level, native_language, weekly_morning, weekly_midday, weekly_afternoon, weekend_morning, weekend_midday, weekend_afternoon, regID, chat_uid);
		            // A missing result_code makes getString throw, which the generic handler below
		            // logs; that path and any code other than "0" or "1" end at the final return
		            // 3.
		            if (json.getString("result_code") != null)
		            	if(json.getString("result_code").equals("0")) //User registered
		            	{
					  		json_return_uid = json.getInt("uid");
					  		json_return_name = json.getString("name");
						  	return 0;
					  	}
		            	else if(json.getString("result_code").equals("1")) //User already registered
		            	{
		            		return 1;
		            	}
			      }
			    }
			    catch (UnsupportedOperationException unsupportedError)
			    {
			        Log.e("RegisterFree", "El dispositivo no soporta GCM.", unsupportedError);
			        return 3;
			    }
			    catch (IllegalStateException stateError)
			    {
			        Log.e("RegisterFree", "El manifest no está bien configurado.", stateError);
			        return 3;
			    }
			    catch (Exception e)
			    {
			    	Log.e("RegisterFree", e.toString());
			    }				 	
		  	}
		  else
		  {
			  return 6;
		  }
		  return 3;
	  }

	  protected void onCancelled()
	  {
		  // User_Register.dialog is static and created by that screen, so it must exist before
		  // this task runs; it is closed here because a cancelled task never reaches
		  // onPostExecute.
		  if (User_Register.dialog.isShowing())
			  User_Register.dialog.dismiss();
		  TimeOutCounter.cancel();
	      Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
		  return;
	  }

	  @Override
	  protected void onPostExecute(Integer result)
	  {
		  if (User_Register.dialog.isShowing())
			  User_Register.dialog.dismiss();
		  TimeOutCounter.cancel();
		  switch (result)
		  {
		  		case 0:
		  			//Save logged, uid and name
		  			Preferences_Setter.setLogged(context, true);
		            // Logged state, uid and name are saved before the information task starts, so
		            // it runs with the new user already recorded; the uid is stored as text, e.g.
		            // 42 becomes "42".
		            Preferences_Setter.setUid(context, Integer.toString(json_return_uid));
		            Preferences_Setter.setName(context, json_return_name);
		            User_getInformation getUserInformation_query = new User_getInformation(context, "Register");
		        	getUserInformation_query.execute();		  			
		            break;
		        case 1:
		  			//User already registered
		            Toast.makeText(context, context.getResources().getString(R.string.user_already_registered), Toast.LENGTH_LONG).show();
			        break;
		        case 3:
		        	// Error: User Not registered
		  			Toast.makeText(context, context.getResources().getString(R.string.user_nok_registered), Toast.LENGTH_LONG).show();
		  			break;
		        case 6:
		        	// Error: No Internet connection
		  			Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		  			break;
		  }
	  }
	}
