package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Nur angezeigte Werte (Fensterkontakt, Helligkeit, Leistung ...), mit einer Zusatzzeile (HTML).
 */
public class HMValues extends HMChannel {

	private final String description;
	private final String descriptionValue;
	private final String extraBez;
	private final String extraValue;

	/**
	 * @param extraBez Zusatz Bezeichnung, null = keine
	 * @param extraValue Zusatz Wert, null = keiner
	 */
	public HMValues(TempSqlDevice dev, Context context, String description, String descriptionValue,
			String extraBez, String extraValue) {
		super(dev, context);
		this.description = description;
		this.descriptionValue = descriptionValue;
		this.extraBez = extraBez;
		this.extraValue = extraValue;
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionValue() {
		return descriptionValue;
	}

	public String getExtraBez() {
		return extraBez;
	}

	public String getExtraValue() {
		return extraValue;
	}
}
