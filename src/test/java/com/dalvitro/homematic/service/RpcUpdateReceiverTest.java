/*
 * Runs the app's push, polling and broadcast paths against a CCU that Fixture.startCcu serves on
 * ports 2000 and 2001, with the app's own XML-RPC server listening on 51000 and 51001. setUp
 * clears the static GlobalDataPool busy flags, starts that CCU and loads its data. tearDown
 * destroys every ServiceController recorded by create and waits until both server ports can be
 * bound again, and only then stops the CCU, so the next test can reopen the ports. started and
 * stopped drain the shadow application's service queues, while running sets the list that
 * ActivityManager reports and that the helpers and receivers are checked against. Asynchronous
 * effects are awaited with Fixture.waitFor on database values or on screen text.
 */
package com.dalvitro.homematic.service;

import static com.dalvitro.homematic.Fixture.texts;
import static com.dalvitro.homematic.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.Device;
import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.Home24SharedPreferences;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.xmlrpc.android.XMLRPCClient;

import stubs.ccu.CcuStandIn;

/**
 * XML-RPC push (the stand-in CCU on 2000/2001, the app's server on 51000/51001), the background update
 * and the boot, shutdown and Wi-Fi receivers, by use; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RpcUpdateReceiverTest {

	private Application app;
	private CcuStandIn ccu;
	/**
	 * Every service built through create is kept here for tearDown; a test that destroys one
	 * itself removes it first, so it is not destroyed twice.
	 */
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The busy flags are static and outlive a test, and the last test leaves one set; left
		// over, they would stop the server from storing events.
		notBusy();
		ccu = Fixture.startCcu(app, 2000, 2001);
		Fixture.loadCcu(app);
	}

	@After
	public void tearDown() throws Exception {
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		// The ports must be free before the CCU stops, so the sockets of the destroyed services
		// are released before the next test binds its own.
		portsFree();
		ccu.stop();
	}

	private static void notBusy() {
		GlobalDataPool.runUpdateService = GlobalDataPool.runManualUpdateService = false;
		GlobalDataPool.runDeviceView = GlobalDataPool.userIsInPreferences = false;
	}

	@Test
	public void pushFromCcuReachesDatabaseAndDeviceScreenAndExitUnregisters() throws Exception {
		// The helper starts the server only with XML-RPC on and Wi-Fi up, so both are set before
		// the start.
		prefs().putBoolean("xmlRpc", true).commit();
		Fixture.wifi(app);
		ServiceXMLRPCServerHelper helper = new ServiceXMLRPCServerHelper(app);
		helper.startServiceRPCServer();
		assertEquals(Arrays.asList("ServiceXMLRPCServer"), started());
		// The helper only records a start intent; building the service here is what makes it
		// register its callbacks with the CCU.
		create(ServiceXMLRPCServer.class);
		// Registration reaches the CCU asynchronously, one callback per interface: RF on 51001 and
		// Wired on 51000.
		waitFor(() -> ccu.getCallbacks("BidCos-RF").containsKey("http://127.0.0.1:51001")
				&& ccu.getCallbacks("BidCos-Wired").containsKey("http://127.0.0.1:51000"));
		final Device device = Robolectric.buildActivity(Device.class, new Intent(app, Device.class)
				.putExtra("EXTRA_USER_CLICK", "Favorite").putExtra("EXTRA_USER_SELECT", "Abends")).setup().get();
		assertTrue(texts(device.findViewById(R.id.DeviceScrollViewLayout)).contains("Rollladen Wohnzimmer|Stellung|100 %|"));

		// The CCU's statechange endpoint changes datapoint 1321 to 0.40, and the open device
		// screen must show the new level without polling.
		new URL("http://127.0.0.1:" + ccu.getHttpPort() + "/addons/xmlapi/statechange.cgi?ise_id=1321&new_value=0.40").openStream().close();
		waitFor(() -> texts(device.findViewById(R.id.DeviceScrollViewLayout)).contains("Rollladen Wohnzimmer|Stellung|40 %|"));
		// The event carries a double and the database keeps its text form, so 0.40 is stored as
		// 0.4.
		assertEquals("0.4", value("1321"));	// the event's double

		// exit (App.close) stops the server with the helper; the CCU forgets the callbacks, the ports are free again
		running(ServiceXMLRPCServer.class);
		// The helper stops only a server that ActivityManager lists, which is why running was
		// called just before; the stop also unregisters both interfaces at the CCU.
		helper.stopServiceRPCServer();
		waitFor(() -> ccu.getCallbacks("BidCos-RF").isEmpty() && ccu.getCallbacks("BidCos-Wired").isEmpty());
		assertEquals(ServiceXMLRPCServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The server is the only entry in services here, so remove(0) keeps tearDown from
		// destroying it again, and portsFree then shows its sockets closed.
		services.remove(0).destroy();
		portsFree();
	}

	@Test
	public void backgroundUpdatePollsAtTheIntervalAndOffStopsIt() throws Exception {
		// An interval of 1000 counts as off (see the end of this test), so a slightly longer one
		// keeps polling fast enough for waitFor.
		prefs().putString("aktualTime", "1500").commit();
		new ServiceUpdateStateHelper(app).startUpdateState(connection());
		assertEquals(Arrays.asList("ServiceUpdateState"), started());
		final ServiceController<ServiceUpdateState> service = create(ServiceUpdateState.class);
		// No push server runs here, so the new level reaches the database only through the
		// service's polling.
		stateChangeArrives("0.70");
		// A poll also sends the view-update broadcast, which the shadow application records.
		waitFor(() -> shadowOf(app).getBroadcastIntents().toString().contains("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER"));

		// a new interval restarts the timer inside the running service
		prefs().putString("aktualTime", "2000").commit();
		// The second change must still arrive after the interval changed from 1500 to 2000, so
		// polling went on under the new timer.
		stateChangeArrives("0.30");

		// Setting 1000 while the service runs makes the service stop itself, which isStoppedBySelf
		// checks.
		prefs().putString("aktualTime", "1000").commit();
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void bootShutdownAndWifiReceiversStartAndStopTheServices() throws Exception {
		// Both services' own settings are on, so only the boot setting decides whether the boot
		// receiver starts them.
		prefs().putBoolean("xmlRpc", true).putString("aktualTime", "30000").commit();
		Fixture.wifi(app);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so it is idled before the queues are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ArrayList<String>(), started());	// "update at system start" off

		prefs().putBoolean("systemStartUpdateService", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ServiceUpdateState", "ServiceXMLRPCServer"), started());

		// The shutdown receiver stops only services that are listed as running, so both are listed
		// first.
		running(ServiceUpdateState.class, ServiceXMLRPCServer.class);
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ServiceUpdateState", "ServiceXMLRPCServer"), stopped());

		// Disabling Wi-Fi stops only the push server and leaves polling alone.
		wifiState(WifiManager.WIFI_STATE_DISABLING);
		assertEquals(Arrays.asList("ServiceXMLRPCServer"), stopped());
		// With no classes the running list is emptied, so the server no longer counts as running
		// and may be started again.
		running();
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		// DISABLED alone starts and stops nothing; ENABLED starts the push server again because
		// XML-RPC is on and it is not listed.
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		assertEquals(Arrays.asList("ServiceXMLRPCServer"), started());
		assertEquals(new ArrayList<String>(), stopped());
	}

	/** Which events the server stores: not the unused types, ERROR and ADJUSTING, nor while the app is busy. */
	@Test
	public void serverStoresEventsOnlyOfUsedTypesAndWhenNotBusy() throws Exception {
		// The ADJUSTING row is inserted directly, so its unchanged 0 afterwards shows the event
		// was dropped, not that the row was missing.
		SQLiteDatabase db = app.openOrCreateDatabase(DataBaseHelperSDK11.DATABASE_NAME, 0, null);
		ContentValues row = new ContentValues();
		row.put("ccu_id", 1);
		row.put("state_id", "9001");
		row.put("state_name", "BidCos-RF.NEQ0000004:4.ADJUSTING_COMMAND");
		row.put("state_value", "0");
		db.insert("state", null, row);
		db.close();
		create(ServiceXMLRPCServer.class);
		XMLRPCClient rf = new XMLRPCClient("http://127.0.0.1:51001");
		// One multicall carries five events, and each is judged on its own, so stored and skipped
		// events are checked after the same call.
		rf.callEx("system.multicall", new Object[] { new Object[] { event("NEQ0000001:1", "STATE", Boolean.TRUE),
				event("NEQ0000001:1", "WORKING", Boolean.TRUE), event("NEQ0000006:1", "ERROR", 1),
				event("NEQ0000004:4", "ADJUSTING_COMMAND", 5), event("NEQ0000002:1", "LEVEL", 0.5) } });
		assertEquals("true", value("1121"));
		assertEquals("0.5", value("1221"));
		assertEquals("false", value("1122"));	// WORKING: DeviceCreator.HM_STATE_TYPE_NOT_USED
		// The ERROR event's datapoint and the inserted ADJUSTING row both keep their 0.
		assertEquals("0", value("1622"));
		assertEquals("0", value("9001"));

		// 51000 is BidCos-Wired: an RF address is not the same datapoint
		new XMLRPCClient("http://127.0.0.1:51000").callEx("system.multicall",
				new Object[] { new Object[] { event("NEQ0000001:1", "STATE", Boolean.FALSE) } });
		assertEquals("true", value("1121"));

		// Each pass sets exactly one busy flag, and a STATE false sent during any of them must
		// leave the stored true.
		for (int busy = 0; busy < 4; busy++) {
			GlobalDataPool.runUpdateService = busy == 0;
			GlobalDataPool.runManualUpdateService = busy == 1;
			GlobalDataPool.runDeviceView = busy == 2;
			GlobalDataPool.userIsInPreferences = busy == 3;
			rf.callEx("system.multicall", new Object[] { new Object[] { event("NEQ0000001:1", "STATE", Boolean.FALSE) } });
			assertEquals("busy " + busy, "true", value("1121"));
		}
	}

	/**
	 * A call that goes wrong (a connection that sends nothing, a multicall without its list) ends only itself, on both
	 * servers; the older IntentService server opens the wired port beside the RF one; the hourly timer ends with the service.
	 */
	@Test
	public void badCallsEndOnlyThemselvesAndTheServerEndsWithItsService() throws Exception {
		// Threads alive before the start are recorded, so that only timers created by this server
		// are awaited later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<ServiceXMLRPCServer> server = create(ServiceXMLRPCServer.class);
		waitFor(() -> answers(51001));
		// After both bad calls the same server must still store an ordinary event.
		badCalls(51001);
		multicall(51001, event("NEQ0000001:1", "STATE", Boolean.TRUE));
		assertEquals("true", value("1121"));
		services.remove(server);
		server.destroy();
		// The wait ends when no thread named Timer- remains beyond those that were alive before
		// the server was created.
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.getName().startsWith("Timer-")) return false;
			}
			return true;
		});
		portsFree();

		// The IntentService variant runs its work through startCommand; it is ready once the wired
		// port answers, and the RF port is then used.
		create(IntentServiceXMLRPCServer.class).startCommand(0, 1);
		waitFor(() -> answers(51000));
		badCalls(51001);
		multicall(51001, event("NEQ0000001:1", "STATE", Boolean.FALSE));
		assertEquals("false", value("1121"));
	}

	/** The helpers start a service only when its setting is on, the CCU known (and Wi-Fi up), and only once. */
	@Test
	public void helpersStartOnlyWhenSetAndNotRunning() throws Exception {
		ServiceUpdateStateHelper update = new ServiceUpdateStateHelper(app);
		// Neither 1000 nor an empty interval may start the polling service, although the loaded
		// CCU is known.
		for (String interval : new String[] { "1000", "" }) {
			prefs().putString("aktualTime", interval).commit();
			update.startUpdateState(connection());
		}
		prefs().putString("aktualTime", "30000").commit();
		// A valid interval is not enough while the stored CCU address is too short.
		new Home24SharedPreferences(app).setCcuConnection(new CcuModel(1, "CCU", "ccu", "", "", "", "", "", false, false));
		update.startUpdateState(connection());	// no address longer than 7 characters
		assertEquals(new ArrayList<String>(), started());
		new Home24SharedPreferences(app).setCcuConnection(new CcuModel(1, "CCU", "127.0.0.1:" + ccu.getHttpPort(), "", "", "", "", "", false, false));
		update.startUpdateState(connection());
		assertEquals(Arrays.asList("ServiceUpdateState"), started());
		// Once the service is listed as running, a further start must add no intent, which the
		// empty list at the end confirms.
		running(ServiceUpdateState.class);
		update.startUpdateState(connection());

		ServiceXMLRPCServerHelper rpc = new ServiceXMLRPCServerHelper(app);
		rpc.startServiceRPCServer();	// XML-RPC off
		prefs().putBoolean("xmlRpc", true).commit();
		rpc.startServiceRPCServer();	// no Wi-Fi
		assertEquals(new ArrayList<String>(), started());
		Fixture.wifi(app);
		rpc.startServiceRPCServer();
		assertEquals(Arrays.asList("ServiceXMLRPCServer"), started());
		running(ServiceXMLRPCServer.class);
		// Marked as running, the server is not started a second time.
		rpc.startServiceRPCServer();
		assertEquals(new ArrayList<String>(), started());
	}

	// ---------------------------------------------------------------- helpers

	private void stateChangeArrives(final String level) throws Exception {
		// The CCU's HTTP endpoint changes datapoint 1221, and the wait holds until the app's own
		// update path has written the level to the database.
		new URL("http://127.0.0.1:" + ccu.getHttpPort() + "/addons/xmlapi/statechange.cgi?ise_id=1221&new_value=" + level).openStream().close();
		waitFor(() -> level.equals(value("1221")));
	}

	/** A multicall of the events to the app's server on port; an answer missing for 10 s fails it */
	private static Object multicall(int port, Object... events) throws Exception {
		de.timroes.axmlrpc.XMLRPCClient client = new de.timroes.axmlrpc.XMLRPCClient(new URL("http://127.0.0.1:" + port));
		client.setTimeout(10);
		// A null events array sends the multicall with no parameter at all, which is the malformed
		// call that badCalls needs.
		return events == null ? client.call("system.multicall") : client.call("system.multicall", new Object[] { events });
	}

	/** The server on port answers (an event of a device the home lacks) */
	private static boolean answers(int port) {
		try {
			// An unknown device changes nothing stored, so this probe can be repeated while
			// waitFor polls.
			multicall(port, event("NEQ9999999:1", "STATE", Boolean.TRUE));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** A connection that sends nothing (a port check), a multicall without its list */
	private static void badCalls(int port) throws Exception {
		// Opening and closing a socket without sending anything is the first bad call the server
		// must survive.
		new Socket("127.0.0.1", port).close();
		try {
			multicall(port, (Object[]) null);
		} catch (de.timroes.axmlrpc.XMLRPCException e) {
			// no answer to that one
		}
	}

	private String value(String iseId) {
		return DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(app, iseId);
	}

	private static Map<String, Object> event(String address, String key, Object value) {
		// Each map is one system.multicall member, holding a methodName and its params array.
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("methodName", "event");
		event.put("params", new Object[] { "127001", address, key, value });
		return event;
	}

	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	private CcuConnection connection() {
		// fetchCCUIp runs here, so the connection already carries the stored CCU address when a
		// helper uses it.
		CcuConnection connection = new CcuConnection(app, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		connection.fetchCCUIp();
		return connection;
	}

	private void wifiState(int state) {
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What ActivityManager.getRunningServices reports */
	private void running(Class<?>... classes) {
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> c : classes) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, c);
			infos.add(info);
		}
		// setServices replaces the whole list, so each call states the full set and a call with no
		// classes clears it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	private <T extends android.app.Service> ServiceController<T> create(Class<T> service) {
		ServiceController<T> controller = Robolectric.buildService(service).create();
		services.add(controller);
		return controller;
	}

	private List<String> started() {
		List<String> names = new ArrayList<String>();
		// Each call pops entries until the queue is empty, so a later call sees only the starts
		// made since the previous one.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			// The short class name with the package prefix removed leaves the bare service name
			// that the tests compare.
			names.add(i.getComponent().getShortClassName().replace(".service.", ""));
		}
		return names;
	}

	private List<String> stopped() {
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			names.add(i.getComponent().getShortClassName().replace(".service.", ""));
		}
		return names;
	}

	/** The server's ports are free again (a closed ServerSocket lets go when its accept has ended) */
	private static void portsFree() throws Exception {
		waitFor(() -> {
			try {
				// Binding both ports succeeds only after the servers have closed theirs; an
				// IOException makes waitFor try again.
				new ServerSocket(51000).close();
				new ServerSocket(51001).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}
}
