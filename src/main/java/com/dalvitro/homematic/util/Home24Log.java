package com.dalvitro.homematic.util;

import android.util.Log;

/**
 * Schreibt die Meldungen der App mit dem Tag "Home24" in das Android Log.
 */
public class Home24Log
{
	private static final String TAG = "Home24";

	public static void setDebug(String text)
	{
		Log.d(TAG, text);
	}

	public static void setInfo(String text)
	{
		Log.i(TAG, text);
	}

	public static void setWarn(String text)
	{
		Log.w(TAG, text);
	}

	/**
	 * Schreibt die Exception mit ihrem Stacktrace.
	 */
	public static void setError(Exception e)
	{
		Log.e(TAG, String.valueOf(e), e);
	}
}
