package com.dalvitro.xmlapi.model;

import java.util.ArrayList;

/**
 * One channel of the XML-API statelist with the current values of its datapoints.
 */
public class State {

	private String name;
	private String iseId;
	private final ArrayList<Datapoint> datapoints = new ArrayList<Datapoint>();

	public State(String name, String iseId) {
		this.name = name;
		this.iseId = iseId;
	}

	/** The channel name. */
	public String getName() {
		return name;
	}

	/** The channel ise_id. */
	public String getIseId() {
		return iseId;
	}

	public ArrayList<Datapoint> getDatapoints() {
		return datapoints;
	}

	/**
	 * One datapoint of a channel.
	 */
	public static class Datapoint {

		private String name;
		private String type;
		private String iseId;
		private String value;
		private String valueType;
		private String valueUnit;
		private String timestamp;
		private String operations;

		public Datapoint(String name, String type, String iseId, String value, String valueType, String valueUnit, String timestamp, String operations) {
			this.name = name;
			this.type = type;
			this.iseId = iseId;
			this.value = value;
			this.valueType = valueType;
			this.valueUnit = valueUnit;
			this.timestamp = timestamp;
			this.operations = operations;
		}

		/** "INTERFACE.ADDRESS:CH.TYPE", e.g. "BidCos-RF.LEQ0100001:1.STATE". */
		public String getName() {
			return name;
		}

		/** The value key, e.g. "STATE", "LEVEL". */
		public String getType() {
			return type;
		}

		public String getIseId() {
			return iseId;
		}

		public String getValue() {
			return value;
		}

		/** "2" bool, "4" float, "16" integer, "20" string. */
		public String getValueType() {
			return valueType;
		}

		public String getValueUnit() {
			return valueUnit;
		}

		/** Unix seconds. */
		public String getTimestamp() {
			return timestamp;
		}

		/** Bit set: 1 read, 2 write, 4 event. */
		public String getOperations() {
			return operations;
		}
	}
}
