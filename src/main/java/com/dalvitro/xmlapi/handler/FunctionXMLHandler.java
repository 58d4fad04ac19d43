package com.dalvitro.xmlapi.handler;

import com.dalvitro.homematic.xml.Translate;
import com.dalvitro.xmlapi.model.Function;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;

/**
 * Reads functionlist.cgi:
 * {@code <functionList><function name description ise_id><channel address ise_id/></function></functionList>}.
 * CCU placeholder names like "${funcLight}" are translated.
 */
public class FunctionXMLHandler extends XmlApiHandler {

	private Function function;

	public FunctionXMLHandler(XmlApiValuesQueue queue) {
		super(queue);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String tag = tag(localName, qName);
		if (tag.equals("function")) {
			function = new Function(Translate.getString(attr(atts, "name")), attr(atts, "ise_id"));
			queue.add(function);
		} else if (tag.equals("channel") && function != null) {
			function.getChannelIds().add(attr(atts, "ise_id"));
		}
	}
}
