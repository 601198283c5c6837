/*
 * Shows a meeting search form, sends the user to one of two result activities, and passes the form
 * values as string parameters. The city field and the six availability checkboxes start from
 * stored preferences. The meeting-type spinner sets isSpeakInPoint, shows or hides the sort
 * controls and relabels the button. The button's click handler then reads that flag together with
 * the static widgets. The city must pass Validation.verifyCity and at least one checkbox must be
 * ticked before any activity is opened.
 */
package com.vallefen.Meeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Meeting.Multiple.MeetingMultiple_Available;
import com.vallefen.Meeting.Single.MeetingSingle_Available;
import com.vallefen.Util.Layout;
import com.vallefen.Util.Validation;

import java.util.HashMap;

public class Meeting_Search extends Fragment {

	/**
	 * These widgets are static, so each call to onCreateView overwrites them with the newly
	 * inflated views. The button handler reads them through the class name, so it always sees the
	 * latest view.
	 */
	public static EditText city_edittext;
	public static CheckBox weekly_morning_check;
	public static CheckBox weekly_midday_check;
	public static CheckBox weekly_afternoon_check;
	public static CheckBox weekend_morning_check;
	public static CheckBox weekend_midday_check;
	public static CheckBox weekend_afternoon_check;
	private Spinner meetingType_spinner;
	private TextView sort_textview;
	private Spinner sort_spinner;
	private Button action_button;
	
	/**
	 * Chooses where the action button goes: true opens MeetingMultiple_Available, and false opens
	 * MeetingSingle_Available with an extra "sort_by" parameter.
	 */
	private boolean isSpeakInPoint;
	
	public static String country;
	
	/**
	 * Starts as true, matching the spinner's non-1 branch, so before any selection the button
	 * takes the MeetingMultiple_Available path.
	 */
	public Meeting_Search(){
		this.isSpeakInPoint = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getActivity().getLayoutInflater().inflate(R.layout.meeting_search, container,false);
		this.meetingType_spinner = (Spinner)view.findViewById(R.id.meetingType_spinner);
		this.city_edittext = (EditText) view.findViewById(R.id.city_edittext);
		this.weekly_morning_check = (CheckBox) view.findViewById(R.id.weekly_morning_check);
		this.weekly_midday_check = (CheckBox) view.findViewById(R.id.weekly_midday_check);
		this.weekly_afternoon_check = (CheckBox) view.findViewById(R.id.weekly_afternoon_check);
		this.weekend_morning_check = (CheckBox) view.findViewById(R.id.weekend_morning_check);
		this.weekend_midday_check = (CheckBox) view.findViewById(R.id.weekend_midday_check);
		this.weekend_afternoon_check = (CheckBox) view.findViewById(R.id.weekend_afternoon_check);
		this.sort_textview = (TextView) view.findViewById(R.id.sort_textview);
		this.sort_spinner = (Spinner) view.findViewById(R.id.sort_spinner);
		this.action_button = (Button) view.findViewById(R.id.action_button);
		
		// Layout hiding 
		this.sort_textview.setVisibility(View.INVISIBLE);
		// INVISIBLE keeps the space the sort row takes in the layout. The row becomes visible only
		// when meeting type position 1 is selected.
		this.sort_spinner.setVisibility(View.INVISIBLE);
		
		// preferences
		this.city_edittext.setText(Preferences_Getter.getCurrentCity(this.getActivity()));
		// A checkbox is ticked only when its stored value is exactly "1". Any other value leaves
		// it as inflated.
		if(Preferences_Getter.getDisp_WeeklyMorning(this.getActivity()).equals("1")){
			this.weekly_morning_check.setChecked(true);
		}
		if(Preferences_Getter.getDisp_WeeklyMidday(this.getActivity()).equals("1")){
			this.weekly_midday_check.setChecked(true);
		}
		if(Preferences_Getter.getDisp_WeeklyAfternoon(this.getActivity()).equals("1")){
			this.weekly_afternoon_check.setChecked(true);
		}
		if(Preferences_Getter.getDisp_WeekendMorning(this.getActivity()).equals("1")){
			this.weekend_morning_check.setChecked(true);
		}
		if(Preferences_Getter.getDisp_WeekendMidday(this.getActivity()).equals("1")){
			this.weekend_midday_check.setChecked(true);
		}
		if(Preferences_Getter.getDisp_WeekendAfternoon(this.getActivity()).equals("1")){
			this.weekend_afternoon_check.setChecked(true);
		}

		// Sort spinner
		String[] array_xml = getResources().getStringArray(R.array.sort_spinner_meeting);
		// Each entry's position in this string array is the number later sent as "sort_by".
		ArrayAdapter<String> sortByAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, array_xml);
		sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.sort_spinner.setAdapter(sortByAdapter);
		
