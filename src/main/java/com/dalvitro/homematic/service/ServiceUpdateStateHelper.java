/*
 * Starts or stops the ServiceUpdateState background service from stored settings. startUpdateState
 * reads the "aktualTime" preference and the CCU address from the given connection, and starts the
 * service only when both pass their checks and an ActivityManager lookup finds no running
 * instance. stopUpdateState uses the same lookup and stops the service only if it is running.
 */
package com.dalvitro.homematic.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.util.Home24Log;

//==============================================================================
public class ServiceUpdateStateHelper extends Home24 {
	private Context context;
	private SharedPreferences myPreferences = null;
	//==============================================================================
	public ServiceUpdateStateHelper(Context context) {
		this.context = context;
	}	// ---ServiceUpdateStateHelper---
	
	//==============================================================================
	public void startUpdateState(CcuConnection ccuConnection) {
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as a string, so it is parsed by hand. A missing value gives
		// "1000", and an unparsable one leaves the default of 1000.
		String aktualTimeString = myPreferences.getString("aktualTime", "1000");
		int aktualTime = 1000;
		try {
			aktualTime = Integer.parseInt(aktualTimeString);
		} catch (Exception e) {
		}
		String ccuIP = ccuConnection.getCcuIp();

		Home24Log.setDebug("Update Service Time: "+aktualTime);
		// Both checks must pass. The interval must be strictly above 1000, so "5000" starts the
		// service but "1000", "abc" or a missing key do not. An address of 7 or fewer characters,
		// including an empty one, skips the start.
		if (ccuIP.length() > 7 && aktualTime > 1000) {
			// Prevents a second start while an instance is already listed as running.
			if (isServiceRunning() == false) {
				try {
					Intent serviceIntent = new Intent(context, ServiceUpdateState.class);
					serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startService(serviceIntent);
				} catch (IllegalStateException error) {
					Home24Log.setError(error);
					try {
						// retry without the new task flag
						Intent serviceIntent = new Intent(context, ServiceUpdateState.class);
						context.startService(serviceIntent);
					} catch (Exception errorThree) {
						Home24Log.setError(errorThree);
					}
				}  // Try Catch
			}
		}	// ---if CCUIP
	}	// ---startUpdateState---
	
	//==============================================================================
	private boolean isServiceRunning() {
		// Scans every running service, since the limit is Integer.MAX_VALUE, and compares fully
		// qualified class names as strings. If ServiceUpdateState is renamed or moved, this
		// literal no longer matches and the method returns false.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.dalvitro.homematic.service.ServiceUpdateState".equals(service.service
					.getClassName())) {
				Log.d("Home24ServiceUpdate", "ServiceUpdateState runing");
				return true;
			}
		}
		Log.d("Home24ServiceUpdate", "ServiceUpdateState not runing");
		return false;
	}

	//==============================================================================
	public void stopUpdateState() {
		// Stops only a listed instance. A failure from stopService is logged and swallowed.
		if ( isServiceRunning() ) {
			try {
				context.stopService(new Intent(context, ServiceUpdateState.class));
			} catch (Exception e) {
				Log.e("Home24 ServiceUpdate", "stopService Exception");
			}
		}	// if servicerunning
	}	// ---stopUpdateState---

}	// ---ServiceUpdateStateHelper---
//==============================================================================
