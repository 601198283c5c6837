/*
 * Sign-up screen that validates the form and then creates the user in two services in order: first
 * a chat account through QuickBlox, then the app's own account through User_Register_AT, which
 * receives the new chat user's id. The click handler only starts a QuickBlox session. onComplete
 * is the QBCallback for each reply and uses step to tell which call just finished. A
 * non-cancelable progress dialog is shown from the click on, and a failed reply dismisses it and
 * shows the chat error toast.
 */
package com.vallefen.User;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallefen.Activities.Base_Activity_Contact;
import com.vallefen.Activities.R;
import com.vallefen.Util.Layout;
import com.vallefen.Util.Validation;
import com.quickblox.core.QBCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.result.Result;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

public class User_Register extends Base_Activity_Contact implements QBCallback {
	/**
	 * Static, so it is shared by the class, and each onCreate replaces it with a new instance
	 * bound to the current activity.
	 */
	public static ProgressDialog dialog;
	/**
	 * Tells onComplete which QuickBlox call it is answering: set to 1 before createSession, and
	 * set to 2 once the sign-up request has been sent.
	 */
	private int step;

	private EditText name_edittext;
	private EditText lastname_edittext;
	private Spinner country_spinner;
	private EditText city_edittext;
	private EditText email_edittext;
	private EditText password_edittext;
	private Spinner sex_spinner;
	private Spinner age_spinner;
	private Spinner language_spinner;
	private Spinner level_spinner;
	private Spinner native_lang_spinner;
	/**
	 * Six availability slots, weekdays and weekend by morning, midday and afternoon. At least one
	 * must be checked to register, and each is sent as "true" or "false".
	 */
	private CheckBox weekly_morning_check;
	private CheckBox weekly_midday_check;
	private CheckBox weekly_afternoon_check;
	private CheckBox weekend_morning_check;
	private CheckBox weekend_midday_check;
	private CheckBox weekend_afternoon_check;
	private Button register_button;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);

        name_edittext = (EditText) findViewById(R.id.name_edittext);
        lastname_edittext = (EditText) findViewById(R.id.lastname_edittext);
        country_spinner = (Spinner) findViewById(R.id.country_spinner);
        city_edittext = (EditText) findViewById(R.id.city_edittext);
        email_edittext = (EditText) findViewById(R.id.email_edittext);
        password_edittext = (EditText) findViewById(R.id.password_edittext);
        sex_spinner = (Spinner) findViewById(R.id.sex_spinner);
        age_spinner = (Spinner) findViewById(R.id.age_spinner);
        language_spinner = (Spinner) findViewById(R.id.language_spinner);
        level_spinner = (Spinner) findViewById(R.id.level_spinner);
        native_lang_spinner = (Spinner) findViewById(R.id.native_lang_spinner);
        weekly_morning_check = (CheckBox) findViewById(R.id.weekly_morning_check);
        weekly_midday_check = (CheckBox) findViewById(R.id.weekly_midday_check);
        weekly_afternoon_check = (CheckBox) findViewById(R.id.weekly_afternoon_check);
        weekend_morning_check = (CheckBox) findViewById(R.id.weekend_morning_check);
        weekend_midday_check = (CheckBox) findViewById(R.id.weekend_midday_check);
        weekend_afternoon_check = (CheckBox) findViewById(R.id.weekend_afternoon_check);
        register_button = (Button) findViewById(R.id.register_button);

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getResources().getString(R.string.dialog_registering));
        // Not cancelable, so the user cannot dismiss it while the chat and register requests are
        // running.
        dialog.setCancelable(false);

        register_button.setOnClickListener(new View.OnClickListener()
        {
    		public void onClick(View v)
    		{
    			// Fields are checked in screen order and only the first failure is reported; the
    			// same name rule serves both the first and the last name.
    			if (!Validation.verifyName(User_Register.this, name_edittext.getText().toString()))
    			{
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.name_field_incorrect), Toast.LENGTH_LONG).show();
    				name_edittext.requestFocus();
    			}
    			else if (!Validation.verifyName(User_Register.this, lastname_edittext.getText().toString()))
    			{
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.lastname_field_incorrect), Toast.LENGTH_LONG).show();
    				lastname_edittext.requestFocus();
    			}
    			else if (!Validation.verifyCity(User_Register.this, city_edittext.getText().toString()))
    			{
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.city_field_incorrect), Toast.LENGTH_LONG).show();
    				city_edittext.requestFocus();
    			}
    			else if (!Validation.verifyEmail(User_Register.this, email_edittext.getText().toString()))
    			{
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_field_incorrect), Toast.LENGTH_LONG).show();
    				email_edittext.requestFocus();
    			}
    			else if (!Validation.verifyPassword(User_Register.this, password_edittext.getText().toString()))
    			{
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_field_incorrect), Toast.LENGTH_LONG).show();
    				password_edittext.requestFocus();
    			}
    			else if (!weekly_morning_check.isChecked() && !weekly_midday_check.isChecked() && !weekly_afternoon_check.isChecked() && !weekend_morning_check.isChecked() && !weekend_midday_check.isChecked() && !weekend_afternoon_check.isChecked())
    			{
    				// No slot checked: only a toast is shown and no field takes focus, since there
    				// is no text to correct.
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.minimum_disponibilty_checked), Toast.LENGTH_LONG).show();
    			}
    			else
    			{
    				// Reached only when every check above passed.
    				dialog.show();
    				//Sign up in the chat first: its id goes with the account
    				step = 1;
    				// The app credentials are configured on every attempt, right before the
    				// session that needs them is requested.
    				QBSettings.getInstance().fastConfigInit("YOUR_APP_ID", "YOUR_AUTH_KEY", "YOUR_AUTH_SECRET");
    				// The reply arrives asynchronously in onComplete(Result) while step is 1.
    				QBAuth.createSession(User_Register.this);
    			}
    		}
    	});
    }

    @Override
    public void onComplete(Result result)
    {
    	// A failure at either stage ends the flow here with step unchanged; the next tap sets it
    	// back to 1 before a new session is requested.
    	if (!result.isSuccess())
    	{
    		if (dialog.isShowing())
    			dialog.dismiss();
    		Toast.makeText(this, getResources().getString(R.string.chat_login_error), Toast.LENGTH_LONG).show();
    	}
    	else if (step == 1)
    	{
    		//login //Divide email
    		String[] separated = email_edittext.getText().toString().split("@");
    		QBUsers.signUp(new QBUser(separated[0] + "-X-" + separated[1], "password"), this);
    		// The next successful reply is the sign-up's, which the else branch handles.
    		step = 2;
    	}
    	else
    	{
    		//Start new thread to make the register query
    		User_Register_AT register_query = new User_Register_AT(this,
    				name_edittext.getText().toString(),
    				lastname_edittext.getText().toString(),
    				Integer.toString(country_spinner.getSelectedItemPosition()),
    				city_edittext.getText().toString(),
    				email_edittext.getText().toString(),
    				password_edittext.getText().toString(),
    				Integer.toString(sex_spinner.getSelectedItemPosition()),
    				Integer.toString(age_spinner.getSelectedItemPosition()),
    				Integer.toString(language_spinner.getSelectedItemPosition()),
    				Integer.toString(level_spinner.getSelectedItemPosition()),
    				Integer.toString(native_lang_spinner.getSelectedItemPosition()),
    				String.valueOf(weekly_morning_check.isChecked()),
    				String.valueOf(weekly_midday_check.isChecked()),
    				String.valueOf(weekly_afternoon_check.isChecked()),
    				String.valueOf(weekend_morning_check.isChecked()),
    				String.valueOf(weekend_midday_check.isChecked()),
    				String.valueOf(weekend_afternoon_check.isChecked()),
    				Integer.toString(((QBUserResult) result).getUser().getId()));
    		// Spinners are sent as their positions (the third entry as "2") and checkboxes as
    		// "true" or "false". The last argument is the chat user id from the sign-up reply,
    		// which is why this branch casts result to QBUserResult.
    		register_query.execute();
    	}
    }

    /**
     * This screen's requests pass no context argument; this variant of the callback has no body.
     */
    @Override
    public void onComplete(Result result, Object context)
    {
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Same "left" return as the other screens.
		Layout.previousActivity(User_Register.this, "left");
	}

	@Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

	@Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
