package com.dalvitro.homematic.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.homematic.util.ProVersionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J15/J16 through the screens: the pro screen, the main settings and the slider favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsScreensTest {

	@Test
	public void proScreenShowsFreeRefusesEveryCodeAndOpensStoreAndShop() {
		ProVersionActivity activity = Robolectric.buildActivity(ProVersionActivity.class).setup().get();
		assertEquals("Home24 - Free Version", ((TextView) activity.findViewById(R.id.textProInfo)).getText().toString());

		EditText code = (EditText) activity.findViewById(R.id.editTextProCode);
		for (String typed : new String[] { "ABCD-EFGH-1234", "" }) {
			code.setText(typed);
			activity.findViewById(R.id.buttonProCodeSave).performClick();
			assertEquals(activity.getString(R.string.prefProCodeWrong), ShadowToast.getTextOfLatestToast());
			assertFalse(ProVersionUtil.isAppUnlocked(activity));
		}
		assertTrue(activity.findViewById(R.id.buttonProCodeSave).isEnabled());

		activity.findViewById(R.id.buttonPro).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.dalvitro.homematic.unlocker", store.getDataString());

		activity.findViewById(R.id.buttonProSale).performClick();
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertTrue(shop.getDataString().startsWith("https://order.shareit.com/product"));
	}

	@Test
	public void preferencesShowInfoOpenDataProtectionAndCloseWhenLocked() {
		Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();

		clickPreference(activity, "info");
		String info = ShadowToast.getTextOfLatestToast();
		assertTrue(info, info.startsWith("Home24 - Free Version"));
		assertTrue(info, info.contains("Versions Name: "));

		clickPreference(activity, "dataProtection");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://support.example/index.php?page=sites/datenschutz_apps.php", web.getDataString());
		assertFalse(activity.isFinishing());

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
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			ListView list = dialog.getListView();
			list.performItemClick(null, indexOf(list.getAdapter(), chosen[i]), 0);
			// the list posts the dismiss to the dialog's window, which is not attached here
			dialog.dismiss();
			ShadowLooper.idleMainLooper();
		}
		Home24SharedPreferences prefs = new Home24SharedPreferences(activity);
		assertEquals("10", prefs.getSliderButton1());
		assertEquals("60", prefs.getSliderButton2());
		assertEquals("90", prefs.getSliderButton3());
		assertEquals("60", ((ListPreference) activity.findPreference("sliderButton2")).getValue());
		assertEquals("60", PreferenceManager.getDefaultSharedPreferences(activity).getString("sliderButton2", null));
	}

	/** Taps the row of the preference in the screen's list, as a user does. */
	static void clickPreference(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	private static int indexOf(ListAdapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (text.equals(String.valueOf(adapter.getItem(i))))
				return i;
		throw new AssertionError("no entry " + text);
	}
}
