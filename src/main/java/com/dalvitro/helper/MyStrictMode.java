package com.dalvitro.helper;

import android.os.StrictMode;

/**
 * Sets the StrictMode thread policy of the calling thread. The app runs network requests
 * (runProgram, XML-API calls) and database work on the UI thread, so everything is permitted.
 */
public class MyStrictMode
{
	public static void setStricteMode()
	{
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
