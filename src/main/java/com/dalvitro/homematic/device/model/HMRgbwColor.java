package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Farbe eines RGBW Kanals (COLOR): 0..199 Farbkreis, 200 weiss; Geraete mit 7 Farben 0..7.
 */
public class HMRgbwColor extends HMChannel {

	public HMRgbwColor(TempSqlDevice dev, Context context) {
		super(dev, context);
	}

	public String getDescription() {
		return context.getString(R.string.color);
	}

	/** der Farbwert als Ganzzahl */
	public String getDescriptionValue() {
		return toIntString(getStateValue());
	}

	/** true fuer die Geraete mit 7 Farben + weiss (HmIP), false fuer den RGBW Controller (Farbkreis) */
	public boolean isSevenColor() {
		return !getDeviceType().startsWith("HM-LC-RGBW");
	}
}
