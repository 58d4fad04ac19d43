package com.dalvitro.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size of the display in pixels and whether it is held in landscape ("quer").
 */
public class DisplayDimensions
{
	private int displayHeight;
	private int displayWidth;

	public DisplayDimensions(Context context, Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		displayHeight = metrics.heightPixels;
		displayWidth = metrics.widthPixels;
	}

	public int getDisplayHeight()
	{
		return displayHeight;
	}

	public int getDisplayWidth()
	{
		return displayWidth;
	}

	/** true in landscape (wider than high) */
	public boolean isViewIsQuer()
	{
		return displayWidth > displayHeight;
	}
}
