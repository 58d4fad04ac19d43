/*
 * SAX handler that queues one SysVar per systemVariable element. The name and the two value names
 * pass through Translate.getString. All other attributes are kept as the raw text read.
 */
package com.dalvitro.xmlapi.handler;

import com.dalvitro.homematic.xml.Translate;
import com.dalvitro.xmlapi.model.SysVar;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;

/**
 * Reads sysvarlist.cgi: {@code <systemVariables><systemVariable name value ise_id type .../></systemVariables>}.
 * CCU placeholder names and value names like "${sysVarPresence}" are translated.
 */
public class SysvarXMLHandler extends XmlApiHandler {

	public SysvarXMLHandler(XmlApiValuesQueue queue) {
		super(queue);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (tag(localName, qName).equals("systemVariable")) {
			// Integer.parseInt throws NumberFormatException when ise_id is missing (read as "") or
			// not a number, and that ends the parse. visible is true only for the exact text
			// "true".
			queue.add(new SysVar(Translate.getString(attr(atts, "name")), Integer.parseInt(attr(atts, "ise_id")),
					attr(atts, "value"), attr(atts, "value_list"), attr(atts, "value_text"), attr(atts, "min"),
					attr(atts, "max"), attr(atts, "unit"), attr(atts, "type"), attr(atts, "subtype"),
					attr(atts, "visible").equals("true"), attr(atts, "timestamp"),
					Translate.getString(attr(atts, "value_name_0")), Translate.getString(attr(atts, "value_name_1"))));
		}
	}
}
