/*
 * Gives the same menu routing as the plain contact base, but for FragmentActivity screens once a
 * user is signed in. It adds an account entry whose title shows the stored user name. Choosing
 * that entry opens the profile-update screen with a bottom transition.
 */
package com.vallefen.Activities;

import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.User.User_Update;
import com.vallefen.Util.Layout;

public class Base_Activity_Logged extends FragmentActivity
{
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		// Show option menu
		getMenuInflater().inflate(R.menu.menu_activity_logged, menu);
		MenuItem account_settings = menu.findItem(R.id.account_settings);
		// The title is the account label followed by the stored name in parentheses; with no name
		// saved the getter returns "none", giving "<account label> (none)".
		account_settings.setTitle(getResources().getString(R.string.account)+" ("+Preferences_Getter.getName(this)+")");
	    return true;
	    
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		
		// Handle presses on menu buttons in the action bar
		switch(item.getItemId())
		{
			
			// Home/left arrow
            case android.R.id.home:
                finish();
                Layout.previousActivity(this, "left");
                return true;
                
            // Unlike home, this entry does not finish the current screen, so back returns here
            // from the update screen.
            case R.id.account_settings:
                Layout.nextActivity(this, User_Update.class, "bottom", false);
                return true;
            
            // Contact button
            case R.id.action_contact:
			  
        	  // ACTION_SEND with text/plain opens a chooser of apps that accept text; EXTRA_EMAIL
        	  // must be a String array.
        	  Intent i_contact = new Intent(Intent.ACTION_SEND);
        	  String[] emailadress = {"contact@company.example"};
        	  i_contact.putExtra(Intent.EXTRA_EMAIL, emailadress);
        	  i_contact.putExtra(Intent.EXTRA_SUBJECT, "SpeakIn: Contact");
        	  i_contact.putExtra(Intent.EXTRA_TEXT, "");
        	  i_contact.setType("text/plain");

        	  startActivity(i_contact);
        	  
        	  return true;
			
            case R.id.action_help:
			  
        	  Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://company.example/how-to-use/"));
                startActivity(browserIntent); 
                return true;
			
			default:
				// Unmatched items return false so the framework can still handle them.
				return false;
			
		}
		
	}
	
}
