package com.dalvitro.homematic.device.tempsqlmodel;

/**
 * Ein Datenpunkt (Kanal + Status) wie er aus der Datenbank gelesen wird.
 * DataBaseHelperSDK11.getDevice(...) fuellt eine Liste davon, DeviceCreator baut daraus die Geraete.
 */
public class TempSqlDevice {

	private String channelName = "";
	private String channelId = "";
	private String stateId = "";
	private String stateType = "";
	private String deviceType = "";
	private String operate = "";
	private String valueUnit = "";
	private String icon = "";
	private String stateValue = "";
	private boolean invert = false;

	/**
	 * @param operate "true" wenn der Kanal bedient werden darf, sonst "false"
	 * @param icon Icon Schluessel aus der IconActivity, "" = Standard Icon
	 */
	public TempSqlDevice(String channelName, String channelId, String stateId, String stateType, String deviceType,
			String operate, String valueUnit, String icon, String stateValue, boolean invert) {
		this.channelName = channelName;
		this.channelId = channelId;
		this.stateId = stateId;
		this.stateType = stateType;
		this.deviceType = deviceType;
		this.operate = operate;
		this.valueUnit = valueUnit;
		this.icon = icon;
		this.stateValue = stateValue;
		this.invert = invert;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getStateId() {
		return stateId;
	}

	public String getStateType() {
		return stateType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getOperate() {
		return operate;
	}

	public boolean isOperate() {
		return "true".equals(operate);
	}

	public String getValueUnit() {
		return valueUnit;
	}

	public String getIcon() {
		return icon;
	}

	public String getStateValue() {
		return stateValue;
	}

	public boolean isInvert() {
		return invert;
	}
}
