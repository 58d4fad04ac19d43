package com.dalvitro.helper;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.WindowManager;

/**
 * Shows the activity in full screen (without status bar) when the setting "fullscreen" is on.
 */
public class FullScreen
{
	/** Key of the setting in the default shared preferences (display settings, R.xml.button). */
	private static final String PREF_FULLSCREEN = "fullscreen";

	public static void setOverPreferences(Context context, Activity activity)
	{
		boolean fullscreen = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_FULLSCREEN, false);
		if (fullscreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
