package com.dalvitro.homematic.device;

import android.graphics.Color;

/**
 * Farben der RGBW Zeilen: HomeMatic Farbwerte und Farbtexte virtueller Lampen in Android Farben und zurueck.
 */
public class Helper {

	/** Die 8 Farben der Geraete mit 7 Farben + weiss (0 = aus/grau ... 7 = weiss) */
	private static final int[] COLORS_7_LEDS = { Color.GRAY, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED,
			Color.MAGENTA, Color.YELLOW, Color.WHITE };

	/**
	 * @param value 0..7 (grau, blau, gruen, tuerkis, rot, lila, gelb, weiss)
	 */
	public static int getRgbwColor7Leds(int value) {
		if (value < 0 || value >= COLORS_7_LEDS.length) {
			return Color.GRAY;
		}
		return COLORS_7_LEDS[value];
	}

	/**
	 * @param value HM RGBW Farbwert: 0..199 laeuft einmal um den Farbkreis (0 = rot), 200 = weiss
	 */
	public static int getRgbwColor(int value) {
		if (value >= 200) {
			return Color.WHITE;
		}
		return Color.HSVToColor(new float[] { value * 1.8f, 1f, 1f });
	}

	/**
	 * @param value Farbtext einer virtuellen Lampe, "rgb(r,g,b,w)" oder "rgb(r,g,b)"
	 * @return die Farbe, weiss wenn der Text keine Farbe ist
	 */
	public static int getColorFromString(String value) {
		try {
			String[] rgb = value.substring(value.indexOf('(') + 1, value.indexOf(')')).split(",");
			return Color.rgb(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
					Integer.parseInt(rgb[2].trim()));
		} catch (Exception e) {
			return Color.WHITE;
		}
	}

	/**
	 * @return der Farbtext fuer eine virtuelle Lampe, "rgb(r,g,b,0)"
	 */
	public static String getStringFromColor(int color) {
		return "rgb(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ",0)";
	}
}
