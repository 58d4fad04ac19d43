package com.dalvitro.homematic.device;

import android.content.Context;

import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.model.HMSysVarBoolean;
import com.dalvitro.homematic.device.model.HMSysVarNumber;
import com.dalvitro.homematic.device.model.HMSysVarText;
import com.dalvitro.homematic.device.model.HMSysVarWert;
import com.dalvitro.homematic.device.model.HMViews;
import com.dalvitro.xmlapi.model.SysVar;

/**
 * Baut die Zeilen der Systemvariablen, die DataBaseHelperSDK11.getSysvar geladen hat.
 */
public class SysVarCreator {

	private Context context;
	private HMViews hmViews;
	private int characterLength;

	/**
	 * @param packageName Paket der App (die Texte kommen aus ihren Ressourcen)
	 * @param characterLength hoechstens so viele Zeichen einer Zahl werden angezeigt
	 */
	public SysVarCreator(Context context, HMViews hmViews, String packageName, int characterLength) {
		this.context = context;
		this.hmViews = hmViews;
		this.characterLength = characterLength;
	}

	/**
	 * Ersetzt die Zeilen von hmViews durch alle geladenen Systemvariablen.
	 */
	public void greateAllVariables() {
		hmViews.clearList();
		addVariables(context, hmViews, characterLength);
	}

	/**
	 * Haengt die Zeilen der geladenen Systemvariablen an hmViews an (auch fuer die Variablen eines Favoriten).
	 */
	static void addVariables(Context context, HMViews hmViews, int characterLength) {
		for (SysVar sysVar : DataBaseHelperSDK11.getSysVarList()) {
			Object variable = greateVariable(context, sysVar, characterLength);
			if (variable != null) {
				hmViews.getList().add(variable);
			}
		}
	}

	/**
	 * Die Zeile zum Typ der Variablen: 2 Logikwert, 4 Zahl, 16 Werteliste, 20 Zeichenkette; null fuer
	 * andere Typen.
	 */
	private static Object greateVariable(Context context, SysVar sysVar, int characterLength) {
		String type = sysVar.getType();
		if ("2".equals(type)) {
			return new HMSysVarBoolean(sysVar, context);
		} else if ("4".equals(type)) {
			return new HMSysVarNumber(sysVar, context, characterLength);
		} else if ("16".equals(type)) {
			return new HMSysVarWert(sysVar, context);
		} else if ("20".equals(type)) {
			return new HMSysVarText(sysVar, context);
		}
		return null;
	}
}
