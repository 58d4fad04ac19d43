package com.dalvitro.homematic.util;

import android.content.Context;
import android.widget.Toast;

import com.dalvitro.homematic.R;

/**
 * Zeigt dem Benutzer kurze Meldungen als Toast an.
 */
public class Home24DisplayMessage
{
	private Context context;

	/**
	 * @param packageName Paket der App; der Toast braucht nur den Context
	 */
	public Home24DisplayMessage(Context context, String packageName)
	{
		this.context = context;
	}

	public void setMessage(String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Meldung, dass die Bedienung ausgeschaltet ist (Einstellung "nur anzeigen").
	 */
	public void setMessageIsOnlyShow()
	{
		setMessage(context.getString(R.string.operation_is_disabled));
	}
}
