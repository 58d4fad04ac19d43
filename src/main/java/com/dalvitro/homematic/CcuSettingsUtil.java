package com.dalvitro.homematic;

import android.content.Context;

import com.dalvitro.homematic.dao.DAOHelper;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.Home24SharedPreferences;

/**
 * Anlegen, Speichern und Aktivieren der CCUs (Einstellungen "Verbindung").
 */
public class CcuSettingsUtil {

	private Context context;

	public CcuSettingsUtil(Context context) {
		this.context = context;
	}

	/**
	 * Neue, noch nicht gespeicherte CCU mit der Id, die sie beim Speichern bekommt.
	 */
	public CcuModel createNewCcu() {
		return new CcuModel(DataBaseHelperSDK11.getNextCcuId(context), "", "", "", "", "", "", "", false, false);
	}

	/**
	 * CCU speichern: neu anlegen oder die vorhandene CCU mit dieser Id aendern.
	 */
	public void saveNewCcu(CcuModel ccu) {
		DataBaseHelperSDK11.saveCcu(context, ccu);
	}

	/**
	 * Macht die CCU zur aktiven CCU (Einstellungen und Datenbank).
	 */
	public void activateCcu(CcuModel ccu) {
		new Home24SharedPreferences(context).setCcuConnection(ccu);
		DAOHelper.CCU_ID = ccu.getId();
	}
}
