package com.dalvitro.homematic.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.dialogs.OnUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ccu.CcuStandIn;

/**
 * J3 and J8 against the stand-in CCU: the update (OnUpdate -> XMLAPIUpdate -> Parser -> database),
 * full and states-only, an unreachable CCU, and the system notifications and protocol with their clears.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndXmlViewsTest {

	private Context context;
	private CcuStandIn ccu;
	private String address;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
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
		ListView list = waitForRows(notifications, 2);
		assertEquals("BidCos-RF.NEQ0000008:0.LOWBAT", ((com.dalvitro.xmlapi.model.SystemNotification) list.getItemAtPosition(0)).getName());
		// The addon acknowledges only STICKY_UNREACH; the LOWBAT message stays.
		notifications.findViewById(R.id.confirmMessages).performClick();
		list = waitForRows(notifications, 1);
		assertEquals("LOWBAT", ((com.dalvitro.xmlapi.model.SystemNotification) list.getItemAtPosition(0)).getType());

		Activity protocol = Robolectric.buildActivity(SystemProtocolXMLParsing.class).setup().get();
		waitForRows(protocol, 4);
		protocol.findViewById(R.id.confirmMessages).performClick();
		waitForRows(protocol, 0);
	}

	/** J8: the other XML views list what the stand-in serves (system variables: DeviceScreensTest). */
	@Test
	public void xmlViewsListTheCcusLists() throws Exception {
		Class<?>[] views = { ProgramXMLParsing.class, DeviceXMLParsing.class, StateXMLParsing.class, FavoriteXMLParsing.class,
				FunctionXMLParsing.class, RoomXMLParsing.class };
		int[] rows = { 3, 9, 21, 2, 6, 5 };
		for (int i = 0; i < views.length; i++)
			waitForRows(Robolectric.buildActivity(views[i].asSubclass(Activity.class)).setup().get(), rows[i]);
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
		int states = count("state");
		assertTrue(states > 30);
		assertEquals("HM-LC-Sw1-FM", DataBaseHelperSDK11.getDeviceTypeFromDatatpointIseID(context, "1121"));
		assertEquals("false", DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(context, "1121"));
		assertTrue(lastNotificationText().startsWith(context.getString(R.string.lastUpdate)));

		// Changes on the CCU; a room list fetched again would bring the rooms back.
		CcuConnection connection = new CcuConnection(context, "XML-API", 6000);
		connection.fetchCCUIp();
		connection.sendRequest("/addons/xmlapi/statechange.cgi?ise_id=1121&new_value=true");
		connection.sendRequest("/addons/xmlapi/statechange.cgi?ise_id=2002&new_value=true");
		connection.sendRequest("/addons/xmlapi/runprogram.cgi?program_id=2101");
		SQLiteDatabase db = db();
		db.delete("room", null, null);
		db.close();

		runUpdate(true);
		assertEquals("true", DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(context, "1121"));
		assertEquals("true", DataBaseHelperSDK11.getSysVar(context, "2002").getValue());
		assertEquals(1, count("program WHERE ise_id = '2101' AND timestamp <> '0'"));
		assertEquals(states, count("state"));
		assertEquals(0, count("room"));
	}

	@Test
	public void updateWithoutCcuSaysNotConnected() throws Exception {
		ccu.stop();
		runUpdate(false);
		assertEquals("CCU: " + address + " not connected", ShadowToast.getTextOfLatestToast());
		assertTrue(lastNotificationText().startsWith(context.getString(R.string.lastUpdateError)));
		assertEquals("", DataBaseHelperSDK11.getDeviceTypeFromDatatpointIseID(context, "1121"));
	}

	/** Starts OnUpdate as the menu does and waits until it has finished. */
	private void runUpdate(boolean statesOnly) throws Exception {
		Activity update = Robolectric.buildActivity(OnUpdate.class,
				new Intent(context, OnUpdate.class).putExtra("EXTRA_UPDATE", statesOnly)).setup().get();
		Fixture.waitFor(update::isFinishing);
	}

	private ListView waitForRows(Activity activity, int rows) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.LinearListView01);
		Fixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private String lastNotificationText() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private SQLiteDatabase db() {
		return context.openOrCreateDatabase(DataBaseHelperSDK11.DATABASE_NAME, 0, null);
	}

	private int count(String tableAndWhere) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
			db.close();
		}
	}
}
