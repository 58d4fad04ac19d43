/*
 * Row for a text system variable (type 20), whose displayed value is the stored text itself.
 */
package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.xmlapi.model.SysVar;

/**
 * Zeichenkette (Typ 20); Tippen oeffnet die Eingabe.
 */
public class HMSysVarText extends HMSysVar {

	public HMSysVarText(SysVar sysVar, Context context) {
		super(sysVar, context);
	}

	@Override
	public String getDescriptionValue() {
		// Unlike number rows, the stored value is shown whole, with no shortening or unit.
		return sysVar.getValue();
	}
}
