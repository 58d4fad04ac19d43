package com.dalvitro.xmlapi.model;

import java.util.ArrayList;

/**
 * A function (Gewerk) of the XML-API functionlist, or a room of the roomlist: a name and the ise_ids
 * of its channels.
 */
public class Function {

	private String name;
	private String iseId;
	private final ArrayList<String> channelIds = new ArrayList<String>();

	public Function(String name, String iseId) {
		this.name = name;
		this.iseId = iseId;
	}

	public String getName() {
		return name;
	}

	public String getIseId() {
		return iseId;
	}

	public ArrayList<String> getChannelIds() {
		return channelIds;
	}
}
