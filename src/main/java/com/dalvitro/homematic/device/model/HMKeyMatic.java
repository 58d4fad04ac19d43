package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.device.Icon;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * KeyMatic Tuerschloss (STATE true = entriegelt); der Dialog verriegelt, entriegelt oder oeffnet.
 */
public class HMKeyMatic extends HMChannel {

	public HMKeyMatic(TempSqlDevice dev, Context context) {
		super(dev, context);
	}

	/** "offen" oder "geschlossen" */
	public String getDescriptionValue() {
		return context.getString(Icon.isOn(getStateValue()) ? R.string.open : R.string.closed);
	}
}
