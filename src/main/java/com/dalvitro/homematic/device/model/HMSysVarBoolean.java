package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.xmlapi.model.SysVar;

/**
 * Logikwert (Typ 2); Tippen schaltet um.
 */
public class HMSysVarBoolean extends HMSysVar {

	public HMSysVarBoolean(SysVar sysVar, Context context) {
		super(sysVar, context);
	}

	public boolean isValue() {
		return "true".equalsIgnoreCase(sysVar.getValue()) || "1".equals(sysVar.getValue());
	}

	/** der Text zum Wert (value_name_1 bzw. value_name_0), ohne Text der Wert */
	@Override
	public String getDescriptionValue() {
		String name = isValue() ? sysVar.getValueName1() : sysVar.getValueName0();
		return name == null || name.equals("") ? sysVar.getValue() : name;
	}

	/** @return Drawable Id (Integer): wahr oder falsch */
	public Object getStateIcon() {
		return isValue() ? R.drawable.aktive : R.drawable.no_aktive;
	}
}
