package com.dalvitro.homematic.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.Home24Log;

/**
 * Test Geraete (versteckter Test Button des Home Screens): ein Raum "Test" mit einem Geraet jeder
 * Geraeteart in der Datenbank der aktiven CCU, neben den Geraeten der CCU. Ihre ise_ids beginnen mit
 * "TEST", die CCU kennt sie nicht; bedient wird nur die Datenbank.
 */
public class TestDevices {

	private static final String PREFIX = "TEST";

	/** Name, Geraetetyp, dann Paare aus Datenpunkttyp und Wert */
	private static final String[][] DEVICES = {
		{ "Test Schalter", "HM-LC-Sw1-FM", "STATE", "false" },
		{ "Test Dimmer", "HM-LC-Dim1T-FM", "LEVEL", "0.500000" },
		{ "Test Jalousie", "HM-LC-Bl1-FM", "LEVEL", "1.000000", "STOP", "false" },
		{ "Test Heizung", "HM-CC-RT-DN", "SET_TEMPERATURE", "21.000000", "ACTUAL_TEMPERATURE", "20.500000", "BOOST_MODE", "false" },
		{ "Test Klima", "HM-WDS40-TH-I", "TEMPERATURE", "19.500000", "HUMIDITY", "50" },
		{ "Test Fenster", "HM-Sec-SC-2", "STATE", "true" },
		{ "Test KeyMatic", "HM-Sec-Key", "STATE", "false", "OPEN", "false" },
		{ "Test Taster", "HM-PB-2-WM55", "PRESS_SHORT", "false", "PRESS_LONG", "false" },
		{ "Test RGBW Farbe", "HM-LC-RGBW-WM", "COLOR", "100" },
		{ "Test RGBW Programm", "HM-LC-RGBW-WM", "PROGRAM", "0" },
		{ "Test Lampe Farbe", "VIR-LG-RGBW-DIM", "RGBW", "rgb(255,0,0,0)" },
		{ "Test Lampe Weiss", "VIR-LG-WHITE-DIM", "WHITE", "2700" },
		{ "Test Tor", "HmIP-MOD-TM", "DOOR_COMMAND", "0", "DOOR_STATE", "0" },
		{ "Test Unbekannt", "HM-TEST-UNKNOWN", "VALUE", "1" },
	};

	private Context context;
	private CcuConnection ccuConnection;

	/**
	 * @param ccuConnection die aktive CCU: die Test Geraete gehoeren zu ihr
	 */
	public TestDevices(Context context, CcuConnection ccuConnection) {
		this.context = context;
		this.ccuConnection = ccuConnection;
	}

	/**
	 * Loescht die Test Geraete und den Raum "Test" der aktiven CCU.
	 */
	public void deleteTestDevice() {
		try {
			SQLiteDatabase db = openDataBase();
			String[] args = { "" + ccuConnection.getCCUId(), PREFIX + "%" };
			db.delete("device", "ccu_id = ? AND ise_id LIKE ?", args);
			db.delete("channel", "ccu_id = ? AND ise_id LIKE ?", args);
			db.delete("state", "ccu_id = ? AND state_id LIKE ?", args);
			db.delete("room", "ccu_id = ? AND ise_id LIKE ?", args);
			db.delete("room_channel", "ccu_id = ? AND room_id LIKE ?", args);
			db.close();
		} catch (Exception e) {
			Home24Log.setError(e);
		}
	}

	/**
	 * Schreibt den Raum "Test" mit den Test Geraeten fuer die aktive CCU.
	 */
	public void setTestDevice() {
		try {
			SQLiteDatabase db = openDataBase();
			int ccuId = ccuConnection.getCCUId();
			ContentValues room = new ContentValues();
			room.put("ccu_id", ccuId);
			room.put("ise_id", PREFIX);
			room.put("name", "Test");
			db.insert("room", null, room);
			for (int i = 0; i < DEVICES.length; i++) {
				String[] device = DEVICES[i];
				String deviceId = PREFIX + (i + 1);
				String channelId = deviceId + ":1";

				ContentValues values = new ContentValues();
				values.put("ccu_id", ccuId);
				values.put("ise_id", deviceId);
				values.put("name", device[0]);
				values.put("address", deviceId);
				values.put("interface", "BidCos-RF");
				values.put("device_type", device[1]);
				db.insert("device", null, values);

				values = new ContentValues();
				values.put("ccu_id", ccuId);
				values.put("ise_id", channelId);
				values.put("device_id", deviceId);
				values.put("name", device[0]);
				values.put("address", channelId);
				values.put("channel_index", "1");
				values.put("visible", "true");
				values.put("operate", "true");
				db.insert("channel", null, values);

				values = new ContentValues();
				values.put("ccu_id", ccuId);
				values.put("room_id", PREFIX);
				values.put("channel_id", channelId);
				db.insert("room_channel", null, values);

				for (int j = 2; j < device.length; j += 2) {
					values = new ContentValues();
					values.put("ccu_id", ccuId);
					values.put("state_id", channelId + "." + device[j]);
					values.put("channel_id", channelId);
					values.put("channel_name", device[0]);
					values.put("state_name", "BidCos-RF." + channelId + "." + device[j]);
					values.put("state_type", device[j]);
					values.put("state_value", device[j + 1]);
					values.put("value_unit", "");
					values.put("operations", "7");
					db.insert("state", null, values);
				}
			}
			db.close();
		} catch (Exception e) {
			Home24Log.setError(e);
		}
	}

	/** Dieselbe Datei, die DataBaseHelperSDK11 schreibt */
	private SQLiteDatabase openDataBase() {
		return context.openOrCreateDatabase(DataBaseHelperSDK11.DATABASE_NAME, Context.MODE_PRIVATE, null);
	}
}
