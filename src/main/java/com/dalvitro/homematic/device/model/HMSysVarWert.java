package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.xmlapi.model.SysVar;

/**
 * Werteliste (Typ 16); Tippen oeffnet die Liste.
 */
public class HMSysVarWert extends HMSysVar {

	public HMSysVarWert(SysVar sysVar, Context context) {
		super(sysVar, context);
	}

	/** der gewaehlte Eintrag der Werteliste */
	@Override
	public String getDescriptionValue() {
		return sysVar.getValueOfValueList();
	}
}
