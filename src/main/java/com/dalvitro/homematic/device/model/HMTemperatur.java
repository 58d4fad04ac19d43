package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Temperatur- und Feuchtesensor: die Messwerte stehen in der Zusatzzeile (HTML, mehrere Werte mit "&lt;br&gt;").
 */
public class HMTemperatur extends HMChannel {

	private final String extraBez;
	private final String extraValue;

	/**
	 * @param extraBez Bezeichnungen der Messwerte, "" = keine
	 * @param extraValue die Messwerte
	 */
	public HMTemperatur(TempSqlDevice dev, Context context, String extraBez, String extraValue) {
		super(dev, context);
		this.extraBez = extraBez;
		this.extraValue = extraValue;
	}

	public String getExtraBez() {
		return extraBez;
	}

	public String getExtraValue() {
		return extraValue;
	}
}
