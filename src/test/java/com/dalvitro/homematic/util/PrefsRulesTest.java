/*
 * Checks with Robolectric that the app's settings layer holds together. The pro flag follows
 * whether the unlocker package is installed, and each preference screen writes under the keys that
 * Home24SharedPreferences and other readers look up. It also checks that the active CCU is saved
 * under its keys, that the status notification shows and clears update results, and that
 * MySimpleAdapter builds fast-scroll sections from first letters. The screen helper drives real
 * preference XML through the Host activity, so values take the path a user edit takes before the
 * getters read them.
 */
package com.dalvitro.homematic.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.StatusMeldung;
import com.dalvitro.homematic.preferences.KidsMode;
import com.dalvitro.homematic.preferences.Preferences;
import com.dalvitro.homematic.preferences.ProVersionActivity;
import com.dalvitro.homematic.preferences.UnlockSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapter.MySimpleAdapter;

/**
 * Rules the settings jobs rest on: pro or free, the keys the screens write are the ones the getters
 * read, the active CCU keys, the status notification and the fast-scroll sections.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsRulesTest {

	/** Shows one preference screen of the app, as the settings screens do. */
	public static class Host extends PreferenceActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The resource id comes from the "xml" extra that screen() puts on the intent, so one
			// activity class can host every settings screen.
			addPreferencesFromResource(getIntent().getIntExtra("xml", 0));
		}
	}

	private Context context;

	@Before
	public void setUp() {
		// The application context of the Robolectric run; every test uses it for preferences, the
		// package manager and notifications.
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void proOnlyWithTheUnlockerAppInstalled() {
		// pruefPro runs before any assertion, so the free state asserted next comes from a real
		// check made with no unlocker installed.
		ProVersionUtil.pruefPro(context);
		assertFalse(ProVersionUtil.isAppUnlocked(context));
		assertEquals("Free Version", ProVersionUtil.getProOrFreeText(context));

		Fixture.unlockPro(context);
		// Pro is reported at once after unlocking, without another pruefPro call, and the text
		// switches with it.
		assertTrue(ProVersionUtil.isAppUnlocked(context));
		assertEquals("Pro Version", ProVersionUtil.getProOrFreeText(context));
		ProVersionActivity pro = Robolectric.buildActivity(ProVersionActivity.class).setup().get();
		assertEquals("Home24 - Pro Version", ((TextView) pro.findViewById(R.id.textProInfo)).getText().toString());
		// One OR covers both buttons: the assertion fails if either the code-save or the sale
		// button is enabled on the pro screen.
		assertFalse(pro.findViewById(R.id.buttonProCodeSave).isEnabled() || pro.findViewById(R.id.buttonProSale).isEnabled());

		// uninstalled again: the next check takes pro back
		shadowOf(context.getPackageManager()).removePackage("com.dalvitro.homematic.unlocker");
		ProVersionUtil.pruefPro(context);
		assertFalse(ProVersionUtil.isAppUnlocked(context));
	}

	@Test
	public void buttonScreenKeysAreTheGettersKeys() {
		// Every key on the button screen is set through its own preference widget; list values
		// such as "22" or "300000" must be entries the list offers, or screen() fails with a
		// key=value message.
		Home24SharedPreferences prefs = screen(R.xml.button, "lockHomeButton", true, "lockIcon", true,
		        "withoutProgDialog", true, "withoutDevicesDialog", true, "openWindows", true, "showKlimaSlider", true,
		        "onlyDisplayed", true, "showOnlyPrograms", true, "showOnlySystemVariables", true, "showClock", false,
		        "showVpn", true, "showBattery", false, "ccuSelectionDialogOnStart", true, "fernbedienung", "1",
		        "characterLength", "8", "backOnHomeTimer", "300000", "appFontsNames", "22", "appStyles", "2",
		        "KIDSMODE_PREF_PASSWORD", "4711", "UNLOCK_SETTINGS_PASSWORD", "9876");
		// Each getter returning true shows it reads the key the screen wrote; one getter on a
		// wrong key fails the whole conjunction.
		assertTrue(prefs.isLockHomeButtons() && prefs.isLockIcon() && prefs.isWithoutProgDialog()
		        && prefs.isWithoutDevicesDialog() && prefs.isOpenWindows() && prefs.isShowKlimaSlider()
		        && prefs.isOnlyDisplayed() && prefs.isShowOnlyPrograms() && prefs.isShowOnlyVariables()
		        && prefs.isShowVPN() && prefs.isCcuSelectionOnStartDialog());
		// showClock and showBattery were set false, so this checks that the getters follow the
		// stored value in that direction too.
		assertFalse(prefs.isShowClock() || prefs.isShowBattery());
		assertEquals("1", prefs.getFernbedienungsViewType());
		// The screen stores the text "8", but the getter is compared with the int 8, so the string
		// is parsed on the way out.
		assertEquals(8, prefs.getCharacterLength());
		assertEquals(300000, prefs.getBackOnHomeTimer());
		// the passwords the kids mode and the settings lock check
		assertTrue(KidsMode.passwordIsCerrect(context, "4711") && UnlockSettings.passwordIsCerrect(context, "9876"));
		// A wrong password is refused by both checks.
		assertFalse(KidsMode.passwordIsCerrect(context, "1234") || UnlockSettings.passwordIsCerrect(context, "1234"));

		TextView name = new TextView(context);
		// The appFontsNames value "22" becomes the text size; applyDimension gives the pixels that
		// 22 sp comes to on this display, compared within 0.01.
		prefs.createTextSizeOfDeviceName(name);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, context.getResources().getDisplayMetrics()),
		        name.getTextSize(), 0.01f);

		View screen = new View(context);
		new AppBackground(context, "com.dalvitro.homematic", prefs).setBackground(screen, false);
		// With appStyles at "2", the screen's background is expected to be the black app
		// background color.
		assertEquals(context.getResources().getColor(R.color.app_background_black),
		        ((ColorDrawable) screen.getBackground()).getColor());
	}

	@Test
	public void updateAndSliderScreenKeysAreTheGettersKeys() {
		Home24SharedPreferences prefs = screen(R.xml.xml, "aktualTime", "300000", "runUpdateOnAppStart", true,
		        "systemStartUpdateService", true, "xmlRpc", true);
		// aktualTime is written as the text "300000" and read back as the int 300000.
		assertEquals(300000, prefs.getAktualTime());
		assertTrue(prefs.isRunUpdateOnAppStart() && prefs.isSystemStartUpdateService());
		// read directly by ServiceXMLRPCServerHelper and ServiceUpdateStateHelper
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		assertTrue(sp.getBoolean("xmlRpc", false));
		// The value is stored as a string, so direct readers must use getString; the default
		// "1000" would only show if the key had not been written.
		assertEquals("300000", sp.getString("aktualTime", "1000"));

		prefs = screen(R.xml.slider_button, "windowBlindsButton1", "20", "windowBlindsButton3", "80",
		        "climateButton2", "21");
		assertEquals("20", prefs.getWindowBlindsButton1());
		// windowBlindsButton2 was never set by the test, so "50" comes back without any value
		// written for it here.
		assertEquals("50", prefs.getWindowBlindsButton2());
		assertEquals("80", prefs.getWindowBlindsButton3());
		// The getter getClemateButton2 reads the climateButton2 key.
		assertEquals("21", prefs.getClemateButton2());

		// Backup reads these keys itself; its buttons live in the setBackup row
		screen(R.xml.backup, "backupUser", "Anna", "backupName", "Haus", "backupFtp", false);
		assertEquals("Anna", sp.getString("backupUser", "NoName"));
		assertEquals("Haus", sp.getString("backupName", "Backup1"));
		// backupFtp was set false; the default true would show if the key had not been written.
		assertFalse(sp.getBoolean("backupFtp", true));
	}

	@Test
	public void activeCcuIsStoredUnderTheKeysItsReadersUse() {
		Home24SharedPreferences prefs = new Home24SharedPreferences(context);
		// With no connection stored, the IP and home id come back empty and the id is 1.
		assertEquals("", prefs.getCcuIp());
		assertEquals("", prefs.getMyHomeId());
		assertEquals(1, prefs.getCcuId());

		prefs.setCcuConnection(new CcuModel(3, "Keller", "127.0.0.1:8181", "admin", "geheim", "MH-7", "mu", "mp", true, false));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Read back raw under ccuId, ccuName and ccuIp; each default differs from the stored
		// value, so a missing write fails.
		assertEquals(3, sp.getInt("ccuId", 1));
		assertEquals("Keller", sp.getString("ccuName", ""));
		assertEquals("127.0.0.1:8181", sp.getString("ccuIp", "n/a"));
		assertEquals(3, prefs.getCcuId());
	}

	@Test
	public void statusNotificationShowsUpdateResultsAndClears() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusMeldung meldung = new StatusMeldung(context, "Home24", "com.dalvitro.homematic", Preferences.class);
		// Before any update, no time is recorded.
		assertEquals("", meldung.getLastUpdateTime());

		meldung.createUpdateFinally(true, true);
		// The time is two digits, a colon, two digits, a colon and two digits.
		assertTrue(meldung.getLastUpdateTime().matches("\\d\\d:\\d\\d:\\d\\d"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification text is the lastUpdate string, a space and the same time that
		// getLastUpdateTime returns.
		assertEquals(context.getString(R.string.lastUpdate) + " " + meldung.getLastUpdateTime(),
		        n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens the activity class passed to the constructor, here
		// Preferences.
		assertEquals(Preferences.class.getName(), open.getComponent().getClassName());

		meldung.createUpdateError();
		// The error replaces the success notification instead of adding one, so the count stays 1.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)
		        .startsWith(context.getString(R.string.lastUpdateError)));

		meldung.clearMeldung();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void fastScrollSectionsFollowTheFirstLetters() {
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (String name : new String[] { "Bad", "büro", "Küche", "Keller" }) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("Name", name);
			rows.add(row);
		}
		MySimpleAdapter adapter = new MySimpleAdapter(context, rows, R.layout.row, new String[] { "Name" },
		        new int[] { R.id.RowText01 }, "Name");
		// Bad, büro, Küche and Keller give B, B, K, K; lowercase "büro" still counts as "B", and
		// neighbors with the same letter share one section.
		assertArrayEquals(new Object[] { "B", "K" }, adapter.getSections());
		// Section 1 ("K") starts at row 2, Küche.
		assertEquals(2, adapter.getPositionForSection(1));
		assertEquals(0, adapter.getSectionForPosition(1));
		// Row 1 (büro) is in section 0 and row 3 (Keller) is in section 1.
		assertEquals(1, adapter.getSectionForPosition(3));

		// Moving Keller to the front gives K, B, B, K, so letters are merged only when rows are
		// adjacent and "K" appears twice.
		rows.add(0, rows.remove(3));
		adapter.notifyDataSetChanged();
		assertArrayEquals(new Object[] { "K", "B", "K" }, adapter.getSections());
		// Section 1 ("B") now starts at row 1, Bad.
		assertEquals(1, adapter.getPositionForSection(1));
	}

	/**
	 * Opens the screen and sets each key as its preference does when the user changes it; a list
	 * value must be one the list offers.
	 */
	private Home24SharedPreferences screen(int xml, Object... keyValues) {
		// setup() runs the Host through create, start and resume, so the preferences exist before
		// findPreference.
		PreferenceActivity activity = Robolectric.buildActivity(Host.class,
		        new Intent(context, Host.class).putExtra("xml", xml)).setup().get();
		// keyValues holds key, value pairs; an odd length ends in an index out of bounds on the
		// value.
		for (int i = 0; i < keyValues.length; i += 2) {
			// An unknown key gives null, which skips both instanceof branches and fails with a
			// NullPointerException at setText.
			Preference p = activity.findPreference((String) keyValues[i]);
			Object value = keyValues[i + 1];
			// A checkbox value must be a Boolean, or the cast fails.
			if (p instanceof CheckBoxPreference) {
				((CheckBoxPreference) p).setChecked((Boolean) value);
			} else if (p instanceof ListPreference) {
				// The message names key=value, so a list value the XML does not offer is easy to
				// spot.
				assertTrue(keyValues[i] + "=" + value, ((ListPreference) p).findIndexOfValue((String) value) >= 0);
				((ListPreference) p).setValue((String) value);
			} else {
				((EditTextPreference) p).setText((String) value);
			}
		}
		// A new Home24SharedPreferences is built on the activity after all writes, and the test
		// queries it.
		return new Home24SharedPreferences(activity);
	}
}
