/*
 * Talks to the Ccu over XML-RPC on port 2000 (clientWired) and port 2001 (clientRF), with the host
 * taken from the ccuIp preference by getCcuIpForRpc. startInitXml sends init to both ports with a
 * local callback URL and a session code. cancelInitXml repeats init with an empty code inside an
 * AsyncTask, so that network work runs off the caller's thread. The client fields are created
 * lazily and shared: setValueXml and getValueXml replace clientRF, and XMLRPCMethod threads read
 * it when they run.
 */
package com.dalvitro.homematic.xml;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalvitro.connection.Network;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;
import org.xmlrpc.android.XMLRPCFault;

public class XMLClient 
{
	
	private Context context;
	private XMLRPCClient clientWired;
	private XMLRPCClient clientRF;
	private SharedPreferences myPreferences;
	private Network network;

	public XMLClient( Context context )
	{
		this.context = context;
	}

	public void startInitXml() throws XMLRPCException
	{
		if(network == null)
			network = new Network( context );
		
		String sessionCode = network.fetchLocalIpAddress().replace(".", "");
		String ipLocal = "http://" + network.getLocalIpAddress();
		String ip = "";
		Log.i("Home24 XMLRPC", "XMLRPC Id: " + sessionCode );
		try
		{
			ip = getCcuIpForRpc("2000");
			if(clientWired == null)
				clientWired = new XMLRPCClient( ip );
			clientWired.call("init", ipLocal + ":51000", sessionCode);
			Log.i("Home24 XMLRPC", "new XMLRPCClient " + ipLocal + ":51000 on " + ip);
		}
		catch(Exception e){
			Log.i("Home24 XMLRPC", "not a XMLRPCClient " + ipLocal + ":51000 on " + ip);
		}
		// Each port has its own try block, so a failure on port 2000 is logged and the port 2001
		// init is still attempted.
		try
		{
			ip = getCcuIpForRpc("2001");
			if(clientRF == null)
				clientRF = new XMLRPCClient( ip );
			clientRF.call("init", ipLocal + ":51001", sessionCode);
			Log.i("Home24 XMLRPC", "new XMLRPCClient " + ipLocal + ":51001 on " + ip);

		}
		catch(Exception e){
			Log.i("Home24 XMLRPC", "not a XMLRPCClient " + ipLocal + ":51001 on " + ip);
		}
	}
	
	public void cancelInitXml()
	{
		// A new task is built on each call because an AsyncTask instance can execute only once;
		// execute() passes no arguments, so action stays empty.
		CancelInitTask runCancelInitXml = new CancelInitTask();
		runCancelInitXml.execute();
	}
	
	public void setValueXml() throws XMLRPCException
	{
		clientRF = new XMLRPCClient( getCcuIpForRpc("2001") );
		clientRF.call("setValue", "HEQ0150672:1", "STATE", "true" );
		
	}
	
	public void getValueXml() throws XMLRPCException
	{
		String interfaceId = "HEQ0150672:1";
		
		clientRF = new XMLRPCClient( getCcuIpForRpc("2001") );
		// The call runs on a separate thread that reads clientRF when it starts, so the assignment
		// above has to come first.
		XMLRPCMethod getValueCallBack = new XMLRPCMethod("getValue",	new XMLRPCMethodCallback() {
			
			public void callFinished(Object result) {
				Log.i("Home24 XMLRPC", result.toString());
			}
		});
		Object[] params = { interfaceId, "STATE" };
		getValueCallBack.call( params );
	}
	
	private String getCcuIpForRpc( String rpcPort )
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String ip = myPreferences.getString("ccuIp", "n/a").trim();
		if(ip.startsWith("http"))
		{
			String regex = "https://";
			ip = ip.replace(regex, "");
			regex = "http://";
			ip = ip.replace(regex, "");
		}
		int dp = ip.indexOf(":");
		if (dp > 0 & ip.length() > 0)
			ip = ip.substring(0, dp);
		return "http://" + ip +":"+rpcPort;
	}
	
	/**
	 * XML-RPC init
	 */
	
	private class CancelInitTask extends AsyncTask<String, Void, String>
	{
		private String action = "";

		protected String doInBackground(String... action)
		{
			if (action.length > 0)
				this.action = action[0];
			cancelInitXml();
			return null;
		}

		protected void onPostExecute(String result) {

		}
		
		private void cancelInitXml()
		{
			if(network == null)
				network = new Network( context );
			
			String ipLocal = "http://" + network.fetchLocalIpAddress();
			try
			{
				if(clientWired == null)
					clientWired = new XMLRPCClient( getCcuIpForRpc("2000") );
				// This is the same call and callback URL as in startInitXml, but with an empty
				// session code.
				clientWired.call("init", ipLocal + ":51000", ""); 
				Log.i("Home24 XMLRPC", "cancel XMLRPCClient " + ipLocal + ":51000");
			}
			catch(XMLRPCException e)
			{ 
				Log.e("Home24 XMLRPC",e.getMessage() );
			}
			catch(Exception e){
				Log.e("Home24 XMLRPC", "not cancel XMLRPCClient " + ipLocal + ":51000" );
			}
			try
			{
				if(clientRF == null)
					clientRF = new XMLRPCClient( getCcuIpForRpc("2001") );
				clientRF.call("init", ipLocal + ":51001", ""); 
				Log.i("Home24 XMLRPC", "cancel XMLRPCClient " + ipLocal + ":51001");

			}
			catch(XMLRPCException e)
			{
				Log.e("Home24 XMLRPC",e.getMessage() );
			}
			catch(Exception e){
				Log.e("Home24 XMLRPC", "not cancel XMLRPCClient " + ipLocal + ":51001");
			}
		}
	}
	
	/**
	 * Handle the XMLRPC-Call in a Thread and return the result in the callback
	 */
	public class XMLRPCMethod extends Thread 
	{
		private String method;
		private Object[] params;
		private XMLRPCMethodCallback callBack;
		private Handler handler;
		
		public XMLRPCMethod( String method, XMLRPCMethodCallback callBack )
		{
			this.method = method;
			this.callBack = callBack;
			// Handler() binds to the Looper of the constructing thread, so the object must be
			// built on a thread that has one, and results are posted back to it.
			this.handler = new Handler();
		}
		
		public void call()
		{
			call(null);
		}
		
		public void call( Object[] params )
		{
			this.params = params;
			// A Thread can be started only once, so each XMLRPCMethod instance serves a single
			// call.
			start();
		}
		
		public void run() 
		{
			try	{
				final Object result = clientRF.callEx( method, params );
				handler.post(new Runnable() 
				{
					public void run() 
					{
						callBack.callFinished( result );
					}
				});
			} 
			catch (final XMLRPCFault e)	{
				// Faults and other XML-RPC errors are only logged; callFinished is not invoked, so
				// the callback never sees a failure.
				handler.post(new Runnable()	{
					public void run() {
						Log.d("Test", "error", e);
				    }
				});
			} 
			catch (final XMLRPCException e) {
				handler.post(new Runnable() {
					public void run() {
						e.getCause();
						Log.e("Test", "error", e);
				    }
				  });
			}
			
		}
		
	}
	
	interface XMLRPCMethodCallback	{
		
		public void callFinished( Object result );
		
	}
	
}
