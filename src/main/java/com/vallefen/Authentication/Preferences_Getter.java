/*
 * Provides static readers over two private SharedPreferences files. "Preferences_App" holds
 * app-wide settings, namely the language-configured flag and the locale. "Preferences_User" holds
 * the signed-in user's profile, availability slots, pending counters and chat id. Each method
 * opens its file and returns one key, or a fixed default when the key is absent, and the key names
 * must match those written by Preferences_Setter. Most values are kept as strings even when
 * numeric, so callers parse them.
 */
package com.vallefen.Authentication;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences_Getter
{
	
	public static boolean getLanguageConfigured(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_App", Context.MODE_PRIVATE);
		
		// The false default means a fresh install reports that no language has been chosen.
		return prefs.getBoolean("LanguageConfigured", false);
		
	}
	
	public static String getLocale(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_App", Context.MODE_PRIVATE);
		
		// Returns "en" until a locale has been saved.
		return prefs.getString("locale", "en");
		
	}
	
	public static boolean getLogged(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// This is false until setLogged(true) is stored, and false again after
		// clearInformationUser wipes the user file.
		return prefs.getBoolean("Userlogged", false);
		
	}
	
	public static String getUid(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// Returns the string "0" when no uid has been saved.
		return prefs.getString("uid", "0");
		
	}
	
	public static String getName(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// The "none" default is what ends up in the account menu title when no name is stored.
		return prefs.getString("Name", "none");
		
	}
	
	public static String getLastName(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("LastName", "none");
		
	}
	
	public static String getCountry(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("Country", "0");
		
	}
	
	public static String getCity(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// The default here is "None" with a capital letter, unlike the "none" used by getName and
		// getEmail, so comparisons against defaults must match case exactly.
		return prefs.getString("City", "None");
		
	}
	
	public static String getCurrentCity(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// A missing key, an empty value and the literal text "null" all return "", while any other
		// stored text is returned as is; for example "Paris" gives "Paris". The key is read up to
		// three times.
		if (prefs.getString("CurrentCity", "").equals("") || prefs.getString("CurrentCity", "").equals("null"))
		{
			return "";
		}
		else
		{
			return prefs.getString("CurrentCity", "");
		}
		
	}
	
	public static String getSex(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("Sex", "0");
		
	}
	
	public static String getAge(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("Age", "0");
		
	}
	
	public static String getEmail(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("Email", "none");
		
	}
	
	public static String getPassword(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// The default is the four-letter string "null", not a Java null reference.
		return prefs.getString("Password", "null");
		
	}
	
	public static String getLanguage(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// Language and native language both default to "2" and are read from separate keys.
		return prefs.getString("Language", "2");
		
	}
	
	public static String getLevel(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// Returns "1" until a level has been saved.
		return prefs.getString("Level", "1");
		
	}
	
	public static String getNativeLanguage(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("NativeLanguage", "2");
		
	}

	
	public static String getDisp_WeeklyMorning(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// Each of the six weekly and weekend slot readers defaults to "1" when its key has never
		// been written.
		return prefs.getString("Disp_WeeklyMorning", "1");
		
	}

	
	public static String getDisp_WeeklyMidday(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("Disp_WeeklyMidday", "1");
		
	}

	
	public static String getDisp_WeeklyAfternoon(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("Disp_WeeklyAfternoon", "1");
		
	}

	
	public static String getDisp_WeekendMorning(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("Disp_WeekendMorning", "1");
		
	}

	
	public static String getDisp_WeekendMidday(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("Disp_WeekendMidday", "1");
		
	}

	
	public static String getDisp_WeekendAfternoon(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("Disp_WeekendAfternoon", "1");
		
	}
	
	public static String getPendingDates(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// Counters are stored as strings and default to "0", so callers must parse them to count.
		return prefs.getString("PendingDates", "0");
		
	}
	
	public static String getPendingChats(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		return prefs.getString("PendingChats", "0");
		
	}
	
	public static String getChatId(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		
		// Returns an empty string when no chat id has been saved.
		return prefs.getString("chat_id", "");
		
	}
	
}
