package com.dalvitro.homematic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.dalvitro.camera.CamModel;
import com.dalvitro.homematic.CcuModel;

/**
 * Liest und schreibt die Einstellungen der App in den Default SharedPreferences.
 * Die Schlüssel sind die der Einstellungs-Seiten (R.xml.button, R.xml.xml, R.xml.slider_button, ...),
 * die aktive CCU schreibt setCcuConnection.
 */
public class Home24SharedPreferences
{
	private Context context;
	private SharedPreferences myPreferences;

	public Home24SharedPreferences(Context context)
	{
		this.context = context;
		refreshSharedPreferences();
	}

	/**
	 * Holt die Einstellungen neu.
	 */
	public void refreshSharedPreferences()
	{
		myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/*****************************************************************************************
	   Aktive CCU
	 ****************************************************************************************/

	/**
	 * Macht die CCU zur aktiven CCU.
	 */
	public void setCcuConnection(CcuModel ccu)
	{
		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putInt("ccuId", ccu.getId());
		editor.putString("ccuName", ccu.getName());
		editor.putString("ccuIp", ccu.getIp());
		editor.putString("ccuUser", ccu.getUser());
		editor.putString("ccuPass", ccu.getPass());
		editor.putString("myHomeId", ccu.getMyHomeId());
		editor.putString("myHomeUser", ccu.getMyHomeUser());
		editor.putString("myHomePass", ccu.getMyHomePass());
		editor.putBoolean("myHomeSSL", ccu.isMyHomeSSL());
		editor.putBoolean("myHomeActive", ccu.isMyHomeActive());
		editor.commit();
	}

	/**
	 * @return Id der aktiven CCU, 1 (die erste CCU) wenn keine gewählt ist
	 */
	public int getCcuId()
	{
		return myPreferences.getInt("ccuId", 1);
	}

	/**
	 * @return IP oder Host (mit oder ohne Port) der aktiven CCU, "" wenn keine gewählt ist
	 */
	public String getCcuIp()
	{
		return myPreferences.getString("ccuIp", "");
	}

	public String getCcuUser()
	{
		return myPreferences.getString("ccuUser", "");
	}

	public String getCcuPass()
	{
		return myPreferences.getString("ccuPass", "");
	}

	public String getMyHomeId()
	{
		return myPreferences.getString("myHomeId", "");
	}

	public String getMyHomeUser()
	{
		return myPreferences.getString("myHomeUser", "");
	}

	public String getMyHomePass()
	{
		return myPreferences.getString("myHomePass", "");
	}

	public boolean isMyHomeSSL()
	{
		return myPreferences.getBoolean("myHomeSSL", false);
	}

	public boolean isMyHomeActive()
	{
		return myPreferences.getBoolean("myHomeActive", false);
	}

	/*****************************************************************************************
	   Kamera auf dem Home Screen
	 ****************************************************************************************/

	/**
	 * Zeigt die Kamera auf dem Home Screen.
	 */
	public void setCamOnHome(CamModel cam)
	{
		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putString("camOnHomeUrl", cam.getUrl());
		editor.putString("camOnHomeUser", cam.getUser());
		editor.putString("camOnHomePass", cam.getPass());
		editor.putString("camOnHomeCodec", cam.getCodecString());
		editor.putBoolean("camOnHomeIsActive", true);
		editor.commit();
	}

	public void setCamOnHomeIsActive(boolean active)
	{
		myPreferences.edit().putBoolean("camOnHomeIsActive", active).commit();
	}

	public boolean isCamOnHomeIsActive()
	{
		return myPreferences.getBoolean("camOnHomeIsActive", false);
	}

	public String getCamOnHomeUrl()
	{
		return myPreferences.getString("camOnHomeUrl", "");
	}

	public String getCamOnHomeUser()
	{
		return myPreferences.getString("camOnHomeUser", "");
	}

	public String getCamOnHomePass()
	{
		return myPreferences.getString("camOnHomePass", "");
	}

	/**
	 * @return "JPEG", "MJPEG" oder "RTSP"
	 */
	public String getCamOnHomeCodec()
	{
		return myPreferences.getString("camOnHomeCodec", "JPEG");
	}

	public String getHandOverCamName()
	{
		return myPreferences.getString("handOverCamName", "");
	}

	/*****************************************************************************************
	   App
	 ****************************************************************************************/

	/**
	 * @return Versions Code beim letzten Start, 0 beim ersten Start
	 */
	public int getAppVersion()
	{
		return myPreferences.getInt("APP_VERSIONS_CODE", 0);
	}

	public void setAppVersion(int versionCode)
	{
		myPreferences.edit().putInt("APP_VERSIONS_CODE", versionCode).commit();
	}

	/**
	 * Exit-Flag: die App wurde über "Beenden" geschlossen.
	 */
	public boolean isOnExit()
	{
		return myPreferences.getBoolean("onExit", false);
	}

	public void setOnExit(boolean onExit)
	{
		myPreferences.edit().putBoolean("onExit", onExit).commit();
	}

	/**
	 * @return Nummer des App Stils (R.array.prefAppStylesValue)
	 */
	public String getAppStyle()
	{
		return myPreferences.getString("appStyles", "1");
	}

	/*****************************************************************************************
	   Aktualisierung (R.xml.xml)
	 ****************************************************************************************/

	/**
	 * @return Intervall der Hintergrund-Aktualisierung in ms, 1000 = aus
	 */
	public int getAktualTime()
	{
		return parseInt(myPreferences.getString("aktualTime", "1000"), 1000);
	}

	public boolean isRunUpdateOnAppStart()
	{
		return myPreferences.getBoolean("runUpdateOnAppStart", false);
	}

	/**
	 * Update Dienst und XML-RPC beim Systemstart starten.
	 */
	public boolean isSystemStartUpdateService()
	{
		return myPreferences.getBoolean("systemStartUpdateService", false);
	}

	/*****************************************************************************************
	   Anzeige und Buttons (R.xml.button)
	 ****************************************************************************************/

	public boolean isShowClock()
	{
		return myPreferences.getBoolean("showClock", true);
	}

	public boolean isShowVPN()
	{
		return myPreferences.getBoolean("showVpn", false);
	}

	public boolean isCcuSelectionOnStartDialog()
	{
		return myPreferences.getBoolean("ccuSelectionDialogOnStart", false);
	}

	public boolean isLockHomeButtons()
	{
		return myPreferences.getBoolean("lockHomeButton", false);
	}

	public boolean isLockIcon()
	{
		return myPreferences.getBoolean("lockIcon", false);
	}

	public boolean isWithoutProgDialog()
	{
		return myPreferences.getBoolean("withoutProgDialog", false);
	}

	public boolean isWithoutDevicesDialog()
	{
		return myPreferences.getBoolean("withoutDevicesDialog", false);
	}

	public boolean isOpenWindows()
	{
		return myPreferences.getBoolean("openWindows", false);
	}

	public boolean isShowBattery()
	{
		return myPreferences.getBoolean("showBattery", true);
	}

	public boolean isShowKlimaSlider()
	{
		return myPreferences.getBoolean("showKlimaSlider", false);
	}

	/**
	 * Nur anzeigen: Geräte, Programme und Variablen lassen sich nicht bedienen.
	 */
	public boolean isOnlyDisplayed()
	{
		return myPreferences.getBoolean("onlyDisplayed", false);
	}

	public boolean isShowOnlyPrograms()
	{
		return myPreferences.getBoolean("showOnlyPrograms", false);
	}

	public boolean isShowOnlyVariables()
	{
		return myPreferences.getBoolean("showOnlySystemVariables", false);
	}

	/**
	 * @return Tasten der Fernbedienung: "1" lang, "2" kurz, "3" kurz und lang
	 */
	public String getFernbedienungsViewType()
	{
		return myPreferences.getString("fernbedienung", "3");
	}

	/**
	 * @return Anzahl Zeichen, auf die lange Werte gekürzt werden
	 */
	public int getCharacterLength()
	{
		return parseInt(myPreferences.getString("characterLength", "5"), 5);
	}

	/**
	 * @return Zeit in ms, nach der die Geräte-Ansicht zum Home Screen zurückgeht, 1000 = aus
	 */
	public int getBackOnHomeTimer()
	{
		return parseInt(myPreferences.getString("backOnHomeTimer", "1000"), 1000);
	}

	/**
	 * Setzt die Schriftgröße (sp) der Gerätenamen.
	 */
	public void createTextSizeOfDeviceName(TextView textView)
	{
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, parseInt(myPreferences.getString("appFontsNames", "18"), 18));
	}

