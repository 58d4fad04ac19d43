/*
 * Holds one device as DeviceXMLHandler reads it: five strings set once in the constructor, plus a
 * channel list. The handler fills that list through getChannels after the Device is already
 * queued, so readers see the channels in the same object.
 */
package com.dalvitro.xmlapi.model;

import java.util.ArrayList;

/**
 * A device of the XML-API devicelist with its channels.
 */
public class Device {

	private String name;
	private String iseId;
	private String address;
	private String interfaceName;
	private String type;
	/**
	 * Final and made empty here. getChannels hands out this list itself, so whatever is added to
	 * it shows up in the Device.
	 */
	private final ArrayList<Channel> channels = new ArrayList<Channel>();

	/**
	 * DeviceXMLHandler passes "" for any attribute the element lacks, so these are empty strings
	 * in that case, not null.
	 */
	public Device(String name, String iseId, String address, String interfaceName, String type) {
		this.name = name;
		this.iseId = iseId;
		this.address = address;
		this.interfaceName = interfaceName;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getIseId() {
		return iseId;
	}

	/** Serial number, e.g. "LEQ0100001". */
	public String getAddress() {
		return address;
	}

	/** "BidCos-RF", "BidCos-Wired", ... */
	public String getInterface() {
		return interfaceName;
	}

	/** The device type, e.g. "HM-LC-Sw1-FM". */
	public String getType() {
		return type;
	}

	/**
	 * Returns the live list, not a copy; DeviceXMLHandler adds channels through it.
	 */
	public ArrayList<Channel> getChannels() {
		return channels;
	}

	/**
	 * One channel of a device.
	 */
	public static class Channel {

		private String name;
		private String iseId;
		private String address;
		private String index;
		private String direction;
		private boolean visible;
		private boolean operate;

		/**
		 * DeviceXMLHandler sets visible and operate to true only when the attribute was exactly
		 * "true".
		 */
		public Channel(String name, String iseId, String address, String index, String direction, boolean visible, boolean operate) {
			this.name = name;
			this.iseId = iseId;
			this.address = address;
			this.index = index;
			this.direction = direction;
			this.visible = visible;
			this.operate = operate;
		}

		public String getName() {
			return name;
		}

		public String getIseId() {
			return iseId;
		}

		/** "ADDRESS:INDEX", e.g. "LEQ0100001:1". */
		public String getAddress() {
			return address;
		}

		/**
		 * Kept as the text from the XML, not parsed into a number.
		 */
		public String getIndex() {
			return index;
		}

		/** "SENDER", "RECEIVER" or "UNKNOWN". */
		public String getDirection() {
			return direction;
		}

		public boolean isVisible() {
			return visible;
		}

		public boolean isOperate() {
			return operate;
		}
	}
}
