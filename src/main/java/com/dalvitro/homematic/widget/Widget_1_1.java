package com.dalvitro.homematic.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home Screen Widget 1x1 (res/xml/widget_provider_1_1.xml). Gibt jeden Broadcast an den
 * WidgetHelper dieser Klasse weiter; was der nicht kennt, bekommt der AppWidgetProvider.
 */
public class Widget_1_1 extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!new WidgetHelper(context, getClass()).onReceive(intent)) {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		new WidgetHelper(context, getClass()).onUpdate(appWidgetManager, appWidgetIds);
	}
}
