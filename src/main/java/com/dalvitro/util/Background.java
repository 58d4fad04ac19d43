package com.dalvitro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Sets a picture, scaled to the given size, as background of a view (before Android 4.1, API 16).
 */
public class Background
{
	/** @return the same view, now with the picture as background */
	@SuppressWarnings("deprecation")
	public static View setBackground(Context context, View view, Bitmap bitmap, int width, int height)
	{
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), scaled));
		return view;
	}
}
