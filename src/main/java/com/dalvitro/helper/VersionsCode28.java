package com.dalvitro.helper;

import android.content.pm.PackageInfo;

/**
 * Version code of a package from Android 9 (API 28) on.
 */
public class VersionsCode28
{
	public static int versionsCode(PackageInfo packageInfo)
	{
		return (int) packageInfo.getLongVersionCode();
	}
}
