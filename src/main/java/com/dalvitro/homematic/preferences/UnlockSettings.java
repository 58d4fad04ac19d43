/*
 * Keeps the settings lock in the default shared preferences: a flag that Preferences checks on
 * resume, and a password check. Each method fetches the preferences again into the shared static
 * field.
 */
package com.dalvitro.homematic.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UnlockSettings 
{
	private static SharedPreferences myPreferences;
	
	public static boolean isLocked(Context context)
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
	    // Defaults to false, so settings are unlocked until setLocked runs.
	    return myPreferences.getBoolean("UNLOCK_SETTINGS_ACTIVE", false);
	}
	
	public static void setLocked(Context context)
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = myPreferences.edit();
		
	    editor.putBoolean("UNLOCK_SETTINGS_ACTIVE", true);
	    editor.commit();
	    editor.clear();
	    
	}
	
	public static void setUnlocked(Context context)
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = myPreferences.edit();
		
	    editor.putBoolean("UNLOCK_SETTINGS_ACTIVE", false);
	    editor.commit();
	    editor.clear();
	    
	}
	
	public static boolean passwordIsCerrect(Context context, String pass)
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// With no stored password, the comparison runs against a fixed default. A null pass throws
		// a NullPointerException.
		String passOld = myPreferences.getString("UNLOCK_SETTINGS_PASSWORD", "1234");
		
		return pass.equals(passOld);
	}
}
