/*
 * Builds the list rows for a selection from the flat datapoint list in DataBaseHelperSDK11.
 * greateDevice first groups the datapoints by channel id, keeping load order, and records each
 * channel's datapoints by type in the static channelStates map. It then has greateChannel pick a
 * row model per datapoint from the state type and DeviceType, and finally appends programs and
 * system variables. Rows that need sibling datapoints (STOP, DOOR_STATE, LOWBAT, measurements)
 * read them from that channel's map. The static getExtraId and getExtraValue read the same map, so
 * they answer only for the selection built last.
 */
package com.dalvitro.homematic.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import android.content.Context;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.model.HMKey;
import com.dalvitro.homematic.device.model.HMKeyMatic;
import com.dalvitro.homematic.device.model.HMKlima;
import com.dalvitro.homematic.device.model.HMProgramm;
import com.dalvitro.homematic.device.model.HMRgbwColor;
import com.dalvitro.homematic.device.model.HMRgbwProgram;
import com.dalvitro.homematic.device.model.HMSwitch;
import com.dalvitro.homematic.device.model.HMTemperatur;
import com.dalvitro.homematic.device.model.HMTorMatic;
import com.dalvitro.homematic.device.model.HMUnknown;
import com.dalvitro.homematic.device.model.HMValues;
import com.dalvitro.homematic.device.model.HMViews;
import com.dalvitro.homematic.device.model.HMWithSlider;
import com.dalvitro.homematic.device.model.VIRKelvin;
import com.dalvitro.homematic.device.model.VIRRgbwColor;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.xmlapi.model.Program;

/**
 * Baut die Zeilen (HM* und VIR* Modelle) einer Auswahl (Raum, Gewerk, Favorit, Home Button) aus den
 * Datenpunkten, Programmen und Systemvariablen, die DataBaseHelperSDK11.getDevice geladen hat: je Kanal
 * das Modell, das die Geraeteart verlangt, dann die Programme und Variablen eines Favoriten.
 */
public class DeviceCreator {

	/**
	 * Datenpunkte ohne eigene Zeile; ihre XML-RPC Ereignisse speichert ServiceXMLRPCServer nicht.
	 */
	public static final String[] HM_STATE_TYPE_NOT_USED = { "WORKING", "UNREACH", "STICKY_UNREACH", "CONFIG_PENDING",
			"DUTYCYCLE", "RSSI_DEVICE", "RSSI_PEER", "INSTALL_TEST", "DIRECTION", "UNCERTAIN", "INHIBIT", "AES_KEY",
			"ON_TIME", "RAMP_TIME", "UPDATE_PENDING", "DEVICE_IN_BOOTLOADER" };

	/** Datenpunkte der zuletzt gebauten Kanaele: Kanal ise_id -> Datenpunkttyp -> Datenpunkt */
	private static HashMap<String, HashMap<String, TempSqlDevice>> channelStates = new HashMap<String, HashMap<String, TempSqlDevice>>();

	/**
	 * Setpoint types: each one found in a channel becomes its own HMKlima row, and their presence
	 * suppresses the separate temperature row and relabels temperatures as actual values.
	 */
	private static final List<String> SET_POINT = Arrays.asList("SETPOINT", "SET_TEMPERATURE", "SET_POINT_TEMPERATURE");
	/**
	 * Measurement types: in a channel without a setpoint, only the first one met yields an
	 * HMTemperatur row; the others appear in that row's extra line.
	 */
	private static final List<String> TEMPERATURE = Arrays.asList("TEMPERATURE", "ACTUAL_TEMPERATURE", "HUMIDITY", "ACTUAL_HUMIDITY");

	private Context context;
	private HMViews hmViews;
	/**
	 * Limit passed to Convert.kuerzeValue for humidity, valve and battery values, and to
	 * SysVarCreator.
	 */
	private int characterLength;
	private boolean openWindows;
	private boolean showBattery;
	/**
	 * "3" means neither short nor long presses are required, so every key channel gets a row.
	 */
	private String key = "3";

