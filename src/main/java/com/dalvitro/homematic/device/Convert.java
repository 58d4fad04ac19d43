package com.dalvitro.homematic.device;

/**
 * Wandelt die Werte der CCU (XML-API Texte wie "21.500000" oder "0.50") in Anzeigewerte.
 */
public class Convert {

	/**
	 * Temperatur mit einer Nachkommastelle, z.B. "21.500000" -> "21.5 °C".
	 * Ein Wert der keine Zahl ist, bleibt wie er ist.
	 */
	public static String getValueTemperatur(String value) {
		try {
			double d = Double.parseDouble(value.trim());
			return (Math.round(d * 10) / 10.0) + " \u00B0C";
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * Kuerzt einen Wert auf hoechstens length Zeichen; ein Punkt am Ende faellt weg
	 * ("45.000000", 3 -> "45").
	 */
	public static String kuerzeValue(String value, int length) {
		if (value == null) {
			return "";
		}
		if (value.length() > length) {
			value = value.substring(0, length);
		}
		if (value.endsWith(".")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * Gekuerzter Wert (wie kuerzeValue) mit Einheit, z.B. "2.900000", 3, "V" -> "2.9 V"; ohne Einheit nur der Wert.
	 */
	public static String kuerzeValue(String value, int length, String unit) {
		return (kuerzeValue(value, length) + " " + unit).trim();
	}

	/**
	 * Level 0..1 in Prozent 0..100 fuer die Slider ("0.50" -> "50"). Ein Wert der keine Zahl ist, wird "0".
	 */
	public static String getFloatValueToIntString(String value) {
		try {
			return "" + Math.round(Double.parseDouble(value.trim()) * 100);
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * WinMatic Level: -0.005 heisst verriegelt, sonst 0..1 als Prozent wie getFloatValueToIntString.
	 */
	public static String getValueWinMatic(String value) {
		try {
			if (Double.parseDouble(value.trim()) < 0) {
				return "verriegelt";
			}
		} catch (Exception e) {
			// kein Zahlenwert
		}
		return getFloatValueToIntString(value);
	}
}
