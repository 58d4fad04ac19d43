package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Programm eines RGBW Kanals (PROGRAM): der Wert ist die Nummer des Programms.
 */
public class HMRgbwProgram extends HMChannel {

	public HMRgbwProgram(TempSqlDevice dev, Context context) {
		super(dev, context);
	}

	public String getDescription() {
		return context.getString(R.string.program);
	}

	/** die Programmnummer */
	public String getDescriptionValue() {
		return toIntString(getStateValue());
	}
}
