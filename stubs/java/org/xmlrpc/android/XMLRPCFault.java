/*
 * Replaces XMLRPCFault of the android-xmlrpc library (org.xmlrpc.android), which no registry serves.
 * Small local replacement: only what the app uses.
 */
package org.xmlrpc.android;

/**
 * The server answered the call with an XML-RPC fault (message: fault string and code).
 */
public class XMLRPCFault extends XMLRPCException {

	private static final long serialVersionUID = 1L;

	public XMLRPCFault(String message) {
		super(message, null);
	}
}
