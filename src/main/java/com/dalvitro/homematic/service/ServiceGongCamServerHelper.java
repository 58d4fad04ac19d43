/*
 * Starts or stops ServiceGongCamera according to the "GongCam" preference, checking first whether
 * the service is already running.
 */
package com.dalvitro.homematic.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalvitro.connection.MyConnectivityManager;
import com.dalvitro.homematic.Home24;

public class ServiceGongCamServerHelper extends Home24 {
	private Context context;
	private SharedPreferences myPreferences;

	public ServiceGongCamServerHelper(Context context) {
		this.context = context;
	}

	public void startService() {
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean useCheckpreference = myPreferences.getBoolean("GongCam", false);
		if(useCheckpreference){
			// The service starts only when it is not already listed as running and the
			// connectivity check passes. Otherwise nothing happens, and a later call can try
			// again.
			if (!isServiceRunning() && MyConnectivityManager.pruefConnManager(context)){
				try {
					Log.i("Home24 GongCam", "start Service GongCam");
					Intent intent = new Intent(context, ServiceGongCamera.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startService(intent);
				} catch (Exception e) {
					Log.e("Home24 GongCam", "startService Exception");
				}
			}
		} else {
			// When the preference is off, or absent and so defaulting to false, a running service
			// is stopped.
			stopService();
		}
	
	}

	public void stopService() {
		if (isServiceRunning()) {
			Log.i("Home24 GongCam", "stop Service GongCam");
			try {
				context.stopService(new Intent(context, ServiceGongCamera.class));
			} catch (Exception e) {
				Log.e("Home24 GongCam", "stopService Exception");
			}
		}
	}
	
	public void restartService() {
		stopService();
		startService();
	}

	/**
	 * Scans every running service, using Integer.MAX_VALUE as the limit, for this exact class
	 * name. The string has to change if ServiceGongCamera is moved or renamed.
	 */
	private boolean isServiceRunning() {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.dalvitro.homematic.service.ServiceGongCamera".equals(service.service.getClassName())) {
				isRunning = true;
				Log.i("Home24 GongCam", "Service GongCam is runing");
				break;
			}
		}
		return isRunning;
	}
}
