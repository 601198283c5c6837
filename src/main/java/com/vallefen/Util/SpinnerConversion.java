package com.vallefen.Util;

import android.content.Context;

import com.vallefen.Activities.R;

/**
 * Turns stored spinner indices back into display strings from resource arrays.
 */
public class SpinnerConversion {

	/**
	* Used to convert Spinner id into a readable info
	* @param Context, String
	* @return String
	*/
	public static String getSex(Context context, String id) {
		String[] result_array;
		String result_string;

		result_array = context.getResources().getStringArray(R.array.sex_spinner);
		// id must be a decimal index into the array. Non-numeric text throws
		// NumberFormatException, and an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		result_string = result_array[Integer.parseInt(id)];

		return result_string;
	}

	/**
	* Used to convert Spinner id into a readable info
	* @param Context, String
	* @return String
	*/
	public static String getAge(Context context, String id) {
		String[] result_array;
		String result_string;

		result_array = context.getResources().getStringArray(R.array.age_spinner);
		// Same index rules as getSex, applied to age_spinner.
		result_string = result_array[Integer.parseInt(id)];

		return result_string;
	}

	/**
	* Used to convert Spinner id into a readable info
	* @param Context, String
	* @return String
	*/
	public static String getLanguage(Context context, String id) {
		String[] result_array;
		String result_string;

		result_array = context.getResources().getStringArray(R.array.language_spinner_native);
		result_string = result_array[Integer.parseInt(id)];

		return result_string;
	}

	/**
	* Used to convert Spinner id into a readable info
	* @param Context, String
	* @return String
	*/
	public static String getLevel(Context context, String id) {
		String[] result_array;
		String result_string;

		result_array = context.getResources().getStringArray(R.array.level_spinner);
		result_string = result_array[Integer.parseInt(id)];

		return result_string;
	}

	/**
	* Used to convert Spinner id into a readable info
	* @param Context, String
	* @return String
	*/
	public static String getCountry(Context context, String id) {
		String[] result_array;
		String result_string;

		result_array = context.getResources().getStringArray(R.array.country_spinner);
		result_string = result_array[Integer.parseInt(id)];

		return result_string;
	}

	/**
	* Used to convert answer into a readable info
	* @param Context, String
	* @return String
	*/
	public static String getDenyOption(Context context, String id) {
		String result_string;

		// 1 and 2 select their own option, and any other number falls back to option 1.
		// Non-numeric text still throws.
		switch(Integer.parseInt(id)) {
			case 1:
				result_string = context.getResources().getString(R.string.radio_option1);
				break;
			case 2:
				result_string = context.getResources().getString(R.string.radio_option2);
				break;
			default:
				result_string = context.getResources().getString(R.string.radio_option1);
		}

		return result_string;
	}
	
}
