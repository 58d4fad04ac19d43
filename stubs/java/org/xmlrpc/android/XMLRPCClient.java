/*
 * Replaces XMLRPCClient of the android-xmlrpc library (org.xmlrpc.android), which no registry serves.
 * Small local replacement: only what the app uses; the calls are made by aXMLRPC (de.timroes.axmlrpc).
 */
package org.xmlrpc.android;

import java.net.MalformedURLException;
import java.net.URL;

import de.timroes.axmlrpc.XMLRPCServerException;

/**
 * XML-RPC client for one server URL (e.g. http://ccu:2001). The calls block until the answer is read.
 * A value without type in the answer is a String; arrays come back as Object[], structs as Map.
 */
public class XMLRPCClient {

	private de.timroes.axmlrpc.XMLRPCClient client;

	public XMLRPCClient(String url) {
		try {
			client = new de.timroes.axmlrpc.XMLRPCClient(new URL(url),
					de.timroes.axmlrpc.XMLRPCClient.FLAGS_DEFAULT_TYPE_STRING | de.timroes.axmlrpc.XMLRPCClient.FLAGS_NIL);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Object call(String method, Object p0, Object p1) throws XMLRPCException {
		return callEx(method, new Object[] { p0, p1 });
	}

	public Object call(String method, Object p0, Object p1, Object p2) throws XMLRPCException {
		return callEx(method, new Object[] { p0, p1, p2 });
	}

	/**
	 * Calls method with the given parameters (null: none) and returns the answer.
	 * @throws XMLRPCFault when the server answers with a fault
	 */
	public Object callEx(String method, Object[] params) throws XMLRPCException {
		try {
			return client.call(method, params == null ? new Object[0] : params);
		} catch (XMLRPCServerException e) {
			throw new XMLRPCFault(e.getMessage());
		} catch (de.timroes.axmlrpc.XMLRPCException e) {
			throw new XMLRPCException(e.getMessage(), e);
		}
	}
}
