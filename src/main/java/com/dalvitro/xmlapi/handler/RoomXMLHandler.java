package com.dalvitro.xmlapi.handler;

import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

/**
 * Reads roomlist.cgi: {@code <roomList><room name ise_id><channel ise_id/></room></roomList>}.
 * A room has the same parts as a function, so it is read as one and added as a Function; CCU
 * placeholder names like "${roomKitchen}" are translated.
 */
public class RoomXMLHandler extends FunctionXMLHandler {

	public RoomXMLHandler(XmlApiValuesQueue queue) {
		super(queue, "room");
	}
}
