/*
 * Runs two XML-RPC listeners that take pushed state reports and write them into the local
 * database. onHandleIntent starts the listener on port 51001 in a new thread, then runs the one on
 * port 51000 in the service's own worker thread, so both accept calls at once. Each listener
 * prefixes the state names it stores with its own label. Both register their sockets in
 * serverSockets, which onDestroy closes to end the accept loops. A timer made in the constructor
 * reruns the XML initialisation every hour until onDestroy cancels it.
 */
package com.dalvitro.homematic.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */

public class IntentServiceXMLRPCServer extends IntentService  {
	private Timer myTimer;
	/**
	 * Both listener threads add to this list. Vector's synchronised add lets them register without
	 * extra locking, and onDestroy walks the list to close the sockets.
	 */
	private final java.util.Vector<ServerSocket> serverSockets = new java.util.Vector<ServerSocket>();

	public IntentServiceXMLRPCServer() {
		super("ServiceXMLRPCServer");
		MyTimer();
	}
	
	private void MyTimer(){
		myTimer = new Timer();
		// 3600000 ms is one hour, so the first run comes an hour after creation and then one runs
		// each hour. A failed init is only logged, and the next run tries again.
		myTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					XMLClient client = new XMLClient(getApplicationContext());
					client.startInitXml();
				} catch (XMLRPCException e) {
					Log.w("Home24", "ServiceXMLRPCServer: "+"fehler beim Timer init");
				}
			}
		}, 3600000, 3600000);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent workIntent) {
		new Thread(new Runnable() { public void run() {	// RF in its own thread, so that the wired server below opens too
	     try {
            // If binding fails, for example because the port is taken, the outer IOException catch
            // ends only this thread; the wired listener below still starts.
            ServerSocket myServerSocket = new ServerSocket(51001);
            
            serverSockets.add(myServerSocket);
            // These are reset after each child call. A child with fewer than four params therefore
            // leaves the missing fields empty rather than reusing the previous child's values.
            String stateName = "", stateType = "", stateValue = "";
            XMLRPCServer server = new XMLRPCServer();
            while (true) {
                Socket mySocket = myServerSocket.accept();
                
                try {
                MethodCall call = server.readMethodCall(mySocket);
                String name = call.getMethodName();
                // A multicall carries, as its first param, an array of structs that each hold
                // methodName and params. Every struct becomes one database update, and the same
                // array is sent back as the result.
                if (name.equals("system.multicall")){
                	ArrayList<Object> params = call.getParams();
                	Object[] childMethods = (Object[]) params.get(0);
                	for (int i = 0; i < childMethods.length; i++) {
                		Map memberinfo = (Map) childMethods[i];
                		String methodname = (String) memberinfo.get("methodName");
                		Object[] mparams = (Object[]) memberinfo.get("params");
                		for (int x = 0; x < mparams.length; x++) {
                			// Param 0 is skipped; 1 gives the name, 2 the type and 3 the value.
                			// Example: params {"x", "ABC:1", "LEVEL", 0.5} give name
                			// "BidCos-RF.ABC:1", type "LEVEL" and value "0.5".
                			switch(x){
                			    case 1: stateName = "BidCos-RF." + getString(mparams[x]);break;
                			    case 2: stateType = getString(mparams[x]);break;
                			    case 3: stateValue = getString(mparams[x]);break;
                			    default: break;
                			}
                		}
                		DataBaseHelperSDK11.updateStateFromRPC(getApplicationContext(), stateName, stateType, stateValue);
                		stateName = "";
                		stateType = "";
                		stateValue = "";
                	}
                	server.respond(mySocket, childMethods);
                } else if (name.equals("event")) {
                	Log.d("Home24", "XML Server RF respond - Method: "+ name);
                	ArrayList<Object> params = call.getParams();
                	// The reply is the two string params joined, so "a" and "b" give "ab". A
                	// non-string param throws and falls to the catch below.
                	String s1 = (String) params.get(0);
                	String s2 = (String) params.get(1);
                	server.respond(mySocket, new Object[] { s1+s2 });
                } else {
                	Log.d("Home24", "XML Server RF respond null - Method: "+ name);
                	// Unknown method names get a null result rather than an error.
                	server.respond(mySocket, null);
                }
                } catch (Exception e) {	// a bad call or connection ends only itself
                	Log.w("Home24", "ServiceXMLRPCServer: " + "Exception " + e);
                	mySocket.close();
                }
            }
        } catch (IOException e) {
            Log.w("Home24", "ServiceXMLRPCServer: " + "IOException " + e);
        }
		}}).start();
	    
	     // This runs on the worker thread and only leaves its loop when the socket fails or is
	     // closed. Later intents to this service wait behind it until then.
	     try {
	            ServerSocket myServerSocket = new ServerSocket(51000);
	            
	            serverSockets.add(myServerSocket);
	            String stateName = "", stateType = "", stateValue = "";
	            XMLRPCServer server = new XMLRPCServer();
	            while (true) {
	                Socket mySocket = myServerSocket.accept();
	                
	                try {
	                MethodCall call = server.readMethodCall(mySocket);
	                String name = call.getMethodName();
	                if (name.equals("system.multicall")){
	                	ArrayList<Object> params = call.getParams();
	                	Object[] childMethods = (Object[]) params.get(0);
	                	for (int i = 0; i < childMethods.length; i++) {
	                		Map memberinfo = (Map) childMethods[i];
	                		String methodname = (String) memberinfo.get("methodName");
	                		Object[] mparams = (Object[]) memberinfo.get("params");
	                		for (int x = 0; x < mparams.length; x++) {
	                			switch(x){
	                			    // Decoding matches the RF listener, except that names get the
	                			    // wired prefix: "ABC:1" becomes "BidCos-Wired.ABC:1".
	                			    case 1: stateName = "BidCos-Wired." + getString(mparams[x]);break;
	                			    case 2: stateType = getString(mparams[x]);break;
	                			    case 3: stateValue = getString(mparams[x]);break;
	                			    default: break;
	                			}
	                		}
	                		DataBaseHelperSDK11.updateStateFromRPC(getApplicationContext(), stateName, stateType, stateValue);
	                		stateName = "";
	                		stateType = "";
	                		stateValue = "";
	                	}
	                	server.respond(mySocket, childMethods);
	                } else if (name.equals("event")) {
	                	Log.d("Home24", "XML Server RF respond - Method: "+ name);
	                	ArrayList<Object> params = call.getParams();
	                	String s1 = (String) params.get(0);
	                	String s2 = (String) params.get(1);
	                	server.respond(mySocket, new Object[] { s1+s2 });
	                } else {
	                	Log.d("Home24", "XML Server RF respond null - Method: "+ name);
	                	server.respond(mySocket, null);
	                }
	                } catch (Exception e) {	// a bad call or connection ends only itself
	                	Log.w("Home24", "ServiceXMLRPCServer: " + "Exception " + e);
	                	mySocket.close();
	                }
	            }
	        } catch (IOException e) {
	            Log.w("Home24", "ServiceXMLRPCServer: " + "IOException " + e);
	        }

	}

	@Override
	public void onDestroy() {
		// Closing each socket makes its blocked accept throw, which ends both listener loops.
		// Close errors are ignored so that one failure does not keep the other socket open.
		myTimer.cancel();
		for (ServerSocket s : serverSockets) try { s.close(); } catch (IOException e) {}
		super.onDestroy();
	}

	/**
	 * Any param becomes its trimmed toString form, so Boolean true arrives as "true". A null param
	 * throws, and the per-connection catch handles it.
	 */
	private String getString(Object mobject) {
		String mString;
		if (mobject instanceof String){
			mString = mobject.toString().trim();
		} else {
			mString = mobject.toString().trim();
		}
		return mString;
	}
}
