/*
 * SAX handler that queues one SystemNotification per notification element; any missing attribute
 * becomes "".
 */
package com.dalvitro.xmlapi.handler;

import com.dalvitro.xmlapi.model.SystemNotification;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;

/**
 * Reads systemNotification.cgi: {@code <systemNotification><notification ise_id name type timestamp/></systemNotification>}.
 */
public class SystemNotificationXMLHandler extends XmlApiHandler {

	public SystemNotificationXMLHandler(XmlApiValuesQueue queue) {
		super(queue);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// The systemNotification root element matches nothing and adds no entry.
		if (tag(localName, qName).equals("notification")) {
			queue.add(new SystemNotification(attr(atts, "ise_id"), attr(atts, "name"), attr(atts, "type"), attr(atts, "timestamp")));
		}
	}
}
