package com.dalvitro.helper;

import java.util.HashSet;
import java.util.Set;

/**
 * Records which screens are in front (set in onResume, cleared in onPause/onDestroy), so that
 * receivers can ask whether a screen is showing.
 */
public class MyActivityManager
{
	private static final Set<Class<?>> activeActivities = new HashSet<Class<?>>();

	public static synchronized void setActive(Class<?> activity)
	{
		activeActivities.add(activity);
	}

	public static synchronized void setUnactiv(Class<?> activity)
	{
		activeActivities.remove(activity);
	}

	public static synchronized boolean isActive(Class<?> activity)
	{
		return activeActivities.contains(activity);
	}
}
