package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.device.Convert;
import com.dalvitro.xmlapi.model.SysVar;

/**
 * Zahl (Typ 4); Tippen oeffnet die Eingabe.
 */
public class HMSysVarNumber extends HMSysVar {

	private final int characterLength;

	/**
	 * @param characterLength hoechstens so viele Zeichen des Werts werden angezeigt
	 */
	public HMSysVarNumber(SysVar sysVar, Context context, int characterLength) {
		super(sysVar, context);
		this.characterLength = characterLength;
	}

	/** gekuerzter Wert mit Einheit */
	@Override
	public String getDescriptionValue() {
		return Convert.kuerzeValue(sysVar.getValue(), characterLength, sysVar.getUnit());
	}
}
