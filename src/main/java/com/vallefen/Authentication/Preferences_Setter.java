/*
 * Provides the static writers that pair with Preferences_Getter, using the same two private files
 * and the same key names. Each setter opens its file, puts one key and calls commit. commit writes
 * synchronously and returns only after the write, so a getter called right after sees the new
 * value. The two clear methods wipe a whole file, after which every getter for that file falls
 * back to its default.
 */
package com.vallefen.Authentication;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences_Setter
{
	
	public static void setLanguageConfigured(Context context, boolean status)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_App", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("LanguageConfigured", status);
		// commit blocks until the value is written, and its boolean success result is ignored.
		editor.commit();
		
	}
	
	public static void setLocale(Context context, String locale)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_App", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("locale", locale);
		editor.commit();
		
	}
	
	public static void setLogged(Context context, boolean status)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// This flag is what the startup task checks to choose between loading user data and
		// opening the login screen.
		editor.putBoolean("Userlogged", status);
		editor.commit();
		
	}
	
	public static void setUid(Context context, String uid)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The value is stored exactly as passed, with no check for null or empty text.
		editor.putString("uid", uid);
		editor.commit();
		
	}
	
	public static void setName(Context context, String name)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Name", name);
		editor.commit();
		
	}
	
	public static void setLastName(Context context, String lastname)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LastName", lastname);
		editor.commit();
		
	}
	
	public static void setCountry(Context context, String country)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Country", country);
		editor.commit();
		
	}
	
	public static void setCity(Context context, String city)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("City", city);
		editor.commit();
		
	}
	
	public static void setCurrentCity(Context context, String currentcity)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The startup task writes either a geocoded city or "" here; getCurrentCity turns both ""
		// and a stored "null" into "".
		editor.putString("CurrentCity", currentcity);
		editor.commit();
		
	}
	
	public static void setSex(Context context, String sex)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Sex", sex);
		editor.commit();
		
	}
	
	public static void setAge(Context context, String age)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Age", age);
		editor.commit();
		
	}
	
	public static void setEmail(Context context, String email)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Email", email);
		editor.commit();
		
	}
	
	public static void setPassword(Context context, String password)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Password", password);
		editor.commit();
		
	}
	
	public static void setLanguage(Context context, String language)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Language", language);
		// Language and native language use separate keys; reading either one before it is written
		// gives "2".
		editor.commit();
		
	}
	
	
	public static void setLevel(Context context, String level)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Level", level);
		editor.commit();
		
	}
	
	public static void setNativeLanguage(Context context, String language)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("NativeLanguage", language);
		editor.commit();
		
	}

	
	public static void setDisp_WeeklyMorning(Context context, String status)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Each slot setter writes a single key, and the getter's default of "1" applies only until
		// that key is first written.
		editor.putString("Disp_WeeklyMorning", status);
		editor.commit();
		
	}

	
	public static void setDisp_WeeklyMidday(Context context, String status)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Disp_WeeklyMidday", status);
		editor.commit();
		
	}

	
	public static void setDisp_WeeklyAfternoon(Context context, String status)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Disp_WeeklyAfternoon", status);
		editor.commit();
		
	}

	
	public static void setDisp_WeekendMorning(Context context, String status)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Disp_WeekendMorning", status);
		editor.commit();
		
	}

	
	public static void setDisp_WeekendMidday(Context context, String status)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Disp_WeekendMidday", status);
		editor.commit();
		
	}

	
	public static void setDisp_WeekendAfternoon(Context context, String status)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Disp_WeekendAfternoon", status);
		editor.commit();
		
	}
	
	public static void setPendingDates(Context context, String num)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The count is stored as text, so a caller passes for example "3" rather than the int 3.
		editor.putString("PendingDates", num);
		editor.commit();
		
	}
	
	public static void setPendingChats(Context context, String num)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PendingChats", num);
		editor.commit();
		
	}
	
	public static void setChatId(Context context, String chat_id)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("chat_id", chat_id);
		editor.commit();
		
	}
	
	public static void clearInformationUser(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// clear removes every key in the user file, including Userlogged, so getLogged returns
		// false afterwards and, for example, getName returns "none".
		editor.clear();
		editor.commit();
		
	}
	
	public static void clearInformationApp(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences("Preferences_App", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Wiping the app file resets LanguageConfigured to false and the locale to "en" on the
		// next read; the user file is left untouched.
		editor.clear();
		editor.commit();
		
	}
	
}
