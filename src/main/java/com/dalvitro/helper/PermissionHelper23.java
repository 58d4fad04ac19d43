package com.dalvitro.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permissions from Android 6.0 (API 23) on: reading the storage (background images, local
 * backup).
 */
public class PermissionHelper23
{
	private static final int REQUEST_READ_EXTERNAL_STORAGE = 23;

	private Context context;

	public PermissionHelper23(Context context)
	{
		this.context = context;
	}

	/** @return true when reading the storage is granted */
	public boolean checkReadExternalStorage()
	{
		return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** Asks the user for the permission to read the storage. */
	public void setReadExternalStorage(Activity activity)
	{
		activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
	}
}
