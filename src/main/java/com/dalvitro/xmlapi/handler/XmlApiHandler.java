package com.dalvitro.xmlapi.handler;

import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Common part of the XML-API handlers: the queue they fill and the reading of element and
 * attribute names.
 */
abstract class XmlApiHandler extends DefaultHandler {

	protected final XmlApiValuesQueue queue;

	XmlApiHandler(XmlApiValuesQueue queue) {
		this.queue = queue;
	}

	/**
	 * The element name: a parser without namespace support gives it in qName, Android's parser in
	 * localName.
	 */
	static String tag(String localName, String qName) {
		return qName != null && qName.length() > 0 ? qName : localName;
	}

	/**
	 * An attribute's value, "" when the element does not carry it (older XML-API versions leave
	 * some out).
	 */
	static String attr(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		return value == null ? "" : value;
	}
}
