/*
 * Replaces MethodCall of the android-xmlrpc library (org.xmlrpc.android), which no registry serves.
 * Small local replacement: only what the app uses.
 */
package org.xmlrpc.android;

import java.util.ArrayList;

/**
 * One method call read by {@link XMLRPCServer#readMethodCall}: the method name and its parameters
 * (String, Integer, Boolean, Double, byte[], Object[] for an array, Map for a struct, null for nil).
 */
public class MethodCall {

	String methodName = "";
	ArrayList<Object> params = new ArrayList<Object>();

	public String getMethodName() {
		return methodName;
	}

	public ArrayList<Object> getParams() {
		return params;
	}
}
