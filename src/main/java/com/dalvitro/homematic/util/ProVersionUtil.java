package com.dalvitro.homematic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dalvitro.homematic.GlobalDataPool;

/**
 * Pro Version: die Freischaltung wird in den Default SharedPreferences unter "APP_UNLOCKER" gemerkt.
 * Pro ist die App, wenn die Unlocker App aus dem Store (com.dalvitro.homematic.unlocker) installiert ist.
 */
public class ProVersionUtil
{
	/**
	 * Prüft den Kauf im Store: ist die Unlocker App installiert? Das Ergebnis wird gespeichert.
	 */
	public static void pruefPro(Context context)
	{
		boolean unlocked;
		try {
			context.getPackageManager().getPackageInfo(GlobalDataPool.APP_UNLOCKER_PACKAGE, 0);
			unlocked = true;
		} catch (PackageManager.NameNotFoundException e) {
			unlocked = false;
		}
		Home24Log.setDebug("Pro Version: " + unlocked);
		setAppUnlocked(context, unlocked);
	}

	/**
	 * @return true, wenn die App als Pro Version freigeschaltet gespeichert ist
	 */
	public static boolean isAppUnlocked(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GlobalDataPool.APP_UNLOCKER, false);
	}

	public static void setUnlocked(Context context)
	{
		setAppUnlocked(context, true);
	}

	/**
	 * Für einen Freischalt-Code gibt es keinen Schlüssel: jeder Code wird abgelehnt.
	 * Pro gibt es nur über die Unlocker App (siehe pruefPro).
	 */
	public static boolean isProKey(String code)
	{
		return false;
	}

	public static String getProOrFreeText(Context context)
	{
		if (isAppUnlocked(context))
			return "Pro Version";
		return "Free Version";
	}

	private static void setAppUnlocked(Context context, boolean unlocked)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(GlobalDataPool.APP_UNLOCKER, unlocked);
		editor.commit();
	}
}
