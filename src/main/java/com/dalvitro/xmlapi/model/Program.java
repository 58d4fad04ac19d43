/*
 * Holds one program as ProgramXMLHandler reads it. All values are set once in the constructor and
 * are only read afterwards.
 */
package com.dalvitro.xmlapi.model;

/**
 * A program of the XML-API programlist.
 */
public class Program {

	private String id;
	private String name;
	private String description;
	private boolean active;
	private boolean visible;
	private boolean operate;
	private String timestamp;

	/**
	 * From ProgramXMLHandler, active is true only for "true". visible and operate are true unless
	 * the attribute is exactly "false", so a missing one counts as true.
	 */
	public Program(String id, String name, String description, boolean active, boolean visible, boolean operate, String timestamp) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.active = active;
		this.visible = visible;
		this.operate = operate;
		this.timestamp = timestamp;
	}

	/** The ise_id, as runprogram.cgi takes it. */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isOperate() {
		return operate;
	}

	/** Last run in unix seconds ("0" = never). */
	public String getTimestamp() {
		// Kept as text; nothing here turns it into a number or a date.
		return timestamp;
	}
}
