package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.helper.ConvertDateTime;
import com.dalvitro.homematic.R;
import com.dalvitro.xmlapi.model.SysVar;

/**
 * Gemeinsamer Teil der Systemvariablen Zeilen.
 */
public abstract class HMSysVar {

	protected final SysVar sysVar;
	protected final Context context;

	protected HMSysVar(SysVar sysVar, Context context) {
		this.sysVar = sysVar;
		this.context = context;
	}

	public String getName() {
		return sysVar.getName();
	}

	/** Zeit der letzten Aenderung */
	public String getDateTime() {
		return ConvertDateTime.timestampToDateTime(sysVar.getTimestamp());
	}

	/** "Zustand" */
	public String getDescription() {
		return context.getString(R.string.state);
	}

	/** der gespeicherte Wert (Zahl und Zeichenkette: Startwert der Eingabe) */
	public String getValue() {
		return sysVar.getValue();
	}

	/** ise_id der Variablen */
	public String getStateId() {
		return "" + sysVar.getId();
	}

	public abstract String getDescriptionValue();
}
