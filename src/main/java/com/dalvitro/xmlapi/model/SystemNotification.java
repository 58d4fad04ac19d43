package com.dalvitro.xmlapi.model;

/**
 * A service message of the XML-API systemNotification list.
 */
public class SystemNotification {

	private String id;
	private String name;
	private String type;
	private String timestamp;

	public SystemNotification(String id, String name, String type, String timestamp) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.timestamp = timestamp;
	}

	/** The ise_id of the datapoint that raised it. */
	public String getId() {
		return id;
	}

	/** The datapoint name, e.g. "BidCos-RF.LEQ0800001:0.LOWBAT". */
	public String getName() {
		return name;
	}

	/** "LOWBAT", "UNREACH", "STICKY_UNREACH", "CONFIG_PENDING", ... */
	public String getType() {
		return type;
	}

	/** Unix seconds. */
	public String getTimestamp() {
		return timestamp;
	}
}
