/*
 * Starts the XML-RPC server when Wi-Fi becomes enabled and stops it while Wi-Fi is disabling;
 * every other Wi-Fi state is only logged. Only WIFI_STATE_CHANGED_ACTION is handled, and any other
 * action is ignored.
 */
package com.dalvitro.homematic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dalvitro.homematic.service.ServiceXMLRPCServerHelper;

public class WifiReceiver extends BroadcastReceiver {
	/**
	 * Created on first use and then reused by this receiver instance for both starting and
	 * stopping the server.
	 */
	private ServiceXMLRPCServerHelper helper;

	@Override
	public void onReceive(final Context context, Intent intent) {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// A missing extra defaults to WIFI_STATE_UNKNOWN, which leads only to a log entry.
			int mWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);
			if (helper == null) {
				helper = new ServiceXMLRPCServerHelper(context);
			}
			switch (mWifiState) {
			case WifiManager.WIFI_STATE_ENABLED:
				if (helper != null) {
					helper.startServiceRPCServer();
				}
				Log.i("Home24", "WIFI_STATE_ENABLED");
				break;
			case WifiManager.WIFI_STATE_DISABLED:

				Log.i("Home24", "WIFI_STATE_DISABLED");
				break;

			// The server is stopped during the disabling phase, so by the time DISABLED arrives
			// there is only a log entry to write.
			case WifiManager.WIFI_STATE_DISABLING:
				if (helper != null) {
					helper.stopServiceRPCServer();
				}
				Log.i("Home24", "WIFI_STATE_DISABLING");
				break;

			case WifiManager.WIFI_STATE_UNKNOWN:
				Log.i("Home24", "WIFI_STATE_UNKNOWN");
				break;
			default:
				Log.i("Home24", "");
			}
		}
	}
}
