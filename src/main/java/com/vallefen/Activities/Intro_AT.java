/*
 * Runs the startup check. A 20-second timeout counter starts, then the background step checks the
 * network and asks the location client to connect, and the result code decides whether to show an
 * error and close the screen. On success the flow continues in the onConnected callback, not in
 * onPostExecute: it reads the last location, stores its city (empty on any failure), disconnects,
 * then loads the user's data if the stored login flag is set, or opens the login screen. The
 * context has to be an Activity, because each error path casts it in order to finish it.
 */
package com.vallefen.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Authentication.Preferences_Setter;
import com.vallefen.User.User_Login;
import com.vallefen.User.User_getInformation;
import com.vallefen.Util.GetGeolocation;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.Layout;
import com.vallefen.Util.TimeOutCounter_AT;

public class Intro_AT extends AsyncTask<Void, Integer, Integer> implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener
{
	
	/**
	 * This holds the last known location read in onConnected; only its latitude and longitude are
	 * used.
	 */
	Location currentLocation;
	
	/**
	 * It is built in the constructor with this object as both listeners, so results arrive at
	 * onConnected or onConnectionFailed.
	 */
	LocationClient mLocationClient;
	
	private Context context = null;
	
	private User_getInformation getUserInformation_query;
	
	/**
	 * The counter is built in onPreExecute with a 20000 ms total and a 1000 ms step and is given
	 * this task. It is cancelled in both onCancelled and onPostExecute.
	 */
	private TimeOutCounter_AT TimeOutCounter;
    
    public Intro_AT(Context context_)
    {
    	
    	context = context_;
    	
    	mLocationClient = new LocationClient(context, this, this);
     
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        
        // Execute TimeOutCounter after the indicated time in miliseconds
        TimeOutCounter = new TimeOutCounter_AT(20000, 1000, this);
        
        // Start the TimeOutCounter
        TimeOutCounter.start();
      
    }
  
    @Override
    protected Integer doInBackground(Void... params)
    {
        
    	// Result codes: 0 means the connect request was issued, 3 means connect threw, and 6 means
    	// there is no network. Only 3 and 6 are acted on afterwards.
    	Integer result;
    	
    	// Check the connection to the Internet
    	if (InternetConnection.isOnline(context))
    	{
        
	    	// Try to connect to Google Play Services
	        try
	        {
	        	
	        	// connect returns at once and reports its outcome later through the callbacks, so
	        	// a 0 result only means the request was made.
	        	mLocationClient.connect();
	        	
	        	result = 0;
	        	
	        }
	        catch(Exception e)
			{
	        	
	        	e.printStackTrace();
	        	
	        	result = 3;
	        	
			}
	        
        }
    	else
    	{
    		
    		result = 6;

    	}
        
        return(result);
        
    }
    
    @Override
    protected void onCancelled()
    {
    	
    	// When the time has exceeded cancel all, and show the error to the user
    	TimeOutCounter.cancel();
    	// The toast uses the application context because the activity is finished on the very next
    	// line.
    	Toast.makeText(this.context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
    	((Activity) this.context).finish();
        
    }
 
    @Override
    protected void onPostExecute(Integer result)
    {
    	
    	// Determine what happened
    	TimeOutCounter.cancel();
        // Code 0 matches no case, so nothing happens here and the screen stays open while
        // onConnected carries the flow on.
        switch (result)
        {
            
            case 3:
            	Toast.makeText(this.context, context.getResources().getString(R.string.error_connecting_gs), Toast.LENGTH_LONG).show();
                ((Activity) this.context).finish();
                break;
                
            case 6:
            	Toast.makeText(this.context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                ((Activity) this.context).finish();
                break;
            
        }
        
    }
    
 // Implementation of the interface GooglePlayServicesClient.ConnectionCallbacks
    
  	@Override
  	public void onConnected(Bundle connectionHint)
  	{
  		
  		try
  		{
  			
  			Thread.sleep(1000);
  			currentLocation = mLocationClient.getLastLocation();
  			
  			// A null location or a geocoder error throws into the catch below, which stores an
  			// empty city instead.
  			String addressText = GetGeolocation.getgeocoder(context, currentLocation.getLatitude(), currentLocation.getLongitude(), "city");
  			
  			// Guardar en shared preferences la CurrentCity
			Preferences_Setter.setCurrentCity(context, addressText);
  			
  		} 
  		catch (Exception e)
  		{
  			
  			// Guardar en shared preferences la CurrentCity
			Preferences_Setter.setCurrentCity(context, "");
  			
  		}
    	
    	// If the user is logged
		if (Preferences_Getter.getLogged(context))
		{
			
			// Get user information from database and put it in shared preferences... open main activity
			mLocationClient.disconnect();
			getUserInformation_query = new User_getInformation(context, "Intro");
			getUserInformation_query.execute();
			
		}
		else
		{
			
			// Open Login activity
			mLocationClient.disconnect();
			Layout.nextActivity(this.context, User_Login.class, "fade_in", false);
			
		}
	    
	}

	@Override
	public void onDisconnected()
	{
	    
	}
	
	// Definition of the interface GooglePlayServicesClient.OnConnectionFailedListener
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		
		// Show Google Play Services error message to the user
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // The dialog's only button finishes the activity, so a failed connection ends the startup
        // screen.
        alertDialog.setTitle(context.getResources().getString(R.string.gplay_services_title));
        alertDialog.setMessage(context.getResources().getString(R.string.gplay_services_onconnectedfailed_text));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.accept), new DialogInterface.OnClickListener()
        {
        	
            @Override
            public void onClick(DialogInterface dialog, int which)
             {
                ((Activity) context).finish();
             }
            
        });
 
        // Showing Alert Message
        alertDialog.show();
		
		// Log
		Log.e("Intro", "Google Play services OnConnectionFailed Error");
		
	}

}
