/*
 * Read-only profile of a user chosen on another screen; every value comes from the HashMap passed
 * as the "list_params" intent extra. SpinnerConversion turns the sex, age and country codes into
 * text, and the sex code also picks the picture. Back returns with the "left" transition, and
 * onStart/onStop report to EasyTracker.
 */
package com.vallefen.User;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallefen.Activities.Base_Activity_Logged;
import com.vallefen.Activities.R;
import com.vallefen.Util.Layout;
import com.vallefen.Util.SpinnerConversion;

import java.util.HashMap;

public class User_Profile extends Base_Activity_Logged {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);

		// The extra must be present: without it list_params is null and the first get below
		// throws. The sex key must also be set, because equals is called on its value.
		HashMap<String, String> list_params = (HashMap<String, String>) getIntent().getSerializableExtra("list_params");

		((TextView) findViewById(R.id.text_user)).setText(list_params.get("user_selected_name"));
		((TextView) findViewById(R.id.text_sex)).setText(SpinnerConversion.getSex(this, list_params.get("user_selected_sex")));
		((TextView) findViewById(R.id.text_age)).setText(SpinnerConversion.getAge(this, list_params.get("user_selected_age")));
		((TextView) findViewById(R.id.text_country)).setText(SpinnerConversion.getCountry(this, list_params.get("user_selected_country")));

		ImageView image_profile = (ImageView) findViewById(R.id.image_profile);
		// Sex code "0" shows the male picture; any other code, such as "1", shows the female one.
		if (list_params.get("user_selected_sex").equals("0"))
			image_profile.setImageResource(R.drawable.profile_male);
		else
			image_profile.setImageResource(R.drawable.profile_female);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses "left", the opposite of the "right" passed when screens open forward through
		// Layout.nextActivity.
		Layout.previousActivity(this, "left");
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