	/**
	 * @param characterLength hoechstens so viele Zeichen eines Messwerts werden angezeigt
	 * @param openWindows offene Fenster rot anzeigen
	 * @param showBattery Batteriezustand in der Zusatzzeile anzeigen
	 * @param packageName Paket der App (die Texte kommen aus ihren Ressourcen)
	 */
	public DeviceCreator(Context context, HMViews hmViews, int characterLength, boolean openWindows, boolean showBattery,
			String packageName) {
		this.context = context;
		this.hmViews = hmViews;
		this.characterLength = characterLength;
		this.openWindows = openWindows;
		this.showBattery = showBattery;
	}

	/**
	 * @param key Tasten der Fernbedienung: "1" lang, "2" kurz, "3" kurz und lang; ein Kanal ohne die
	 *            gezeigte Taste bekommt keine Zeile
	 */
	public void setKey(String key) {
		// Only affects rows built by a later greateDevice call.
		this.key = key;
	}

	/**
	 * ise_id des Datenpunkts stateType im Kanal channelId (aus der letzten Auswahl), "" wenn keiner
	 */
	public static String getExtraId(String channelId, String stateType) {
		TempSqlDevice dev = getChannelState(channelId, stateType);
		// "" both when the channel was not in the last selection and when it lacks this type.
		return dev == null ? "" : dev.getStateId();
	}

	/**
	 * Wert des Datenpunkts stateType im Kanal channelId (aus der letzten Auswahl), Level in Prozent
	 * wie die Slider ihn senden; "" wenn keiner
	 */
	public static String getExtraValue(String channelId, String stateType) {
		TempSqlDevice dev = getChannelState(channelId, stateType);
		if (dev == null) {
			return "";
		}
		// Covers LEVEL, LEVEL_SLATS and LEVEL_2, so a stored "0.35" is returned as "35", matching
		// what the sliders send.
		if (stateType.startsWith("LEVEL")) {
			return Convert.getFloatValueToIntString(dev.getStateValue());
		}
		return dev.getStateValue();
	}

	private static TempSqlDevice getChannelState(String channelId, String stateType) {
		// A channel id unknown to the last build gives null, not an exception.
		HashMap<String, TempSqlDevice> states = channelStates.get(channelId);
		return states == null ? null : states.get(stateType);
	}

	/**
	 * Fuellt hmViews: je Kanal die Zeilen seiner Geraeteart, dann Programme und Systemvariablen.
	 */
	public void greateDevice() {
		// Insertion order keeps channels in the order they first appear in the database list, so
		// rows follow that order.
		LinkedHashMap<String, ArrayList<TempSqlDevice>> channels = new LinkedHashMap<String, ArrayList<TempSqlDevice>>();
		// A fresh map replaces the old one, so channels from an earlier selection do not linger
		// for the static getters.
		channelStates = new HashMap<String, HashMap<String, TempSqlDevice>>();
		for (TempSqlDevice dev : DataBaseHelperSDK11.getTempSqlDeviceList()) {
			ArrayList<TempSqlDevice> list = channels.get(dev.getChannelId());
			if (list == null) {
				list = new ArrayList<TempSqlDevice>();
				channels.put(dev.getChannelId(), list);
				// The list and the state map of a channel are created together, so the lookups at
				// 195 and 200 never return null.
				channelStates.put(dev.getChannelId(), new HashMap<String, TempSqlDevice>());
			}
			list.add(dev);
			// If a channel has two datapoints of the same type, the later one wins here while both
			// stay in the list.
			channelStates.get(dev.getChannelId()).put(dev.getStateType(), dev);
		}
		// Runs before any channel is built; greateKey looks its icons up in
		// DataBaseHelperSDK11.getIconList().
		DataBaseHelperSDK11.addIconToIconList(context);

		for (ArrayList<TempSqlDevice> channel : channels.values()) {
			// channel.get(0) is safe because a list is only created together with its first
			// element.
			greateChannel(channel, channelStates.get(channel.get(0).getChannelId()));
		}
		// Programs come after all channel rows and before the system variables.
		for (Program program : DataBaseHelperSDK11.getProgramList()) {
			hmViews.getList().add(new HMProgramm(program));
		}
		SysVarCreator.addVariables(context, hmViews, characterLength);
	}

