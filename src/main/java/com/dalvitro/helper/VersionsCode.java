package com.dalvitro.helper;

import android.content.pm.PackageInfo;

/**
 * Version code of a package before Android 9 (API 28).
 */
public class VersionsCode
{
	@SuppressWarnings("deprecation")
	public static int versionsCode(PackageInfo packageInfo)
	{
		return packageInfo.versionCode;
	}
}
