/*
 * Shows the signed-in user's profile, read from stored preferences, and starts a server update
 * when the form passes its checks. onCreate binds every view into static fields and fills them
 * from Preferences_Getter. It also keeps the stored password value in return_password_BBDD. The
 * button handler checks the city first. Only when an old password was typed does it go on to check
 * the old password's format, its hash against the stored value, the new password's format and its
 * confirmation. Both paths then require at least one availability box before building a
 * User_Update_AT. The menu and back handling open a contact mail, open a help page, or return to
 * the previous screen.
 */
package com.vallefen.User;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Util.Layout;
import com.vallefen.Util.Security;
import com.vallefen.Util.SpinnerConversion;
import com.vallefen.Util.Validation;

public class User_Update extends Activity {
    
	/**
	 * Filled once in onCreate and never refreshed while this screen is open; the click handler
	 * compares Security.hash_md5 of the typed old password against it.
	 */
	public static String return_password_BBDD;
	
	/**
	 * Views live in public static fields, so each onCreate overwrites them and they always point
	 * at the most recently created instance's views.
	 */
	public static EditText name_edittext;
	public static EditText lastname_edittext;
	public static Spinner country_spinner;
	public static EditText city_edittext;

	public static EditText email_edittext;
	public static EditText old_password_edittext;
	public static EditText new_password_edittext;
	public static EditText confirm_password_edittext;
	public static EditText sex_edittext;
	public static EditText age_edittext;

	public static Spinner			 language_spinner;
	public static Spinner			 level_spinner;
	public static EditText 		 native_lang_edittext;
	/**
	 * Six availability slots, three weekday and three weekend; the update is refused unless at
	 * least one is checked.
	 */
	public static CheckBox 		 weekly_morning_check;
	public static CheckBox 		 weekly_midday_check;
	public static CheckBox 		 weekly_afternoon_check;
	public static CheckBox 		 weekend_morning_check;
	public static CheckBox 		 weekend_midday_check;
	public static CheckBox 		 weekend_afternoon_check;
	
