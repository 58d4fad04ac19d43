/*
 * Runs the app's update and its XML list screens against a local CCU server that Fixture starts
 * for each test and tearDown stops. It checks the row count each screen shows, the table counts
 * after a full and a states-only update, and the toast and notification when the CCU is down. A
 * further test checks that screens left while a slow server holds its answers dismiss their
 * progress dialogs and let their loader threads end without uncaught exceptions. Loads run off the
 * test thread, so the helpers poll with Fixture.waitFor, and count() reads the app's database
 * directly with raw SQL.
 */
package com.dalvitro.homematic.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.dialogs.OnUpdate;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.xmlapi.model.State;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ccu.CcuStandIn;

/**
 * The update and the XML views against the stand-in CCU: the update (OnUpdate -> XMLAPIUpdate -> Parser -> database),
 * full and states-only, an unreachable CCU, and the system notifications and protocol with their clears.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndXmlViewsTest {

	private Context context;
	private CcuStandIn ccu;
	/**
	 * The host:port the not-connected toast must contain; it is built from the same port the
	 * server listens on.
	 */
	private String address;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The server started here is the CCU the app talks to, unless a test points the connection
		// somewhere else.
		ccu = Fixture.startCcu(context, 0, 0);
		address = "127.0.0.1:" + ccu.getHttpPort();
	}

	@After
	public void tearDown() {
		ccu.stop();
	}

	@Test
	public void notificationsAndProtocolAreListedAndClearedOnTheCcu() throws Exception {
		Activity notifications = Robolectric.buildActivity(SystemNotificationXMLParsing.class).setup().get();
		// Waits until the adapter exists and holds 2 rows; the first row is the LOWBAT message.
		ListView list = waitForRows(notifications, 2);
		assertEquals("BidCos-RF.NEQ0000008:0.LOWBAT", ((com.dalvitro.xmlapi.model.SystemNotification) list.getItemAtPosition(0)).getName());
		// The addon acknowledges only STICKY_UNREACH; the LOWBAT message stays.
		notifications.findViewById(R.id.confirmMessages).performClick();
		// After the confirm click, the list reloads down to one row.
		list = waitForRows(notifications, 1);
		assertEquals("LOWBAT", ((com.dalvitro.xmlapi.model.SystemNotification) list.getItemAtPosition(0)).getType());

		Activity protocol = Robolectric.buildActivity(SystemProtocolXMLParsing.class).setup().get();
		waitForRows(protocol, 4);
		protocol.findViewById(R.id.confirmMessages).performClick();
		// Waiting for 0 rows needs an adapter set with a count of 0, not just an empty list view.
		waitForRows(protocol, 0);
	}

	/** The other XML views list what the stand-in serves (system variables: DeviceScreensTest). */
	@Test
	public void xmlViewsListTheCcusLists() throws Exception {
		Class<?>[] views = { ProgramXMLParsing.class, DeviceXMLParsing.class, StateXMLParsing.class, FavoriteXMLParsing.class,
				FunctionXMLParsing.class, RoomXMLParsing.class };
		// rows[i] is the count expected for views[i], so both arrays must stay in the same order.
		int[] rows = { 3, 9, 21, 2, 6, 5 };
		for (int i = 0; i < views.length; i++)
			waitForRows(Robolectric.buildActivity(views[i].asSubclass(Activity.class)).setup().get(), rows[i]);
	}

	/**
	 * Each XML view, resumed twice while the CCU is slow to answer and then left: the first dialog goes
	 * when the second load shows its own, the second goes with the activity, and the loads still running
	 * finish without a crash on their threads once the CCU answers.
	 */
	@Test
	public void xmlViewsLeftWhileLoadingCloseTheirDialogsAndTheirLoadsEndCleanly() throws Exception {
		Class<?>[] views = { ProgramXMLParsing.class, DeviceXMLParsing.class, StateXMLParsing.class, FavoriteXMLParsing.class,
				FunctionXMLParsing.class, RoomXMLParsing.class, SysvarXMLParsing.class, SystemNotificationXMLParsing.class,
				SystemProtocolXMLParsing.class };
		// The handler adds from loader threads while the test thread reads, so the list must take
		// concurrent access.
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects an uncaught exception from any thread instead of letting it end the run; the
		// finally block puts the previous handler back for later tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			for (Class<?> view : views) {
				// Each view gets its own slow server; closing it at the end of the block releases
				// held answers and frees the port.
				try (SlowCcu slow = new SlowCcu()) {
					new Home24SharedPreferences(context).setCcuConnection(new CcuModel(1, "CCU", "127.0.0.1:" + slow.port(),
							"", "", "", "", "", false, false));
					ActivityController<? extends Activity> screen = Robolectric.buildActivity(view.asSubclass(Activity.class)).setup();
					// One request received means the first load is running and its dialog is the
					// latest.
					Fixture.waitFor(() -> slow.requests.get() == 1);
					Dialog first = ShadowDialog.getLatestDialog();
					// Pausing and resuming starts a second load while the first still waits for
					// its answer.
					screen.pause().resume();
					Fixture.waitFor(() -> slow.requests.get() == 2);
					assertFalse(view.getSimpleName(), first.isShowing());
					Set<Thread> loads = checkingThreads();
					// Exactly two threads are expected in checkCCUTask, one for each load, since
					// neither has had an answer yet.
					assertEquals(view.getSimpleName(), 2, loads.size());
					Dialog second = ShadowDialog.getLatestDialog();
					screen.pause().stop().destroy();
					assertFalse(view.getSimpleName(), second.isShowing());
					// Answers are released only after the screen is destroyed, so the loads finish
					// against a dead activity.
					slow.answer.countDown();
					for (Thread load : loads) {
						// Each join waits at most 20 s, and a thread still alive after that fails
						// the test.
						load.join(20000);
						assertFalse(view.getSimpleName(), load.isAlive());
					}
					// The crash list is part of the message, so a failure shows what was thrown
					// and on which view.
					assertEquals(view.getSimpleName() + " " + crashes, 0, crashes.size());
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The "state" request fetches the states of the device given by its ise_id. */
	@Test
	public void stateRequestFetchesTheGivenDevice() {
		// fetchCCUIp runs before any request, as it does in the update test below.
		CcuConnection connection = new CcuConnection(context, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		connection.fetchCCUIp();
		Parser parser = new Parser(context);
		// The channel id is set before setParser so that the "state" request asks for device 1200.
		parser.setChannelId("1200");
		parser.setParser("state", connection);
		ArrayList<Object> states = parser.getXmlApiValuesList().getList();
		assertEquals(2, states.size());
		assertEquals("1220", ((State) states.get(1)).getIseId());
	}

	@Test
	public void fullUpdateFillsTheDatabaseAndStatesOnlyUpdatesValues() throws Exception {
		runUpdate(false);
		assertEquals(9, count("device"));
		assertEquals(5, count("room"));
		assertEquals(6, count("function"));
		assertEquals(2, count("favorite"));
		assertEquals(3, count("program"));
		assertEquals(5, count("sysvar"));
		// Kept so the states-only update can be checked to reuse the rows instead of adding new
		// ones.
		int states = count("state");
		assertTrue(states > 30);
		assertEquals("HM-LC-Sw1-FM", DataBaseHelperSDK11.getDeviceTypeFromDatatpointIseID(context, "1121"));
		assertEquals("false", DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(context, "1121"));
		assertTrue(lastNotificationText().startsWith(context.getString(R.string.lastUpdate)));

		// Changes on the CCU; a room list fetched again would bring the rooms back.
		CcuConnection connection = new CcuConnection(context, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		connection.fetchCCUIp();
		connection.sendRequest("/addons/xmlapi/statechange.cgi?ise_id=1121&new_value=true");
		connection.sendRequest("/addons/xmlapi/statechange.cgi?ise_id=2002&new_value=true");
		connection.sendRequest("/addons/xmlapi/runprogram.cgi?program_id=2101");
		// Rooms are deleted only in the local database, while the CCU still has them.
		SQLiteDatabase db = db();
		db.delete("room", null, null);
		db.close();

		// The states-only run must pick up the three CCU changes without bringing the rooms back.
		runUpdate(true);
		assertEquals("true", DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(context, "1121"));
		assertEquals("true", DataBaseHelperSDK11.getSysVar(context, "2002").getValue());
		// The condition is appended to the table name; a timestamp other than '0' shows that the
		// program ran.
		assertEquals(1, count("program WHERE ise_id = '2101' AND timestamp <> '0'"));
		// The same state count shows the values were updated in place.
		assertEquals(states, count("state"));
		assertEquals(0, count("room"));
	}

	@Test
	public void updateWithoutCcuSaysNotConnected() throws Exception {
		ccu.stop();
		runUpdate(false);
		assertEquals("CCU: " + address + " not connected", ShadowToast.getTextOfLatestToast());
		assertTrue(lastNotificationText().startsWith(context.getString(R.string.lastUpdateError)));
		// An empty type for datapoint 1121 shows that the failed update wrote no devices.
		assertEquals("", DataBaseHelperSDK11.getDeviceTypeFromDatatpointIseID(context, "1121"));
	}

	/** Starts OnUpdate as the menu does and waits until it has finished. */
	private void runUpdate(boolean statesOnly) throws Exception {
		// EXTRA_UPDATE true asks for the states-only update, and false for the full one.
		Activity update = Robolectric.buildActivity(OnUpdate.class,
				new Intent(context, OnUpdate.class).putExtra("EXTRA_UPDATE", statesOnly)).setup().get();
		// OnUpdate finishes itself when done, so its finishing state marks the end of the update.
		Fixture.waitFor(update::isFinishing);
	}

	/** The threads now waiting in a CCU check. */
	private static Set<Thread> checkingThreads() {
		Set<Thread> threads = new HashSet<>();
		// Takes a snapshot of every live thread's stack; a thread counts if any of its frames is
		// CcuConnection.checkCCUTask, and the set keeps it once.
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(CcuConnection.class.getName()) && frame.getMethodName().equals("checkCCUTask")) {
					threads.add(thread);
				}
			}
		});
		return threads;
	}

	/** A CCU that takes each request at once but answers only after {@code answer}, every page with an empty list. */
	private static final class SlowCcu implements AutoCloseable {
		/**
		 * A single latch holds every pending answer; one countDown releases them all.
		 */
		final CountDownLatch answer = new CountDownLatch(1);
		final AtomicInteger requests = new AtomicInteger();
		/**
		 * Port 0 picks a free port; the server listens on the loopback address only, with a
		 * backlog of 50.
		 */
		private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));

		SlowCcu() throws Exception {
			Thread accept = new Thread(() -> {
				try {
					while (true) {
						Socket socket = server.accept();
						// Each connection gets its own thread, so a held answer does not stop the
						// server from accepting the next request.
						new Thread(() -> answer(socket)).start();
					}
				} catch (Exception closed) {
					// the test is over
				}
			});
			// As a daemon, the accept thread does not keep the JVM alive; closing the server makes
			// accept throw, which ends the loop.
			accept.setDaemon(true);
			accept.start();
		}

		int port() {
			return server.getLocalPort();
		}

		private void answer(Socket socket) {
			try (Socket s = socket) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				// Reads up to the blank line that ends the HTTP headers, or to the end of the
				// stream.
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				}
				// The request is counted only after its headers are read, so a matching count
				// means the client has sent it in full.
				requests.incrementAndGet();
				// Waits at most 20 s; the result is ignored, so the answer is sent even after a
				// timeout.
				answer.await(20, TimeUnit.SECONDS);
				byte[] body = "<?xml version=\"1.0\"?><empty/>".getBytes(StandardCharsets.ISO_8859_1);
				OutputStream out = s.getOutputStream();
				// HTTP/1.0 with a Content-Length and Connection: close lets the client read
				// exactly this body and then see the socket end.
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
				out.flush();
			} catch (Exception e) {
				// the client gave up
			}
		}

		@Override
		public void close() throws Exception {
			// Counting down first lets the held handler threads answer and end before the server
			// socket closes.
			answer.countDown();
			server.close();
		}
	}

	private ListView waitForRows(Activity activity, int rows) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.LinearListView01);
		Fixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private String lastNotificationText() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// getCharSequence is used because the text may have been put in the extras as a
		// CharSequence and not a String.
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private SQLiteDatabase db() {
		// Opens the app's database file by name in private mode 0, next to the app's own open
		// connections.
		return context.openOrCreateDatabase(DataBaseHelperSDK11.DATABASE_NAME, 0, null);
	}

	private int count(String tableAndWhere) {
		SQLiteDatabase db = db();
		// The argument is appended after FROM, so callers may add a WHERE clause, as in the
		// program check above.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null);
		try {
			// -1 means the query returned no row.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			// Both the cursor and this extra connection are closed on every path, including an SQL
			// error.
			c.close();
			db.close();
		}
	}
}
