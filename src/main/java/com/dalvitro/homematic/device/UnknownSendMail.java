package com.dalvitro.homematic.device;

import android.content.Context;
import android.content.Intent;

import com.dalvitro.homematic.device.model.HMUnknown;
import com.dalvitro.homematic.util.Home24Log;

/**
 * Meldet ein Geraet, das die App nicht kennt: oeffnet eine Mail (Auswahl der Mail App) mit den Daten
 * des Geraets.
 */
public class UnknownSendMail {

	private Context context;

	public UnknownSendMail(Context context) {
		this.context = context;
	}

	/**
	 * @param subject Betreff der Mail
	 * @param hm das Geraet; sein Name, Geraetetyp, Kanal, Datenpunkt und Wert stehen im Text
	 */
	public void send(String subject, HMUnknown hm) {
		String text = "Kanal: " + hm.getChannelName() + "\n"
				+ "Kanal Id: " + hm.getChannelId() + "\n"
				+ "Geraetetyp: " + hm.getDeviceType() + "\n"
				+ "Datenpunkt: " + hm.getStateType() + "\n"
				+ "Datenpunkt Id: " + hm.getStateId() + "\n"
				+ "Wert: " + hm.getStateValue() + "\n";
		Home24Log.setInfo("Send mail: " + subject + "\n" + text);

		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_SUBJECT, subject);
		mail.putExtra(Intent.EXTRA_TEXT, text);

		Intent chooser = Intent.createChooser(mail, subject);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
