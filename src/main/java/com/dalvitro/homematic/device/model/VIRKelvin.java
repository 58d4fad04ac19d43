package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Weisston einer virtuellen Lampe der CCU (WHITE) in Kelvin, 2000..6500.
 */
public class VIRKelvin extends HMChannel {

	public VIRKelvin(TempSqlDevice dev, Context context) {
		super(dev, context);
	}

	public String getDescription() {
		return context.getString(R.string.color);
	}

	/** z.B. "2700K" */
	public String getDescriptionValue() {
		return toIntString(getStateValue()) + "K";
	}
}
