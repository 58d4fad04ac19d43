package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.device.Icon;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Schalter (STATE): Tippen schaltet um.
 */
public class HMSwitch extends HMChannel {

	public HMSwitch(TempSqlDevice dev, Context context) {
		super(dev, context);
	}

	/** "Ein" oder "Aus", bei umgekehrter Anzeige vertauscht */
	public String getDescriptionValue() {
		return context.getString(Icon.isOn(getStateValue()) != isInvert() ? R.string.on : R.string.off);
	}
}
