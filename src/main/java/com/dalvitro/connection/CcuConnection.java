package com.dalvitro.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dalvitro.homematic.util.Home24DisplayMessage;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.Home24SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Verbindung zur aktiven CCU über das XML-API Addon (HTTP GET mit Timeout, Basic Auth wenn User
 * gesetzt ist). Adresse, Id und Zugangsdaten der aktiven CCU kommen aus den Einstellungen
 * (fetchCCUIp). Ist MyHome aktiv, wird statt der CCU IP die MyHome Adresse mit ihren Zugangsdaten
 * genommen (https wenn SSL gesetzt ist).
 */
public class CcuConnection {

	/** Diese Seite fragt checkCCUTask ab: sie antwortet nur, wenn die CCU erreichbar und das XML-API installiert ist. */
	private static final String CHECK_PATH = "/addons/xmlapi/version.cgi";

	/** Zeichensatz der CCU (XML Antworten und Werte in der URL). */
	private static final String CCU_CHARSET = "ISO-8859-1";

	private Context context;
	private String interfaceName;
	private int timeout;
	private Home24SharedPreferences home24SharedPreferences;

	private int ccuId = 1;
	private String ccuIp = "";
	private String user = "";
	private String pass = "";
	private boolean ssl = false;

	/**
	 * @param interfaceName	Schnittstelle zur CCU, immer "XML-API"
	 * @param timeout		Verbindungs- und Lese-Timeout in ms
	 */
	public CcuConnection(Context context, String interfaceName, int timeout) {
		this.context = context;
		this.interfaceName = interfaceName;
		this.timeout = timeout;
		this.home24SharedPreferences = new Home24SharedPreferences(context);
	}

	/**
	 * Liest die aktive CCU aus den Einstellungen.
	 *
	 * @return die Adresse der CCU ("" wenn keine gesetzt ist)
	 */
	public String fetchCCUIp() {
		ccuId = home24SharedPreferences.getCcuId();
		if (home24SharedPreferences.isMyHomeActive()) {
			ccuIp = home24SharedPreferences.getMyHomeId();
			user = home24SharedPreferences.getMyHomeUser();
			pass = home24SharedPreferences.getMyHomePass();
			ssl = home24SharedPreferences.isMyHomeSSL();
		} else {
			ccuIp = home24SharedPreferences.getCcuIp();
			user = home24SharedPreferences.getCcuUser();
			pass = home24SharedPreferences.getCcuPass();
			ssl = false;
		}
		return ccuIp;
	}

	public int getCCUId() {
		return ccuId;
	}

	public String getCcuIp() {
		return ccuIp;
	}

	/**
	 * Prüft, ob die CCU mit dem XML-API antwortet. Blockiert bis zur Antwort oder zum Timeout,
	 * darf also nicht im UI Thread laufen.
	 */
	public boolean checkCCUTask() {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(CHECK_PATH);
			int code = connection.getResponseCode();
			Home24Log.setDebug("CCU " + ccuIp + " check: HTTP " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Home24Log.setInfo("CCU " + ccuIp + " not reachable: " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Prüft die Verbindung im Hintergrund und zeigt das Ergebnis als Meldung an. Für den UI Thread.
	 */
	public void checkCCU() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final boolean connected = checkCCUTask();
				handler.post(new Runnable() {
					public void run() {
						new Home24DisplayMessage(context, "com.dalvitro.homematic")
								.setMessage("CCU: " + ccuIp + (connected ? " connected" : " not connected"));
					}
				});
			}
		}).start();
	}

	/**
	 * Sendet einen Request (Pfad mit Query, z. B. "/addons/xmlapi/statechange.cgi?ise_id=1&new_value=1")
	 * an die CCU. Blockiert; Fehler werden nur protokolliert.
	 */
	public void sendRequest(String path) {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(path);
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				connection.getInputStream().close();
				Home24Log.setDebug("CCU request " + path);
			} else {
				Home24Log.setWarn("CCU request " + path + ": HTTP " + code);
			}
		} catch (IOException e) {
			Home24Log.setError(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * HomeMatic Script gehört zur Script Schnittstelle, die hier fehlt: mit "XML-API" wird es nur
	 * protokolliert und nicht gesendet.
	 */
	public void sendRequestOverScript(String script) {
		Home24Log.setWarn("Script not supported over " + interfaceName + ": " + script);
	}

	/**
	 * Startet ein Programm der CCU im Hintergrund; darf aus dem UI Thread gerufen werden.
	 */
	public void runProgram(final String programIseId) {
		new Thread(new Runnable() {
			public void run() {
				sendRequest("/addons/xmlapi/runprogram.cgi?program_id=" + programIseId);
			}
		}).start();
	}

	/**
	 * Holt eine XML Seite des XML-API (ISO-8859-1) und lässt sie vom Reader mit seinem Handler parsen.
	 * Verbindungsfehler kommen als SAXException.
	 *
	 * @param tclScript	nur für die Script Schnittstelle; mit "XML-API" immer ""
	 * @param xmlUrlPath	Pfad der Seite, z. B. "/addons/xmlapi/devicelist.cgi"
	 */
	public void isParserConnection(XMLReader reader, String tclScript, String xmlUrlPath) throws SAXException {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(xmlUrlPath);
			InputStream in = connection.getInputStream();
			try {
				reader.parse(new InputSource(new InputStreamReader(in, CCU_CHARSET)));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Home24Log.setError(e);
			throw new SAXException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Kodiert einen Wert für die URL (new_value=...): jedes Zeichen außer a-z, A-Z, 0-9 und ".-*_"
	 * wird als %XX im Zeichensatz der CCU (ISO-8859-1) geschrieben, das Leerzeichen als %20.
	 */
	public static String getHexDecode(String value) {
		try {
			return URLEncoder.encode(value, CCU_CHARSET).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Die URL zu einem Pfad: die Adresse wie eingegeben, wenn sie mit http:// oder https:// beginnt,
	 * sonst mit http:// davor (https:// bei MyHome mit SSL).
	 */
	String getUrl(String path) {
		String address = ccuIp.trim();
		if (!address.startsWith("http://") && !address.startsWith("https://")) {
			address = (ssl ? "https://" : "http://") + address;
		}
		if (address.endsWith("/")) {
			address = address.substring(0, address.length() - 1);
		}
		return address + path;
	}

	private HttpURLConnection openConnection(String path) throws IOException {
		if (ccuIp.trim().length() == 0) {
			throw new IOException("no CCU address set");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(getUrl(path)).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		if (user.length() > 0) {
			String login = Base64.encodeToString((user + ":" + pass).getBytes(CCU_CHARSET), Base64.NO_WRAP);
			connection.setRequestProperty("Authorization", "Basic " + login);
		}
		return connection;
	}
}
