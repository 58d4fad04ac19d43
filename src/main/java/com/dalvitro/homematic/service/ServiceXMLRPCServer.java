/*
 * An Android service that hosts two XML-RPC listeners, BidCos-RF on port 51001 and BidCos-Wired on
 * port 51000, each blocking on its own thread. A system.multicall call is unpacked into (name,
 * type, value) triples. updateState writes each triple to the database and broadcasts view and
 * widget update intents. Other known methods get fixed replies, and unknown ones get a null reply.
 * onCreate sets up the notification, goes to the foreground on O and later, starts both threads
 * and schedules an hourly re-initialisation of the XMLClient. onDestroy closes the listening
 * sockets, interrupts the threads, cancels the timer and the client, and clears the notification.
 * The listener threads and stopServer share the serverSockets list.
 */
package com.dalvitro.homematic.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.StatusMeldung;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.DeviceCreator;
import com.dalvitro.homematic.xml.XMLClient;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlrpc.android.MethodCall;
import org.xmlrpc.android.XMLRPCException;
import org.xmlrpc.android.XMLRPCServer;

public class ServiceXMLRPCServer extends Service {
	// XMLRPC
	private Thread RFServerThread;
	/**
	 * A null value means the listener is not started. startServer checks these fields and
	 * stopServer resets them.
	 */
	private Thread WiredServerThread;
	/**
	 * Created lazily by the hourly timer task on the timer thread, and cancelled and cleared in
	 * onDestroy.
	 */
	private XMLClient client;
	private Timer myTimer;
	/**
	 * Filled by the listener threads and iterated by stopServer on another thread, so a
	 * synchronized Vector is used.
	 */
	private final java.util.Vector<ServerSocket> serverSockets = new java.util.Vector<ServerSocket>();

	/**
	 * Created in onCreate before runForeground and updateState use it, and cleared in onDestroy.
	 */
	private StatusMeldung myMeldung;

