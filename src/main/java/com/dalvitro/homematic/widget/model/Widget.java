package com.dalvitro.homematic.widget.model;

import java.io.Serializable;

/**
 * Gemeinsame Daten eines Home Screen Widgets: Widget Id, ise_id, Widget Typ und Name.
 */
public class Widget implements Serializable {

	private static final long serialVersionUID = 1L;

	private int widgetId;
	private String iseId;
	/** "Device", "Program", "Variables", "VIRTUAL_BUTTON" oder "SYNC_BUTTON" */
	private String widgetType;
	private String name;

	public Widget(int widgetId, String iseId, String widgetType, String name) {
		this.widgetId = widgetId;
		this.iseId = iseId;
		this.widgetType = widgetType;
		this.name = name;
	}

	public int getWidgetId() {
		return widgetId;
	}

	public String getIseId() {
		return iseId;
	}

	public String getWidgetType() {
		return widgetType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
