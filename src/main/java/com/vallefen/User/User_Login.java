/*
 * Login screen: the email is checked first and then the password with Validation, and only when
 * both pass are they handed to User_Login_AT, which runs the login query. The first field that
 * fails gets a toast and the focus. The register and restore buttons open User_Register and
 * User_Restore with the "right" transition through Layout.nextActivity. onStart and onStop report
 * the screen's visibility to EasyTracker.
 */
package com.vallefen.User;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallefen.Activities.Base_Activity_Contact;
import com.vallefen.Activities.R;
import com.vallefen.Util.Layout;
import com.vallefen.Util.Validation;

public class User_Login extends Base_Activity_Contact {
	private EditText email_edittext;
	private EditText password_edittext;
	private Button login_button;
	private Button register_button;
	private Button restore_button;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);

        email_edittext = (EditText) findViewById(R.id.email_edittext);
        password_edittext = (EditText) findViewById(R.id.password_edittext);
        login_button = (Button) findViewById(R.id.login_button);
        register_button = (Button) findViewById(R.id.register_button);
        restore_button = (Button) findViewById(R.id.restore_button);

        login_button.setOnClickListener(new View.OnClickListener()
        {
    		public void onClick(View v)
    		{
    			// The email is checked before the password, so only the first bad field is
    			// reported. For example, "nuria.mail.example" has no '@', fails here, and the
    			// password is never looked at.
    			if (!Validation.verifyEmail(User_Login.this, email_edittext.getText().toString()))
    			{
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_field_incorrect), Toast.LENGTH_LONG).show();
    				email_edittext.requestFocus();
    			}
    			else if (!Validation.verifyPassword(User_Login.this, password_edittext.getText().toString()))
    			{
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_field_incorrect), Toast.LENGTH_LONG).show();
    				password_edittext.requestFocus();
    			}
    			else
    			{
    				//Start new thread to make the login query
    				User_Login_AT login_query = new User_Login_AT(User_Login.this, email_edittext.getText().toString(), password_edittext.getText().toString());
    				// The click handler does nothing after execute(), so the outcome of the login
    				// (the next screen or a toast) arrives later, not from this method.
    				login_query.execute();
    			}
    		}
    	});

        register_button.setOnClickListener(new View.OnClickListener()
        {
    		public void onClick(View v)
    		{
    			Layout.nextActivity(User_Login.this, User_Register.class, "right", false);
    		}
    	});

        restore_button.setOnClickListener(new View.OnClickListener()
        {
    		public void onClick(View v)
    		{
    			Layout.nextActivity(User_Login.this, User_Restore.class, "right", false);
    		}
    	});
    }

	@Override
    public void onStart()
    {
        super.onStart();
        // Paired with activityStop in onStop, so analytics counts only the time the screen is
        // visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

	@Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
