package com.vallefen.Util;

import android.content.Context;

public class Validation {

	/**
	* Used to check an email address
	* @param Context, String
	* @return boolean
	*/
	public static boolean verifyEmail(Context context, String email) {
		// Needs exactly one "@" and, after it, a dot followed by at least two letters.
		// "nuria.mail.example" fails.
		return email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	}

	/**
	* Used to check a password: 6 to 20 letters or digits
	* @param Context, String
	* @return boolean
	*/
	public static boolean verifyPassword(Context context, String password) {
		// 6 to 20 ASCII letters or digits. "secret1" passes; "secret 1" fails.
		return password.matches("[A-Za-z0-9]{6,20}");
	}

	/**
	* Used to check a name or a last name
	* @param Context, String
	* @return boolean
	*/
	public static boolean verifyName(Context context, String name) {
		// Must start with a letter; 30 characters at most.
		return name.matches("[\\p{L}][\\p{L} '-]{0,29}");
	}

	/**
	* Used to check a city
	* @param Context, String
	* @return boolean
	*/
	public static boolean verifyCity(Context context, String city) {
		// Like verifyName but dots are allowed; 50 characters at most.
		return city.matches("[\\p{L}][\\p{L} .'-]{0,49}");
	}

	/**
	* Used to check a free text (observations, place names)
	* @param Context, String
	* @return boolean
	*/
	public static boolean verifyAreaText(Context context, String text) {
		// Blank text fails, as does text over 300 characters or text containing "<" or ">".
		return text.trim().length() > 0 && text.matches("[^<>]{1,300}");
	}
}
