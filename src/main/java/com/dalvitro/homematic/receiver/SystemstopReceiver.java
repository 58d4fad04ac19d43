package com.dalvitro.homematic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvitro.homematic.service.ServiceUpdateStateHelper;
import com.dalvitro.homematic.service.ServiceXMLRPCServerHelper;

/**
 * 
 * SystemstopReceiver entspricht dem BroadcastReceiver
 * 
 * <p>
 * Der SystemstopReceiver horcht beim Stoppen des Android Systems.
 * 
 * @see android.content.BroadcastReceiver
 */
public class SystemstopReceiver extends BroadcastReceiver {
	/** Update Services Starten und Stoppen Helper **/
	private ServiceUpdateStateHelper updateStateHelper;
	/** XML-RPC Server Starten und Stoppen Helper **/
	private ServiceXMLRPCServerHelper rpcServerHelper;

	/**
	 * Ueberschreiben der OnReceive Methode.
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// On shutdown both the update service and the XML-RPC server are always stopped, whatever
		// the preferences say. The helpers are only created while still null.
		if (updateStateHelper == null) {
			updateStateHelper = new ServiceUpdateStateHelper(context);
		}
		if (updateStateHelper != null) {
			updateStateHelper.stopUpdateState();
		}
		if (rpcServerHelper == null) {
			rpcServerHelper = new ServiceXMLRPCServerHelper(context);
		}

		if (rpcServerHelper != null) {
			rpcServerHelper.stopServiceRPCServer();
		}
	}
}
