package com.dalvitro.camera;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import android.util.Base64;

/**
 * Gemeinsame Einstellungen der Kamera Ansichten und ihr Verbindungsaufbau
 * 
 */
public class CameraSettings
{
	/** Timeout in ms für die Verbindungen der Kamera Ansichten; gilt für jede danach erstellte Ansicht */
	public static int CONNECT_TIMEOUT = 6000;

	/**
	 * Öffnet eine HTTP Verbindung zur Kamera mit dem Timeout und, wenn ein Benutzer angegeben ist,
	 * mit Basic Auth
	 * 
	 * @return noch nicht verbundene Verbindung
	 */
	static HttpURLConnection openConnection(String url, String user, String pass) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(CONNECT_TIMEOUT);
		if (user != null && user.length() > 0)
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString((user + ":" + pass).getBytes("UTF-8"), Base64.NO_WRAP));
		return connection;
	}

	/**
	 * Setzt Benutzer und Passwort in eine RTSP URL (rtsp://user:pass@host/...), so gibt der
	 * MediaPlayer sie an die Kamera weiter
	 */
	static String addUserToUrl(String url, String user, String pass)
	{
		if (user == null || user.length() == 0)
			return url;
		return url.replaceFirst("://", "://" + user + ":" + pass + "@");
	}
}
