package com.dalvitro.helper;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Sets up the action bar of a screen.
 */
public class MyActionBar
{
	/**
	 * @param showHomeAsUp shows the up arrow; the screens finish on android.R.id.home
	 */
	public static void setActionBar(Activity activity, boolean showHomeAsUp)
	{
		ActionBar actionBar = activity.getActionBar();
		// Screens with a theme without action bar have none.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}
}
