package com.dalvitro.homematic.widget;

import java.util.ArrayList;
import java.util.List;

import com.dalvitro.homematic.widget.model.Widget;

/**
 * Alle eingerichteten Widgets mit ihren aktuellen Werten.
 * DataBaseHelperSDK11.add*ToWidgetList fuellen die Liste bei jedem Update neu.
 */
public class WidgetList {

	private static List<Widget> widgetList = new ArrayList<Widget>();

	public static void clearWidgetList() {
		widgetList.clear();
	}

	public static List<Widget> getWidgetList() {
		return widgetList;
	}
}
