package com.dalvitro.util;

import android.content.Context;

import java.util.Locale;

/**
 * Files and resources of the app.
 */
public class IO
{
	/** Home24 makes one; its work is done by the static methods. */
	public IO(Context context, String packageName)
	{
	}

	/** @return true when the file name ends with a picture type Android can show (jpg, jpeg, png, gif, bmp, webp) */
	public static boolean isImage(String path)
	{
		String name = path.toLowerCase(Locale.ROOT);
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
	}

	/** @return the id of the resource of that name and type, 0 when there is none */
	public static int getResourceId(Context context, String name, String defType, String defPackage)
	{
		return context.getResources().getIdentifier(name, defType, defPackage);
	}
}
