/*
 * SAX handler that turns the devicelist into Device objects. Each device element creates a Device
 * and queues it right away. The channel elements after it are added to that last Device. Channels
 * that come before any device are dropped.
 */
package com.dalvitro.xmlapi.handler;

import com.dalvitro.xmlapi.model.Device;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;

/**
 * Reads devicelist.cgi: {@code <deviceList><device ...><channel .../></device></deviceList>}.
 * Adds one Device with its channels per device.
 */
public class DeviceXMLHandler extends XmlApiHandler {

	private Device device;

	public DeviceXMLHandler(XmlApiValuesQueue queue) {
		super(queue);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String tag = tag(localName, qName);
		if (tag.equals("device")) {
			device = new Device(attr(atts, "name"), attr(atts, "ise_id"), attr(atts, "address"),
					attr(atts, "interface"), attr(atts, "device_type"));
			// Queued before its channels are read; they are added later to this same object.
			queue.add(device);
		} else if (tag.equals("channel") && device != null) {
			// visible and operate are true only for the exact text "true"; a missing attribute
			// reads as "" and gives false.
			device.getChannels().add(new Device.Channel(attr(atts, "name"), attr(atts, "ise_id"), attr(atts, "address"),
					attr(atts, "index"), attr(atts, "direction"), attr(atts, "visible").equals("true"),
					attr(atts, "operate").equals("true")));
		}
	}
}
