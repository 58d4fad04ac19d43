/*
 * SAX handler that queues one SystemProtocolRow per row element of the protocol list.
 */
package com.dalvitro.xmlapi.handler;

import com.dalvitro.xmlapi.model.SystemProtocolRow;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;

/**
 * Reads protocol.cgi: {@code <systemProtocol><records .../><row datetime names values timestamp/></systemProtocol>}.
 */
public class SystemProtocolXMLHandler extends XmlApiHandler {

	public SystemProtocolXMLHandler(XmlApiValuesQueue queue) {
		super(queue);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// The records element is skipped, and of each row the datetime attribute is not kept.
		if (tag(localName, qName).equals("row")) {
			queue.add(new SystemProtocolRow(attr(atts, "names"), attr(atts, "values"), attr(atts, "timestamp")));
		}
	}
}
