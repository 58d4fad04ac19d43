package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.device.Icon;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Gemeinsamer Teil der Geraetezeilen: ein Datenpunkt (Kanal + Status) aus der Datenbank.
 * Das Icon folgt aus Geraetetyp, Datenpunkt, Wert, Umkehrung und dem in der IconActivity gewaehlten Icon.
 */
public abstract class HMChannel {

	protected final TempSqlDevice dev;
	/** fuer die Texte der Zeile; darf null sein, wenn die Zeile nicht angezeigt wird */
	protected final Context context;

	protected HMChannel(TempSqlDevice dev, Context context) {
		this.dev = dev;
		this.context = context;
	}

	public String getChannelName() {
		return dev.getChannelName();
	}

	public String getChannelId() {
		return dev.getChannelId();
	}

	/** ise_id des Datenpunkts, an den gesendet wird */
	public String getStateId() {
		return dev.getStateId();
	}

	public String getStateType() {
		return dev.getStateType();
	}

	public String getDeviceType() {
		return dev.getDeviceType();
	}

	public boolean isOperate() {
		return dev.isOperate();
	}

	public boolean isInvert() {
		return dev.isInvert();
	}

	/** der gespeicherte Wert des Datenpunkts */
	public String getStateValue() {
		return dev.getStateValue();
	}

	/** @return die Drawable Id (Integer) */
	public Object getIcon() {
		return Icon.getIcon(getDeviceType(), getStateType(), getStateValue(), dev.getIcon(), isInvert());
	}

	/** Ganzzahl eines Werts ("100.000000" -> "100"), "0" wenn er keine Zahl ist */
	protected static String toIntString(String value) {
		try {
			return "" + (int) Double.parseDouble(value.trim());
		} catch (Exception e) {
			return "0";
		}
	}
}
