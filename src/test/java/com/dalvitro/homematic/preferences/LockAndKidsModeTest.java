package com.dalvitro.homematic.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings lock and the kids mode keep their state and passwords in the default shared preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class LockAndKidsModeTest {

	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Test
	public void settingsLockLocksUnlocksAndChecksItsPassword() {
		assertFalse(UnlockSettings.isLocked(context));
		UnlockSettings.setLocked(context);
		assertTrue(prefs.getBoolean("UNLOCK_SETTINGS_ACTIVE", false));
		assertTrue(UnlockSettings.isLocked(context));

		assertTrue(UnlockSettings.passwordIsCerrect(context, "1234"));
		prefs.edit().putString("UNLOCK_SETTINGS_PASSWORD", "9876").commit();
		assertFalse(UnlockSettings.passwordIsCerrect(context, "1234"));
		assertTrue(UnlockSettings.passwordIsCerrect(context, "9876"));

		UnlockSettings.setUnlocked(context);
		assertFalse(UnlockSettings.isLocked(context));
	}

	@Test
	public void kidsModeSwitchesAndKeepsPasswordAndFavorite() {
		assertFalse(KidsMode.isActive(context));
		assertEquals("Demo", KidsMode.getFavorite(context));
		assertTrue(KidsMode.passwordIsCerrect(context, "1234"));

		KidsMode.setActive(context, true);
		assertTrue(prefs.getBoolean("KIDSMODE_ACTIVE", false));
		prefs.edit().putString("KIDSMODE_PREF_PASSWORD", "4711")
				.putString("KIDSMODE_PREF_FAVORITE", "Wohnzimmer").commit();
		assertTrue(KidsMode.isActive(context));
		assertFalse(KidsMode.passwordIsCerrect(context, "1234"));
		assertTrue(KidsMode.passwordIsCerrect(context, "4711"));
		assertEquals("Wohnzimmer", KidsMode.getFavorite(context));

		KidsMode.setActive(context, false);
		assertFalse(KidsMode.isActive(context));
	}
}
