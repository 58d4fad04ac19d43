package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Dimmer, Jalousie oder WinMatic (LEVEL, LEVEL_SLATS, LEVEL_2): der Wert ist in Prozent ("0".."100").
 */
public class HMWithSlider extends HMChannel {

	private final String stopIseId;
	private final String description;

	/**
	 * @param dev der Datenpunkt, Wert in Prozent
	 * @param stopIseId ise_id des STOP Datenpunkts der Jalousie, "" = keiner
	 */
	public HMWithSlider(TempSqlDevice dev, Context context, String stopIseId, String description) {
		super(dev, context);
		this.stopIseId = stopIseId;
		this.description = description;
	}

	public String getStopIseId() {
		return stopIseId;
	}

	public String getDescription() {
		return description;
	}

	/** z.B. "50 %" */
	public String getDescriptionValue() {
		return getStateValue() + " %";
	}
}
