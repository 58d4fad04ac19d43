/*
 * Keeps static references to the app's activities and provides the exit routine. Each activity is
 * expected to store itself in its field, as AddButton does in onCreate. close shows a message and
 * does nothing else while an automatic or manual update is running. Otherwise it stops the
 * state-update, XML-RPC server and gong/camera services, clears the status notification, saves the
 * exit flag, finishes every registered activity and ends the process with System.exit(0).
 */
package com.dalvitro.homematic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dalvitro.homematic.service.ServiceGongCamServerHelper;
import com.dalvitro.homematic.service.ServiceUpdateStateHelper;
import com.dalvitro.homematic.service.ServiceXMLRPCServerHelper;
import com.dalvitro.homematic.util.Home24DisplayMessage;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.Home24SharedPreferences;

public class App
{
	public static Activity home24;

	public static Activity device;

	public static Activity cam;

	public static Activity deviceList;
	
	public static Activity favorite;

	public static Activity function;

	public static Activity room;
	
	public static Activity iconActivity;
	
	public static Activity addButton;
	
	/**
	 * Created on the first call to close and reused on later calls.
	 */
	private static StatusMeldung meldung = null;

	public static void close(Context context, Home24SharedPreferences fp)
	{
		Home24DisplayMessage hdm = new Home24DisplayMessage(context, "com.dalvitro.homematic");

		if (meldung == null)
			meldung = new StatusMeldung(context, "Home24", "com.dalvitro.homematic", Home24.class);
		// Beim Aktualisieren nicht möglich
		if (!GlobalDataPool.runUpdateService && !GlobalDataPool.runManualUpdateService)
		{
			try
			{
				ServiceUpdateStateHelper sushelper = new ServiceUpdateStateHelper(context);
				sushelper.stopUpdateState();
				ServiceXMLRPCServerHelper xhelper = new ServiceXMLRPCServerHelper(context);
				xhelper.stopServiceRPCServer();
				meldung.clearMeldung();
				ServiceGongCamServerHelper gongCamHelper = new ServiceGongCamServerHelper(context);
				gongCamHelper.stopService();
				// The exit flag is saved before the activities are finished and the process ends.
				App.setOnExit(fp, true);

				if (home24 != null)
					home24.finish();
				if (App.device != null)
					App.device.finish();
				if (App.cam != null)
					App.cam.finish();
				if (App.deviceList != null)
					App.deviceList.finish();
				if (App.favorite != null)
					App.favorite.finish();
				if (App.function != null)
					App.function.finish();
				if (App.room != null)
					App.room.finish();
				if (App.iconActivity != null)
					App.iconActivity.finish();
				if (App.addButton != null)
					App.addButton.finish();				
				
				// This ends the process; if any earlier step throws, the catch only logs the error
				// and the app keeps running.
				System.exit(0);
			}
			catch (Exception e)
			{
				Log.e("Home24 Home", "Exception Exit " + e);
			}
		}
		else
		{
			Home24Log.setDebug("Run UpdateService: " + GlobalDataPool.runUpdateService + "Run manu Update: "
			        + GlobalDataPool.runManualUpdateService);
			hdm.setMessage(context.getString(R.string.runningUpdate));
		}
	}

	public static void setOnExit(Home24SharedPreferences fp, boolean b)
	{
		// The stored flag always equals b.
		if (b)
			// Exit-Flag merken
			fp.setOnExit(true);
		else
			// Exit-Flag zurücksetzen
			fp.setOnExit(false);
	}
}
