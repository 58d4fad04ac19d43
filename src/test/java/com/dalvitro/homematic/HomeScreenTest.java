package com.dalvitro.homematic;

import static com.dalvitro.homematic.Fixture.ccuAttr;
import static com.dalvitro.homematic.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitro.homematic.button.model.HomeButton;
import com.dalvitro.homematic.button.model.HomeButtonList;
import com.dalvitro.homematic.dao.DAOHelper;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.dialogs.OnUpdate;
import com.dalvitro.homematic.dragndrop.DragHomeButton;
import com.dalvitro.homematic.preferences.AddCcuActivity;
import com.dalvitro.homematic.preferences.ButtonPref;
import com.dalvitro.homematic.service.ServiceGongCamera;
import com.dalvitro.homematic.service.ServiceUpdateState;
import com.dalvitro.homematic.service.ServiceXMLRPCServer;
import com.dalvitro.homematic.util.Home24SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ccu.CcuStandIn;

/**
 * The home screen by use against the stand-in CCU (start and clock, home buttons, exit, the
 * ButtonPref settings), then the rules of the button grid, of the actions per type and of the refusal
 * while an update runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {

	/**
	 * Shared by every test in the class, so its state carries over from one test to the next. For
	 * that reason the tests compare a value before and after an action instead of expecting a
	 * fixed value.
	 */
	private static CcuStandIn ccu;
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Set by startHome and replaced on each new start. It stays null in a test that never starts
	 * the home screen, which tearDown checks.
	 */
	private ActivityController<Home24> controller;
	private Home24 home;

	@BeforeClass
	public static void startCcu() throws Exception {
		// All three ports are 0, so the HTTP port and both XML-RPC ports are free ones. The tests
		// read the HTTP port back with getHttpPort when they build a CCU address on the loopback
		// host.
		ccu = new CcuStandIn(0, 0, 0, "127.0.0.1", new File("stubs/ccu/home"));
		ccu.start();
	}

	@AfterClass
	public static void stopCcu() {
		ccu.stop();
	}

	@Before
	public void grantStorage() {
		// buttonImageIsProAndPickedFromTheStorage lists files on external storage, which needs
		// this permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		// These static flags outlive the test instance. refusal tests set the two update flags
		// directly, so leaving any flag set would make later tests be refused or take another
		// path.
		GlobalDataPool.runManualUpdateService = false;
		GlobalDataPool.runUpdateService = false;
		GlobalDataPool.userIsInPreferences = false;
		Home24.ccuIpWahrLeer = false;
		// Winds the activity down in lifecycle order. A test that restarts the home screen has
		// already destroyed the earlier controller, so only the last one is torn down here.
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void freshStartLeadsToAddingACcuAndThenToTheUpdate() {
		// No CCU has been saved yet, so the start goes straight to AddCcuActivity and shows the
		// attention prompt.
		startHome();
		// next() removes the intent it returns, so the OnUpdate intent read below is the one
		// started by the prompt's OK.
		assertEquals(AddCcuActivity.class.getName(), next().getComponent().getClassName());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(ctx.getString(R.string.attention), text(prompt.findViewById(R.id.TextFernbedienung)));
		prompt.findViewById(R.id.ButtonOK).performClick();
		Intent update = next();
		assertEquals(OnUpdate.class.getName(), update.getComponent().getClassName());
		assertFalse(update.getBooleanExtra("EXTRA_UPDATE", true));
	}

	@Test
	public void everyTypeOfTheAddDialogIsAddedAndDoesItsAction() throws Exception {
		// The add dialog offers these types. Each add call must end with AddButton finishing, and
		// the home screen is resumed after each one.
		homeWithData();
		add(R.id.ButtonRoom, "Räume");
		add(R.id.ButtonFunction, "Beschattung");
		add(R.id.ButtonFavorite, "Kinder");
		add(R.id.ButtonActuators, "Stehlampe Wohnzimmer STATE");
		add(R.id.ButtonPrograms, "Alles aus");
		add(R.id.ButtonVariable, "Urlaub");
		add(R.id.ButtonApps, "Home24");
		add(R.id.ButtonHTML, "Wetter|wetter.example");
		add(R.id.ButtonHTML, "Bank|https://bank.example");
		// These types need no list row: pickInAddButton gets null, picks nothing, and AddButton
		// must still finish.
		for (int type : new int[] { R.id.ButtonWebCam, R.id.ButtonCcuIp, R.id.ButtonDevice, R.id.ButtonVPN,
				R.id.ButtonSystemNotifications, R.id.ButtonSystemProtocols, R.id.ButtonDummy, R.id.ButtonExitButton })
			add(type, null);
		// Buttons appear in the order they were added. The dummy shows empty text, hence the ""
		// entry, and HTML buttons show only the name part of their row.
		assertEquals(Arrays.asList("Räume", "Beschattung", "Kinder", "Stehlampe Wohnzimmer STATE", "Alles aus", "Urlaub",
				"Home24", "Wetter", "Bank", "Kamera", "CCU prüfen", "Geräte", "VPN", "Meldungen", "Protokolle", "",
				"Beenden"), names());

		assertEquals(".Room", tap("Räume"));
		assertEquals(".Device Beschattung/Function", tap("Beschattung"));
		assertEquals(".Device Kinder/Favorite", tap("Kinder"));
		assertEquals(".Home24", tap("Home24"));
		assertEquals("android.intent.action.VIEW http://wetter.example", tap("Wetter"));
		assertEquals("android.intent.action.VIEW https://bank.example", tap("Bank"));
		assertEquals(".CamActivity", tap("Kamera"));
		assertEquals(".DeviceList", tap("Geräte"));
		assertEquals("android.net.vpn.SETTINGS null", tap("VPN"));
		assertEquals(".xml.SystemNotificationXMLParsing", tap("Meldungen"));
		assertEquals(".xml.SystemProtocolXMLParsing", tap("Protokolle"));
		// The dummy starts nothing and shows no dialog or toast, so tap falls through to "".
		assertEquals("", tap(""));
		tap("CCU prüfen");
		waitFor(() -> ("CCU: 127.0.0.1:" + ccu.getHttpPort() + " connected").equals(ShadowToast.getTextOfLatestToast()));

		String lamp = ccuAttr(ccu, "statelist", "ise_id", "1121", "value");
		tap("Stehlampe Wohnzimmer STATE");
		waitFor(() -> !lamp.equals(ccuAttr(ccu, "statelist", "ise_id", "1121", "value")));
		// For the program, a run shows up as a change of its timestamp attribute, not of a value.
		String run = ccuAttr(ccu, "programlist", "id", "2101", "timestamp");
		tap("Alles aus");
		waitFor(() -> !run.equals(ccuAttr(ccu, "programlist", "id", "2101", "timestamp")));
		String urlaub = ccuAttr(ccu, "sysvarlist", "ise_id", "2002", "value");
		tap("Urlaub");
		waitFor(() -> !urlaub.equals(ccuAttr(ccu, "sysvarlist", "ise_id", "2002", "value")));
	}

	@Test
	public void longPressChangesRenamesSizesResetsDeletesMovesAndCopies() throws Exception {
		homeWithData();
		add(R.id.ButtonRoom, "Räume");
		add(R.id.ButtonPrograms, "Alles aus");
		add(R.id.ButtonFavorite, "Favoriten");

		// a long touch opens the change dialog and nothing else
		Button rooms = button("Räume");
		// A real long press: ACTION_DOWN, then run(1000) lets the long-press timeout pass on the
		// main looper, then ACTION_UP at the same point. performLongClick, used elsewhere, skips
		// this touch path.
		long t = SystemClock.uptimeMillis();
		rooms.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		run(1000);
		rooms.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		run(100);
		Dialog change = ShadowDialog.getLatestDialog();
		assertTrue(change.isShowing());
		assertEquals("Räume", shadowOf(change).getTitle());
		// The ACTION_UP after the long press must not count as a tap; null means no activity was
		// started.
		assertNull(next());

		change.findViewById(R.id.ButtonButtonText).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((TextView) rename.findViewById(R.id.ButtonTextEditText01)).setText("Alle Räume");
		rename.findViewById(R.id.ButtonTextButtonOk).performClick();
		run(100);
		assertEquals(Arrays.asList("Alle Räume", "Alles aus", "Favoriten"), names());

		// One press of Size turns the empty size into "medium". Index 1 of stored() is "Alles
		// aus", the second button added, and Reset brings the size back to "".
		changeDialog("Alles aus").findViewById(R.id.ButtonSize).performClick();
		run(100);
		assertEquals("medium", stored().get(1).getSize());
		changeDialog("Alles aus").findViewById(R.id.ButtonReset).performClick();
		run(100);
		assertEquals("", stored().get(1).getSize());

		// Change reuses the add dialog and AddButton, but the new button takes the place of the
		// old one. After the delete below, the order is therefore "Alles aus", "Urlaub".
		changeDialog("Favoriten").findViewById(R.id.ButtonChange).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonVariable).performClick();
		pickInAddButton("Urlaub");
		changeDialog("Alle Räume").findViewById(R.id.ButtonDelete).performClick();
		run(100);
		assertEquals(Arrays.asList("Alles aus", "Urlaub"), names());

		changeDialog("Alles aus").findViewById(R.id.ButtonMove).performClick();
		// DragHomeButton is built from the intent that Move started, so next() must return that
		// intent here.
		DragHomeButton move = Robolectric.buildActivity(DragHomeButton.class, next()).setup().get();
		run(100);
		ListView list = move.findViewById(android.R.id.list);
		View from = list.getChildAt(0), to = list.getChildAt(1);
		// x is the middle of the dragged row, and y is the middle of the target row in list
		// coordinates. The touch goes down on row 0, is held 1000 ms so the drag starts, then
		// moves to row 1 and is released there.
		float x = from.getWidth() / 2f, y = to.getTop() + to.getHeight() / 2f;
		t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from.getHeight() / 2f, 0));
		run(1000);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The home screen rebuilds on resume and shows the new order.
		resume();
		assertEquals(Arrays.asList("Urlaub", "Alles aus"), names());

		// A second saved CCU that is not active. The copy list holds one entry, so the active CCU
		// "Test" is not offered.
		CcuModel second = saveCcu("Zweite", "127.0.0.1:1");
		changeDialog("Urlaub").findViewById(R.id.ButtonChange).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonCopy).performClick();
		CopyButton copy = Robolectric.buildActivity(CopyButton.class, next()).setup().get();
		ListView ccus = copy.findViewById(R.id.listView1);
		shadowOf(ccus).populateItems();
		assertEquals(1, ccus.getCount());
		assertEquals("Zweite", ccus.getItemAtPosition(0));
		shadowOf(ccus).performItemClick(0);
		assertTrue(copy.isFinishing());
		// Switching CCU_ID makes stored() read the second CCU's rows. Both buttons arrive in their
		// order, although the copy began from the "Urlaub" button alone.
		DAOHelper.CCU_ID = second.getId();
		List<String> copied = new ArrayList<String>();
		for (HomeButton b : stored()) copied.add(b.getName());
		assertEquals(Arrays.asList("Urlaub", "Alles aus"), copied);
	}

	@Test
	public void lockedHomeButtonsCannotBeEditedOrAdded() throws Exception {
		homeWithData();
		add(R.id.ButtonDevice, null);
		// Without pro the lock option is disabled. buttonPref(true) unlocks pro and resumes the
		// home screen before the preferences open.
		PreferenceActivity pref = buttonPref(false);
		assertFalse(pref.findPreference("lockHomeButton").isEnabled());
		pref = buttonPref(true);
		((CheckBoxPreference) pref.findPreference("lockHomeButton")).setChecked(true);
		resume();
		// Clears the last dialog, so a null below means that no dialog opened after this point.
		ShadowDialog.reset();
		button("Geräte").performLongClick();
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(home).clickMenuItem(R.id.addButton);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(ctx.getString(R.string.prefLockHomeButtonInfoText), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsLockHidesTheMenuUntilTheRightPassword() throws Exception {
		homeWithData();
		PreferenceActivity pref = buttonPref(true);
		// The lock entry is clicked through the screen's own onItemClick at its adapter position.
		// This finishes ButtonPref and cuts the home menu down to one item.
		pref.getPreferenceScreen().onItemClick(null, null, position(pref, "UNLOCK_SETTINGS_ACTIVE"), 0);
		assertTrue(pref.isFinishing());
		// menu() builds a new menu each time, so each count reflects the lock state at that
		// moment.
		assertEquals(1, menu().size());
		// A wrong password leaves the menu at one item. The right one restores the full menu of 16
		// items, add included.
		unlock("0000");
		assertEquals(ctx.getString(R.string.passwordIncorrect), ShadowToast.getTextOfLatestToast());
		assertEquals(1, menu().size());
		unlock("1234");
		RoboMenu full = menu();
		assertEquals(16, full.size());
		assertTrue(full.findItem(R.id.addButton).isVisible());
	}

	@Test
	public void clockPanelShowsTimeAndDateAndOpensTheAlarmClock() throws Exception {
		startHome();
		// the clock's timer thread posts the first time at once, however long that takes on the machine
		waitFor(() -> text(home.findViewById(R.id.Time)).matches("\\d\\d:\\d\\d"));
		assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()), text(home.findViewById(R.id.Date)));
		// Drops the intents from the start, so next() returns only the alarm intent.
		clearStarted();
		home.findViewById(R.id.clock1).performClick();
		assertEquals(AlarmClock.ACTION_SET_ALARM, next().getAction());
	}

	@Test
	public void buttonPrefSettingsReachTheHomeScreenAndKidsModeOpensItsFavorite() throws Exception {
		homeWithData();
		// Defaults: the layout that showClock hides is visible and the VPN view is gone.
		assertEquals(View.VISIBLE, home.findViewById(R.id.MainTableLayout3).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.VPN).getVisibility());
		PreferenceActivity pref = buttonPref(true);
		((CheckBoxPreference) pref.findPreference("showClock")).setChecked(false);
		((CheckBoxPreference) pref.findPreference("showVpn")).setChecked(true);
		ListPreference favorite = (ListPreference) pref.findPreference("KIDSMODE_PREF_FAVORITE");
		assertEquals(Arrays.asList("Abends", "Kinder"), Arrays.asList(favorite.getEntries()));
		favorite.setValue("Kinder");
		((CheckBoxPreference) pref.findPreference("KIDSMODE_ACTIVE")).setChecked(true);
		// In kids mode, resuming the home screen starts the chosen favorite right away. Clearing
		// first makes that intent the next one.
		clearStarted();
		resume();
		assertEquals(View.GONE, home.findViewById(R.id.MainTableLayout3).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.VPN).getVisibility());
		assertEquals(".Device Kinder/Favorite", describe(next()));
	}

	@Test
	public void exitStopsTheServicesStoresTheExitAndEnds() throws Exception {
		homeWithData();
		add(R.id.ButtonExitButton, null);
		// Fakes these three as running services, so the exit button has services to stop. They are
		// asserted below in this same order.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> service : new Class<?>[] { ServiceUpdateState.class, ServiceXMLRPCServer.class, ServiceGongCamera.class }) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(ctx, service);
			running.add(info);
		}
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		final int[] exit = { -1 };
		// Turns System.exit into a SecurityException after recording the status, so the test JVM
		// keeps running. The permission checks are left empty so that all other operations go on.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("no exit in tests");
			}
		});
		try {
			button("Beenden").performClick();
		} finally {
			// Removed in finally so that no later test runs under this manager.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertTrue(home.isFinishing());
		assertTrue(prefs().getBoolean("onExit", false));
		List<String> stopped = new ArrayList<String>();
		// Each call takes one stopped-service intent until none are left.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;)
			stopped.add(i.getComponent().getShortClassName());
		assertEquals(Arrays.asList(".service.ServiceUpdateState", ".service.ServiceXMLRPCServer", ".service.ServiceGongCamera"), stopped);
	}

	@Test
	public void buttonSizesFillTheColumnsInPortraitAndLandscape() throws Exception {
		DAOHelper.CCU_ID = 1;
		// Six buttons are inserted directly: three small, one medium, one big and one more small.
		// An empty string is the default size.
		for (String size : new String[] { "", "", "", "medium", "big", "" }) {
			DataBaseHelperSDK11.insertHomeButton(ctx, "b", "Device", "");
			// stored() reloads the list, so its last element is the row just inserted, whose id
			// gets the size.
			DataBaseHelperSDK11.updateHomeButtonSize(ctx, stored().get(stored().size() - 1).getId(), size);
		}
		// Stores a CCU address and a version code instead of calling homeWithData, so the grid
		// holds only the rows inserted above.
		prefs().edit().putString("ccuIp", "127.0.0.1:1").putInt("APP_VERSIONS_CODE", 1).commit();
		startHome();
		// Counts of slots per column, empty ones included. The heights use the first small button
		// as the unit: medium is 4 times and big is 8 times as tall.
		assertEquals(Arrays.asList(4, 1, 1), columns());
		int small = button(0).getMinimumHeight();
		assertEquals(4 * small, button(3).getMinimumHeight());
		assertEquals(8 * small, button(4).getMinimumHeight());
		controller.pause().stop().destroy();

		// Adds landscape to the class qualifiers. The restarted screen then has four columns.
		RuntimeEnvironment.setQualifiers("+land");
		startHome();
		assertEquals(Arrays.asList(3, 1, 1, 1), columns());
	}

	@Test
	public void actuatorsAndVariablesTakeTheActionOfTheirKind() throws Exception {
		homeWithData();
		String[] actuators = { "Deckenlicht Küche LEVEL", "Rollladen Wohnzimmer LEVEL", "Klima Schlafzimmer TEMPERATURE",
				"Heizung Bad SET_TEMPERATURE", "Fenster Küche STATE" };
		for (String name : actuators) add(R.id.ButtonActuators, name);
		for (String name : new String[] { "Szene Wohnzimmer", "Solltemperatur Nacht", "Notiz" }) add(R.id.ButtonVariable, name);
		// The action follows the datapoint and its name. A shutter LEVEL opens the Jalousie
		// dialog, TEMPERATURE and SET_TEMPERATURE open device lists by function, and every
		// variable opens the Variablen dialog.
		assertEquals("dialog Jalousie", tap("Rollladen Wohnzimmer LEVEL"));
		assertEquals(".Device Weather/Function", tap("Klima Schlafzimmer TEMPERATURE"));
		assertEquals(".Device Heatingsystem/Function", tap("Heizung Bad SET_TEMPERATURE"));
		assertEquals(".Device Security/Function", tap("Fenster Küche STATE"));
		assertEquals("dialog Variablen", tap("Szene Wohnzimmer"));
		assertEquals("dialog Variablen", tap("Solltemperatur Nacht"));
		assertEquals("dialog Variablen", tap("Notiz"));
		assertEquals("dialog Dimmer", tap("Deckenlicht Küche LEVEL"));
		String level = ccuAttr(ccu, "statelist", "ise_id", "1221", "value");
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> !level.equals(ccuAttr(ccu, "statelist", "ise_id", "1221", "value")));
	}

	@Test
	public void tapsLongPressesAndMenuAreRefusedWhileAnUpdateRuns() throws Exception {
		homeWithData();
		add(R.id.ButtonRoom, "Räume");
		String refused = ctx.getString(R.string.runningUpdate);
		// The manual update flag refuses taps and long presses with the runningUpdate toast. The
		// plain update flag refuses the add menu and taps as well.
		GlobalDataPool.runManualUpdateService = true;
		assertEquals("toast " + refused, tap("Räume"));
		ShadowToast.reset();
		ShadowDialog.reset();
		button("Räume").performLongClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		GlobalDataPool.runManualUpdateService = false;
		GlobalDataPool.runUpdateService = true;
		shadowOf(home).clickMenuItem(R.id.addButton);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("toast " + refused, tap("Räume"));
	}

	/** Home buttons the database cannot give: the screen still comes up, without buttons, and the preferences flag is lowered. */
	@Test
	public void homeComesUpWhenTheButtonsCannotBeRead() throws Exception {
		// Called first so that the database and its home_button table exist before the drop.
		stored();
		android.database.sqlite.SQLiteDatabase db = ctx.openOrCreateDatabase(DataBaseHelperSDK11.DATABASE_NAME, 0, null);
		db.execSQL("DROP TABLE home_button");
		db.close();
		startHome();
		// The grid has no buttons, and userIsInPreferences ends up false.
		assertTrue(buttons().isEmpty());
		assertFalse(GlobalDataPool.userIsInPreferences);
	}

	@Test
	public void startShowsTheVersionInfoAfterAnAppUpdateRunsTheUpdateAndOffersTheCcus() throws Exception {
		CcuModel first = saveCcu("Erste", "127.0.0.1:" + ccu.getHttpPort());
		CcuModel second = saveCcu("Zweite", "127.0.0.1:1");
		new CcuSettingsUtil(ctx).activateCcu(first);
		// The stored version code 1 is below the package's 2, set next. So the start shows the
		// version info, and runUpdateOnAppStart starts OnUpdate with EXTRA_UPDATE true.
		prefs().edit().putInt("APP_VERSIONS_CODE", 1).putBoolean("runUpdateOnAppStart", true).commit();
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).setLongVersionCode(2);
		startHome();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Versions Info", shadowOf(info).getTitle());
		assertTrue(text(info.findViewById(R.id.textInfo)).contains("Version Code: 2"));
		Intent update = next();
		assertEquals(OnUpdate.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getBooleanExtra("EXTRA_UPDATE", false));
		// Destroys the first home screen before the second start replaces the controller.
		controller.pause().stop().destroy();

		// the next start shows no info; with the pick dialog the update waits for the choice
		prefs().edit().putBoolean("ccuSelectionDialogOnStart", true).commit();
		ShadowDialog.reset();
		startHome();
		// With the pick dialog on, nothing starts until a CCU is chosen.
		assertNull(next());
		Dialog pick = ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.ccu_selection_dialog), shadowOf(pick).getTitle());
		ListView ccus = pick.findViewById(R.id.ccuSelectDialogListView);
		shadowOf(ccus).populateItems();
		assertEquals(Arrays.asList("Erste", "Zweite"), Arrays.asList(ccus.getItemAtPosition(0), ccus.getItemAtPosition(1)));
		// Picking row 1 activates "Zweite": its address is stored, CCU_ID follows, and only then
		// does the update start.
		shadowOf(ccus).performItemClick(1);
		assertEquals("Aktiv CCU: Zweite", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1:1", new Home24SharedPreferences(ctx).getCcuIp());
		assertEquals(second.getId(), DAOHelper.CCU_ID);
		assertTrue(next().getBooleanExtra("EXTRA_UPDATE", false));
	}

	/** Native graphics, as the launcher draws: a picture becomes the background, a file that is none leaves the default. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonImageIsProAndPickedFromTheStorage() throws Exception {
		// Buttons are inserted for CCU 1 directly. "Geräte" is first, the button that pickImage
		// changes.
		DAOHelper.CCU_ID = 1;
		DataBaseHelperSDK11.insertHomeButton(ctx, "Geräte", "Device", "");
		DataBaseHelperSDK11.insertHomeButton(ctx, "Räume", "Room", "");
		prefs().edit().putString("ccuIp", "127.0.0.1:1").putInt("APP_VERSIONS_CODE", 1).commit();
		startHome();
		// The image option stays disabled until pro is unlocked.
		assertFalse(changeDialog("Geräte").findViewById(R.id.ButtonImage).isEnabled());

		Fixture.unlockPro(ctx);
		File image = new File(Environment.getExternalStorageDirectory(), "bild.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// An 8×8 picture filled red and saved as PNG. Beside it goes a file with a .png name
			// that holds plain text.
			Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Files.write(new File(Environment.getExternalStorageDirectory(), "liste.png").toPath(), "kein Bild".getBytes());
		pickImage("liste.png");
		// The file that is not a picture leaves the buttons and the background as they were.
		assertEquals(Arrays.asList("Geräte", "Räume"), names());
		assertNotEquals(Color.RED, backgroundColour("Geräte"));

		pickImage("bild.png");
		// The full path is stored, and Reset clears it back to "".
		assertEquals(image.getAbsolutePath(), stored().get(0).getBackgroundImage());
		assertEquals(Color.RED, backgroundColour("Geräte"));
		changeDialog("Geräte").findViewById(R.id.ButtonReset).performClick();
		run(100);
		assertEquals("", stored().get(0).getBackgroundImage());
		assertNotEquals(Color.RED, backgroundColour("Geräte"));
	}

	// ---------------------------------------------------------------- helpers

	/** The colour in the middle of the button's background picture */
	private int backgroundColour(String name) {
		Bitmap shown = ((BitmapDrawable) button(name).getBackground()).getBitmap();
		// Reads the centre pixel; for the 8×8 picture that is (4, 4).
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	/** Picks the file of this name in the storage as the first button's image. */
	private void pickImage(String name) {
		changeDialog("Geräte").findViewById(R.id.ButtonImage).performClick();
		// The picker dialog's content holds the file list as its first child, and its items are
		// compared with the file name.
		ListView files = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < files.getCount(); i++)
			if (name.equals(files.getItemAtPosition(i))) shadowOf(files).performItemClick(i);
		run(100);
	}

	private void startHome() {
		// setup drives the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(Home24.class).setup();
		home = controller.get();
	}

	private void resume() {
		// Pause and then resume makes the home screen run onResume again and rebuild from the
		// database and the preferences. run(100) lets the work it posts finish.
		controller.pause().resume();
		run(100);
	}

	/** The stand-in CCU is the active CCU, its data loaded by the full update; then the home screen. */
	private void homeWithData() throws Exception {
		new CcuSettingsUtil(ctx).activateCcu(saveCcu("Test", "127.0.0.1:" + ccu.getHttpPort()));
		// A stored app version is set before OnUpdate, so only the full update runs in it; waitFor
		// then holds until OnUpdate finishes.
		new Home24SharedPreferences(ctx).setAppVersion(1);
		OnUpdate update = Robolectric.buildActivity(OnUpdate.class).setup().get();
		waitFor(update::isFinishing);
		startHome();
		// Drops the intents the start produced, so each test's next() sees only its own.
		clearStarted();
	}

	private CcuModel saveCcu(String name, String ip) {
		CcuSettingsUtil util = new CcuSettingsUtil(ctx);
		CcuModel model = util.createNewCcu();
		model.setName(name);
		model.setIp(ip);
		// After saveNewCcu the model's id is used, e.g. as CCU_ID in the copy test.
		util.saveNewCcu(model);
		return model;
	}

	/** Adds a home button: menu, add dialog, then in AddButton the list row of that name ("name|url" for HTML). */
	private void add(int type, String row) {
		// The options menu opens the add dialog, and the type button there starts AddButton. That
		// intent is the one next() takes in pickInAddButton.
		shadowOf(home).clickMenuItem(R.id.addButton);
		ShadowDialog.getLatestDialog().findViewById(type).performClick();
		pickInAddButton(row);
	}

	private void pickInAddButton(String row) {
		AddButton add = Robolectric.buildActivity(AddButton.class, next()).setup().get();
		if (row != null && row.contains("|")) {
			((TextView) add.findViewById(R.id.addButtonTextViewName)).setText(row.split("\\|")[0]);
			((TextView) add.findViewById(R.id.addButtonTextViewUrl)).setText(row.split("\\|")[1]);
			add.findViewById(R.id.addButtonOk).performClick();
		} else if (row != null) {
			ListView list = add.findViewById(R.id.LinearListView01);
			shadowOf(list).populateItems();
			for (int i = 0; i < list.getCount(); i++)
				if (row.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("Name"))) shadowOf(list).performItemClick(i);
		}
		// AddButton must finish in every case. The resume then shows the result on the home
		// screen.
		assertTrue(add.isFinishing());
		resume();
	}

	private Dialog changeDialog(String name) {
		// performLongClick runs the long-click handler without a touch sequence.
		button(name).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	private PreferenceActivity buttonPref(boolean pro) {
		if (pro) {
			Fixture.unlockPro(ctx);
			// Resuming lets the home screen see pro before ButtonPref opens.
			resume();
		}
		return Robolectric.buildActivity(ButtonPref.class).setup().get();
	}

	private static int position(PreferenceActivity pref, String key) {
		ListAdapter adapter = pref.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == pref.findPreference(key)) return i;
		return -1;
	}

	private void unlock(String password) {
		shadowOf(home).clickMenuItem(R.id.unlockSettings);
		Dialog unlock = ShadowDialog.getLatestDialog();
		((TextView) unlock.findViewById(R.id.unlockSettingsEditText)).setText(password);
		unlock.findViewById(R.id.unlockSettingsOk).performClick();
		// The dialog closes whether the password is right or wrong.
		assertFalse(unlock.isShowing());
	}

	private RoboMenu menu() {
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Taps the home button with this name; says what followed: the screen or intent started, a dialog, a message. */
	private String tap(String name) {
		// Clears intents, dialogs and toasts so that only this tap's effects count. Priority: a
		// started intent, then a showing dialog's title, then a toast prefixed "toast ", else "".
		clearStarted();
		ShadowDialog.reset();
		ShadowToast.reset();
		button(name).performClick();
		run(300);
		Intent started = next();
		if (started != null) return describe(started);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) return "dialog " + shadowOf(dialog).getTitle();
		return ShadowToast.getTextOfLatestToast() == null ? "" : "toast " + ShadowToast.getTextOfLatestToast();
	}

	private static String describe(Intent i) {
		// Implicit intents print their action and data; missing data prints "null", as for VPN.
		if (i.getComponent() == null) return i.getAction() + " " + i.getData();
		String select = i.getStringExtra("EXTRA_USER_SELECT");
		// e.g. ".Device Kinder/Favorite" when both extras are set, or ".Room" when
		// EXTRA_USER_SELECT is absent.
		return i.getComponent().getShortClassName() + (select == null ? "" : " " + select + "/" + i.getStringExtra("EXTRA_USER_CLICK"));
	}

	private void clearStarted() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private Intent next() {
		// Returns the oldest started intent not yet taken and removes it, or null when none is
		// left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private List<Button> buttons() {
		List<Button> buttons = new ArrayList<Button>();
		// The grid is a container of columns, each column holds slots, and a slot holds its button
		// at child 0. Empty slots are skipped, so the indexes count buttons only.
		ViewGroup columns = home.findViewById(R.id.mainLinearLayout9);
		for (int c = 0; c < columns.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int r = 0; r < column.getChildCount(); r++) {
				ViewGroup slot = (ViewGroup) column.getChildAt(r);
				if (slot.getChildCount() > 0) buttons.add((Button) slot.getChildAt(0));
			}
		}
		return buttons;
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// Only the text before the first line break is kept as the name.
		for (Button b : buttons()) names.add(b.getText().toString().split("\n")[0]);
		return names;
	}

	private Button button(String name) {
		// A name that is not shown gives indexOf −1, and get then throws.
		return buttons().get(names().indexOf(name));
	}

	private Button button(int index) {
		return buttons().get(index);
	}

	private List<Integer> columns() {
		List<Integer> sizes = new ArrayList<Integer>();
		ViewGroup columns = home.findViewById(R.id.mainLinearLayout9);
		// Counts slots per column, empty ones included. columns() can therefore differ from the
		// number of buttons.
		for (int c = 0; c < columns.getChildCount(); c++) sizes.add(((ViewGroup) columns.getChildAt(c)).getChildCount());
		return sizes;
	}

	private List<HomeButton> stored() {
		// Reloads HomeButtonList from the database for the current CCU_ID and returns a copy, so a
		// later reload does not change the list a test already holds.
		DataBaseHelperSDK11.addHomeButtonToButtonList(ctx);
		return new ArrayList<HomeButton>(HomeButtonList.getList());
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Lets the main looper and the background threads run for about ms milliseconds. */
	private static void run(long ms) {
		// Steps of 50 ms, so run(100) is two steps and run(1000) is twenty. The sleep gives the
		// background threads real time, and idleFor moves the main looper's clock by the same
		// step.
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Rethrown unchecked so that callers need no throws clause.
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
