package com.dalvitro.homematic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.dao.DAOHelper;
import com.dalvitro.homematic.service.ServiceUpdateStateHelper;
import com.dalvitro.homematic.service.ServiceXMLRPCServerHelper;
import com.dalvitro.homematic.util.Home24SharedPreferences;

/**
 * 
 * SystemstartReceiver entspricht dem BroadcastReceiver
 * 
 * <p>
 * Der SystemstartReceiver horcht beim Starten des Android Systems.
 * 
 * Ermittelt die IP-Adresse und die Id der CCU und startet, sofern in den
 * Einstellungen aktiviert, das Update und den XML-RPC Server.
 * 
 * 
 * @see android.content.BroadcastReceiver
 */
public class SystemstartReceiver extends BroadcastReceiver {
	/** IP-Adresse der CCU **/
	public static String ccuIp;
	public static long aktualTime;
	public static long waitTime;
	/** Speichern und Herunterladen von lokalen Daten **/
	Home24SharedPreferences home24SharedPreferences;
	/** Verbindung zur CCU **/
	private CcuConnection ccuConnection;
	/** Update Services Starten und Stoppen Helper **/
	private ServiceUpdateStateHelper updateStateHelper;
	/** XML-RPC Server Starten und Stoppen Helper **/
	private ServiceXMLRPCServerHelper rpcServerHelper;

	/**
	 * 
	 * Ueberschreiben der OnReceive Methode.
	 * <p>
	 * Ermittelt die IP-Adresse und die Id der CCU und versucht, sofern in den
	 * Einstellungen aktiviert, das Update und den XML-RPC Server zu starten.
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Home24", "SystemStart");

		home24SharedPreferences = new Home24SharedPreferences(context);

		/** Intilialisiere ccuConnection, damit ip gefunden werden kann. **/
		if (ccuConnection == null) {
			// Only created while still null, so one receiver instance keeps the same connection.
			ccuConnection = new CcuConnection(context, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}
		// The IP lookup and the CCU id update run before the preference check, so they happen even
		// when start-up updates are off.
		ccuConnection.fetchCCUIp();

		/** Aktualisieren sofern bekannt, vorhanden CCU-Id **/
		DAOHelper.CCU_ID = ccuConnection.getCCUId();

		/** Pruefe ob bei START Systemupdate gestartet werden sollte. **/
		if (!home24SharedPreferences.isSystemStartUpdateService()) {
			// When start-up updating is off, neither the update service nor the XML-RPC server is
			// started.
			return;
		}
		if (updateStateHelper == null) {
			updateStateHelper = new ServiceUpdateStateHelper(context);
		}

		if (updateStateHelper != null) {
			// The update service gets the connection whose IP was just fetched.
			updateStateHelper.startUpdateState(ccuConnection);
		}

		if (rpcServerHelper == null) {
			rpcServerHelper = new ServiceXMLRPCServerHelper(context);
		}
		if (rpcServerHelper != null) {
			// The XML-RPC server is only started here when start-up updating is enabled.
			rpcServerHelper.startServiceRPCServer();
		}
	}
}
