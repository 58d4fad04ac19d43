package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Ein Geraet, das die App nicht kennt; Tippen meldet es per Mail.
 */
public class HMUnknown extends HMChannel {

	public HMUnknown(TempSqlDevice dev, Context context) {
		super(dev, context);
	}

	@Override
	public Object getIcon() {
		return R.drawable.information;
	}
}
