package com.dalvitro.xmlapi.model;

import java.util.ArrayList;

/**
 * A favourite of the XML-API favoritelist with its entries (channels, programs, system variables).
 */
public class Favorite {

	private String name;
	private String id;
	private final ArrayList<Channel> channels = new ArrayList<Channel>();

	public Favorite(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/** The favourite's ise_id. */
	public String getId() {
		return id;
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	/**
	 * One entry of a favourite.
	 */
	public static class Channel {

		private String iseId;
		private String name;
		private String type;

		public Channel(String iseId, String name, String type) {
			this.iseId = iseId;
			this.name = name;
			this.type = type;
		}

		public String getIseId() {
			return iseId;
		}

		public String getName() {
			return name;
		}

		/** "CHANNEL", "PROGRAM", "SYSVAR" or "UNKNOWN". */
		public String getType() {
			return type;
		}
	}
}
