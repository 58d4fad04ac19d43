package com.dalvitro.homematic.device;

import java.util.HashMap;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.widget.model.Device;

/**
 * Waehlt das Icon eines Datenpunkts: das in der IconActivity gewaehlte Icon (Schluessel = Id-Name des
 * ImageButtons, z.B. "imageButtonLicht") oder das Standard Icon der Geraeteart, jeweils in der Form fuer
 * an oder aus.
 */
public class Icon {

	/** Icon Schluessel -> { Icon an, Icon aus } */
	private static final HashMap<String, int[]> ICONS = new HashMap<String, int[]>();

	/** Standard Icon der farbigen Lampen (RGBW) */
	private static final int[] COLOR_ICONS = { R.drawable.an_color, R.drawable.aus };

	static {
		ICONS.put("imageButtonLicht", new int[] { R.drawable.an, R.drawable.aus });
		ICONS.put("imageButtonOnOff", new int[] { R.drawable.on, R.drawable.off });
		ICONS.put("imageButtonJalousie", new int[] { R.drawable.jalousie_oben, R.drawable.jalousie_unten });
		ICONS.put("imageButtonFenster", new int[] { R.drawable.fenster_auf, R.drawable.fenster_zu });
		ICONS.put("imageButtonTuer", new int[] { R.drawable.tuer_auf, R.drawable.tuer_zu });
		ICONS.put("imageButtonGarage", new int[] { R.drawable.garage, R.drawable.garage_zu });
		ICONS.put("imageButtonLock", new int[] { R.drawable.unlock, R.drawable.lock });
		ICONS.put("imageButtonHeizung", new int[] { R.drawable.heizung, R.drawable.heizung_aus });
		ICONS.put("imageButtonTemperatur", new int[] { R.drawable.thermometer, R.drawable.thermometer });
		ICONS.put("imageButtonRegen", new int[] { R.drawable.regen, R.drawable.sonne });
		ICONS.put("imageButtonLedGruen1", new int[] { R.drawable.led_gruen_1, R.drawable.led_gruen_0 });
		ICONS.put("imageButtonLedRot1", new int[] { R.drawable.led_rot_1, R.drawable.led_rot_0 });
		ICONS.put("imageButtonSignal", new int[] { R.drawable.signal_1, R.drawable.signal_0 });
		ICONS.put("imageButtonBell", new int[] { R.drawable.bell_1, R.drawable.bell_0 });
		ICONS.put("imageButtonFernbedienung1", new int[] { R.drawable.fernbedienung1, R.drawable.fernbedienung1 });
	}

	/**
	 * Icon eines Widgets (context und packageName braucht es nicht: die Icons sind feste Drawables)
	 * 
	 * @return die Drawable Id (Integer)
	 */
	public static Object getDeviceIcon(Context context, String packageName, Device dev) {
		return getIcon(dev.getDeviceType(), dev.getStateType(), dev.getValue(), dev.getIcon(), dev.isInvert());
	}

	/**
	 * @param iconKey Schluessel aus der IconActivity, "" = Standard Icon der Geraeteart
	 * @param invert Anzeige umgekehrt (an und aus vertauscht)
	 * @return die Drawable Id (Integer)
	 */
	public static Object getIcon(String deviceType, String stateType, String value, String iconKey, boolean invert) {
		DeviceType.Type type = DeviceType.getType(deviceType, stateType);
		int[] icons = ICONS.get(iconKey);
		if (icons == null) {
			icons = getDefaultIcons(type);
		}
		boolean on;
		if (type == DeviceType.Type.klKLIMA || type == DeviceType.Type.rtHEIZUNGSTELLER_NEU
				|| type == DeviceType.Type.rtHEIZUNGSTELLER_HMIP) {
			// Solltemperatur 4.5 (bzw. 5.5) heisst aus
			on = toDouble(value) > 5.5;
		} else {
			on = isOn(value);
		}
		return on != invert ? icons[0] : icons[1];
	}

	/**
	 * @return true fuer "true" oder eine Zahl groesser 0 (Schalter an, Level offen, Kontakt offen)
	 */
	public static boolean isOn(String value) {
		return "true".equalsIgnoreCase(value) || toDouble(value) > 0;
	}

	private static double toDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static int[] getDefaultIcons(DeviceType.Type type) {
		switch (type) {
		case liLICHTSCHALTER:
		case diDIMMER:
			return ICONS.get("imageButtonLicht");
		case jaJALOUSIE:
			return ICONS.get("imageButtonJalousie");
		case wiWINMATIC:
		case feFENSTER:
			return ICONS.get("imageButtonFenster");
		case keKEY_MATIC:
			return ICONS.get("imageButtonLock");
		case klKLIMA:
		case rtHEIZUNGSTELLER_NEU:
		case rtHEIZUNGSTELLER_HMIP:
			return ICONS.get("imageButtonHeizung");
		case teTEMPERATURE_AND_HUMIDITY:
			return ICONS.get("imageButtonTemperatur");
		case senrdREGENSENSOR:
			return ICONS.get("imageButtonRegen");
		case ledLED_STATUSANZEIGE:
			return ICONS.get("imageButtonLedGruen1");
		case dsSTATUSANZEIGE:
			return ICONS.get("imageButtonLedRot1");
		case sfALARM_SIRENE:
			return ICONS.get("imageButtonSignal");
		case goGONG:
			return ICONS.get("imageButtonBell");
		case fbFERNBEDIENUNG:
			return ICONS.get("imageButtonFernbedienung1");
		case toTORMATIC:
			return ICONS.get("imageButtonGarage");
		case rgbRGBW_COLOR:
		case rgbRGBW_PROGRAM:
		case virRGBW_COLOR:
		case virKELVIN:
			return COLOR_ICONS;
		default:
			return ICONS.get("imageButtonOnOff");
		}
	}
}
