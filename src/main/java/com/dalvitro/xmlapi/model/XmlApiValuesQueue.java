package com.dalvitro.xmlapi.model;

import java.util.ArrayList;

/**
 * Collects the objects that a SAX handler reads from one XML-API answer, in document order.
 */
public class XmlApiValuesQueue {

	private final ArrayList<Object> values = new ArrayList<Object>();

	public void add(Object value) {
		values.add(value);
	}

	/**
	 * A new list with the collected objects, so a later clear() leaves the returned list as it is.
	 */
	public ArrayList<Object> getArrayList() {
		return new ArrayList<Object>(values);
	}

	public void clear() {
		values.clear();
	}
}
