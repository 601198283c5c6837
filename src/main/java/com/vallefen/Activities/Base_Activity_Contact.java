/*
 * Supplies the action-bar menu and its handling for plain Activity screens. Home closes the screen
 * with a left transition, contact opens a mail composer with a fixed recipient and subject, and
 * help opens a web page in a browser.
 */
package com.vallefen.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.vallefen.Util.Layout;

public class Base_Activity_Contact extends Activity
{
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		// Show option menu
	    getMenuInflater().inflate(R.menu.menu_activity_contact, menu);
	    // Returning true is what makes the inflated menu show; returning false would hide it.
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
            
            // Contact button
            case R.id.action_contact:
			  
        	  // ACTION_SEND with type text/plain lets the user pick any app that accepts plain
        	  // text, and EXTRA_EMAIL has to be a String array, not a single String.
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
				// False hands any item not matched above back to the framework.
				return false;
			
		}
		
	}
	
}
