/*
 * Sends the user's reply to a meeting request and returns to Main on success. The reply carries
 * the new status together with the accepted date, time and observations, or the deny option and
 * observations. onPreExecute shows a non-cancelable spinner dialog owned by this task and starts a
 * TimeOutCounter_AT; onPostExecute or onCancelled dismisses the dialog and cancels the counter.
 * doInBackground returns 0 when the server's result_code is 0, 3 on any other code or exception,
 * and 6 when offline, and onPostExecute maps each code to a toast.
 */
package com.vallefen.Meeting.Single;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.vallefen.Activities.Main;
import com.vallefen.Activities.R;
import com.vallefen.Meeting.Meeting_BBDD_Queries;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.Layout;
import com.vallefen.Util.TimeOutCounter_AT;

import org.json.JSONObject;

//-------------------------------
public class MeetingSingle_setStatus_AT extends AsyncTask< Void, Integer, Integer> {
//------------------- AT Class Variables

	public Context context;
	public JSONObject json;
	
//------------------- Activity Class Variables
	private String uid_request;
	/**
	 * All seven values are forwarded unchanged to setStatusDates, whichever status is being sent.
	 */
	private String new_status;
 	private String date_accepted;
	private String time_accepted;
	private String accepted_observations;
	private String deny_option;
	private String deny_observations;

	private TimeOutCounter_AT TimeOutCounter;
	private ProgressDialog dialog;
	
//------------------- Constructor
	public MeetingSingle_setStatus_AT(	Context con, String uid, String new_status_, 
										String accepted_date_, String accepted_time_, String accepted_observations_, 
										String deny_option_, String deny_observations_ ) 
	{
		context	= con;
		uid_request = uid;
		
		new_status = new_status_;
		date_accepted = accepted_date_;
		time_accepted = accepted_time_;
		accepted_observations = accepted_observations_;
		deny_option = deny_option_;
		deny_observations = deny_observations_;
	}
	
//------------------- OnPreExecute
	@Override
    protected void onPreExecute() 
    {
      super.onPreExecute();
      
      dialog = new ProgressDialog( context );
      dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      dialog.setMessage(context.getResources().getString(R.string.dialog_sending_reply));
      // Not cancelable, so the dialog stays up until onPostExecute or onCancelled dismisses it.
      dialog.setCancelable(false);
      dialog.show();
      
      TimeOutCounter = new TimeOutCounter_AT(40000, 1000, this);
      TimeOutCounter.start();
    }
    
//------------------- doInBackground
	@Override
	protected Integer doInBackground( Void... params ) 
	{
		Integer result_id	= 0;
		
		// If Internet connection exists
		if ( InternetConnection.isOnline( context ) )
		{
			try
			{
				Meeting_BBDD_Queries date_query = new Meeting_BBDD_Queries();
				json = date_query.setStatusDates(	uid_request, new_status, date_accepted, time_accepted,
													accepted_observations, deny_option, deny_observations);

				// getString throws on a missing result_code, and the catch turns that into 3 as
				// well.
				if (json.getString("result_code") != null)
				{
					if ( json.getString("result_code").equals("0") )
					{
						result_id = 0;
					}
					else
					{
						result_id = 3;
					}
				}
				else
				{
					result_id = 3;
				}
			}
			
			catch (Exception e)
			{
				Log.e("DateSetStatus", e.toString());
				result_id	= 3;
			}
		}
		else
		{
			result_id	= 6;
		}
 		
        return result_id;
	}
	
//------------------- onCancelled
    @Override
	protected void onCancelled() 
	{
		if (dialog.isShowing()) 
        {
			dialog.dismiss();
        }
		
		TimeOutCounter.cancel();
		
		Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time ), Toast.LENGTH_LONG).show();
	}
	
//------------------- onPostExecute
	@Override
	protected void onPostExecute( Integer result ) 
    {
		// The dialog is dismissed and the counter cancelled before any branch, so every result
		// code ends with both cleared.
		if (dialog.isShowing()) 
        {
        	dialog.dismiss();
        }
		
		TimeOutCounter.cancel();
		
		switch ( result )
	    {
		    case 0:
		    {
		    	// On success Main is opened through Layout.nextActivity, and the confirmation
		    	// toast is shown after that.
		    	Layout.nextActivity( context, Main.class, "right", true );
		    	
				Toast.makeText(context, context.getResources().getString(R.string.reply_sent), Toast.LENGTH_LONG).show();
		    	break;
		    }
		    case 3:
		    {
		    	Toast.makeText(context, context.getResources().getString(R.string.reply_sent_nok), Toast.LENGTH_LONG).show();
		        break;
		    }
		    case 6:
		    {
		    	Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		        break;
		    }
		    default:
		    {
		    	
		    }
	    }
		
    }
}
//-------------------------------
