package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.device.Convert;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Thermostat: der Datenpunkt ist die Solltemperatur (SETPOINT, SET_TEMPERATURE, SET_POINT_TEMPERATURE).
 */
public class HMKlima extends HMChannel {

	private final String extraBez;
	private final String extraValue;

	/**
	 * @param extraBez Zusatz Bezeichnung (z.B. Ist-Temperatur), null = keine
	 * @param extraValue Zusatz Wert, null = keiner
	 */
	public HMKlima(TempSqlDevice dev, Context context, String extraBez, String extraValue) {
		super(dev, context);
		this.extraBez = extraBez;
		this.extraValue = extraValue;
	}

	/** "Soll" */
	public String getDescription() {
		return context.getString(R.string.setpoint);
	}

	/** Solltemperatur, z.B. "21.5 °C" */
	public String getDescriptionValue() {
		return Convert.getValueTemperatur(getStateValue());
	}

	public String getExtraBez() {
		return extraBez;
	}

	public String getExtraValue() {
		return extraValue;
	}

	/** Solltemperatur als Zahl ("21.5") */
	public String getSetPointValue() {
		return getStateValue();
	}
}
