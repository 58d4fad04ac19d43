package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Farbe einer virtuellen Lampe der CCU (RGBW): der Wert ist ein Farbtext "rgb(r,g,b,w)".
 */
public class VIRRgbwColor extends HMChannel {

	public VIRRgbwColor(TempSqlDevice dev, Context context) {
		super(dev, context);
	}

	public String getDescription() {
		return context.getString(R.string.color);
	}

	/** der Farbtext */
	public String getDescriptionValue() {
		return getStateValue();
	}
}
