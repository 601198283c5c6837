/*
 * Sends a password-restoration request in the background for one e-mail address. onPreExecute
 * shows a non-cancelable spinner and starts a timeout counter. doInBackground calls
 * User_BBDD_Queries.sendRestoreEmail and maps the reply to 0 (mail sent), 1 (user not found), 3
 * (any other failure) or 6 (offline). onPostExecute closes the spinner, stops the counter and
 * shows a toast, moving to User_Login on success.
 */
package com.vallefen.User;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.Layout;
import com.vallefen.Util.TimeOutCounter_AT;

import org.json.JSONObject;

public class User_Restore_AT extends AsyncTask<Void, Integer, Integer>{
	
	private Context context;
	private String email;
    /**
     * Created and owned by this task, so it only exists between onPreExecute and one of the two
     * closing callbacks.
     */
    private ProgressDialog dialog;
	private TimeOutCounter_AT TimeOutCounter;
	
	public User_Restore_AT(Context context_, String email_)
	{	
		context = context_;
		email = email_;		
	}
	
	  protected void onPreExecute()
	  {
		  super.onPreExecute();
	  	  dialog = new ProgressDialog(context);
		  dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  dialog.setMessage(context.getResources().getString(R.string.sending_mail_restoration));
		  // Not cancelable, so the user cannot close it while waiting; only onCancelled or
		  // onPostExecute dismiss it.
		  dialog.setCancelable(false);
		  dialog.show();
		  TimeOutCounter = new TimeOutCounter_AT(20000, 1000, this);
		  TimeOutCounter.start();
	  }

	  @Override
	  protected Integer doInBackground(Void... params)
	  {
		  if (InternetConnection.isOnline(context))
		  	{
			  	try
			  	{
			  		User_BBDD_Queries user_query = new User_BBDD_Queries();
				  	JSONObject json = user_query.sendRestoreEmail(email);
				  	// Adds a one-second pause before the reply is checked; an interruption here
				  	// lands in the catch below and the task returns 3.
				  	Thread.sleep(1000);
		            if (json.getString("result_code") != null)
		            	if(json.getString("result_code").equals("0")) //Mail sent OK
		            	{
		            		return 0;
			  			}
		            	else if(json.getString("result_code").equals("1")) //User not found in the BBDD
		            	{
			  				return 1;
			  			}
			  	}
		  		catch (Exception e)
		  		{
		  			Log.e("Restore", e.toString());
		  		}
		  	}
		  else
		  {
			  return 6;
		  }				   
		  // Reached when result_code is neither "0" nor "1", or when any exception was caught.
		  return 3;
	  }

	  @Override
	  protected void onCancelled()
	  {
		  if (dialog.isShowing())
			  dialog.dismiss();
		  TimeOutCounter.cancel();
	      Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
		  return;
	  }

	  protected void onPostExecute(Integer result)
	  {
		  if (dialog.isShowing())
			  dialog.dismiss();
		  TimeOutCounter.cancel();
		  
		  // Code 0 is the only one that leaves this screen; the others just explain the failure
		  // and let the user try again.
		  switch (result){
		  		case 0:
		  			//Restoration Email sent
		  			Toast.makeText(context, context.getResources().getString(R.string.restoration_email_ok), Toast.LENGTH_LONG).show();
		  			Layout.nextActivity(context, User_Login.class, "right", true);
		  			break;
		        case 1:
		  			//User not found
		  			Toast.makeText(context, context.getResources().getString(R.string.user_not_found), Toast.LENGTH_LONG).show();
		  			break;
				  case 3:
			  			//Error: Restoration Email not sent
			  			Toast.makeText(context, context.getResources().getString(R.string.restoration_email_nok), Toast.LENGTH_LONG).show();
			  			break;
		  		case 6:
		  			// Error: No Internet Connection
		  			Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		  			break;
		  }
	  }
}
