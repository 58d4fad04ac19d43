/*
 * SAX handler that queues one State per channel element of the statelist. Each datapoint element
 * after it is added to that channel. The device elements around the channels create nothing of
 * their own.
 */
package com.dalvitro.xmlapi.handler;

import com.dalvitro.xmlapi.model.State;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;

/**
 * Reads statelist.cgi and state.cgi:
 * {@code <stateList><device><channel name ise_id><datapoint .../></channel></device></stateList>}.
 * Adds one State per channel with its datapoints.
 */
public class StateXMLHandler extends XmlApiHandler {

	private State state;

	public StateXMLHandler(XmlApiValuesQueue queue) {
		super(queue);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String tag = tag(localName, qName);
		// Only channels are matched, so device attributes are not kept anywhere.
		if (tag.equals("channel")) {
			state = new State(attr(atts, "name"), attr(atts, "ise_id"));
			queue.add(state);
		} else if (tag.equals("datapoint") && state != null) {
			state.getDatapoints().add(new State.Datapoint(attr(atts, "name"), attr(atts, "type"), attr(atts, "ise_id"),
					attr(atts, "value"), attr(atts, "valuetype"), attr(atts, "valueunit"), attr(atts, "timestamp"),
					attr(atts, "operations")));
		}
	}
}
