package com.dalvitro.xmlapi.model;

/**
 * One row of the XML-API system protocol.
 */
public class SystemProtocolRow {

	private String names;
	private String values;
	private String timestamp;

	public SystemProtocolRow(String names, String values, String timestamp) {
		this.names = names;
		this.values = values;
		this.timestamp = timestamp;
	}

	/** The channel or variable name. */
	public String getNames() {
		return names;
	}

	/** The recorded values, comma separated. */
	public String getValues() {
		return values;
	}

	/** Unix seconds ("" before XML-API 1.7). */
	public String getTimestamp() {
		return timestamp;
	}
}
