package com.vallefen.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.vallefen.GCM._GCM_Configuration;

/**
 * Entry screen: registers this device for GCM only when no registration id is stored yet, then
 * hands over to Intro_AT.
 */
public class Intro extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		// Register the device with GCM when it has no registration id yet
		if (GCMRegistrar.getRegistrationId(this).equals(""))
			GCMRegistrar.register(this, _GCM_Configuration.GOOGLE_PROJECT_ID);

		// Locate the user, then go on to Login or Main
		Intro_AT intro_query = new Intro_AT(this);
		intro_query.execute();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Analytics tracking is paired with onStop, so each visible period of the screen is
		// counted once.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
