package com.dalvitro.homematic.dao;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalvitro.camera.CamList;
import com.dalvitro.camera.CamModel;
import com.dalvitro.homematic.CcuList;
import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.button.model.HomeButton;
import com.dalvitro.homematic.button.model.HomeButtonList;
import com.dalvitro.homematic.device.SubViews;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;
import com.dalvitro.homematic.widget.NewWidgetList;
import com.dalvitro.homematic.widget.WidgetList;
import com.dalvitro.homematic.widget.model.Device;
import com.dalvitro.homematic.widget.model.Program;
import com.dalvitro.homematic.widget.model.SyncButton;
import com.dalvitro.homematic.widget.model.Variable;
import com.dalvitro.xmlapi.model.Favorite;
import com.dalvitro.xmlapi.model.Function;
import com.dalvitro.xmlapi.model.State;
import com.dalvitro.xmlapi.model.SysVar;
import com.dalvitro.xmlapi.model.XmlApiValuesList;

/**
 * SQLite Datenbank der App (Datei "HomematicHome24", die das Backup kopiert).
 * Die CCUs und Kameras gelten fuer die ganze App; alle anderen Zeilen gehoeren zu einer CCU
 * (Spalte ccu_id) und werden immer fuer die aktive CCU DAOHelper.CCU_ID gelesen und geschrieben.
 */
public class DataBaseHelperSDK11 {

	public static final String DATABASE_NAME = "HomematicHome24";
	private static final int DATABASE_VERSION = 1;

	private static final String[] TABLES = {
		"CREATE TABLE ccu (_id INTEGER PRIMARY KEY, name TEXT, ip TEXT, user TEXT, pass TEXT, myhome_id TEXT, myhome_user TEXT, myhome_pass TEXT, myhome_ssl INTEGER, myhome_active INTEGER)",
		"CREATE TABLE cam (_id INTEGER PRIMARY KEY, name TEXT, url TEXT, codec TEXT, user TEXT, pass TEXT, active_home INTEGER)",
		"CREATE TABLE home_button (_id INTEGER PRIMARY KEY AUTOINCREMENT, ccu_id INTEGER, position INTEGER, name TEXT, type TEXT, url TEXT, size TEXT, image TEXT, button_text TEXT)",
		"CREATE TABLE icon (ccu_id INTEGER, state_id TEXT, icon TEXT, PRIMARY KEY (ccu_id, state_id))",
		"CREATE TABLE button_text (ccu_id INTEGER, ise_id TEXT, text TEXT, PRIMARY KEY (ccu_id, ise_id))",
		"CREATE TABLE state_invert (ccu_id INTEGER, state_id TEXT, PRIMARY KEY (ccu_id, state_id))",
		"CREATE TABLE widget (widget_id INTEGER PRIMARY KEY, ccu_id INTEGER, ise_id TEXT, type TEXT)",
		"CREATE TABLE device (ccu_id INTEGER, ise_id TEXT, name TEXT, address TEXT, interface TEXT, device_type TEXT)",
		"CREATE TABLE channel (ccu_id INTEGER, ise_id TEXT, device_id TEXT, name TEXT, address TEXT, channel_index TEXT, direction TEXT, visible TEXT, operate TEXT)",
		"CREATE TABLE state (_id INTEGER PRIMARY KEY AUTOINCREMENT, ccu_id INTEGER, state_id TEXT, channel_id TEXT, channel_name TEXT, state_name TEXT, state_type TEXT, state_value TEXT, value_type TEXT, value_unit TEXT, timestamp TEXT, operations TEXT)",
		"CREATE TABLE room (ccu_id INTEGER, ise_id TEXT, name TEXT)",
		"CREATE TABLE room_channel (ccu_id INTEGER, room_id TEXT, channel_id TEXT)",
		"CREATE TABLE function (ccu_id INTEGER, ise_id TEXT, name TEXT)",
		"CREATE TABLE function_channel (ccu_id INTEGER, function_id TEXT, channel_id TEXT)",
		"CREATE TABLE favorite (ccu_id INTEGER, ise_id TEXT, name TEXT)",
		"CREATE TABLE favorite_channel (ccu_id INTEGER, favorite_id TEXT, position INTEGER, ise_id TEXT, name TEXT, type TEXT)",
		"CREATE TABLE program (ccu_id INTEGER, ise_id TEXT, name TEXT, description TEXT, active TEXT, visible TEXT, operate TEXT, timestamp TEXT)",
		"CREATE TABLE sysvar (ccu_id INTEGER, ise_id TEXT, name TEXT, value TEXT, value_list TEXT, value_text TEXT, min TEXT, max TEXT, unit TEXT, type TEXT, subtype TEXT, visible TEXT, timestamp TEXT, value_name_0 TEXT, value_name_1 TEXT)",
		"CREATE INDEX state_ccu_state ON state (ccu_id, state_id)",
		"CREATE INDEX channel_ccu_channel ON channel (ccu_id, ise_id)",
	};

	/** Kanaele des Wartungskanals (":0", z. B. LOWBAT, UNREACH) zeigen die Auswahllisten nicht */
	private static final String NOT_MAINTENANCE = " AND s.state_name NOT LIKE '%:0.%'";

	/** Tastendruck (virtuelle Tasten der CCU und Taster), per Widget ausloesbar */
	private static final String KEY_PRESS = "s.state_type IN ('PRESS_SHORT','PRESS_LONG')";

	/** Kanal (c), Geraet (d), Icon (i) und Invertierung (v) zum Datenpunkt s */
	private static final String STATE_DETAILS = " LEFT JOIN channel c ON c.ccu_id = s.ccu_id AND c.ise_id = s.channel_id"
			+ " LEFT JOIN device d ON d.ccu_id = c.ccu_id AND d.ise_id = c.device_id"
			+ " LEFT JOIN icon i ON i.ccu_id = s.ccu_id AND i.state_id = s.state_id"
			+ " LEFT JOIN state_invert v ON v.ccu_id = s.ccu_id AND v.state_id = s.state_id";