	private static Button update_button;
	  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update);

        name_edittext     = (EditText) findViewById(R.id.name_edittext);
        lastname_edittext = (EditText) findViewById(R.id.lastname_edittext);
        country_spinner	  = (Spinner) findViewById(R.id.country_spinner);
    	city_edittext     = (EditText) findViewById(R.id.city_edittext);

    	email_edittext  			 = (EditText) findViewById(R.id.email_edittext);
    	old_password_edittext	 = (EditText) findViewById(R.id.old_password_edittext);
    	new_password_edittext  = (EditText) findViewById(R.id.new_password_edittext);
    	confirm_password_edittext  = (EditText) findViewById(R.id.confirm_password_edittext);
    	sex_edittext			 		   = (EditText) findViewById(R.id.sex_edittext);
    	age_edittext					   = (EditText) findViewById(R.id.age_edittext);
    	
    	language_spinner			   = (Spinner) findViewById(R.id.language_spinner);
    	level_spinner			       = (Spinner) findViewById(R.id.level_spinner);
    	native_lang_edittext     = (EditText) findViewById(R.id.native_lang_edittext);

    	weekly_morning_check 		  = (CheckBox) findViewById(R.id.weekly_morning_check);
    	weekly_midday_check 	  	= (CheckBox) findViewById(R.id.weekly_midday_check);
    	weekly_afternoon_check 	  = (CheckBox) findViewById(R.id.weekly_afternoon_check);
    	weekend_morning_check 	  = (CheckBox) findViewById(R.id.weekend_morning_check);
    	weekend_midday_check 		  = (CheckBox) findViewById(R.id.weekend_midday_check);
    	weekend_afternoon_check   = (CheckBox) findViewById(R.id.weekend_afternoon_check);
    	
    	update_button	= (Button) findViewById(R.id.update_button);
    	
    	// A null key listener stops typing into these six fields and the grey background marks
    	// them; their values are never passed to the update task.
    	name_edittext.setKeyListener(null);
    	name_edittext.setBackgroundColor(Color.LTGRAY);
    	lastname_edittext.setKeyListener(null);
    	lastname_edittext.setBackgroundColor(Color.LTGRAY);
    	email_edittext.setKeyListener(null);
    	email_edittext.setBackgroundColor(Color.LTGRAY);
    	sex_edittext.setKeyListener(null);
    	sex_edittext.setBackgroundColor(Color.LTGRAY);
    	age_edittext.setKeyListener(null);
    	age_edittext.setBackgroundColor(Color.LTGRAY);
    	native_lang_edittext.setKeyListener(null);
    	native_lang_edittext.setBackgroundColor(Color.LTGRAY);
    	 
    	name_edittext.setText(Preferences_Getter.getName(User_Update.this));
    	lastname_edittext.setText(Preferences_Getter.getLastName(User_Update.this));
    	// Country, like language and level below, is stored as a spinner position string, e.g. "2"
    	// selects the third entry; Integer.parseInt throws NumberFormatException if the stored
    	// value is not an integer.
    	country_spinner.setSelection(Integer.parseInt(Preferences_Getter.getCountry(User_Update.this)));
    	city_edittext.setText(Preferences_Getter.getCity(User_Update.this));
    	
    	email_edittext.setText(Preferences_Getter.getEmail(User_Update.this));
    	// Sex, age and native language are stored as codes that SpinnerConversion turns into
    	// display text, because they are shown in read-only text fields rather than spinners.
    	sex_edittext.setText(SpinnerConversion.getSex(User_Update.this, Preferences_Getter.getSex(User_Update.this)));
    	age_edittext.setText(SpinnerConversion.getAge(User_Update.this, Preferences_Getter.getAge(User_Update.this)));
    	language_spinner.setSelection(Integer.parseInt(Preferences_Getter.getLanguage(User_Update.this)));
    	level_spinner.setSelection(Integer.parseInt(Preferences_Getter.getLevel(User_Update.this)));
    	native_lang_edittext.setText(SpinnerConversion.getLanguage(User_Update.this, Preferences_Getter.getNativeLanguage(User_Update.this)));
    	
    	return_password_BBDD = Preferences_Getter.getPassword(User_Update.this);
    	
    	// A stored flag of "1" checks the box; for any other value setChecked is not called, so
    	// the box keeps its state from the layout.
    	if (Preferences_Getter.getDisp_WeeklyMorning(User_Update.this).equals("1")) weekly_morning_check.setChecked(true);
    	if (Preferences_Getter.getDisp_WeeklyMidday(User_Update.this).equals("1")) weekly_midday_check.setChecked(true);
    	if (Preferences_Getter.getDisp_WeeklyAfternoon(User_Update.this).equals("1")) weekly_afternoon_check.setChecked(true);
    	if (Preferences_Getter.getDisp_WeekendMorning(User_Update.this).equals("1")) weekend_morning_check.setChecked(true);
    	if (Preferences_Getter.getDisp_WeekendMidday(User_Update.this).equals("1")) weekend_midday_check.setChecked(true);
    	if (Preferences_Getter.getDisp_WeekendAfternoon(User_Update.this).equals("1")) weekend_afternoon_check.setChecked(true);
    	
    	
    	update_button.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{   
				// City is validated before anything else; on failure the else branch shows a toast
				// and focuses the city field, and no other check runs.
				if (Validation.verifyCity(User_Update.this,city_edittext.getText().toString()))
				{
					// matches("") is true only for an empty string, so an empty old-password field
					// means the password is not changed and only the availability check follows.
					if (!old_password_edittext.getText().toString().matches(""))
					{
						if (Validation.verifyPassword(User_Update.this, old_password_edittext.getText().toString()))
						{
							// The hash of the typed old password must equal the stored value; a
							// mismatch stops here before the new password is even looked at.
							if (!Security.hash_md5(old_password_edittext.getText().toString()).equals(return_password_BBDD))
			    			{
			    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.original_passwd_incorrect), Toast.LENGTH_LONG).show();
			    				old_password_edittext.requestFocus();
			    				return;
			    			}
							// The new password goes through the same Validation.verifyPassword
							// rule as the old one.
							if (Validation.verifyPassword(User_Update.this, new_password_edittext.getText().toString()))
							{
								// Exact, case-sensitive String.equals; "abc" and "ABC" count as
								// different and stop the update.
								if (new_password_edittext.getText().toString().equals(confirm_password_edittext.getText().toString()))
								{
									// True only when all six boxes are unchecked, which blocks the
									// update with a toast.
									if (!weekly_morning_check.isChecked() && !weekly_midday_check.isChecked() && !weekly_afternoon_check.isChecked() && !weekend_morning_check.isChecked() && !weekend_midday_check.isChecked() && !weekend_afternoon_check.isChecked())
									{
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.minimum_disponibilty_checked), Toast.LENGTH_LONG).show();
									}
									else
									{
										// Arguments go in the constructor's order: country, city,
										// old password, new password, language, level, then the
										// six slots. Spinner positions become strings, e.g. 4
										// becomes "4". Checkbox states become "true" or "false",
										// which is not the "1" format read from preferences.
										User_Update_AT setUserAccount_query = new User_Update_AT(User_Update.this,
																															  							  Integer.toString(country_spinner.getSelectedItemPosition()),
																															  							  city_edittext.getText().toString(),
																															  							  old_password_edittext.getText().toString(),
																															  							  new_password_edittext.getText().toString(),
																															  							  Integer.toString(language_spinner.getSelectedItemPosition()),
																															  							  Integer.toString(level_spinner.getSelectedItemPosition()),
																															  							  String.valueOf(weekly_morning_check.isChecked()),
																															  							  String.valueOf(weekly_midday_check.isChecked()),
																															  							  String.valueOf(weekly_afternoon_check.isChecked()),
																															  							  String.valueOf(weekend_morning_check.isChecked()),
																															  							  String.valueOf(weekend_midday_check.isChecked()),
																															  							  String.valueOf(weekend_afternoon_check.isChecked()));
										// The result is handled inside the task, which shows
										// toasts or moves on to the profile refresh; this handler
										// does nothing more.
										setUserAccount_query.execute();
									}
								}
								else 
								{
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwords_different), Toast.LENGTH_LONG).show();
										new_password_edittext.requestFocus();
									return;	
								}
							}
							else 
							{
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_field_incorrect), Toast.LENGTH_LONG).show();
								new_password_edittext.requestFocus();
								return;
							}
						}
						else 
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_field_incorrect), Toast.LENGTH_LONG).show();
							old_password_edittext.requestFocus();
							return;		
						}
					}
					else
					{
						// Same six-box availability check as in the password branch.
						if (!weekly_morning_check.isChecked() && !weekly_midday_check.isChecked() && !weekly_afternoon_check.isChecked() && !weekend_morning_check.isChecked() && !weekend_midday_check.isChecked() && !weekend_afternoon_check.isChecked())
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.minimum_disponibilty_checked), Toast.LENGTH_LONG).show();
						}
						else
						{
							// The old-password field is empty here, and the task relies on that
							// emptiness to send "no_update" instead of the new password.
							User_Update_AT setUserAccount_query = new User_Update_AT(User_Update.this,
																												  							  Integer.toString(country_spinner.getSelectedItemPosition()),
																												  							  city_edittext.getText().toString(),
																												  							  old_password_edittext.getText().toString(),
																												  							  new_password_edittext.getText().toString(),
																												  							  Integer.toString(language_spinner.getSelectedItemPosition()),
																												  							  Integer.toString(level_spinner.getSelectedItemPosition()),
																												  							  String.valueOf(weekly_morning_check.isChecked()),
																												  							  String.valueOf(weekly_midday_check.isChecked()),
																												  							  String.valueOf(weekly_afternoon_check.isChecked()),
																												  							  String.valueOf(weekend_morning_check.isChecked()),
																												  							  String.valueOf(weekend_midday_check.isChecked()),
																												  							  String.valueOf(weekend_afternoon_check.isChecked()));
							setUserAccount_query.execute();
						}
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.city_field_incorrect), Toast.LENGTH_LONG).show();
					city_edittext.requestFocus();	
				}
			}
		});
	}
        
    /**
     * The default back handling finishes this screen, then Layout.previousActivity applies the
     * "top" transition.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Layout.previousActivity(User_Update.this, "top");
    }
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated contact/help menu visible.
		getMenuInflater().inflate(R.menu.menu_activity_contact, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_contact:
				// Builds a plain-text send intent with a fixed recipient and subject and an empty
				// body, for the user's mail app to complete.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String[] recipients = {"contact@company.example"};
				   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SpeakIn: Contact");
				   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				   emailIntent.setType("text/plain");
				   startActivity(emailIntent);
				return true;
			case R.id.action_help:
				// Opens the help page through a view intent, leaving the choice of app to the
				// system.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/how-to-use/"));
				startActivity(intent);
				return true;
			// The toolbar home button finishes the screen and runs the same "top" transition as
			// the back button.
			case android.R.id.home:
				finish();
				Layout.previousActivity(User_Update.this, "top");
				return true;
			default:
				// Returning false lets other handlers process menu items this screen does not
				// know.
				return false;
		}
	}
	
}