	/** Die Zeilen eines Kanals; ein Kanal ohne bekannte Datenpunkte wird ein unbekanntes Geraet */
	private void greateChannel(ArrayList<TempSqlDevice> channel, HashMap<String, TempSqlDevice> states) {
		TempSqlDevice pressShort = states.get("PRESS_SHORT");
		TempSqlDevice pressLong = states.get("PRESS_LONG");
		// Any PRESS_SHORT or PRESS_LONG makes the whole channel a single key row; its other
		// datapoints are ignored.
		if (pressShort != null || pressLong != null) {
			greateKey(pressShort, pressLong);
			return;
		}

		// Size before this channel, used at 275 to tell whether the channel produced any row.
		int count = hmViews.getList().size();
		boolean temperatur = false;
		TempSqlDevice unknown = null;
		for (TempSqlDevice dev : channel) {
			String stateType = dev.getStateType();
			DeviceType.Type type = DeviceType.getType(dev.getDeviceType(), stateType);
			Object hm = null;
			// STATE yields a row only for the listed types; for a dimmer or jalousie it falls
			// through and may become the unknown candidate.
			if (stateType.equals("STATE")) {
				switch (type) {
				case keKEY_MATIC:
					hm = new HMKeyMatic(dev, context);
					break;
				case feFENSTER:
					// Battery only (no measurements); an empty label or value becomes null.
					String[] battery = getExtra(states, false);
					hm = new HMValues(dev, context, context.getString(R.string.state), getWindowValue(dev),
							nullIfEmpty(battery[0]), nullIfEmpty(battery[1]));
					break;
				case liLICHTSCHALTER:
				case siSCHLIESSER:
				case dsSTATUSANZEIGE:
				case sfALARM_SIRENE:
				case goGONG:
				case senrdREGENSENSOR:
					hm = new HMSwitch(dev, context);
					break;
				default:
					break;
				}
			} else if (stateType.startsWith("LEVEL") && (type == DeviceType.Type.diDIMMER
					|| type == DeviceType.Type.jaJALOUSIE || type == DeviceType.Type.wiWINMATIC)) {
				// LEVEL, LEVEL_SLATS and LEVEL_2 each become a separate slider row.
				hm = greateSlider(dev, type, states);
			} else if (SET_POINT.contains(stateType)) {
				String[] extra = getExtra(states, true);
				hm = new HMKlima(dev, context, nullIfEmpty(extra[0]), nullIfEmpty(extra[1]));
			} else if (TEMPERATURE.contains(stateType) && !temperatur && !hasSetPoint(states)) {
				temperatur = true;
				String[] extra = getExtra(states, true);
				// Unlike the other callers, the extra strings are passed as-is, so HMTemperatur
				// may receive "".
				hm = new HMTemperatur(dev, context, extra[0], extra[1]);
			} else if (stateType.equals("COLOR") && type == DeviceType.Type.rgbRGBW_COLOR) {
				hm = new HMRgbwColor(dev, context);
			} else if (stateType.equals("PROGRAM") && type == DeviceType.Type.rgbRGBW_PROGRAM) {
				hm = new HMRgbwProgram(dev, context);
			} else if (stateType.equals("RGBW") && type == DeviceType.Type.virRGBW_COLOR) {
				hm = new VIRRgbwColor(dev, context);
			} else if (stateType.equals("WHITE") && type == DeviceType.Type.virKELVIN) {
				hm = new VIRKelvin(dev, context);
			} else if (stateType.equals("DOOR_COMMAND") && type == DeviceType.Type.toTORMATIC) {
				TempSqlDevice doorState = states.get("DOOR_STATE");
				// DOOR_STATE is optional; without it the row gets "".
				hm = new HMTorMatic(dev, context, doorState == null ? "" : doorState.getStateValue());
			} else if (stateType.equals("LED_STATUS") && type == DeviceType.Type.ledLED_STATUSANZEIGE) {
				hm = new HMKey(dev, context, context.getString(R.string.keyshort), "");
			}
			if (hm != null) {
				hmViews.getList().add(hm);
			} else if (unknown == null && !Arrays.asList(HM_STATE_TYPE_NOT_USED).contains(stateType)) {
				unknown = dev;
			}
		}
		// The fallback row appears only if the channel added nothing; a channel holding just
		// UNREACH and RSSI_DEVICE gets no row at all.
		if (hmViews.getList().size() == count && unknown != null) {
			Home24Log.setDebug("unknown device " + unknown.getDeviceType() + " " + unknown.getStateType());
			hmViews.getList().add(new HMUnknown(unknown, context));
		}
	}