	/**
	 * Datenpunkte eines Kanals mit Geraetetyp, Icon und Invertierung (die Spalten von TempSqlDevice).
	 */
	private static final String STATE_SELECT = "SELECT s.channel_name, s.channel_id, s.state_id, s.state_type, IFNULL(d.device_type,''),"
			+ " IFNULL(c.operate,'true'), IFNULL(s.value_unit,''), IFNULL(i.icon,''), IFNULL(s.state_value,''), v.state_id IS NOT NULL"
			+ " FROM state s" + STATE_DETAILS;

	/** Von getDevice geladene Datenpunkte der Auswahl (DeviceCreator liest sie) */
	private static ArrayList<TempSqlDevice> tempSqlDeviceList = new ArrayList<TempSqlDevice>();
	/** Von getDevice geladene Programme der Auswahl (nur Favoriten haben Programme) */
	private static ArrayList<com.dalvitro.xmlapi.model.Program> programList = new ArrayList<com.dalvitro.xmlapi.model.Program>();
	/** Von getDevice (Favorit) oder getSysvar (alle) geladene Systemvariablen */
	private static ArrayList<SysVar> sysVarList = new ArrayList<SysVar>();
	/** Eigene Tastentexte der Auswahl: ise_id der Taste -> Text (getDevice) */
	private static HashMap<String, String> buttonTextList = new HashMap<String, String>();
	/** Gewaehlte Icons der aktiven CCU: ise_id des Datenpunkts -> Icon Schluessel (addIconToIconList) */
	private static HashMap<String, String> iconList = new HashMap<String, String>();

	private static DataBase dataBase = null;
	private static Context dataBaseContext = null;

	/**
	 * Die SQLite Datei mit allen Tabellen.
	 */
	private static class DataBase extends SQLiteOpenHelper {

		DataBase(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : TABLES) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static synchronized SQLiteDatabase db(Context context) {
		Context appContext = context.getApplicationContext();
		if (dataBase == null || dataBaseContext != appContext) {
			dataBase = new DataBase(appContext);
			dataBaseContext = appContext;
		}
		return dataBase.getWritableDatabase();
	}

	private static String ccu() {
		return String.valueOf(DAOHelper.CCU_ID);
	}

	/** Erste Spalte der ersten Zeile oder def */
	private static String queryString(Context context, String sql, String def, String... args) {
		Cursor c = db(context).rawQuery(sql, args);
		try {
			if (c.moveToFirst() && !c.isNull(0)) {
				return c.getString(0);
			}
			return def;
		} finally {
			c.close();
		}
	}

	private static String bool(boolean b) {
		return b ? "true" : "false";
	}

	private static boolean isEmpty(XmlApiValuesList list) {
		return list == null || list.getList() == null || list.getList().isEmpty();
	}

	// ==== CCUs ====================================================================================

	/**
	 * Alle CCUs in die Liste laden (die Liste wird vorher geleert).
	 * 
	 * @return Anzahl der CCUs
	 */
	public static int getCcu(Context context, CcuList ccuList) {
		return fillCcuList(context, ccuList, "SELECT * FROM ccu ORDER BY _id", new String[0]);
	}

	/**
	 * Alle CCUs ausser der aktiven in die Liste laden (Ziele beim Kopieren der Home Buttons).
	 * 
	 * @return Anzahl dieser CCUs
	 */
	public static int getCcuWithoutActiveCCU(Context context, CcuList ccuList) {
		return fillCcuList(context, ccuList, "SELECT * FROM ccu WHERE _id <> ? ORDER BY _id", new String[] { ccu() });
	}