		// Position 1 switches to the single-meeting mode. Every other position, including 0,
		// switches back to the default mode, so reselecting undoes the change.
		this.meetingType_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Hides or shows the sort controls and sets the button text. The flag change is
				// what actually changes where the button navigates.
				if(position == 1){
					isSpeakInPoint = false;
					sort_textview.setVisibility(View.VISIBLE);
					sort_spinner.setVisibility(View.VISIBLE);
					action_button.setText(getResources().getString(R.string.create_button));
				}
				else{
					isSpeakInPoint = true;
					sort_textview.setVisibility(View.INVISIBLE);
					sort_spinner.setVisibility(View.INVISIBLE);
					action_button.setText(getResources().getString(R.string.search_button_v2));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		// Any tap on the field clears it, which also erases the city filled in from preferences.
		this.city_edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clean the textfield
				city_edittext.setText("");
			}
		});

		// Hiding keyboard when finished
		this.city_edittext.setOnKeyListener(new View.OnKeyListener()
		{
			// An ENTER key event, whether down or up, hides the soft keyboard and returns true to
			// consume it. Other keys return false so the EditText handles them normally.
			public boolean onKey(View v, int keyCode, KeyEvent event){
				boolean result = false;
				if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){	
					InputMethodManager inMethodMng = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
					inMethodMng.hideSoftInputFromWindow(city_edittext.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					result = true;
				}
				return result;
			}
		});

		this.action_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
							
				// Verification city field
				if(!Validation.verifyCity(getActivity(), Meeting_Search.city_edittext.getText().toString())){
					Toast.makeText(getActivity(), getResources().getString(R.string.city_field_incorrect), Toast.LENGTH_LONG).show();
					Meeting_Search.city_edittext.requestFocus();
				}
				// Verification disponibility field (at least one must be checked)
				else if(!Meeting_Search.weekly_morning_check.isChecked() && !Meeting_Search.weekly_midday_check.isChecked() 
						&& !Meeting_Search.weekly_afternoon_check.isChecked() && !Meeting_Search.weekend_morning_check.isChecked()
						&& !Meeting_Search.weekend_midday_check.isChecked() && !Meeting_Search.weekend_afternoon_check.isChecked()){							
					Toast.makeText(getActivity(), getResources().getString(R.string.minimum_disponibilty_checked), Toast.LENGTH_LONG).show();
				}
				else{
					// Every checkbox key is always written, as "1" or "0", so the receiving
					// activity gets all six plus "city". For example, with only weekend mornings
					// ticked, weekend_morning_check is "1" and the other five are "0".
					HashMap<String, String> list_params = new HashMap<String, String>();
					list_params.put("city", Meeting_Search.city_edittext.getText().toString());
					if(Meeting_Search.weekly_morning_check.isChecked()){
						list_params.put("weekly_morning_check", "1");
					}
					else{
						list_params.put("weekly_morning_check", "0");
					}
					if(Meeting_Search.weekly_midday_check.isChecked()){
						list_params.put("weekly_midday_check", "1");
					}
					else{
						list_params.put("weekly_midday_check", "0");
					}
					if(Meeting_Search.weekly_afternoon_check.isChecked()){
						list_params.put("weekly_afternoon_check", "1");
					}
					else{
						list_params.put("weekly_afternoon_check", "0");
					}
					if(Meeting_Search.weekend_morning_check.isChecked()){
						list_params.put("weekend_morning_check", "1");
					}
					else{
						list_params.put("weekend_morning_check", "0");
					}
					if(Meeting_Search.weekend_midday_check.isChecked()){
						list_params.put("weekend_midday_check", "1");
					}
					else{
						list_params.put("weekend_midday_check", "0");
					}
					if(Meeting_Search.weekend_afternoon_check.isChecked()){
						list_params.put("weekend_afternoon_check", "1");
					}
					else{
						list_params.put("weekend_afternoon_check", "0");
					}
					
					// isSpeakInPoint holds whatever the spinner listener last set, or true if
					// nothing was selected.
					if(isSpeakInPoint){
						Layout.nextActivityParams(getActivity(), MeetingMultiple_Available.class, list_params, "right", false);
					}
					else{					
						// sort_by is the zero-based position written as a decimal string. Choosing
						// the third sort entry sends "2".
						list_params.put("sort_by", Integer.toString(sort_spinner.getSelectedItemPosition()));
						Layout.nextActivityParams(getActivity(), MeetingSingle_Available.class, list_params, "right", false);
					}
				}
			}
		});
		return view;
	}
}
