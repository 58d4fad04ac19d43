package com.dalvitro.homematic.device.model;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.device.Icon;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Garagentor (DOOR_COMMAND 1 auf, 3 zu, 4 Lueftung); angezeigt wird DOOR_STATE (0 zu, 1 auf, 2 Lueftung).
 */
public class HMTorMatic extends HMChannel {

	private final String doorState;

	/**
	 * @param dev der DOOR_COMMAND Datenpunkt
	 * @param doorState Wert von DOOR_STATE
	 */
	public HMTorMatic(TempSqlDevice dev, Context context, String doorState) {
		super(dev, context);
		this.doorState = doorState;
	}

	/** "Zustand" */
	public String getDescription() {
		return context.getString(R.string.state);
	}

	public String getDescriptionValue() {
		switch (toIntString(doorState)) {
		case "0":
			return context.getString(R.string.tormatic_closed);
		case "1":
			return context.getString(R.string.tormatic_open);
		case "2":
			return context.getString(R.string.tormatic_ventilation);
		default:
			return context.getString(R.string.tormatic_unknown);
		}
	}

	/** offenes oder geschlossenes Tor */
	@Override
	public Object getIcon() {
		return Icon.getIcon(getDeviceType(), getStateType(), doorState, dev.getIcon(), isInvert());
	}
}