	private static int fillCcuList(Context context, CcuList ccuList, String sql, String[] args) {
		ccuList.clear();
		Cursor c = db(context).rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				ccuList.add(new CcuModel(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("name")),
						c.getString(c.getColumnIndex("ip")), c.getString(c.getColumnIndex("user")),
						c.getString(c.getColumnIndex("pass")), c.getString(c.getColumnIndex("myhome_id")),
						c.getString(c.getColumnIndex("myhome_user")), c.getString(c.getColumnIndex("myhome_pass")),
						c.getInt(c.getColumnIndex("myhome_ssl")) == 1, c.getInt(c.getColumnIndex("myhome_active")) == 1));
			}
		} finally {
			c.close();
		}
		return ccuList.getCcuList().size();
	}

	/**
	 * Id, die die naechste neue CCU bekommt
	 */
	public static int getNextCcuId(Context context) {
		return Integer.parseInt(queryString(context, "SELECT IFNULL(MAX(_id), 0) + 1 FROM ccu", "1"));
	}

	/**
	 * CCU speichern: neue Zeile mit der Id des Modells oder die vorhandene Zeile aendern.
	 */
	public static void saveCcu(Context context, CcuModel ccu) {
		ContentValues values = new ContentValues();
		values.put("_id", ccu.getId());
		values.put("name", ccu.getName());
		values.put("ip", ccu.getIp());
		values.put("user", ccu.getUser());
		values.put("pass", ccu.getPass());
		values.put("myhome_id", ccu.getMyHomeId());
		values.put("myhome_user", ccu.getMyHomeUser());
		values.put("myhome_pass", ccu.getMyHomePass());
		values.put("myhome_ssl", ccu.isMyHomeSSL() ? 1 : 0);
		values.put("myhome_active", ccu.isMyHomeActive() ? 1 : 0);
		db(context).insertWithOnConflict("ccu", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * CCU und alle Zeilen, die zu ihr gehoeren, loeschen.
	 */
	public static void deleteCcu(Context context, int ccuId) {
		SQLiteDatabase db = db(context);
		String[] id = { String.valueOf(ccuId) };
		db.beginTransaction();
		try {
			db.delete("ccu", "_id = ?", id);
			for (String table : new String[] { "home_button", "icon", "button_text", "state_invert", "widget", "device",
					"channel", "state", "room", "room_channel", "function", "function_channel", "favorite",
					"favorite_channel", "program", "sysvar" }) {
				db.delete(table, "ccu_id = ?", id);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ==== Kameras =================================================================================

	/**
	 * Alle Kameras in die Liste laden (die Liste wird vorher geleert).
	 */
	public static void getCam(Context context, CamList camList, String packageName) {
		camList.clear();
		Cursor c = db(context).rawQuery("SELECT _id, name, url, codec, user, pass, active_home FROM cam ORDER BY _id", null);
		try {
			while (c.moveToNext()) {
				camList.add(new CamModel(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getInt(6) == 1));
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Id, die die naechste neue Kamera bekommt
	 */
	public static int getNextCamId(Context context) {
		return Integer.parseInt(queryString(context, "SELECT IFNULL(MAX(_id), 0) + 1 FROM cam", "1"));
	}

	/**
	 * Kamera speichern: neue Zeile mit der Id des Modells oder die vorhandene Zeile aendern. Ist sie
	 * die Kamera fuer den Home Screen, verlieren die anderen diese Markierung.
	 */
	public static void saveCam(Context context, CamModel cam) {
		SQLiteDatabase db = db(context);
		if (cam.isActiveHome()) {
			ContentValues off = new ContentValues();
			off.put("active_home", 0);
			db.update("cam", off, null, null);
		}
		ContentValues values = new ContentValues();
		values.put("_id", cam.getId());
		values.put("name", cam.getName());
		values.put("url", cam.getUrl());
		values.put("codec", cam.getCodecString());
		values.put("user", cam.getUser());
		values.put("pass", cam.getPass());
		values.put("active_home", cam.isActiveHome() ? 1 : 0);
		db.insertWithOnConflict("cam", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void deleteCam(Context context, int camId) {
		db(context).delete("cam", "_id = ?", new String[] { String.valueOf(camId) });
	}

	// ==== Home Buttons ============================================================================

	/**
	 * Die Home Buttons der aktiven CCU in ihrer Reihenfolge nach HomeButtonList laden.
	 */
	public static void addHomeButtonToButtonList(Context context) {
		HomeButtonList.getList().clear();
		Cursor c = db(context).rawQuery(
				"SELECT _id, name, type, url, size, image, button_text FROM home_button WHERE ccu_id = ? ORDER BY position, _id",
				new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				HomeButtonList.getList().add(new HomeButton(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getString(5), c.getString(6)));
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Neuen Home Button hinten anfuegen.
	 */
	public static void insertHomeButton(Context context, String name, String type, String url) {
		insertHomeButton(db(context), DAOHelper.CCU_ID, name, type, url, "", "", "");
	}

	private static void insertHomeButton(SQLiteDatabase db, int ccuId, String name, String type, String url,
			String size, String image, String text) {
		Cursor c = db.rawQuery("SELECT IFNULL(MAX(position), -1) + 1 FROM home_button WHERE ccu_id = ?",
				new String[] { String.valueOf(ccuId) });
		int position = 0;
		try {
			if (c.moveToFirst())
				position = c.getInt(0);
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put("ccu_id", ccuId);
		values.put("position", position);
		values.put("name", name);
		values.put("type", type);
		values.put("url", url);
		values.put("size", size);
		values.put("image", image);
		values.put("button_text", text);
		db.insert("home_button", null, values);
	}

	/**
	 * Inhalt (Name, Typ, Ziel) eines Home Buttons aendern.
	 */
	public static void updateHomeButton(Context context, int id, String name, String type, String url) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		values.put("url", url);
		updateHomeButton(context, id, values);
	}

	/**
	 * Groesse: "big", "medium", "small" oder "" (Standard)
	 */
	public static void updateHomeButtonSize(Context context, int id, String size) {
		ContentValues values = new ContentValues();
		values.put("size", size);
		updateHomeButton(context, id, values);
	}

	/**
	 * Hintergrundbild (Pfad), "" = Standard
	 */
	public static void updateHomeButtonImage(Context context, int id, String image) {
		ContentValues values = new ContentValues();
		values.put("image", image);
		updateHomeButton(context, id, values);
	}

	/**
	 * Eigener Text des Buttons, "" = Name
	 */
	public static void updateHomeButtonText(Context context, int id, String text) {
		ContentValues values = new ContentValues();
		values.put("button_text", text);
		updateHomeButton(context, id, values);
	}

	private static void updateHomeButton(Context context, int id, ContentValues values) {
		db(context).update("home_button", values, "_id = ? AND ccu_id = ?", new String[] { String.valueOf(id), ccu() });
	}

	public static void deleteHomeButton(Context context, int id) {
		db(context).delete("home_button", "_id = ? AND ccu_id = ?", new String[] { String.valueOf(id), ccu() });
	}

	/**
	 * Home Button id von Position from nach Position to verschieben und die Reihenfolge aller
	 * Buttons der aktiven CCU neu nummerieren.
	 */
	public static void updateHomeButtonDragNDrop(Context context, int id, int from, int to) {
		SQLiteDatabase db = db(context);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = db.rawQuery("SELECT _id FROM home_button WHERE ccu_id = ? ORDER BY position, _id", new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
		} finally {
			c.close();
		}
		if (!ids.remove(Integer.valueOf(id))) {
			return;
		}
		ids.add(Math.max(0, Math.min(to, ids.size())), id);
		db.beginTransaction();
		try {
			for (int i = 0; i < ids.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("position", i);
				db.update("home_button", values, "_id = ?", new String[] { String.valueOf(ids.get(i)) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log.d("Home24", "Home Button " + id + " von " + from + " nach " + to);
	}

	/**
	 * Alle Home Buttons der aktiven CCU hinten an die Buttons der CCU ccuId anfuegen.
	 */
	public static void copyHomeButton(Context context, int ccuId) {
		SQLiteDatabase db = db(context);
		Cursor c = db.rawQuery(
				"SELECT name, type, url, size, image, button_text FROM home_button WHERE ccu_id = ? ORDER BY position, _id",
				new String[] { ccu() });
		db.beginTransaction();
		try {
			while (c.moveToNext()) {
				insertHomeButton(db, ccuId, c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getString(5));
			}
			db.setTransactionSuccessful();
		} finally {
			c.close();
			db.endTransaction();
		}
	}

	// ==== Icons, Tastentexte, Invertierung ========================================================

	/**
	 * Icon (Schluessel aus der IconActivity) fuer einen Datenpunkt merken.
	 */
	public static void setOrUpdateIcon(Context context, String stateId, String iconKey) {
		ContentValues values = new ContentValues();
		values.put("ccu_id", DAOHelper.CCU_ID);
		values.put("state_id", stateId);
		values.put("icon", iconKey);
		db(context).insertWithOnConflict("icon", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Alle gewaehlten Icons der aktiven CCU loeschen (wieder Standard Icons).
	 */
	public static void clearIconList(Context context) {
		db(context).delete("icon", "ccu_id = ?", new String[] { ccu() });
	}

	/**
	 * Die gewaehlten Icons der aktiven CCU laden (getIconList).
	 */
	public static void addIconToIconList(Context context) {
		iconList.clear();
		Cursor c = db(context).rawQuery("SELECT state_id, icon FROM icon WHERE ccu_id = ?", new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				iconList.put(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
	}

	/**
	 * ise_id des Datenpunkts -> Icon Schluessel, geladen von addIconToIconList
	 */
	public static HashMap<String, String> getIconList() {
		return iconList;
	}

	/**
	 * Eigenen Text einer Taste (PRESS_SHORT / PRESS_LONG Datenpunkt) speichern.
	 */
	public static void updateButtonText(Context context, String iseId, String text) {
		ContentValues values = new ContentValues();
		values.put("ccu_id", DAOHelper.CCU_ID);
		values.put("ise_id", iseId);
		values.put("text", text);
		db(context).insertWithOnConflict("button_text", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Anzeige eines Datenpunkts umkehren (z. B. Fensterkontakt) oder wieder normal zeigen.
	 */
	public static void updateStateInvert(Context context, String stateId, boolean invert) {
		if (invert) {
			ContentValues values = new ContentValues();
			values.put("ccu_id", DAOHelper.CCU_ID);
			values.put("state_id", stateId);
			db(context).insertWithOnConflict("state_invert", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			db(context).delete("state_invert", "ccu_id = ? AND state_id = ?", new String[] { ccu(), stateId });
		}
	}

	// ==== Geraete, Kanaele, Datenpunkte aus der XML-API ===========================================

	/**
	 * Geraete mit ihren Kanaelen der aktiven CCU neu schreiben (devicelist). Eine leere Liste (CCU
	 * nicht erreicht) laesst die alten Zeilen stehen.
	 */
	public static void insertDevice(Context context, XmlApiValuesList list) {
		if (isEmpty(list))
			return;
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			db.delete("device", "ccu_id = ?", new String[] { ccu() });
			db.delete("channel", "ccu_id = ?", new String[] { ccu() });
			for (Object o : list.getList()) {
				if (!(o instanceof com.dalvitro.xmlapi.model.Device))
					continue;
				com.dalvitro.xmlapi.model.Device device = (com.dalvitro.xmlapi.model.Device) o;
				ContentValues values = new ContentValues();
				values.put("ccu_id", DAOHelper.CCU_ID);
				values.put("ise_id", device.getIseId());
				values.put("name", device.getName());
				values.put("address", device.getAddress());
				values.put("interface", device.getInterface());
				values.put("device_type", device.getType());
				db.insert("device", null, values);
				for (com.dalvitro.xmlapi.model.Device.Channel channel : device.getChannels()) {
					ContentValues ch = new ContentValues();
					ch.put("ccu_id", DAOHelper.CCU_ID);
					ch.put("ise_id", channel.getIseId());
					ch.put("device_id", device.getIseId());
					ch.put("name", channel.getName());
					ch.put("address", channel.getAddress());
					ch.put("channel_index", channel.getIndex());
					ch.put("direction", channel.getDirection());
					ch.put("visible", bool(channel.isVisible()));
					ch.put("operate", bool(channel.isOperate()));
					db.insert("channel", null, ch);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Datenpunkte der aktiven CCU aus der statelist schreiben.
	 * 
	 * @param updateOnly true: nur die Werte vorhandener Datenpunkte aendern; false: alle
	 *            Datenpunkte neu schreiben (eine leere Liste laesst die alten stehen)
	 */
	public static void insertAndUpdateState(Context context, boolean updateOnly, XmlApiValuesList list) {
		if (isEmpty(list))
			return;
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			if (!updateOnly)
				db.delete("state", "ccu_id = ?", new String[] { ccu() });
			for (Object o : list.getList()) {
				if (!(o instanceof State))
					continue;
				State channel = (State) o;
				for (State.Datapoint dp : channel.getDatapoints()) {
					ContentValues values = new ContentValues();
					values.put("state_value", dp.getValue());
					values.put("timestamp", dp.getTimestamp());
					if (updateOnly) {
						db.update("state", values, "ccu_id = ? AND state_id = ?", new String[] { ccu(), dp.getIseId() });
					} else {
						values.put("ccu_id", DAOHelper.CCU_ID);
						values.put("state_id", dp.getIseId());
						values.put("channel_id", channel.getIseId());
						values.put("channel_name", channel.getName());
						values.put("state_name", dp.getName());
						values.put("state_type", dp.getType());
						values.put("value_type", dp.getValueType());
						values.put("value_unit", dp.getValueUnit());
						values.put("operations", dp.getOperations());
						db.insert("state", null, values);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Wert eines Datenpunkts aus einem XML-RPC Ereignis speichern.
	 * 
	 * @param stateName "&lt;Schnittstelle&gt;.&lt;ADRESSE:KANAL&gt;", z. B. "BidCos-RF.LEQ0100001:1"
	 * @param stateType Wert Schluessel, z. B. "STATE"
	 */
	public static void updateStateFromRPC(Context context, String stateName, String stateType, String value) {
		ContentValues values = new ContentValues();
		values.put("state_value", value);
		db(context).update("state", values, "ccu_id = ? AND state_name = ?", new String[] { ccu(), stateName + "." + stateType });
	}

	/**
	 * Alle Datenpunkte der aktiven CCU, nach Kanalname sortiert (Spalten _id, channel_name,
	 * channel_id, state_type, state_id, state_name, state_value). Ein alter Cursor wird geschlossen.
	 */
	public static Cursor getDeviceList(Context context, Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return db(context).rawQuery(
				"SELECT _id, channel_name, channel_id, state_type, state_id, state_name, state_value FROM state WHERE ccu_id = ? ORDER BY channel_name COLLATE NOCASE",
				new String[] { ccu() });
	}

	/** Typ des Datenpunkts (z. B. "STATE"), "" wenn unbekannt */
	public static String getStateTypeFromDatatpointIseID(Context context, String iseId) {
		return queryString(context, "SELECT state_type FROM state WHERE ccu_id = ? AND state_id = ?", "", ccu(), iseId);
	}

	/** Geraetetyp zum Datenpunkt (z. B. "HM-LC-Sw1-FM"), "" wenn unbekannt */
	public static String getDeviceTypeFromDatatpointIseID(Context context, String iseId) {
		return queryString(context, "SELECT d.device_type FROM state s"
				+ " JOIN channel c ON c.ccu_id = s.ccu_id AND c.ise_id = s.channel_id"
				+ " JOIN device d ON d.ccu_id = c.ccu_id AND d.ise_id = c.device_id"
				+ " WHERE s.ccu_id = ? AND s.state_id = ?", "", ccu(), iseId);
	}

	/** Wert des Datenpunkts, "" wenn unbekannt */
	public static String getDeviceValueFromDatatpointIseID(Context context, String iseId) {
		return queryString(context, "SELECT state_value FROM state WHERE ccu_id = ? AND state_id = ?", "", ccu(), iseId);
	}

	/** Name des Gewerks, zu dem der Kanal des Datenpunkts gehoert, "" wenn keins */
	public static String getFunctionFromDatatpointIseID(Context context, String iseId) {
		return queryString(context, "SELECT f.name FROM state s"
				+ " JOIN function_channel fc ON fc.ccu_id = s.ccu_id AND fc.channel_id = s.channel_id"
				+ " JOIN function f ON f.ccu_id = fc.ccu_id AND f.ise_id = fc.function_id"
				+ " WHERE s.ccu_id = ? AND s.state_id = ? ORDER BY f.name", "", ccu(), iseId);
	}

	/** Kanalname zum Datenpunkt, null wenn unbekannt */
	public static String getChannelNameFromDatatpointIseID(Context context, String iseId) {
		return queryString(context, "SELECT channel_name FROM state WHERE ccu_id = ? AND state_id = ?", null, ccu(), iseId);
	}

	/** ise_id des Datenpunkts stateType (z. B. "OPEN") im Kanal channelId, "" wenn keiner */
	public static String getStateId(Context context, String channelId, String stateType) {
		return queryString(context, "SELECT state_id FROM state WHERE ccu_id = ? AND channel_id = ? AND state_type = ?", "",
				ccu(), channelId, stateType);
	}

	// ==== Raeume, Gewerke, Favoriten ==============================================================

	/**
	 * Raeume der aktiven CCU mit ihren Kanaelen neu schreiben (roomlist, Objekte vom Typ Function).
	 */
	public static void insertRoom(Context context, XmlApiValuesList list) {
		insertGroup(context, list, "room", "room_channel", "room_id");
	}

	/**
	 * Gewerke der aktiven CCU mit ihren Kanaelen neu schreiben (functionlist).
	 */
	public static void insertFunction(Context context, XmlApiValuesList list) {
		insertGroup(context, list, "function", "function_channel", "function_id");
	}

	private static void insertGroup(Context context, XmlApiValuesList list, String table, String linkTable, String linkColumn) {
		if (isEmpty(list))
			return;
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			db.delete(table, "ccu_id = ?", new String[] { ccu() });
			db.delete(linkTable, "ccu_id = ?", new String[] { ccu() });
			for (Object o : list.getList()) {
				if (!(o instanceof Function))
					continue;
				Function group = (Function) o;
				ContentValues values = new ContentValues();
				values.put("ccu_id", DAOHelper.CCU_ID);
				values.put("ise_id", group.getIseId());
				values.put("name", group.getName());
				db.insert(table, null, values);
				for (String channelId : group.getChannelIds()) {
					ContentValues link = new ContentValues();
					link.put("ccu_id", DAOHelper.CCU_ID);
					link.put(linkColumn, group.getIseId());
					link.put("channel_id", channelId);
					db.insert(linkTable, null, link);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Favoriten der aktiven CCU mit ihren Eintraegen (Kanaele, Programme, Variablen) neu schreiben.
	 */
	public static void insertFavorite(Context context, XmlApiValuesList list) {
		if (isEmpty(list))
			return;
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			db.delete("favorite", "ccu_id = ?", new String[] { ccu() });
			db.delete("favorite_channel", "ccu_id = ?", new String[] { ccu() });
			for (Object o : list.getList()) {
				if (!(o instanceof Favorite))
					continue;
				Favorite favorite = (Favorite) o;
				ContentValues values = new ContentValues();
				values.put("ccu_id", DAOHelper.CCU_ID);
				values.put("ise_id", favorite.getId());
				values.put("name", favorite.getName());
				db.insert("favorite", null, values);
				int position = 0;
				for (Favorite.Channel entry : favorite.getChannels()) {
					ContentValues link = new ContentValues();
					link.put("ccu_id", DAOHelper.CCU_ID);
					link.put("favorite_id", favorite.getId());
					link.put("position", position++);
					link.put("ise_id", entry.getIseId());
					link.put("name", entry.getName());
					link.put("type", entry.getType());
					db.insert("favorite_channel", null, link);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static void addRoomToViewSupList(Context context, SubViews subViews) {
		addToViewSupList(context, subViews, "SELECT name, ise_id FROM room WHERE ccu_id = ? ORDER BY name COLLATE NOCASE");
	}

	public static void addFunctionToViewSupList(Context context, SubViews subViews) {
		addToViewSupList(context, subViews, "SELECT name, ise_id FROM function WHERE ccu_id = ? ORDER BY name COLLATE NOCASE");
	}

	public static void addFavoriteToViewSupList(Context context, SubViews subViews) {
		addToViewSupList(context, subViews, "SELECT name, ise_id FROM favorite WHERE ccu_id = ? ORDER BY name COLLATE NOCASE");
	}

	public static void addProgramToViewSupList(Context context, SubViews subViews) {
		addToViewSupList(context, subViews, "SELECT name, ise_id FROM program WHERE ccu_id = ? ORDER BY name COLLATE NOCASE");
	}

	public static void addSysvarToViewSupList(Context context, SubViews subViews) {
		addToViewSupList(context, subViews, "SELECT name, ise_id FROM sysvar WHERE ccu_id = ? ORDER BY name COLLATE NOCASE");
	}

	/**
	 * Die Datenpunkte der aktiven CCU fuer einen Home Button "Aktor" (Name "Kanal TYP", url = ise_id
	 * des Datenpunkts), ohne den Wartungskanal.
	 */
	public static void addDeviceToViewSupList(Context context, SubViews subViews, String packageName) {
		addToViewSupList(context, subViews, "SELECT s.channel_name || ' ' || s.state_type, s.state_id FROM state s WHERE s.ccu_id = ?"
				+ NOT_MAINTENANCE + " ORDER BY s.channel_name COLLATE NOCASE, s._id");
	}

	/** Zeilen anhaengen: erste Spalte "Name", zweite Spalte "url" */
	private static void addToViewSupList(Context context, SubViews subViews, String sql) {
		Cursor c = db(context).rawQuery(sql, new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				subViews.addView(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Namen aller Favoriten der aktiven CCU
	 */
	public static String[] getFavorits(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = db(context).rawQuery("SELECT name FROM favorite WHERE ccu_id = ? ORDER BY name COLLATE NOCASE", new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Die Datenpunkte (getTempSqlDeviceList), Programme (getProgramList) und Systemvariablen
	 * (getSysVarList) einer Auswahl laden.
	 * 
	 * @param userClick "Room", "Function" oder "Favorite" (auch als Typ eines Home Buttons)
	 * @param userSelect Name des Raums, Gewerks oder Favoriten
	 */
	public static void getDevice(Context context, String userClick, String userSelect, String packageName, int characterLength) {
		tempSqlDeviceList.clear();
		programList.clear();
		sysVarList.clear();
		buttonTextList.clear();
		SQLiteDatabase db = db(context);
		boolean favorite = !userClick.equals("Room") && !userClick.equals("Function");

		String sql;
		String[] args = { ccu(), userSelect };
		if (userClick.equals("Room")) {
			sql = STATE_SELECT + " WHERE s.ccu_id = ? AND s.channel_id IN (SELECT rc.channel_id FROM room_channel rc JOIN room r ON r.ccu_id = rc.ccu_id AND r.ise_id = rc.room_id"
					+ " WHERE r.ccu_id = s.ccu_id AND r.name = ?) ORDER BY s.channel_name COLLATE NOCASE, s.channel_id, s._id";
		} else if (userClick.equals("Function")) {
			sql = STATE_SELECT + " WHERE s.ccu_id = ? AND s.channel_id IN (SELECT fc.channel_id FROM function_channel fc JOIN function f ON f.ccu_id = fc.ccu_id AND f.ise_id = fc.function_id"
					+ " WHERE f.ccu_id = s.ccu_id AND f.name = ?) ORDER BY s.channel_name COLLATE NOCASE, s.channel_id, s._id";
		} else {
			sql = STATE_SELECT + inFavorite("s", "channel_id") + ", s._id";
			args = new String[] { ccu(), "CHANNEL", userSelect };
		}
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				tempSqlDeviceList.add(new TempSqlDevice(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getInt(9) == 1));
			}
		} finally {
			c.close();
		}

		if (favorite) {
			c = db.rawQuery("SELECT p.ise_id, p.name, p.description, p.active, p.visible, p.operate, p.timestamp FROM program p"
					+ inFavorite("p", "ise_id"), new String[] { ccu(), "PROGRAM", userSelect });
			try {
				while (c.moveToNext()) {
					programList.add(program(c));
				}
			} finally {
				c.close();
			}
			c = db.rawQuery(SYSVAR_SELECT + inFavorite("v", "ise_id"), new String[] { ccu(), "SYSVAR", userSelect });
			try {
				while (c.moveToNext()) {
					sysVarList.add(sysVar(c));
				}
			} finally {
				c.close();
			}
		}

		c = db.rawQuery("SELECT ise_id, text FROM button_text WHERE ccu_id = ?", new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				buttonTextList.put(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Die Eintraege eines Favoriten in ihrer Reihenfolge: Join und Bedingung fuer die Tabelle mit dem
	 * Alias alias, deren Spalte idColumn die ise_id des Eintrags haelt. Platzhalter: CCU Id, Typ des
	 * Eintrags ("CHANNEL", "PROGRAM", "SYSVAR"), Name des Favoriten.
	 */
	private static String inFavorite(String alias, String idColumn) {
		return " JOIN favorite_channel fc ON fc.ccu_id = " + alias + ".ccu_id AND fc.ise_id = " + alias + "." + idColumn
				+ " JOIN favorite f ON f.ccu_id = fc.ccu_id AND f.ise_id = fc.favorite_id"
				+ " WHERE " + alias + ".ccu_id = ? AND fc.type = ? AND f.name = ? ORDER BY fc.position";
	}

	/** Datenpunkte der letzten Auswahl (getDevice) */
	public static ArrayList<TempSqlDevice> getTempSqlDeviceList() {
		return tempSqlDeviceList;
	}

	/** Programme der letzten Auswahl (getDevice) */
	public static ArrayList<com.dalvitro.xmlapi.model.Program> getProgramList() {
		return programList;
	}

	/** Systemvariablen der letzten Auswahl (getDevice) oder alle (getSysvar) */
	public static ArrayList<SysVar> getSysVarList() {
		return sysVarList;
	}

	/** Eigene Tastentexte (ise_id -> Text), geladen von getDevice */
	public static HashMap<String, String> getButtonTextList() {
		return buttonTextList;
	}

	// ==== Programme ===============================================================================

	/**
	 * Programme der aktiven CCU aus der programlist schreiben.
	 * 
	 * @param updateOnly true: nur vorhandene Programme aendern; false: alle neu schreiben (eine leere
	 *            Liste laesst die alten stehen)
	 */
	public static void insertAndUpdateProgram(Context context, boolean updateOnly, XmlApiValuesList list) {
		if (isEmpty(list))
			return;
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			if (!updateOnly)
				db.delete("program", "ccu_id = ?", new String[] { ccu() });
			for (Object o : list.getList()) {
				if (!(o instanceof com.dalvitro.xmlapi.model.Program))
					continue;
				com.dalvitro.xmlapi.model.Program program = (com.dalvitro.xmlapi.model.Program) o;
				ContentValues values = new ContentValues();
				values.put("name", program.getName());
				values.put("description", program.getDescription());
				values.put("active", bool(program.isActive()));
				values.put("visible", bool(program.isVisible()));
				values.put("operate", bool(program.isOperate()));
				values.put("timestamp", program.getTimestamp());
				if (updateOnly) {
					db.update("program", values, "ccu_id = ? AND ise_id = ?", new String[] { ccu(), program.getId() });
				} else {
					values.put("ccu_id", DAOHelper.CCU_ID);
					values.put("ise_id", program.getId());
					db.insert("program", null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static com.dalvitro.xmlapi.model.Program program(Cursor c) {
		return new com.dalvitro.xmlapi.model.Program(c.getString(0), c.getString(1), c.getString(2), "true".equals(c.getString(3)),
				"true".equals(c.getString(4)), "true".equals(c.getString(5)), c.getString(6));
	}

	// ==== Systemvariablen =========================================================================

	private static final String SYSVAR_SELECT = "SELECT v.name, v.ise_id, v.value, v.value_list, v.value_text, v.min, v.max, v.unit,"
			+ " v.type, v.subtype, v.visible, v.timestamp, v.value_name_0, v.value_name_1 FROM sysvar v";

	private static SysVar sysVar(Cursor c) {
		return new SysVar(c.getString(0), Integer.parseInt(c.getString(1)), c.getString(2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), "true".equals(c.getString(10)),
				c.getString(11), c.getString(12), c.getString(13));
	}

	/**
	 * Systemvariablen der aktiven CCU aus der sysvarlist schreiben.
	 * 
	 * @param updateOnly true: nur die Werte vorhandener Variablen aendern; false: alle neu schreiben
	 *            (eine leere Liste laesst die alten stehen)
	 */
	public static void insertAndUpdateSysVar(Context context, boolean updateOnly, XmlApiValuesList list, String appName,
			String packageName, Class<?> activity) {
		if (isEmpty(list))
			return;
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			if (!updateOnly)
				db.delete("sysvar", "ccu_id = ?", new String[] { ccu() });
			for (Object o : list.getList()) {
				if (!(o instanceof SysVar))
					continue;
				SysVar sysVar = (SysVar) o;
				ContentValues values = new ContentValues();
				values.put("value", sysVar.getValue());
				values.put("value_text", sysVar.getValueText());
				values.put("timestamp", sysVar.getTimestamp());
				if (updateOnly) {
					db.update("sysvar", values, "ccu_id = ? AND ise_id = ?", new String[] { ccu(), String.valueOf(sysVar.getId()) });
				} else {
					values.put("ccu_id", DAOHelper.CCU_ID);
					values.put("ise_id", String.valueOf(sysVar.getId()));
					values.put("name", sysVar.getName());
					values.put("value_list", sysVar.getValueList());
					values.put("min", sysVar.getMin());
					values.put("max", sysVar.getMax());
					values.put("unit", sysVar.getUnit());
					values.put("type", sysVar.getType());
					values.put("subtype", sysVar.getSubtype());
					values.put("visible", bool(sysVar.isVisible()));
					values.put("value_name_0", sysVar.getValueName0());
					values.put("value_name_1", sysVar.getValueName1());
					db.insert("sysvar", null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Neuen Wert einer Systemvariablen speichern (nach dem Senden an die CCU).
	 */
	public static void updateTableSysvar(Context context, String varId, String value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		db(context).update("sysvar", values, "ccu_id = ? AND ise_id = ?", new String[] { ccu(), varId });
	}

	/**
	 * Eine Systemvariable der aktiven CCU, null wenn es sie nicht gibt.
	 */
	public static SysVar getSysVar(Context context, String iseId) {
		Cursor c = db(context).rawQuery(SYSVAR_SELECT + " WHERE v.ccu_id = ? AND v.ise_id = ?", new String[] { ccu(), iseId });
		try {
			return c.moveToFirst() ? sysVar(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Alle Systemvariablen der aktiven CCU, nach Namen sortiert, nach getSysVarList laden.
	 */
	public static void getSysvar(Context context, String packageName) {
		sysVarList.clear();
		Cursor c = db(context).rawQuery(SYSVAR_SELECT + " WHERE v.ccu_id = ? ORDER BY v.name COLLATE NOCASE", new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				sysVarList.add(sysVar(c));
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Werteliste einer Systemvariablen (mit ';' getrennt), "" wenn es keine gibt.
	 */
	public static String getSysvarValueList(Context context, String varId) {
		return queryString(context, "SELECT value_list FROM sysvar WHERE ccu_id = ? AND ise_id = ?", "", ccu(), varId);
	}

	// ==== Widgets =================================================================================

	/**
	 * Widget einrichten (ein Widget zeigt einen Datenpunkt, ein Programm, eine Variable, eine
	 * virtuelle Taste oder den Sync Button der aktiven CCU).
	 */
	public static void insertWidget(Context context, int widgetId, String iseId, String widgetType) {
		ContentValues values = new ContentValues();
		values.put("widget_id", widgetId);
		values.put("ccu_id", DAOHelper.CCU_ID);
		values.put("ise_id", iseId);
		values.put("type", widgetType);
		db(context).insertWithOnConflict("widget", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Widgets vom Typ "Device" und "VIRTUAL_BUTTON" mit den Werten ihrer Datenpunkte */
	public static void addDeviceToWidgetList(Context context, String packageName) {
		Cursor c = db(context).rawQuery("SELECT w.widget_id, w.ise_id, w.type, s.channel_name, IFNULL(s.state_value,''),"
				+ " IFNULL(d.device_type,''), s.state_type, IFNULL(i.icon,''), v.state_id IS NOT NULL, s.channel_id"
				+ " FROM widget w JOIN state s ON s.ccu_id = w.ccu_id AND s.state_id = w.ise_id" + STATE_DETAILS
				+ " WHERE w.ccu_id = ? AND w.type IN ('Device','VIRTUAL_BUTTON')", new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				WidgetList.getWidgetList().add(new Device(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8) == 1, c.getString(9)));
			}
		} finally {
			c.close();
		}
	}

	/** Widgets vom Typ "Program" */
	public static void addProgramToWidgetList(Context context) {
		Cursor c = db(context).rawQuery("SELECT w.widget_id, w.ise_id, w.type, p.name FROM widget w"
				+ " JOIN program p ON p.ccu_id = w.ccu_id AND p.ise_id = w.ise_id WHERE w.ccu_id = ? AND w.type = 'Program'",
				new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				WidgetList.getWidgetList().add(new Program(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
			}
		} finally {
			c.close();
		}
	}

	/** Widgets vom Typ "Variables" mit Wert, Einheit, Werttext und Werteliste */
	public static void addVaribalesToWidgetList(Context context) {
		Cursor c = db(context).rawQuery("SELECT w.widget_id, w.ise_id, w.type, v.name, IFNULL(v.value,''), v.type, IFNULL(v.unit,''),"
				+ " CASE WHEN v.value IN ('true','1') THEN IFNULL(v.value_name_1,'') ELSE IFNULL(v.value_name_0,'') END,"
				+ " IFNULL(v.value_list,'') FROM widget w JOIN sysvar v ON v.ccu_id = w.ccu_id AND v.ise_id = w.ise_id"
				+ " WHERE w.ccu_id = ? AND w.type = 'Variables'", new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				WidgetList.getWidgetList().add(new Variable(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), ""));
			}
		} finally {
			c.close();
		}
	}

	/** Widgets vom Typ "SYNC_BUTTON" */
	public static void addSyncButtonToWidgetList(Context context) {
		Cursor c = db(context).rawQuery("SELECT widget_id FROM widget WHERE ccu_id = ? AND type = 'SYNC_BUTTON'", new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				WidgetList.getWidgetList().add(new SyncButton(c.getInt(0), ""));
			}
		} finally {
			c.close();
		}
	}

	/** Auswahl beim Einrichten: Datenpunkte der Geraete (ohne Wartungskanal und Tastendruck) */
	public static void addDeviceToNewWidgetList(Context context, String packageName) {
		addToNewWidgetList(context, "SELECT s.channel_name || ' ' || s.state_type, s.state_id FROM state s WHERE s.ccu_id = ?"
				+ NOT_MAINTENANCE + " AND NOT " + KEY_PRESS + " ORDER BY s.channel_name COLLATE NOCASE, s._id");
	}

	/** Auswahl beim Einrichten: kurzer und langer Druck der Tasten (virtuelle Tasten der CCU und Taster) */
	public static void addVirtualButtonToNewWidgetList(Context context, String packageName) {
		addToNewWidgetList(context, "SELECT s.channel_name || ' ' || s.state_type, s.state_id FROM state s WHERE s.ccu_id = ? AND "
				+ KEY_PRESS + " ORDER BY s.channel_name COLLATE NOCASE, s._id");
	}

	/** Auswahl beim Einrichten: Programme */
	public static void addProgramToNewWidgetList(Context context) {
		addToNewWidgetList(context, "SELECT name, ise_id FROM program WHERE ccu_id = ? ORDER BY name COLLATE NOCASE");
	}

	/** Auswahl beim Einrichten: Systemvariablen */
	public static void addVariablesToNewWidgetList(Context context) {
		addToNewWidgetList(context, "SELECT name, ise_id FROM sysvar WHERE ccu_id = ? ORDER BY name COLLATE NOCASE");
	}

	/** Zeilen anhaengen: erste Spalte "nameInList", zweite Spalte "iseId" */
	private static void addToNewWidgetList(Context context, String sql) {
		Cursor c = db(context).rawQuery(sql, new String[] { ccu() });
		try {
			while (c.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("nameInList", c.getString(0));
				map.put("iseId", c.getString(1));
				NewWidgetList.getWidgetList().add(map);
			}
		} finally {
			c.close();
		}
	}
}
