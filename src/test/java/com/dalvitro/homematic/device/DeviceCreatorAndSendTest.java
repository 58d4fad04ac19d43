/*
 * Tests two parts of the device screen, each test on its own. The first fills
 * DataBaseHelperSDK11's static lists by hand (temp devices, button texts, programs, sysvars), lets
 * DeviceCreator turn them into row models in an HMViews, and checks each model's class and shown
 * values. The second runs a local HttpServer on a free port, stores it as the active CCU, and
 * checks the query each setDeviceState call sends, the value stored afterwards and the broadcasts
 * sent, including the case where the server answers 404.
 */
package com.dalvitro.homematic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.model.HMKey;
import com.dalvitro.homematic.device.model.HMKlima;
import com.dalvitro.homematic.device.model.HMTemperatur;
import com.dalvitro.homematic.device.model.HMTorMatic;
import com.dalvitro.homematic.device.model.HMValues;
import com.dalvitro.homematic.device.model.HMViews;
import com.dalvitro.homematic.device.model.HMWithSlider;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.xmlapi.model.Program;
import com.dalvitro.xmlapi.model.State;
import com.dalvitro.xmlapi.model.SysVar;
import com.dalvitro.xmlapi.model.XmlApiValuesList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Which row model each device type becomes (DeviceCreator, SysVarCreator) and the request each
 * operation sends (DeviceSendStateHelper against a small server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCreatorAndSendTest {

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * The state id is built as channel id plus type, e.g. "3.STOP"; the unit is "%" only for
	 * HUMIDITY. Rows with the same channel id are grouped by DeviceCreator into one model, so the
	 * three datapoints of channel 4 give a single HMKlima.
	 */
	private static void add(String channelId, String deviceType, String stateType, String value) {
		DataBaseHelperSDK11.getTempSqlDeviceList().add(new TempSqlDevice("K" + channelId, channelId, channelId + "." + stateType,
				stateType, deviceType, "true", stateType.equals("HUMIDITY") ? "%" : "", "", value, false));
	}

	@Test
	public void eachDeviceTypeBecomesItsRowModel() {
		// Called first for a favourite named "keiner", after which the static lists hold only what
		// this test adds.
		DataBaseHelperSDK11.getDevice(context, "Favorite", "keiner", "com.dalvitro.homematic", 5);
		add("1", "HM-LC-Sw1-FM", "STATE", "false");
		add("1", "HM-LC-Sw1-FM", "WORKING", "false");
		add("2", "HM-LC-Dim1T-FM", "LEVEL", "0.350000");
		add("3", "HM-LC-Bl1-FM", "LEVEL", "1.000000");
		add("3", "HM-LC-Bl1-FM", "STOP", "false");
		add("4", "HM-CC-RT-DN", "ACTUAL_TEMPERATURE", "20.500000");
		add("4", "HM-CC-RT-DN", "SET_TEMPERATURE", "21.000000");
		add("4", "HM-CC-RT-DN", "BOOST_MODE", "false");
		add("5", "HM-WDS40-TH-I", "TEMPERATURE", "19.800000");
		add("5", "HM-WDS40-TH-I", "HUMIDITY", "55");
		add("6", "HM-Sec-SC-2", "STATE", "true");
		add("7", "HM-Sec-Key", "STATE", "false");
		add("8", "HM-PB-2-WM55", "PRESS_SHORT", "false");
		add("8", "HM-PB-2-WM55", "PRESS_LONG", "false");
		add("9", "HM-PB-2-WM55", "PRESS_SHORT", "false");
		add("10", "HM-LC-RGBW-WM", "COLOR", "100");
		add("11", "HM-LC-RGBW-WM", "PROGRAM", "2");
		add("12", "VIR-LG-RGBW-DIM", "RGBW", "rgb(255,0,0,0)");
		add("13", "VIR-LG-WHITE-DIM", "WHITE", "2700");
		add("14", "HmIP-MOD-TM", "DOOR_COMMAND", "0");
		add("14", "HmIP-MOD-TM", "DOOR_STATE", "1");
		add("15", "HM-XYZ", "VALUE", "1");
		add("16", "HM-XYZ", "UNREACH", "false");
		DataBaseHelperSDK11.getButtonTextList().put("8.PRESS_SHORT", "Licht");
		DataBaseHelperSDK11.getProgramList().add(new Program("2101", "Alles aus", "", true, true, true, "0"));
		for (String type : new String[] { "2", "4", "16", "20", "8" }) {
			DataBaseHelperSDK11.getSysVarList().add(new SysVar("V" + type, 2000, "1", "a;b", "", "", "", "", type, "", true, "0", "", ""));
		}

		HMViews views = new HMViews();
		DeviceCreator creator = new DeviceCreator(context, views, 5, true, false, "com.dalvitro.homematic");
		creator.setKey("1");
		creator.greateDevice();
		StringBuilder kinds = new StringBuilder();
		for (Object row : views.getList()) {
			kinds.append(row.getClass().getSimpleName()).append(' ');
		}
		// 16 channels yield 14 device rows: channel 9, a key with only a short press, adds none,
		// and channels 15 and 16 together give the single HMUnknown. The one program adds
		// HMProgramm, and the five sysvars add four rows.
		assertEquals("HMSwitch HMWithSlider HMWithSlider HMKlima HMTemperatur HMValues HMKeyMatic HMKey HMRgbwColor HMRgbwProgram"
				+ " VIRRgbwColor VIRKelvin HMTorMatic HMUnknown HMProgramm HMSysVarBoolean HMSysVarNumber HMSysVarWert HMSysVarText ",
				kinds.toString());

		HMWithSlider dimmer = (HMWithSlider) views.getList().get(1);
		// The dimmer's LEVEL 0.350000 is shown as the percentage 35. The dimmer has no STOP
		// datapoint, so its stop id is empty, while the blind takes "3.STOP" from channel 3.
		assertEquals("35", dimmer.getStateValue());
		assertEquals("Helligkeit", dimmer.getDescription());
		assertEquals("", dimmer.getStopIseId());
		HMWithSlider blind = (HMWithSlider) views.getList().get(2);
		assertEquals("Stellung", blind.getDescription());
		assertEquals("3.STOP", blind.getStopIseId());
		assertEquals("100", DeviceCreator.getExtraValue("3", "LEVEL"));
		assertEquals("4.BOOST_MODE", DeviceCreator.getExtraId("4", "BOOST_MODE"));
		// getExtraId returns an empty string when the channel has no datapoint of that type.
		assertEquals("", DeviceCreator.getExtraId("4", "MANU_MODE"));
		HMKlima klima = (HMKlima) views.getList().get(3);
		assertEquals("Ist", klima.getExtraBez());
		// 20.500000 is shown with its trailing zeros dropped and a degree unit added; the sensor
		// below joins its two values and their labels with <br>.
		assertEquals("20.5 \u00B0C", klima.getExtraValue());
		HMTemperatur temperatur = (HMTemperatur) views.getList().get(4);
		assertEquals("Temperatur<br>Luftfeuchte", temperatur.getExtraBez());
		assertEquals("19.8 \u00B0C<br>55 %", temperatur.getExtraValue());
		HMValues window = (HMValues) views.getList().get(5);
		// The contact's STATE true is shown as "offen" in red, and the model has no extra label.
		assertEquals("<font color=\"#FF0000\">offen</font>", window.getDescriptionValue());
		assertNull(window.getExtraBez());
		HMKey key = (HMKey) views.getList().get(7);
		// The key joins the ids of its short and long press with "-". The short text comes from
		// the button text list, and the long text falls back to "lang".
		assertEquals("8.PRESS_SHORT-8.PRESS_LONG", key.getStateId());
		assertEquals("Licht", key.getTextKeyShort());
		assertEquals("lang", key.getTextKeyLong());
		assertEquals("offen", ((HMTorMatic) views.getList().get(12)).getDescriptionValue());

		new SysVarCreator(context, views, "com.dalvitro.homematic", 5).greateAllVariables();
		// After greateAllVariables, views holds four rows, the count of sysvar rows, not the 19
		// rows from before plus four.
		assertEquals(4, views.getList().size());
	}

	@Test
	public void eachOperationSendsItsStateChangeThenStoresAndReports() throws Exception {
		// The handler runs on the server's own thread, so queries are handed over through a
		// blocking queue.
		final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		// A one-element array lets the anonymous handler see the later switch to unreachable.
		final boolean[] reachable = { true };
		// Port 0 lets the system pick a free port, which is read back through getAddress for the
		// CCU address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null) {
					requests.add(query);
				}
				// The status follows reachable[0]; -1 sends no body. Only requests that carry a
				// query are recorded.
				exchange.sendResponseHeaders(reachable[0] ? 200 : 404, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			// The CCU address is stored in the preferences before fetchCCUIp, which reads it back
			// for the connection.
			new Home24SharedPreferences(context).setCcuConnection(new CcuModel(1, "CCU", "127.0.0.1:"
					+ server.getAddress().getPort(), "", "", "", "", "", false, false));
			CcuConnection connection = new CcuConnection(context, "XML-API", 2000);
			connection.fetchCCUIp();
			State channel = new State("Stehlampe", "1120");
			channel.getDatapoints().add(new State.Datapoint("BidCos-RF.NEQ0000001:1.STATE", "STATE", "1121", "false", "2", "", "0", "7"));
			ArrayList<Object> states = new ArrayList<Object>();
			states.add(channel);
			XmlApiValuesList list = new XmlApiValuesList();
			list.setList(states);
			// Datapoint 1121 starts stored as false, so the later read shows whether the send
			// stored the new value.
			DataBaseHelperSDK11.insertAndUpdateState(context, false, list);

			DeviceSendStateHelper helper = new DeviceSendStateHelper(context, connection, "com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
			// Columns are state type, device type, ise id, a further argument, the current value
			// and the expected query. STATE false is sent as new_value=true, and the RGBW value is
			// sent URL-encoded.
			String[][] calls = {
				{ "STATE", "HM-LC-Sw1-FM", "1121", "1", "false", "ise_id=1121&new_value=true" },
				{ "RGBW", "VIR-LG-RGBW-DIM", "77", "1", "rgb(255,0,0,0)", "ise_id=77&new_value=rgb%28255%2C0%2C0%2C0%29" },
			};
			for (String[] call : calls) {
				helper.setDeviceState(call[0], call[1], call[2], call[3], call[4]);
				// Waits up to 60 seconds because the request is sent off the test thread.
				assertEquals(call[5], requests.poll(60, TimeUnit.SECONDS));
			}
			// stored before the screens are told
			Fixture.waitFor(() -> shadowOf(context).getBroadcastIntents().size() == 2 * calls.length);
			assertEquals("true", DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(context, "1121"));
			List<Intent> sent = shadowOf(context).getBroadcastIntents();
			assertEquals("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER", sent.get(0).getAction());
			assertEquals("android.appwidget.action.APPWIDGET_UPDATE", sent.get(1).getAction());

			// With the server now answering 404, the test expects no request with a query within
			// two seconds.
			reachable[0] = false;
			helper.setDeviceState("STATE", "HM-LC-Sw1-FM", "1121", "1", "true");
			assertNull(requests.poll(2, TimeUnit.SECONDS));
			// Runs the main looper's pending work, so any broadcast it would post is counted
			// before the count is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("true", DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(context, "1121"));
			assertEquals(2 * calls.length, shadowOf(context).getBroadcastIntents().size());
		} finally {
			// Stopped in finally, so the port is released even when an assertion fails.
			server.stop(0);
		}
	}
}
