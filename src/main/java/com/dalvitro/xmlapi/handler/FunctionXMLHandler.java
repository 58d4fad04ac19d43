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

	/** The element of one group: "function", or "room" for the roomlist */
	private final String groupTag;
	private Function function;

	public FunctionXMLHandler(XmlApiValuesQueue queue) {
		this(queue, "function");
	}

	FunctionXMLHandler(XmlApiValuesQueue queue, String groupTag) {
		super(queue);
		this.groupTag = groupTag;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String tag = tag(localName, qName);
		if (tag.equals(groupTag)) {
			function = new Function(Translate.getString(attr(atts, "name")), attr(atts, "ise_id"));
			queue.add(function);
		} else if (tag.equals("channel") && function != null) {
			function.getChannelIds().add(attr(atts, "ise_id"));
		}
	}
}
