/*
 * Replaces XMLRPCException of the android-xmlrpc library (org.xmlrpc.android), which no registry serves.
 * Small local replacement: only what the app uses.
 */
package org.xmlrpc.android;

/**
 * A failed XML-RPC call (no connection, bad answer, ...). The cause is the exception of the transport.
 */
public class XMLRPCException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
