package com.dalvitro.homematic;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalvitro.camera.CamList;
import com.dalvitro.camera.CamModel;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.Home24SharedPreferences;

/**
 * Anlegen und Speichern der IP Kameras, Kamera auf dem Home Screen und Tuerklingel Kamera
 * (Einstellungen "Kamera").
 */
public class CamSettingsUtil {

	private Context context;
	private Home24SharedPreferences home24SharedPreferences;

	public CamSettingsUtil(Context context) {
		this.context = context;
		home24SharedPreferences = new Home24SharedPreferences(context);
	}

	/**
	 * Neue, noch nicht gespeicherte Kamera mit der Id, die sie beim Speichern bekommt.
	 */
	public CamModel createNewCam() {
		return new CamModel(DataBaseHelperSDK11.getNextCamId(context), "", "", CamModel.Codec.JPEG, "", "", false);
	}

	/**
	 * Kamera speichern. Ist sie fuer den Home Screen markiert, zeigt der Home Screen sie (und
	 * CamActivity oeffnet sie unter ihrem Namen); hat danach keine Kamera die Markierung mehr, zeigt
	 * der Home Screen keine Kamera.
	 */
	public void saveCam(CamModel cam) {
		DataBaseHelperSDK11.saveCam(context, cam);
		if (cam.isActiveHome()) {
			home24SharedPreferences.setCamOnHome(cam);
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("handOverCamName", cam.getName()).commit();
		} else {
			CamList camList = new CamList();
			DataBaseHelperSDK11.getCam(context, camList, context.getPackageName());
			boolean homeCam = false;
			for (CamModel c : camList.camList) {
				homeCam = homeCam || c.isActiveHome();
			}
			if (!homeCam)
				setCamOnHomeIsActive(false);
		}
	}

	/**
	 * Kamera auf dem Home Screen zeigen oder nicht
	 */
	public void setCamOnHomeIsActive(boolean active) {
		home24SharedPreferences.setCamOnHomeIsActive(active);
	}

	/**
	 * @return true wenn der Tuerklingel Dienst (ServiceGongCamera) laufen soll
	 */
	public boolean getGongCam() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("GongCam", false);
	}

	public void setGongCam(boolean gongCam) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("GongCam", gongCam).commit();
	}
}