	/**
	 * Taste: ein Modell mit "short-long" als ise_id; der Text ist der gespeicherte Tastentext oder
	 * "kurz" / "lang".
	 */
	private void greateKey(TempSqlDevice pressShort, TempSqlDevice pressLong) {
		// Key "1" requires a long press, "2" a short press; "3" or any other value never skips.
		if ((key.equals("1") && pressLong == null) || (key.equals("2") && pressShort == null)) {
			return;
		}
		TempSqlDevice dev = pressShort != null ? pressShort : pressLong;
		String shortId = pressShort == null ? "" : pressShort.getStateId();
		String longId = pressLong == null ? "" : pressLong.getStateId();
		// Combined id, e.g. short "1234" and long "1235" give "1234-1235"; a missing press leaves
		// its side empty, as in "1234-".
		String stateId = shortId + "-" + longId;
		// No stored icon gives "", which Icon.getIcon resolves to the device type's default icons.
		String icon = DataBaseHelperSDK11.getIconList().get(stateId);
		hmViews.getList().add(new HMKey(copy(dev, stateId, icon == null ? "" : icon, dev.getStateValue()), context,
				getButtonText(shortId, R.string.keyshort), getButtonText(longId, R.string.keylong)));
	}

	/**
	 * Button texts are stored per single press ise_id; without one the resource text is used.
	 */
	private String getButtonText(String iseId, int defaultText) {
		String text = DataBaseHelperSDK11.getButtonTextList().get(iseId);
		return text == null ? context.getString(defaultText) : text;
	}

	/** Dimmer, Jalousie oder WinMatic mit dem Level in Prozent und dem STOP Datenpunkt */
	private HMWithSlider greateSlider(TempSqlDevice dev, DeviceType.Type type, HashMap<String, TempSqlDevice> states) {
		TempSqlDevice stop = states.get("STOP");
		// A copy carries the value in percent (e.g. "0.75" becomes "75"), so the datapoint in
		// channelStates keeps its raw value.
		TempSqlDevice percent = copy(dev, dev.getStateId(), dev.getIcon(), Convert.getFloatValueToIntString(dev.getStateValue()));
		int description;
		// Every LEVEL variant other than plain LEVEL, including LEVEL_2, is labelled as slats.
		if (!dev.getStateType().equals("LEVEL")) {
			description = R.string.device_slats;
		} else if (type == DeviceType.Type.diDIMMER) {
			description = R.string.device_brightness;
		} else {
			description = R.string.device_position;
		}
		return new HMWithSlider(percent, context, stop == null ? "" : stop.getStateId(), context.getString(description));
	}

	/** Der Datenpunkt mit anderer ise_id, anderem Icon und Wert */
	private static TempSqlDevice copy(TempSqlDevice dev, String stateId, String icon, String stateValue) {
		// Channel, type, unit, operate and invert are carried over unchanged.
		return new TempSqlDevice(dev.getChannelName(), dev.getChannelId(), stateId, dev.getStateType(), dev.getDeviceType(),
				dev.getOperate(), dev.getValueUnit(), icon, stateValue, dev.isInvert());
	}

