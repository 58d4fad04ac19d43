package com.dalvitro.homematic.device;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.xmlapi.model.State;
import com.dalvitro.xmlapi.model.XmlApiValuesList;

/**
 * Sendet einen neuen Wert eines Datenpunkts im Hintergrund an die CCU (statechange.cgi), speichert ihn
 * in der Datenbank und meldet die Aenderung an die Ansichten und Widgets.
 */
public class DeviceSendStateHelper {

	private Context context;
	private CcuConnection ccuConnection;
	private String broadcastAction;

	/**
	 * @param broadcastAction wird nach dem Senden gemeldet, z.B. "com.dalvitro.homematic.VIEW_UPDATE_RECEIVER"
	 */
	public DeviceSendStateHelper(Context context, CcuConnection ccuConnection, String broadcastAction) {
		this.context = context;
		this.ccuConnection = ccuConnection;
		this.broadcastAction = broadcastAction;
	}

	/**
	 * Setzt einen Datenpunkt auf der CCU.
	 * 
	 * @param stateType Datenpunkttyp: STATE (ausser KeyMatic) wird umgeschaltet, PRESS_* sendet "1",
	 *            OPEN (KeyMatic oeffnen) "true", LEVEL, LEVEL_SLATS und LEVEL_2 kommen in Prozent und
	 *            gehen als 0..1
	 * @param iseId ise_id des Datenpunkts
	 * @param extra "1"; bei "OPEN" (KeyMatic oeffnen) die ise_id des OPEN Datenpunkts
	 * @param value der neue Wert; bei STATE der aktuelle Wert
	 */
	public void setDeviceState(String stateType, String deviceType, String iseId, String extra, String value) {
		String target = stateType.equals("OPEN") ? extra : iseId;
		new SendTask().execute(stateType, target, getNewValue(stateType, deviceType, value));
	}

	/** Der Wert, den die CCU bekommt */
	private static String getNewValue(String stateType, String deviceType, String value) {
		if (stateType.equals("STATE") && DeviceType.getType(deviceType, stateType) != DeviceType.Type.keKEY_MATIC) {
			return Icon.isOn(value) ? "false" : "true";
		}
		if (stateType.startsWith("PRESS_")) {
			return "1";
		}
		if (stateType.equals("OPEN")) {
			return "true";
		}
		if (stateType.equals("LEVEL") || stateType.equals("LEVEL_SLATS") || stateType.equals("LEVEL_2")) {
			try {
				return String.valueOf(Integer.parseInt(value.trim()) / 100.0);
			} catch (NumberFormatException e) {
				return value;
			}
		}
		return value;
	}

	/** Parameter: Datenpunkttyp, ise_id, neuer Wert */
	private class SendTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			if (!ccuConnection.checkCCUTask()) {
				return false;
			}
			Log.i("Home24", "SetState: " + params[1] + " value: " + params[2]);
			ccuConnection.sendRequest("/addons/xmlapi/statechange.cgi?ise_id=" + params[1] + "&new_value="
					+ CcuConnection.getHexDecode(params[2]));

			State state = new State("", "");
			state.getDatapoints().add(new State.Datapoint("", params[0], params[1], params[2], "", "", ""
					+ System.currentTimeMillis() / 1000, ""));
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(state);
			XmlApiValuesList values = new XmlApiValuesList();
			values.setList(list);
			DataBaseHelperSDK11.insertAndUpdateState(context, true, values);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean send) {
			if (send) {
				Intent intent = new Intent();
				intent.setAction(broadcastAction);
				context.sendBroadcast(intent);

				Intent intentWidget = new Intent();
				intentWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
				context.sendBroadcast(intentWidget);
			}
		}
	}
}
