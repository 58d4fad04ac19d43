package com.dalvitro.connection;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dalvitro.homematic.util.Home24Log;

/**
 * Die eigene IP Adresse des Telefons im WLAN. Unter dieser Adresse meldet sich der XML-RPC Server
 * des Telefons bei der CCU an.
 */
public class Network {

	/** Ohne WLAN Adresse (z. B. kein WLAN verbunden) wird die eigene Loopback Adresse genommen. */
	private static final String NO_WIFI_IP = "127.0.0.1";

	private Context context;
	private String localIpAddress = NO_WIFI_IP;

	public Network(Context context) {
		this.context = context;
	}

	/**
	 * Liest die IPv4 Adresse des WLANs neu aus und merkt sie sich.
	 *
	 * @return die Adresse mit Punkten, z. B. "192.168.0.20"
	 */
	public String fetchLocalIpAddress() {
		localIpAddress = NO_WIFI_IP;
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
				localIpAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
			}
		}
		Home24Log.setDebug("Local IP: " + localIpAddress);
		return localIpAddress;
	}

	/**
	 * @return die zuletzt mit fetchLocalIpAddress gelesene Adresse
	 */
	public String getLocalIpAddress() {
		return localIpAddress;
	}
}
