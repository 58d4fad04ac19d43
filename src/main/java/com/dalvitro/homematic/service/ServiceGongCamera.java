/*
 * A foreground service listens on port 51003 for one-line requests, takes a camera name from a
 * camname parameter and broadcasts it to the app. onCreate shows the foreground notification and
 * starts the listener thread. onDestroy closes the server socket to end that thread and clears the
 * notification. For each connection, one line is read, a broadcast is sent if a name is found, and
 * an echo reply goes out before the close.
 */
package com.dalvitro.homematic.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.StatusMeldung;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class ServiceGongCamera extends Service {
	public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.dalvitro.homematic.service.ServiceGongCamera";

	private Thread GongCamServerThread;
	private ServerSocket myServerSocket;
	private StatusMeldung meldung;
	/**
	 * Any failure ends getServer and with it the listener thread, including the socket being
	 * closed by stopServer; only logging happens here.
	 */
	private Runnable GongCamThread = new Runnable() {
		@Override
		public synchronized void run() {
				try {
					getServer(51003);
				} catch (IOException e) {
					Log.w("Home24 GongCam", "GongCam: " + "IOException " + e);
				} catch (Exception e) {
					Log.w("Home24 GongCam", "GongCam: " + "XmlPullParserException " + e);
				}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void runForeground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // since android 8
			meldung.createForegroundServiceNotifi(getResources().getString(R.string.app_servicestate),"Service is running");
			startForeground(StatusMeldung.MELDUNG_ID, meldung.getMyNotification());
			
		}
	}

	@Override
	public void onCreate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			MyStrictMode.setStricteMode();
		}
		super.onCreate();
		meldung = new StatusMeldung(getApplicationContext(), "Home24", "com.dalvitro.homematic", Home24.class);
		runForeground();
		startServer();
	}

	@Override
	public void onDestroy() {
		stopServer();
		if (meldung != null) {
			meldung.clearMeldung();
			meldung = null;
		}
		super.onDestroy();
	}
	
	private void getServer(int serverport) throws Exception, IOException{
		// The socket is bound once per service instance, and later calls reuse it.
		if (myServerSocket == null) {
			myServerSocket = new ServerSocket(serverport);
		}
		while (true) {
			Socket mySocket = myServerSocket.accept();
			String inputMessage = "";
			String camName = "";
			
			try {
			BufferedReader puffer = new BufferedReader(new InputStreamReader(mySocket.getInputStream(), "UTF-8"));
			PrintWriter writer = new PrintWriter(mySocket.getOutputStream(), true);
			inputMessage = puffer.readLine();
			try {
				// The line must contain /camname or ?camname after its first character. A null
				// line, from a caller who sent nothing, throws here and is swallowed, so only the
				// reply follows.
				if(inputMessage.indexOf("/camname") > 0 || inputMessage.indexOf("?camname") > 0){
					camName = ServiceGongCamera.getCamName(inputMessage);
					Log.d("Home24 GongCam", "input: " + inputMessage);
					if (camName.length() > 0){
						Log.d("Home24 GongCam", "Cam Name: " +camName);
						// Camname sende an Intent
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.dalvitro.homematic.GONG_CAM_RECEIVER");
						broadcastIntent.putExtra("camName",camName);
						sendBroadcast(broadcastIntent);
					} else {
						Log.d("Home24 GongCam", "input Cam Name is unknown " +camName);
					}
					
				}
			} catch (Exception e) {
				// nix machen
			}
			// Every connection gets this reply, even when no name was found.
			writer.println("Request from Home24 "+inputMessage);
			} catch (IOException e) {	// the caller went away: only this connection ends
				Log.w("Home24 GongCam", "GongCam: " + "IOException " + e);
			}
			mySocket.close();
		}
	}	
	
	private synchronized void startServer(){
		if(GongCamServerThread == null){
			GongCamServerThread = new Thread(GongCamThread);
			GongCamServerThread.start();
		}
	}
	
	/**
	 * interrupt alone does not wake a thread blocked in accept. Closing the socket makes accept
	 * throw, and that ends the loop in getServer.
	 */
	private synchronized void stopServer(){
		if(GongCamServerThread != null){
			Thread moribund = GongCamServerThread;
			GongCamServerThread = null;
			moribund.interrupt();
		}
		try { if (myServerSocket != null) myServerSocket.close(); } catch (IOException e) {}
	}
	
	/**
	 * Example: "GET /?camname=Door%20Cam HTTP/1.1" gives start 6, the first ? at 5 (not after
	 * start) and HTTP at 25. The text from 14 up to 25 is "Door%20Cam ", which is decoded and
	 * trimmed to "Door Cam".
	 */
	private static String getCamName(String imessage){
		String rueck = "";
		String suchwort = "camname=";
		// Uppercasing http lets the HTTP search below also find a lowercase form.
		String message = imessage.replace("http", "HTTP");
		if (message.length() > 0){
			int start = message.indexOf(suchwort);
			int mitte = message.indexOf("?");
			int end = message.indexOf("HTTP");
			// Requiring start > 0 rejects a missing key and a key at position 0; in both cases the
			// result stays empty.
			if (start > 0){
				rueck = message.substring(start+suchwort.length());
				if(mitte > start){
					rueck = rueck.substring(0, mitte-(start+suchwort.length()));
				} else if (end > start){
					rueck = rueck.substring(0, end-(start+suchwort.length()));
				}
				// Only the listed escapes are decoded, and any other %xx sequence stays as it is.
				rueck = rueck.replace("HTTP", "")
						.replace("%20", " ")
						.replace("%7C", "|")
						.replace("%C3%A4", "ä")
						.replace("%C3%B6", "ö")
						.replace("%C3%BC", "ü")
						.replace("%C3%84", "Ä")
						.replace("%C3%96", "Ö")
						.replace("%C3%9C", "Ü")
						.replace("%C3%9F", "ß")
						.trim();
			} 
		}
		return rueck;
	}
}
