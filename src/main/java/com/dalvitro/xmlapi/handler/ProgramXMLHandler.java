package com.dalvitro.xmlapi.handler;

import com.dalvitro.xmlapi.model.Program;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;

/**
 * Reads programlist.cgi: {@code <programList><program id active timestamp name description visible operate/></programList>}.
 * Older XML-API versions send no visible/operate; such programs count as visible and operable.
 */
public class ProgramXMLHandler extends XmlApiHandler {

	public ProgramXMLHandler(XmlApiValuesQueue queue) {
		super(queue);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (tag(localName, qName).equals("program")) {
			queue.add(new Program(attr(atts, "id"), attr(atts, "name"), attr(atts, "description"),
					attr(atts, "active").equals("true"), !attr(atts, "visible").equals("false"),
					!attr(atts, "operate").equals("false"), attr(atts, "timestamp")));
		}
	}
}