	/**
	 * Setzt die Schriftgröße (sp) der Werte.
	 */
	public void createTextSizeOfDeviceValues(TextView textView)
	{
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, parseInt(myPreferences.getString("appFontsValues", "14"), 14));
	}

	/*****************************************************************************************
	   Favoriten Buttons (R.xml.slider_button)
	 ****************************************************************************************/

	/** @return Wert in % */
	public String getSliderButton1()
	{
		return myPreferences.getString("sliderButton1", "30");
	}

	public String getSliderButton2()
	{
		return myPreferences.getString("sliderButton2", "50");
	}

	public String getSliderButton3()
	{
		return myPreferences.getString("sliderButton3", "100");
	}

	/** @return Wert in % */
	public String getWindowBlindsButton1()
	{
		return myPreferences.getString("windowBlindsButton1", "0");
	}

	public String getWindowBlindsButton2()
	{
		return myPreferences.getString("windowBlindsButton2", "50");
	}

	public String getWindowBlindsButton3()
	{
		return myPreferences.getString("windowBlindsButton3", "100");
	}

	/** @return Temperatur in °C (ganze Zahl) */
	public String getClemateButton1()
	{
		return myPreferences.getString("climateButton1", "17");
	}

	public String getClemateButton2()
	{
		return myPreferences.getString("climateButton2", "20");
	}

	public String getClemateButton3()
	{
		return myPreferences.getString("climateButton3", "22");
	}

	private static int parseInt(String value, int defaultValue)
	{
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
