package com.dalvitro.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Prüft die Netzverbindung des Telefons. Die CCU ruft den XML-RPC Server und den Gong Server des
 * Telefons im Heimnetz auf, deshalb zählt nur ein verbundenes WLAN.
 */
public class MyConnectivityManager {

	/**
	 * @return true, wenn das aktive Netz ein verbundenes WLAN ist
	 */
	public static boolean pruefConnManager(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
