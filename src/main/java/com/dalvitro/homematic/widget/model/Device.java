/*
 * Holds one device data point shown by a home screen widget: the raw value from the CCU, its
 * display text and the fields needed to draw it (device type, state type, icon key, invert flag,
 * channel id). Only value and valueBez can change after construction; everything else is fixed by
 * the constructor.
 */
package com.dalvitro.homematic.widget.model;

/**
 * Widget fuer einen Datenpunkt eines Geraets (STATE, LEVEL, TEMPERATURE ...).
 */
public class Device extends Widget {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw value as loaded. setValue replaces it without touching valueBez, which keeps its last
	 * text (initially "") until drawing sets it again.
	 */
	private String value;
	/** Angezeigter Wert (wird beim Zeichnen gesetzt) */
	private String valueBez = "";
	private String deviceType;
	private String stateType;
	/** Icon Schluessel aus der IconActivity, "" = Standard Icon */
	private String icon;
	private boolean invert;
	private String channelId;

	public Device(int widgetId, String iseId, String widgetType, String name, String value, String deviceType,
			String stateType, String icon, boolean invert, String channelId) {
		super(widgetId, iseId, widgetType, name);
		this.value = value;
		this.deviceType = deviceType;
		this.stateType = stateType;
		this.icon = icon;
		this.invert = invert;
		this.channelId = channelId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueBez() {
		return valueBez;
	}

	public void setValueBez(String valueBez) {
		this.valueBez = valueBez;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getStateType() {
		return stateType;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isInvert() {
		return invert;
	}

	public String getChannelId() {
		return channelId;
	}
}
