package com.dalvitro.util;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Files and resources of the app.
 */
public class IO
{
	/** Home24 makes one; its work is done by the static methods. */
	public IO(Context context, String packageName)
	{
	}

	/** @return true when the file decodes as a picture (its bounds are enough) */
	public static boolean isImage(String path)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		return bounds.outWidth > 0 && bounds.outHeight > 0;
	}

	/** @return the id of the resource of that name and type, 0 when there is none */
	public static int getResourceId(Context context, String name, String defType, String defPackage)
	{
		return context.getResources().getIdentifier(name, defType, defPackage);
	}
}