	/** "offen" (rot, wenn offene Fenster farbig gezeigt werden) oder "geschlossen" */
	private String getWindowValue(TempSqlDevice dev) {
		// Open when the on state differs from invert: "true" without invert is open, and with
		// invert it is closed.
		if (Icon.isOn(dev.getStateValue()) != dev.isInvert()) {
			String open = context.getString(R.string.open);
			// The HTML font tag is only added when open windows are to be coloured.
			return openWindows ? "<font color=\"#FF0000\">" + open + "</font>" : open;
		}
		return context.getString(R.string.closed);
	}

	private static boolean hasSetPoint(HashMap<String, TempSqlDevice> states) {
		for (String setPoint : SET_POINT) {
			if (states.containsKey(setPoint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Die Zusatzzeile (HTML, mit "&lt;br&gt;" getrennt): { Bezeichnungen, Werte } der Messwerte (nur mit
	 * measurements) und des Batteriezustands
	 */
	private String[] getExtra(HashMap<String, TempSqlDevice> states, boolean measurements) {
		// Labels and values are built in parallel so that their "<br>"-separated lines correspond
		// one to one.
		StringBuilder bez = new StringBuilder();
		StringBuilder value = new StringBuilder();
		if (measurements) {
			// With a setpoint, temperatures are labelled as actual values rather than plain
			// temperature.
			boolean setPoint = hasSetPoint(states);
			for (String type : new String[] { "TEMPERATURE", "ACTUAL_TEMPERATURE" }) {
				TempSqlDevice dev = states.get(type);
				if (dev != null) {
					append(bez, context.getString(setPoint ? R.string.device_actual : R.string.device_temperature));
					append(value, Convert.getValueTemperatur(dev.getStateValue()));
				}
			}
			for (String type : new String[] { "HUMIDITY", "ACTUAL_HUMIDITY" }) {
				TempSqlDevice dev = states.get(type);
				if (dev != null) {
					append(bez, context.getString(R.string.device_humidity));
					append(value, Convert.kuerzeValue(dev.getStateValue(), characterLength, "%"));
				}
			}
			TempSqlDevice valve = states.get("VALVE_STATE");
			if (valve != null) {
				append(bez, context.getString(R.string.device_valve));
				append(value, Convert.kuerzeValue(valve.getStateValue(), characterLength, "%"));
			}
			// LEVEL counts as the valve opening only in setpoint channels and is scaled from 0..1,
			// e.g. "0.2" becomes "20 %".
			valve = setPoint ? states.get("LEVEL") : null;
			if (valve != null) {
				append(bez, context.getString(R.string.device_valve));
				append(value, Convert.getFloatValueToIntString(valve.getStateValue()) + " %");
			}
		}
		// Battery entries are added for both LOWBAT and BATTERY_STATE, each only when present and
		// only if showBattery is set.
		if (showBattery) {
			TempSqlDevice lowBat = states.get("LOWBAT");
			if (lowBat != null) {
				append(bez, context.getString(R.string.device_battery));
				append(value, context.getString(Icon.isOn(lowBat.getStateValue()) ? R.string.device_battery_empty
						: R.string.device_battery_ok));
			}
			TempSqlDevice battery = states.get("BATTERY_STATE");
			if (battery != null) {
				append(bez, context.getString(R.string.device_battery));
				// The datapoint's own unit is appended, e.g. "2.900000" with length 3 and "V"
				// gives "2.9 V".
				append(value, Convert.kuerzeValue(battery.getStateValue(), characterLength, battery.getValueUnit()));
			}
		}
		// Both strings are "" when nothing was appended.
		return new String[] { bez.toString(), value.toString() };
	}

	private static void append(StringBuilder html, String text) {
		// The separator goes only between entries, never before the first.
		if (html.length() > 0) {
			html.append("<br>");
		}
		html.append(text);
	}

	private static String nullIfEmpty(String value) {
		// Turns "" into null for the model constructors; a null input would throw here.
		return value.length() == 0 ? null : value;
	}
}
