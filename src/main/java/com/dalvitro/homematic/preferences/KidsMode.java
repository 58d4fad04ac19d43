/*
 * Reads and writes the kids-mode settings in the default shared preferences: an on/off flag, the
 * name of a favorite, and a password check. Each method fetches the preferences again into the
 * shared static field, so no setup call is needed first.
 */
package com.dalvitro.homematic.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class KidsMode 
{
	private static SharedPreferences myPreferences;
	
	public static boolean isActive(Context context)
	{
		// The flag defaults to false, so kids mode is off until setActive stores true.
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
	    return myPreferences.getBoolean("KIDSMODE_ACTIVE", false);
	}
	
	public static void setActive(Context context, Boolean active)
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = myPreferences.edit();
		
	    editor.putBoolean("KIDSMODE_ACTIVE", active);
	    // commit writes synchronously before the method returns.
	    editor.commit();
	    editor.clear();
	    
	}
	
	public static String getFavorite(Context context)
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "Demo" when no favorite was ever saved.
		return myPreferences.getString("KIDSMODE_PREF_FAVORITE", "Demo");
	}
	
	public static void setFavorite(Context context, String name)
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = myPreferences.edit();
		
	    editor.putString("KIDSMODE_PREF_FAVORITE", name);
	    editor.commit();
	    editor.clear();

	}
	
	public static boolean passwordIsCerrect(Context context, String pass)
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// With no stored password, the comparison runs against a fixed default. A null pass throws
		// a NullPointerException.
		String passOld = myPreferences.getString("KIDSMODE_PREF_PASSWORD", "1234");
		
		return pass.equals(passOld);
	}
}
