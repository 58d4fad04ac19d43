/*
 * Drives the preference and pro-version activities through Robolectric as a user would, by tapping
 * list rows and buttons and then checking toasts, started intents, dialogs and the stored
 * SharedPreferences. Each test builds its activity with setup(), so the activity is created,
 * started and resumed before any view is touched. Rows are reached through clickPreference, which
 * finds the preference's row in the screen's adapter. List dialogs are answered through indexOf,
 * which finds an entry by its displayed text. After a list choice the test dismisses the dialog
 * and idles the main looper, so that posted work has run before the stored value is read back.
 */
package com.dalvitro.homematic.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.homematic.util.ProVersionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings and the pro version through their screens: the pro screen, the main settings, the XML settings and the slider favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsScreensTest {

	@Test
	public void proScreenShowsFreeRefusesEveryCodeAndOpensStoreAndShop() {
		// setup() runs the lifecycle up to resume, so the views and their click listeners exist
		// before the first findViewById.
		ProVersionActivity activity = Robolectric.buildActivity(ProVersionActivity.class).setup().get();
		assertEquals("Home24 - Free Version", ((TextView) activity.findViewById(R.id.textProInfo)).getText().toString());

		EditText code = (EditText) activity.findViewById(R.id.editTextProCode);
		// A typed code and an empty field go through the same save path; each must bring the
		// wrong-code toast and leave isAppUnlocked false.
		for (String typed : new String[] { "ABCD-EFGH-1234", "" }) {
			code.setText(typed);
			activity.findViewById(R.id.buttonProCodeSave).performClick();
			assertEquals(activity.getString(R.string.prefProCodeWrong), ShadowToast.getTextOfLatestToast());
			assertFalse(ProVersionUtil.isAppUnlocked(activity));
		}
		// The save button must stay enabled after a refusal, so another code can still be entered.
		assertTrue(activity.findViewById(R.id.buttonProCodeSave).isEnabled());

		activity.findViewById(R.id.buttonPro).performClick();
		// getNextStartedActivity pops the oldest recorded start, so each button's intent is read
		// right after its own click; null here would mean the click started nothing.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.dalvitro.homematic.unlocker", store.getDataString());

		activity.findViewById(R.id.buttonProSale).performClick();
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// Only the prefix of the data is checked, so whatever follows the product path may change
		// without failing the test.
		assertTrue(shop.getDataString().startsWith("https://order.shareit.com/product"));
	}

	@Test
	public void preferencesShowInfoOpenDataProtectionAndCloseWhenLocked() {
		Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();

		// The info row answers with a toast, not a new screen; its text must begin with the
		// free-version title and carry the version-name label.
		clickPreference(activity, "info");
		String info = ShadowToast.getTextOfLatestToast();
		assertTrue(info, info.startsWith("Home24 - Free Version"));
		assertTrue(info, info.contains("Versions Name: "));

		clickPreference(activity, "dataProtection");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://support.example/index.php?page=sites/datenschutz_apps.php", web.getDataString());
		// Opening the data-protection page must not finish the preferences screen itself.
		assertFalse(activity.isFinishing());

		// After setLocked, a freshly built Preferences activity must already be finishing once
		// setup returns.
		UnlockSettings.setLocked(RuntimeEnvironment.getApplication());
		assertTrue(Robolectric.buildActivity(Preferences.class).setup().get().isFinishing());
	}

	@Test
	public void slider100ButtonStoresItsThreeValues() {
		Slider100Button activity = Robolectric.buildActivity(Slider100Button.class).setup().get();
		String[] keys = { "sliderButton1", "sliderButton2", "sliderButton3" };
		String[] chosen = { "10", "60", "90" };
		for (int i = 0; i < keys.length; i++) {
			clickPreference(activity, keys[i]);
			// Each tap on a ListPreference row opens a new list dialog, so getLatestDialog gives
			// the one for the current key.
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			ListView list = dialog.getListView();
			// The position comes from the entry text, so the test does not depend on where that
			// entry sits in the list.
			list.performItemClick(null, indexOf(list.getAdapter(), chosen[i]), 0);
			// the list posts the dismiss to the dialog's window, which is not attached here
			dialog.dismiss();
			// Idling runs whatever the click and the dismiss posted before the next row is tapped.
			ShadowLooper.idleMainLooper();
		}
		// The same choice is read through the app's wrapper, through the ListPreference and
		// through the default SharedPreferences, and all three must agree.
		Home24SharedPreferences prefs = new Home24SharedPreferences(activity);
		assertEquals("10", prefs.getSliderButton1());
		assertEquals("60", prefs.getSliderButton2());
		assertEquals("90", prefs.getSliderButton3());
		assertEquals("60", ((ListPreference) activity.findPreference("sliderButton2")).getValue());
		assertEquals("60", PreferenceManager.getDefaultSharedPreferences(activity).getString("sliderButton2", null));
	}

	@Test
	public void xmlPrefStoresTheIntervalGuardsXmlRpcAndUnlocksTheStartUpdate() {
		ActivityController<XMLPref> controller = Robolectric.buildActivity(XMLPref.class).setup();
		XMLPref activity = controller.get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Before any choice the summary shows the entry that matches the stored default.
		assertEquals("Aus", activity.findPreference("aktualTime").getSummary());
		clickPreference(activity, "aktualTime");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, indexOf(dialog.getListView().getAdapter(), "5 Minuten"), 0);
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		// The stored value is the entry's value in milliseconds (5 × 60 000 = 300000), while the
		// summary shows the displayed label.
		assertEquals("300000", prefs.getString("aktualTime", null));
		assertEquals("5 Minuten", activity.findPreference("aktualTime").getSummary());

		CheckBoxPreference xmlRpc = (CheckBoxPreference) activity.findPreference("xmlRpc");
		clickPreference(activity, "xmlRpc");
		// Without Wi-Fi the click is refused with a toast; getBoolean's default of true makes a
		// missing key fail too, so the flag must be stored as false.
		assertEquals("Wifi not connected", ShadowToast.getTextOfLatestToast());
		assertFalse(xmlRpc.isChecked() || prefs.getBoolean("xmlRpc", true));
		Fixture.wifi(activity);
		clickPreference(activity, "xmlRpc");
		// With Wi-Fi the same click opens a custom dialog instead of toggling, and only its OK
		// button closes it and sets both the checkbox and the flag.
		Dialog rpc = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.prefRpcDialogText), ((TextView) rpc.findViewById(R.id.PrefDialogText)).getText().toString());
		rpc.findViewById(R.id.PrefButtonOK).performClick();
		assertFalse(rpc.isShowing());
		assertTrue(xmlRpc.isChecked() && prefs.getBoolean("xmlRpc", false));

		// The start-update option is disabled while the app is locked; after unlocking, the pause
		// and resume let the screen re-read the unlock state.
		assertFalse(activity.findPreference("runUpdateOnAppStart").isEnabled());
		Fixture.unlockPro(activity);
		controller.pause().resume();
		assertTrue(activity.findPreference("runUpdateOnAppStart").isEnabled());
	}

	/** Taps the row of the preference in the screen's list, as a user does. */
	static void clickPreference(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		// Rows are matched by identity against findPreference, because the adapter's items are the
		// Preference objects; a key without a visible row throws rather than clicking nothing.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	/**
	 * The first entry whose String.valueOf equals text wins, so entries are matched by label; a
	 * missing label throws an AssertionError.
	 */
	private static int indexOf(ListAdapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (text.equals(String.valueOf(adapter.getItem(i))))
				return i;
		throw new AssertionError("no entry " + text);
	}
}
