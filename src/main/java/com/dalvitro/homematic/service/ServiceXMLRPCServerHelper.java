/*
 * Controls the ServiceXMLRPCServer from the "xmlRpc" preference. startServiceRPCServer turns into
 * a stop when the preference is off. Otherwise, if the service is not running and the connectivity
 * check passes, it starts the service and schedules a one-shot XMLClient initialisation five
 * seconds later. stopServiceRPCServer cancels the client's initialisation and stops the service,
 * but only if it is running. restartServiceRPCServer runs the stop and then the start.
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
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.xml.XMLClient;

import java.util.Timer;
import java.util.TimerTask;

import org.xmlrpc.android.XMLRPCException;

//==============================================================================
public class ServiceXMLRPCServerHelper extends Home24 {
	private Context context;
	private SharedPreferences myPreferences = null;
	// XML
	private XMLClient client;
	//==============================================================================
	public ServiceXMLRPCServerHelper(Context context) {
		// The context is used for preferences, the ActivityManager lookup, starting and stopping
		// the service, and building the XMLClient.
		this.context = context;
	}	// ---ServiceXMLRPCServerHelper---
	
	//==============================================================================
	public void startServiceRPCServer() {

		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The default is false, so the server stays off until the preference is explicitly
		// enabled.
		boolean start_xmlRpc = myPreferences.getBoolean("xmlRpc", false);
		if ( start_xmlRpc ) {
			// If the service is already running, neither a start nor a client initialisation
			// happens.
			if ( !isServiceRunning()) {
				// Nothing is started and no client initialisation is scheduled unless this
				// connectivity check returns true.
				if (MyConnectivityManager.pruefConnManager(context)) {
					try {
						Log.i("Home24 XMLRPC", "start ServiceXMLRPCServer");
						try {
							Intent StartServiceRPCServerIntent = new Intent(context, ServiceXMLRPCServer.class);
							StartServiceRPCServerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startService(StartServiceRPCServerIntent);
						} catch (Exception error) {
							// Any exception from the first attempt triggers a single retry with a
							// plain intent. A second failure is only logged.
							Home24Log.setError(error);
							try {
								// retry without the new task flag
								Intent serviceIntent = new Intent(context, ServiceXMLRPCServer.class);
								context.startService(serviceIntent);
							} catch (Exception errorThree) {
								Home24Log.setError(errorThree);
							}
						}  // Try Catch

					} catch (Exception error) {
						// Only logs; control still reaches the finally block.
						Log.e("Home24 XMLRPC", "start ServiceXMLRPCServer Exception");
					} finally {
						// initialize the XMLRPC client after 5 seconds
						Timer myTimer = new Timer();
						// Because this is in finally, the initialisation is scheduled even when
						// starting the service failed. The delay is 5 * 1000 = 5000 ms.
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								myTimer.cancel();	// runs once: its thread ends after this run
								try {
									// The client is kept in the field and reused by later starts
									// and stops of this helper instance.
									if ( client == null )	client = new XMLClient(context);
									client.startInitXml();
								} catch (XMLRPCException e) { Log.w("Home24 XMLRPC", "init XMLRPC Client failed " + e); }
							}
						}, 5 * 1000);
					}
				}
			}
		} else {
			// A disabled preference actively stops a running server instead of leaving it as it
			// is.
			stopServiceRPCServer();
		}
	}	// ---startServiceRPCServer---

	//==============================================================================
	public void stopServiceRPCServer() {
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if ( isServiceRunning()) {
			try {
				// The client is created here if needed, so cancelInitXml can run even when this
				// helper never started it. An exception here also skips the stopService call on
				// the next line.
				if ( client == null )	client = new XMLClient(context);
				client.cancelInitXml();
				context.stopService(new Intent(context, ServiceXMLRPCServer.class));
			} catch (Exception e) {
				Log.e("Home24 XMLRPC", "stopService Exception");
			}
		}
	}	// ---stopServiceRPCServer---

	//==============================================================================
	public void restartServiceRPCServer() {
		// The start re-reads the preference, so a restart while "xmlRpc" is off leaves the service
		// stopped.
		stopServiceRPCServer();
		startServiceRPCServer();
	}	// ---restartServiceRPCServer---

	//==============================================================================
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Matches the fully qualified class name as a literal string. Renaming or moving
			// ServiceXMLRPCServer would make this return false.
			if ("com.dalvitro.homematic.service.ServiceXMLRPCServer".equals(service.service.getClassName())) {
				Log.i("Home24 XMLRPC", "ServiceXMLRPCServer is runing");
				return true;
			}
		}
		return false;
	}
	
}	// ---ServiceXMLRPCServerHelper---
//==============================================================================
