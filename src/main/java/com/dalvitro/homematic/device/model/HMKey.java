package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Taste einer Fernbedienung: getStateId() ist "&lt;ise_id PRESS_SHORT&gt;-&lt;ise_id PRESS_LONG&gt;".
 */
public class HMKey extends HMChannel {

	private final String textKeyShort;
	private final String textKeyLong;

	/**
	 * @param textKeyShort Beschriftung der Taste kurz
	 * @param textKeyLong Beschriftung der Taste lang
	 */
	public HMKey(TempSqlDevice dev, Context context, String textKeyShort, String textKeyLong) {
		super(dev, context);
		this.textKeyShort = textKeyShort;
		this.textKeyLong = textKeyLong;
	}

	public String getTextKeyShort() {
		return textKeyShort;
	}

	public String getTextKeyLong() {
		return textKeyLong;
	}
}
