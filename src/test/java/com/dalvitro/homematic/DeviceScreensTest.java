package com.dalvitro.homematic;

import static com.dalvitro.homematic.Fixture.ccuAttr;
import static com.dalvitro.homematic.Fixture.texts;
import static com.dalvitro.homematic.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.IconActivity;
import com.dalvitro.homematic.device.TestDevices;
import com.dalvitro.homematic.dialogs.OnUpdate;
import com.dalvitro.homematic.preferences.KidsMode;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.homematic.xml.SysvarXMLParsing;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ccu.CcuStandIn;

/**
 * The device screens by use against the stand-in CCU after an update: lists open Device, each row
 * kind operates its channel (the stand-in's statelist/sysvarlist shows the new value, the row shows
 * it after the refresh), icon, invert, unknown device report, pull-down update, back-to-home timer,
 * kids mode and DeviceList.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

	private Context context;
	private CcuStandIn ccu;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ccu = Fixture.startCcu(context, 0, 0);
		Fixture.loadCcu(context);
	}

	@After
	public void tearDown() {
		ccu.stop();
	}

	private Device open(String click, String select) {
		Intent intent = new Intent(context, Device.class).putExtra("EXTRA_USER_CLICK", click).putExtra("EXTRA_USER_SELECT", select);
		return Robolectric.buildActivity(Device.class, intent).setup().get();
	}

	/** The row of the Device screen that shows this channel, variable or program name */
	private View row(Activity device, String name) {
		ViewGroup rows = (ViewGroup) device.findViewById(R.id.DeviceScrollViewLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).startsWith(name + "|")) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not in " + texts(rows));
	}

	/** Waits until the stand-in shows the value of the datapoint or system variable (the send runs in the background) */
	private void waitForCcu(String list, String iseId, String value) throws Exception {
		waitFor(() -> value.equals(ccuAttr(ccu, list, "ise_id", iseId, "value")));
	}

	/** Waits until the stand-in shows the value and the row, refreshed after the send, contains the text */
	private void waitForCcu(String list, String iseId, String value, Activity device, String name, String text) throws Exception {
		waitForCcu(list, iseId, value);
		waitFor(() -> texts(row(device, name)).contains(text));
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void slide(Dialog dialog, int progress) {
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.SeekBar01);
		seekBar.setProgress(progress);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
	}

	@Test
	public void roomFunctionAndFavoriteListsOpenTheirChannels() {
		Room room = Robolectric.buildActivity(Room.class).setup().get();
		ListView list = (ListView) room.findViewById(R.id.LinearListView01);
		int flur = 0;
		while (!texts(list.getAdapter().getView(flur, null, list)).equals("Flur|")) {
			flur++;
		}
		list.performItemClick(null, flur, 0);
		Intent started = shadowOf(room).getNextStartedActivity();
		assertEquals("Room", started.getStringExtra("EXTRA_USER_CLICK"));
		Device device = Robolectric.buildActivity(Device.class, started).setup().get();
		assertEquals("Haustür|geschlossen|", texts(row(device, "Haustür")).replace("||", "|"));
		assertEquals("Taster Flur unten|kurz|lang|", texts(row(device, "Taster Flur unten")));

		Function function = Robolectric.buildActivity(Function.class).setup().get();
		list = (ListView) function.findViewById(R.id.LinearListView01);
		list.performItemClick(null, 0, 0);
		assertEquals("Function", shadowOf(function).getNextStartedActivity().getStringExtra("EXTRA_USER_CLICK"));
		device = open("Function", "Beschattung");
		assertEquals("Rollladen Wohnzimmer|Stellung|100 %|0 %|50 %|100 %|", texts(row(device, "Rollladen Wohnzimmer")));

		Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
		list = (ListView) favorite.findViewById(R.id.LinearListView01);
		list.performItemClick(null, 0, 0);
		assertEquals("Abends", shadowOf(favorite).getNextStartedActivity().getStringExtra("EXTRA_USER_SELECT"));
		device = open("Favorite", "Abends");
		assertEquals("Stehlampe Wohnzimmer||Aus|", texts(row(device, "Stehlampe Wohnzimmer")));
		assertEquals("Alles aus|01.01.1970 00:00:00|", texts(row(device, "Alles aus")).replaceAll("\\d\\d:\\d\\d:\\d\\d", "00:00:00"));
		assertTrue(texts(row(device, "Presence")).endsWith("Zustand|present|"));
	}

	@Test
	public void switchTogglesWithAndWithoutConfirmDialog() throws Exception {
		Device device = open("Favorite", "Abends");
		row(device, "Stehlampe Wohnzimmer").performClick();
		click(dialog(), R.id.ButtonOK);
		waitForCcu("statelist", "1121", "true", device, "Stehlampe Wohnzimmer", "Stehlampe Wohnzimmer||Ein|");

		prefs.edit().putBoolean("withoutDevicesDialog", true).commit();
		row(device, "Stehlampe Wohnzimmer").performClick();
		waitForCcu("statelist", "1121", "false", device, "Stehlampe Wohnzimmer", "Stehlampe Wohnzimmer||Aus|");
	}

	@Test
	public void dimmerByPresetAndSliderDialog() throws Exception {
		Device device = open("Favorite", "Kinder");
		row(device, "Deckenlicht Küche").findViewById(R.id.RowSliderButton2).performClick();
		waitForCcu("statelist", "1221", "0.5", device, "Deckenlicht Küche", "Deckenlicht Küche|Helligkeit|50 %|");

		row(device, "Deckenlicht Küche").findViewById(R.id.RowSliderImageButtonSlider).performClick();
		slide(dialog(), 70);
		waitForCcu("statelist", "1221", "0.7", device, "Deckenlicht Küche", "Deckenlicht Küche|Helligkeit|70 %|");
	}

	@Test
	public void blindByPresetAndStop() throws Exception {
		Device device = open("Function", "Beschattung");
		row(device, "Rollladen Wohnzimmer").findViewById(R.id.RowSliderButton1).performClick();
		waitForCcu("statelist", "1321", "0.0", device, "Rollladen Wohnzimmer", "Rollladen Wohnzimmer|Stellung|0 %|");

		row(device, "Rollladen Wohnzimmer").findViewById(R.id.RowSliderDeviceLinearLayout).performClick();
		click(dialog(), R.id.ButtonJaloStop);
		waitForCcu("statelist", "1322", "true");
	}

	@Test
	public void thermostatByPresetDialogAndBoost() throws Exception {
		Device device = open("Function", DataBaseHelperSDK11.getFunctionFromDatatpointIseID(context, "1452"));
		row(device, "Heizung Bad").findViewById(R.id.RowSliderButton1).performClick();
		waitForCcu("statelist", "1452", "17.0", device, "Heizung Bad",
				"Heizung Bad|Soll,Ist,Ventil,Batterie|17.0 °C,20.5 °C,35 %,2.900 V|17 °C|20 °C|22 °C|");

		prefs.edit().putBoolean("showKlimaSlider", true).commit();
		row(device, "Heizung Bad").findViewById(R.id.RowSliderImageButtonSlider).performClick();
		slide(dialog(), 34);
		waitForCcu("statelist", "1452", "21.5", device, "Heizung Bad", "|21.5 °C,");

		row(device, "Heizung Bad").findViewById(R.id.RowSliderDeviceLinearLayout).performClick();
		click(dialog(), R.id.ButtonKlimaBoost);
		waitForCcu("statelist", "1458", "true");
	}

	@Test
	public void keyShortLongAndRename() throws Exception {
		prefs.edit().putBoolean("withoutProgDialog", true).commit();
		Device device = open("Room", "Flur");
		row(device, "Taster Flur unten").findViewById(R.id.RowKeyButtonShort).performClick();
		waitForCcu("statelist", "1821", "true");

		prefs.edit().putBoolean("withoutProgDialog", false).commit();
		row(device, "Taster Flur unten").findViewById(R.id.RowKeyButtonLong).performClick();
		click(dialog(), R.id.ButtonOK);
		waitForCcu("statelist", "1822", "true");

		row(device, "Taster Flur unten").findViewById(R.id.RowKeyButtonShort).performLongClick();
		((EditText) dialog().findViewById(R.id.ButtonTextEditText01)).setText("Licht an");
		click(dialog(), R.id.ButtonTextButtonOk);
		context.sendBroadcast(new Intent("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Taster Flur unten|Licht an|lang|", texts(row(device, "Taster Flur unten")));
	}

	@Test
	public void keyMaticUnlocksAndOpens() throws Exception {
		Device device = open("Room", "Flur");
		row(device, "Haustür").performClick();
		click(dialog(), R.id.KeyMaticButton2);
		waitForCcu("statelist", "1721", "true", device, "Haustür", "Haustür||offen|");

		row(device, "Haustür").performClick();
		click(dialog(), R.id.KeyMaticButton3);
		waitForCcu("statelist", "1722", "true");
	}

	@Test
	public void rgbwColourAndProgram() throws Exception {
		Device device = open("Function", DataBaseHelperSDK11.getFunctionFromDatatpointIseID(context, "1931"));
		row(device, "LED Wohnzimmer Farbe").performClick();
		Dialog colour = dialog();
		assertEquals("Farbe", shadowOf(colour).getTitle());
		((LinearLayout) colour.findViewById(R.id.LinearLayoutRGBW)).getChildAt(0).performClick();
		click(colour, R.id.ButtonOK);
		waitForCcu("statelist", "1931", "200", device, "LED Wohnzimmer Farbe", "LED Wohnzimmer Farbe|Farbe|200|");

		row(device, "LED Wohnzimmer Programm").performClick();
		LinearLayout programs = (LinearLayout) dialog().findViewById(R.id.LinearLayoutRGBW);
		assertEquals(7, programs.getChildCount());
		programs.getChildAt(3).performClick();
		waitForCcu("statelist", "1941", "3", device, "LED Wohnzimmer Programm", "LED Wohnzimmer Programm|Programm|3|");
	}

	@Test
	public void programRunsWithDialogAndDirectlyFromTheFavorite() throws Exception {
		Device device = open("Favorite", "Abends");
		row(device, "Alles aus").performClick();
		click(dialog(), R.id.ButtonOK);
		waitFor(() -> !"0".equals(ccuAttr(ccu, "programlist", "id", "2101", "timestamp")));

		// a program the CCU does not show runs from the favourite the user put it in
		ccu.stop();
		ccu = Fixture.startCcu(context, 0, 0);
		android.database.sqlite.SQLiteDatabase db = context.openOrCreateDatabase(DataBaseHelperSDK11.DATABASE_NAME, 0, null);
		db.execSQL("UPDATE program SET visible = 'false'");
		db.close();
		prefs.edit().putBoolean("withoutProgDialog", true).commit();
		device = open("Favorite", "Abends");
		row(device, "Alles aus").performClick();
		waitFor(() -> !"0".equals(ccuAttr(ccu, "programlist", "id", "2101", "timestamp")));
	}

	@Test
	public void systemVariablesLogicNumberTextAndValueList() throws Exception {
		Device device = open("Favorite", "Abends");
		row(device, "Presence").performClick();
		click(dialog(), R.id.ButtonOK);
		waitForCcu("sysvarlist", "2001", "false", device, "Presence", "|Zustand|not present|");

		SysvarXMLParsing screen = Robolectric.buildActivity(SysvarXMLParsing.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.LinearListView01);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		sysvar(list, "Solltemperatur Nacht").performClick();
		((EditText) dialog().findViewById(R.id.VariablesEditText01)).setText("18.5");
		click(dialog(), R.id.VariablesButtonOk);
		waitForCcu("sysvarlist", "2003", "18.5");
		sysvar(list, "Notiz").performClick();
		((EditText) dialog().findViewById(R.id.VariablesEditText01)).setText("Einkaufen");
		click(dialog(), R.id.VariablesButtonOk);
		waitForCcu("sysvarlist", "2005", "Einkaufen");
		sysvar(list, "Szene Wohnzimmer").performClick();
		ListView values = (ListView) ((ViewGroup) dialog().findViewById(R.id.VariblenLinearLayout)).getChildAt(0);
		assertEquals(4, values.getAdapter().getCount());
		values.performItemClick(null, 3, 0);
		waitForCcu("sysvarlist", "2004", "3");
		waitFor(() -> texts(sysvar(list, "Szene Wohnzimmer")).endsWith("Party|"));
	}

	private static View sysvar(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).startsWith(name + "|")) {
				return row;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void iconChoiceAndInvertedContact() throws Exception {
		Device device = open("Favorite", "Abends");
		row(device, "Stehlampe Wohnzimmer").performLongClick();
		Intent icon = shadowOf(device).getNextStartedActivity();
		assertEquals(IconActivity.class.getName(), icon.getComponent().getClassName());
		IconActivity icons = Robolectric.buildActivity(IconActivity.class, icon).setup().get();
		icons.findViewById(R.id.imageButtonOnOff).performClick();
		assertTrue(icons.isFinishing());
		device = open("Favorite", "Abends");
		ImageView image = (ImageView) row(device, "Stehlampe Wohnzimmer").findViewById(R.id.RowDeviceIcon);
		assertEquals(R.drawable.off, shadowOf(image.getDrawable()).getCreatedFromResId());

		device = open("Function", DataBaseHelperSDK11.getFunctionFromDatatpointIseID(context, "1621"));
		assertEquals("Fenster Küche|Zustand|geschlossen|", texts(row(device, "Fenster Küche")));
		row(device, "Fenster Küche").performLongClick();
		click(dialog(), R.id.ButtonInvert);
		assertEquals("Fenster Küche|Zustand|offen|", texts(row(device, "Fenster Küche")));
	}

	@Test
	public void unknownDeviceOfTheTestRoomIsReportedByMail() {
		CcuConnection connection = new CcuConnection(context, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		connection.fetchCCUIp();
		TestDevices testDevices = new TestDevices(context, connection);
		testDevices.deleteTestDevice();
		testDevices.setTestDevice();
		Device device = open("Room", "Test");
		assertEquals("Test Tor|Zustand|geschlossen|Zu|Auf|Lüften|", texts(row(device, "Test Tor")));
		row(device, "Test Unbekannt").performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Unbekanntes Gerät", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("HM-TEST-UNKNOWN"));

		testDevices.deleteTestDevice();
		device = open("Room", "Test");
		assertEquals(0, ((ViewGroup) device.findViewById(R.id.DeviceScrollViewLayout)).getChildCount());
	}

	@Test
	public void pullDownStartsTheStatesUpdateAndTheTimerGoesBackHome() throws Exception {
		// the timer is off (1000) while the pull-down is checked, so no step's length on the machine matters
		Device device = open("Favorite", "Abends");
		View swipe = device.findViewById(R.id.swipe_container);
		float x = swipe.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 40; y <= 1000; y += 40) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1000, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Robolectric runs view animations without drawing, so the spinner (the ImageView child) does not
		// hear their end through View.onAnimationEnd; it is called as a drawn frame would
		ViewGroup layout = (ViewGroup) swipe;
		View spinner = layout.getChildAt(layout.getChildAt(0) instanceof ImageView ? 0 : 1);
		Method animationEnd = spinner.getClass().getMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		animationEnd.invoke(spinner);
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(device).getNextStartedActivity();
		assertEquals(OnUpdate.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getBooleanExtra("EXTRA_UPDATE", false));
		assertFalse(device.isFinishing());

		prefs.edit().putString("backOnHomeTimer", "2000").commit();
		Device timed = open("Favorite", "Abends");
		waitFor(timed::isFinishing);
	}

	@Test
	public void torMaticAndVirtualKelvinAndColourOfTheTestRoomSendTheirValues() throws Exception {
		List<String> sent = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			sent.add(String.valueOf(exchange.getRequestURI().getQuery()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		new Home24SharedPreferences(context).setCcuConnection(new CcuModel(1, "CCU", "127.0.0.1:" + server.getAddress().getPort(),
				"", "", "", "", "", false, false));
		CcuConnection connection = new CcuConnection(context, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		connection.fetchCCUIp();
		new TestDevices(context, connection).setTestDevice();
		Device device = open("Room", "Test");
		row(device, "Test Tor").findViewById(R.id.RowTorMaticDeviceImageViewVentilation).performClick();
		row(device, "Test Lampe Weiss").performClick();
		slide(dialog(), 10);
		row(device, "Test Lampe Farbe").performClick();
		click(dialog(), R.id.ButtonOK);
		try {
			waitFor(() -> sent.containsAll(Arrays.asList("ise_id=TEST13:1.DOOR_COMMAND&new_value=4",
					"ise_id=TEST12:1.WHITE&new_value=3000", "ise_id=TEST11:1.RGBW&new_value=rgb(255,0,0,0)")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void kidsModeLeavesOnlyWithTheRightPassword() {
		KidsMode.setActive(context, true);
		Device device = open("Favorite", "Kinder");
		device.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((EditText) dialog().findViewById(R.id.kidsModeEditText)).setText("0000");
		click(dialog(), R.id.KidsModeOk);
		assertEquals("Passwort falsch", ShadowToast.getTextOfLatestToast());
		assertTrue(device.isFinishing());
		assertTrue(KidsMode.isActive(context));

		device = open("Favorite", "Kinder");
		device.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((EditText) dialog().findViewById(R.id.kidsModeEditText)).setText("1234");
		click(dialog(), R.id.KidsModeOk);
		assertFalse(KidsMode.isActive(context));
		assertFalse(device.isFinishing());
	}

	@Test
	public void deviceListShowsAllStatesAndReportsOne() {
		DeviceList screen = Robolectric.buildActivity(DeviceList.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.LinearListView01);
		android.database.Cursor states = DataBaseHelperSDK11.getDeviceList(context, null);
		assertEquals(states.getCount(), list.getAdapter().getCount());
		states.close();
		View first = list.getAdapter().getView(0, null, list);
		list.performItemClick(first, 0, 0);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(((TextView) first.findViewById(R.id.DeviceListTextView3)).getText()));
	}
}
