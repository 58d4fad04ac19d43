package com.dalvitro.homematic.util;

import android.content.Context;
import android.view.View;

import com.dalvitro.homematic.R;

/**
 * Setzt die Hintergrundfarben nach dem gewählten App Stil (Einstellung "appStyles"):
 * 1 Hell, 2 Dunkel, 3 HomeMatic.
 */
public class AppBackground
{
	private Context context;
	private Home24SharedPreferences home24SharedPreferences;

	/**
	 * @param packageName Paket der App; die Farben kommen aus den Ressourcen der App
	 */
	public AppBackground(Context context, String packageName, Home24SharedPreferences home24SharedPreferences)
	{
		this.context = context;
		this.home24SharedPreferences = home24SharedPreferences;
	}

	/**
	 * Hintergrund eines Screens.
	 * 
	 * @param liste true bei Listen: der Hintergrund zwischen den Zeilen hat die Listenfarbe des Stils
	 */
	public void setBackground(View view, boolean liste)
	{
		String style = home24SharedPreferences.getAppStyle();
		int color;
		if (style.equals("2"))
			color = liste ? R.color.app_background_gray : R.color.app_background_black;
		else if (style.equals("3"))
			color = liste ? R.color.app_background_homematic_gray : R.color.app_background_homematic_blue;
		else
			color = liste ? R.color.app_background_gray2 : R.color.app_background_white;
		view.setBackgroundColor(context.getResources().getColor(color));
	}

	/**
	 * Hintergrund einer Zeile in den Listen.
	 */
	public void setBackgroundItems(View view)
	{
		String style = home24SharedPreferences.getAppStyle();
		int color;
		if (style.equals("2"))
			color = R.color.app_background_gray2;
		else if (style.equals("3"))
			color = R.color.app_background_homematic_white;
		else
			color = R.color.app_background_white;
		view.setBackgroundColor(context.getResources().getColor(color));
	}
}