	public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.dalvitro.homematic.service.ServiceXMLRPCServer";
	//==============================================================================
	@Override
	public IBinder onBind(Intent args) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}	 // --- IBinder onBind
	
	//==============================================================================

	private void runForeground(){
		// Below Android O no foreground notification is posted, and the service runs as a plain
		// started service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			myMeldung.createForegroundServiceNotifi(getResources().getString(R.string.app_serviceRpc), "Service is running");
			startForeground(StatusMeldung.MELDUNG_ID, myMeldung.getMyNotification());
		}
	}

	@Override
	public void onCreate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			MyStrictMode.setStricteMode();
		}
		super.onCreate();
		// Must be created before runForeground, which reads its notification.
		myMeldung = new StatusMeldung(getApplicationContext(), "Home24", "com.dalvitro.homematic", Home24.class);
		runForeground();
		startServer();
		MyTimer();
	}	 // --- onCreate

	@Override
	public void onDestroy() {
		stopServer();
		// myTimer is always assigned in onCreate, so it is non-null here.
		myTimer.cancel();
		if ( client != null ) {
			client.cancelInitXml();
			client = null;
		}	// init timer
		if (myMeldung != null){
			myMeldung.clearMeldung();
			myMeldung = null;
		}
		super.onDestroy();
	}	 // --- onDestroy

	//==============================================================================
	// re-initializes the XMLRPC client once an hour
	private void MyTimer() {
		myTimer = new Timer();
		// The first run comes after one hour and then one every hour: 60 * 60 * 1000 = 3,600,000
		// ms. The client is created on first use and reused afterwards.
		myTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					if ( client == null )	client = new XMLClient(getApplicationContext());
					client.startInitXml();
					Log.i("Home24 XMLRPC", "new init XMLRPC Client");
				} catch (XMLRPCException e) {
					Log.e("Home24 XMLRPC","ServiceXMLRPCServer: ServiceXMLRPCServer fehler beim Timer init" + e.getMessage(), e);
				}
			}
		}, 60 * 60 * 1000, 60 * 60 * 1000);
	}	// -- MyTimer
	
	//==============================================================================
	private void getServer(String ServiceType, int port) throws Exception, IOException, XmlPullParserException {
		// If the port is already bound, this throws. The exception reaches the thread's Runnable,
		// which logs it, and that listener thread ends.
		ServerSocket myServerSocket = new ServerSocket(port);
		// Registered so stopServer can close it. Closing makes the accept() call below throw.
		// Because accept() sits outside the per-connection try, the exception leaves the loop and
		// ends the thread.
		serverSockets.add(myServerSocket);

		Socket mySocket = null;
		XMLRPCServer server = new XMLRPCServer();
		// These hold one call part at a time. They are reset after each part.
		String stateName = "", stateType = "", stateValue = "";	// each server thread its own state
		while (true) {
			// endless waiting, until client is connected
			mySocket = myServerSocket.accept();
			try {
			// parse method call
			MethodCall methodCall = server.readMethodCall(mySocket);
			// Trimmed so that trailing blanks in the method name still match the comparisons
			// below.
			String methodName = methodCall.getMethodName().trim();	// get and del the blanks at last
			// 3 parameters are usualy unknown as well as the datetype - they will be just strings
			if ( methodName.equals("system.multicall") ) {
				Log.i("Home24 XMLRPC", "XML Server " + ServiceType + " respond - Method: " + methodName);
				ArrayList<?> params = methodCall.getParams();
				// The first parameter must be an array of structs, each with "methodName" and
				// "params". Any cast failure goes to the outer catch, which closes the connection
				// without a reply.
				Object[] array = (Object[]) params.get(0);
				Object rpcAnswer = null;
				for (int x = 0; x < array.length; x++) {
					Map<?, ?> callStruct = (Map<?, ?>) array[x];
					String methodNamePart = (String)callStruct.get("methodName");
					Object[] paramsPart = (Object[]) callStruct.get("params");
					// Parameters are read by position: index 1 is the address, prefixed with the
					// service type; index 2 is the type; index 3 is the value. Index 0 and
					// anything beyond 3 are ignored. For example, ["x", "ABC:1", "STATE", "true"]
					// on RF gives "BidCos-RF.ABC:1", "STATE", "true".
					for (int i = 0; i < paramsPart.length; i++) {
						switch (i) {
							case 1: stateName = ServiceType + "." + getString(paramsPart[i]);
								break;
							case 2: stateType = getString(paramsPart[i]);
								break;
							case 3: stateValue = getString(paramsPart[i]);
								break;
							default:
								break;
						}	// case
					}	// for
					try {
						// A failure for one part is logged, and the remaining parts are still
						// processed.
						updateState(stateName, stateType, stateValue);
					} catch (Exception e) {	Log.e("Home24 XMLRPC", "Update Exception ", e);	}
					// The reset keeps a part with fewer parameters from inheriting the previous
					// part's values.
					stateName = "";
					stateType = "";
					stateValue = "";
				}	// for x
				// send response to client
				// return value could be any type
				rpcAnswer = array;
				// The reply echoes the received array of call structs.
				server.respond(mySocket, rpcAnswer);
			} else if ( methodName.equals("event") ) {
				Log.i("Home24 XMLRPC", "XML Server " + ServiceType + " respond - Method: " + methodName);
				ArrayList<?> params = methodCall.getParams();
				Object[] rpcAnswer = new Object[1];
				// The reply is the first two parameters concatenated. A parameter that is not a
				// String fails the cast and ends this connection through the catch below.
				String xmlrpcAdress = (String)params.get(0);
				String xmlrpcAdressWired = (String)params.get(1);
				rpcAnswer[0] = xmlrpcAdress + xmlrpcAdressWired;
				server.respond(mySocket, rpcAnswer);
			} else if ( methodName.equals("system.listMethods") ) {
				Log.i("Home24 XMLRPC", "XML Server " + ServiceType + " respond - Method: " + methodName);
				Object[] rpcAnswer = new Object[1];
				// Only "event" is advertised as a supported method.
				rpcAnswer[0] = "event";
				server.respond(mySocket, rpcAnswer);
			} else if ( methodName.equals("listDevices") ) {
				Log.i("Home24 XMLRPC", "XML Server " + ServiceType + " respond - Method: " + methodName);
				Object[] rpcAnswer = new Object[1];
				// Replies with a single empty string.
				rpcAnswer[0] = "";
				server.respond(mySocket, rpcAnswer);
			} else if ( methodName.equals("newDevices") ) {
				Log.i("Home24 XMLRPC", "XML Server " + ServiceType + " respond - Method: " + methodName);
				Object[] rpcAnswer = new Object[1];
				// Replies with a single empty string, the same as listDevices.
				rpcAnswer[0] = "";
				server.respond(mySocket, rpcAnswer);
			} else  {												// any other method
				Log.w("Home24 XMLRPC", "XML Server RF respond null - Method: " + methodName);
				// Any method not matched above gets a null reply.
				server.respond(mySocket, null);
			}
			} catch (Exception e) {	// a bad call or connection ends only itself, not the server
				Log.w("Home24 XMLRPC", "XML Server " + ServiceType + ": Exception " + e);
				// The connection socket is closed only on this failure path.
				mySocket.close();
			}
		}	// while true
	}	// --- getServer

	//==============================================================================
	private Runnable RFThread = new Runnable() {
		public synchronized void run() {
			String ServiceType = "BidCos-RF";
			// The RF listener's port. The Wired listener uses 51000.
			int port = 51001;
			try {
				getServer(ServiceType, port);
			} catch (IOException e) {
				Log.w("Home24 XMLRPC", "ServiceXMLRPCServer " + ServiceType + ": IOException " + e);
			} catch (XmlPullParserException e) {
				Log.w("Home24 XMLRPC", "ServiceXMLRPCServer " + ServiceType + ": XmlPullParserException " + e);
			} catch (Exception e){
				Log.w("Home24 XMLRPC", "ServiceXMLRPCServer " + ServiceType + ": Exception " + e);
			}
		}
	};

	//==============================================================================
	private Runnable WiredThread = new Runnable() {
		public synchronized void run() {
			String ServiceType = "BidCos-Wired";
			int port = 51000;
			try {
				getServer(ServiceType, port);
			} catch (IOException e) {
				Log.w("Home24 XMLRPC", "ServiceXMLRPCServer " + ServiceType + ": IOException " + e);
			} catch (XmlPullParserException e) {
				Log.w("Home24 XMLRPC", "ServiceXMLRPCServer " + ServiceType + ": XmlPullParserException " + e);
			} catch (Exception e){
				Log.w("Home24 XMLRPC", "ServiceXMLRPCServer " + ServiceType + ": IOException " + e);
			}
		}
	};

	//==============================================================================
	// start XMLRPC thread to listen on every XML messages
	private synchronized void startServer() {
		// The null checks keep a repeated call from starting a second thread for either interface.
		if (RFServerThread == null) {
			RFServerThread = new Thread(RFThread);
			RFServerThread.start();
		}
		if (WiredServerThread == null) {
			WiredServerThread = new Thread(WiredThread);
			WiredServerThread.start();
		}
	}

	//==============================================================================
	private synchronized void stopServer() {
		Thread moribund;
		// The sockets are closed first because a thread blocked in ServerSocket.accept does not
		// react to interrupt(). Closing the socket is what unblocks it.
		for (ServerSocket s : serverSockets) try { s.close(); } catch (IOException e) {}
		if (RFServerThread != null) {
			// The field is cleared before the interrupt, so startServer can later create a fresh
			// thread.
			moribund = RFServerThread;
			RFServerThread = null;
			moribund.interrupt();
		}
		if (WiredServerThread != null) {
			moribund = WiredServerThread;
			WiredServerThread = null;
			moribund.interrupt();
		}
	}

	//==============================================================================
	private String getString(Object object) {
		// Returns the trimmed toString() of any object. A null parameter throws
		// NullPointerException here, and that ends the current connection through the
		// per-connection catch.
		String back = "";
		if (object instanceof String) {
			back = object.toString().trim();
		} else {
			back = object.toString().trim();
		}
		return back;
	}
	
	//==============================================================================
	private void updateState(String stateName, String stateType, String stateValue) {
		// database access on XMLRPCServer Thread
		if ( !GlobalDataPool.runManualUpdateService && !GlobalDataPool.runUpdateService && !GlobalDataPool.runDeviceView &&
				 !GlobalDataPool.userIsInPreferences &&
				 !compareStateType(DeviceCreator.HM_STATE_TYPE_NOT_USED, stateType) &&
				 !stateType.startsWith("ERROR") && !stateType.startsWith("ADJUSTING") ) {
				// Reached only when no manual update, update service, device view or preferences
				// screen is active. The type must also not appear in HM_STATE_TYPE_NOT_USED, and
				// must not start with "ERROR" or "ADJUSTING".
				myMeldung.createRPCInit();
				// The database write runs on the calling listener thread.
				DataBaseHelperSDK11.updateStateFromRPC(getApplicationContext(), stateName, stateType, stateValue);

				// Meldung an die View raus
				final Intent intentView = new Intent();
				// Receivers must register this exact action string to refresh their view.
				intentView.setAction("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
				sendBroadcast(intentView);

				// Meldung an das Widget raus
				final Intent intentWidget = new Intent();
				// This second broadcast asks widgets to refresh after the same update.
				intentWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				sendBroadcast(intentWidget);
		}
	}	// ---updateState---


	//==============================================================================
	private boolean compareStateType(String[] myArray, String compare) {
		// An exact, case-sensitive linear match. An empty array always gives false.
		for(int i = 0; i < myArray.length; i++) {
			if(myArray[i].equals(compare))
				return true;
		}
		return false;
	}	// ---compareStateType---
	
}	 // --- Class ServiceXMLRPCServer
//==============================================================================
