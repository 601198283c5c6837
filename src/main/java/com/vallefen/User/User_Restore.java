/*
 * Screen where a user asks for a password-restoration mail. The button checks the typed address
 * with Validation.verifyEmail and, only if it passes, starts User_Restore_AT with this activity as
 * its context; that task then owns the spinner, the toasts and the move to the login screen.
 * Analytics tracking starts in onStart and stops in onStop.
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

public class User_Restore extends Base_Activity_Contact{
	private EditText email_edittext;
	private Button restore_button;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_restore);
        
        email_edittext = (EditText) findViewById(R.id.email_edittext);
        restore_button = (Button) findViewById(R.id.restore_button);       
        
        restore_button.setOnClickListener(new View.OnClickListener()
        {	
    		public void onClick(View v)
    		{
    			// An invalid address only shows a toast and puts the focus back on the field, so
    			// no request is sent.
    			if(!Validation.verifyEmail(User_Restore.this, email_edittext.getText().toString()))
        		{
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_field_incorrect), Toast.LENGTH_LONG).show();
    				email_edittext.requestFocus();
        		}
    			else
    			{
    				//Start new thread to make the restore query
                	User_Restore_AT restore_query = new User_Restore_AT(User_Restore.this, email_edittext.getText().toString());
        			restore_query.execute();
    			}
    		}	
    	});
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Layout.previousActivity gets the "left" direction after the default back handling has
		// finished the screen.
		Layout.previousActivity(User_Restore.this, "left");
	}
	
	@Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
 
	@Override
    protected void onResume()
    {
        super.onResume();
    }
	
	@Override
    protected void onRestart()
    {
        super.onRestart();
    }
	
	@Override
    protected void onPause()
    {
        super.onPause();
    }
	
	@Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
