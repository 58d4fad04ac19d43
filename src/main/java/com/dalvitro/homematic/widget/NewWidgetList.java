package com.dalvitro.homematic.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Die waehlbaren Eintraege beim Einrichten eines Widgets. Jede Zeile hat die Schluessel
 * "nameInList" (angezeigter Text) und "iseId". Die Liste bleibt die gleiche, sie wird nur geleert.
 */
public class NewWidgetList {

	private static List<HashMap<String, Object>> widgetList = new ArrayList<HashMap<String, Object>>();

	public static void clearWidgetList() {
		widgetList.clear();
	}

	public static List<HashMap<String, Object>> getWidgetList() {
		return widgetList;
	}
}
