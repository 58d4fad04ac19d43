package com.dalvitro.xmlapi.handler;

import com.dalvitro.homematic.xml.Translate;
import com.dalvitro.xmlapi.model.Function;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;

/**
 * Reads roomlist.cgi: {@code <roomList><room name ise_id><channel ise_id/></room></roomList>}.
 * A room has the same parts as a function, so it is added as a Function; CCU placeholder names
 * like "${roomKitchen}" are translated.
 */
public class RoomXMLHandler extends XmlApiHandler {

	private Function room;

	public RoomXMLHandler(XmlApiValuesQueue queue) {
		super(queue);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String tag = tag(localName, qName);
		if (tag.equals("room")) {
			room = new Function(Translate.getString(attr(atts, "name")), attr(atts, "ise_id"));
			queue.add(room);
		} else if (tag.equals("channel") && room != null) {
			room.getChannelIds().add(attr(atts, "ise_id"));
		}
	}
}
