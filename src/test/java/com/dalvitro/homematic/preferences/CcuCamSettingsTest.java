/*
 * Drives the CCU and camera preference activities under Robolectric as a user would: clicks on
 * buttons, list items and dialog buttons. It then reads back list rows, status texts, toasts,
 * Home24SharedPreferences and the database. A CCU is added through the AddCcuActivity intent that
 * the settings screen starts, while edits, deletes and activation go through dialogs opened by a
 * long press or an item click. The screens change the static DAOHelper.CCU_ID, so the @After
 * method puts it back to 1. Comparing the number of shown dialogs before and after a click shows
 * whether a free limit blocked a dialog.
 */
package com.dalvitro.homematic.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvitro.camera.CamList;
import com.dalvitro.camera.CamModel;
import com.dalvitro.homematic.CcuList;
import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DAOHelper;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.Home24SharedPreferences;

/**
 * The CCU and camera settings through their screens (CcuSettings, AddCcuActivity,
 * CcuCreateDialog, CamSettings, CamCreateDialog), and the free limits: 2 CCUs, 1 camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CcuCamSettingsTest {

	/**
	 * Robolectric's application, used by the screens and by the helpers that read preferences and
	 * the database.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void firstCcu() {
		// A test can leave another CCU active, so the id is reset after each test.
		DAOHelper.CCU_ID = 1;
	}

	@Test
	public void ccusAreAddedEditedActivatedAndDeletedThroughTheScreens() {
		ActivityController<CcuSettings> controller = Robolectric.buildActivity(CcuSettings.class).setup();
		CcuSettings screen = controller.get();

		addCcu(screen, "Zuhause", "127.0.0.1:8181");
		// The rows are checked only after a pause and resume, once the add activity has finished.
		controller.pause().resume();
		assertEquals(Arrays.asList("Zuhause"), rows(screen));
		// The first CCU added becomes the active one.
		assertEquals("Aktiv HM-CCU: Zuhause", text(screen, R.id.PrefCcuTextView));

		// an empty name becomes "New CCU <id>"; an empty address is not saved
		AddCcuActivity add = openAddCcu(screen);
		// Pressing OK with an empty address keeps the activity open and sets an error on the
		// address field.
		add.findViewById(R.id.addCcuButtonOK).performClick();
		assertFalse(add.isFinishing());
		assertEquals(add.getString(R.string.prefCcuIpText), ((EditText) add.findViewById(R.id.addCcuIpText)).getError().toString());
		addCcu(screen, "", "127.0.0.1:8282");
		controller.pause().resume();
		// The unnamed CCU gets id 2 and the name "New CCU 2", and becomes active in both the
		// preferences and DAOHelper.CCU_ID.
		assertEquals(Arrays.asList("Zuhause", "New CCU 2"), rows(screen));
		assertEquals(2, new Home24SharedPreferences(ctx).getCcuId());
		assertEquals(2, DAOHelper.CCU_ID);

		// the free version refuses a third CCU
		screen.findViewById(R.id.PrefCcuNewButton).performClick();
		// Only the toast appears; no AddCcuActivity is started.
		assertEquals(screen.getString(R.string.onlyInPro), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// edit the first: saving also activates it, the broadcast rebuilds the list
		longPress(screen, 0, R.id.CcuPrefDialogChange);
		// The edit dialog comes prefilled with the stored address.
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("127.0.0.1:8181", ((EditText) edit.findViewById(R.id.editTextNewCcuIp)).getText().toString());
		((EditText) edit.findViewById(R.id.editTextNewCcuName)).setText("");
		((EditText) edit.findViewById(R.id.editTextNewCcuIp)).setText("127.0.0.1:9191");
		// With its name emptied, this CCU falls back to "New CCU 1", named after its id.
		edit.findViewById(R.id.buttonSave).performClick();
		// Idling the main looper delivers the queued broadcast, so the rows are rebuilt before
		// they are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("New CCU 1", "New CCU 2"), rows(screen));
		assertEquals("127.0.0.1:9191", new Home24SharedPreferences(ctx).getCcuIp());
		assertEquals("Aktiv HM-CCU: New CCU 1", text(screen, R.id.PrefCcuTextView));

		// a tap activates the second
		listView(screen).performItemClick(null, 1, 1);
		// The toast says "Aktiv CCU" while the status text says "Aktiv HM-CCU"; the stored address
		// switches to the second CCU's.
		assertEquals("Aktiv CCU: New CCU 2", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1:8282", new Home24SharedPreferences(ctx).getCcuIp());
		assertEquals("Aktiv HM-CCU: New CCU 2", text(screen, R.id.PrefCcuTextView));

		// the active one is not deleted, the other is
		longPress(screen, 1, R.id.CcuPrefDialogDelete);
		// Deleting the active row only toasts its name, and both rows remain.
		assertEquals("Aktiv CCU: New CCU 2", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(screen).size());
		// Row 0 is not active, so it is removed from the list and from the database.
		longPress(screen, 0, R.id.CcuPrefDialogDelete);
		assertEquals(Arrays.asList("New CCU 2"), rows(screen));
		// getCcu's return value is compared with the number of CCUs left.
		assertEquals(1, DataBaseHelperSDK11.getCcu(ctx, new CcuList()));

		// the dialog's activate button
		addCcu(screen, "Ferienhaus", "127.0.0.1:7171");
		controller.pause().resume();
		// "Ferienhaus" is appended after "New CCU 2"; the dialog's activate button on row 0 leaves
		// "New CCU 2" shown as active.
		longPress(screen, 0, R.id.CcuPrefDialogActivate);
		assertEquals("Aktiv HM-CCU: New CCU 2", text(screen, R.id.PrefCcuTextView));
	}

	/** The CCU screen resumes as an activity does: the app hears it resumed, and not stopped. */
	@Test
	public void ccuScreenResumesWithoutStopping() {
		// The callbacks record only resumed and stopped; setup() runs create, start and resume, so
		// exactly one "resumed" and no "stopped" must appear.
		List<String> calls = new ArrayList<String>();
		((Application) ctx).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
				calls.add("resumed");
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
				calls.add("stopped");
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
		Robolectric.buildActivity(CcuSettings.class).setup();
		assertEquals(Arrays.asList("resumed"), calls);
	}

	@Test
	public void addCcuAtFirstStartSavesAMyHomeConnection() {
		// Opened without an intent, as on the first start.
		AddCcuActivity add = Robolectric.buildActivity(AddCcuActivity.class).setup().get();
		// Checking the MyHome box hides the local connection fields.
		add.findViewById(R.id.addCcuCheckMyHome).performClick();
		assertEquals(android.view.View.GONE, add.findViewById(R.id.addCcuConnectionLocalLayout).getVisibility());
		add.findViewById(R.id.addCcuButtonOK).performClick();
		// Pressing OK with the MyHome fields empty keeps the activity open.
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.addCcuMyHomeIDText)).setText("home-42");
		((EditText) add.findViewById(R.id.addCcuMyHomeUserText)).setText("anna");
		((CheckBox) add.findViewById(R.id.addCcuCheckBoxHomeSSL)).setChecked(true);
		add.findViewById(R.id.addCcuButtonOK).performClick();
		// With an ID and a user filled in, OK finishes the activity.
		assertTrue(add.isFinishing());

		Home24SharedPreferences prefs = new Home24SharedPreferences(ctx);
		assertEquals("home-42", prefs.getMyHomeId());
		assertEquals("anna", prefs.getMyHomeUser());
		assertTrue(prefs.isMyHomeActive() && prefs.isMyHomeSSL());
		// No local address is stored, yet a CCU row named "New CCU 1" is still created in the
		// database.
		assertEquals("", prefs.getCcuIp());
		CcuList list = new CcuList();
		assertEquals(1, DataBaseHelperSDK11.getCcu(ctx, list));
		assertEquals("New CCU 1", list.getCcuList().get(0).getName());
	}

	@Test
	public void camerasAreAddedEditedAndDeletedThroughTheScreen() {
		CamSettings screen = Robolectric.buildActivity(CamSettings.class).setup().get();

		// add: MJPEG, shown on the home screen
		Dialog create = openNewCam(screen);
		((EditText) create.findViewById(R.id.editTextCamNameNew)).setText("Haustür");
		((EditText) create.findViewById(R.id.editTextCamUrlNew)).setText("http://127.0.0.1:8282/video.mjpg");
		((EditText) create.findViewById(R.id.editTextCamUserNew)).setText("admin");
		((EditText) create.findViewById(R.id.editTextCamPassNew)).setText("secret");
		((Spinner) create.findViewById(R.id.spinnerCamCodecs)).setSelection(1);
		((CheckBox) create.findViewById(R.id.checkBoxCamActiveHomeNew)).setChecked(true);
		// Spinner index 1 is MJPEG, as read back below; index 2 is used as RTSP further on.
		create.findViewById(R.id.buttonSave).performClick();
		// Idling the main looper runs what the save queued, before the rows are read.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Haustür"), camRows(screen));
		CamModel cam = storedCams().get(0);
		assertEquals(CamModel.Codec.MJPEG, cam.getCodec());
		assertEquals("admin", cam.getUser());
		Home24SharedPreferences prefs = new Home24SharedPreferences(ctx);
		assertTrue(prefs.isCamOnHomeIsActive());
		// Showing the camera on the home screen copies its URL into the preferences.
		assertEquals("http://127.0.0.1:8282/video.mjpg", prefs.getCamOnHomeUrl());

		// the free version refuses a second camera
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The dialog count stays the same, so no create dialog opened.
		addButton(screen).performClick();
		assertEquals(screen.getString(R.string.onlyInPro), ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// edit: the spinner shows the stored codec; an empty name becomes "New Cam"
		listView(screen, R.id.CamPrefListView).performItemClick(null, 0, 0);
		// An item click opens a choice dialog, and its Change button opens the edit dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.CamPrefDialogChange).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		Spinner codec = (Spinner) edit.findViewById(R.id.spinnerCamCodecs);
		// The codec spinner opens on the stored codec.
		assertEquals("MJPEG", codec.getSelectedItem());
		((EditText) edit.findViewById(R.id.editTextCamNameNew)).setText("");
		codec.setSelection(2);
		((CheckBox) edit.findViewById(R.id.checkBoxCamActiveHomeNew)).setChecked(false);
		edit.findViewById(R.id.buttonSave).performClick();
		ShadowLooper.idleMainLooper();
		// With its name emptied, the camera is renamed "New Cam" and saved with codec RTSP.
		assertEquals(Arrays.asList("New Cam"), camRows(screen));
		assertEquals(CamModel.Codec.RTSP, storedCams().get(0).getCodec());
		// Unchecking the box turns the home-screen camera off.
		assertFalse(new Home24SharedPreferences(ctx).isCamOnHomeIsActive());

		// delete
		listView(screen, R.id.CamPrefListView).performItemClick(null, 0, 0);
		// Delete removes the camera from both the list and the database.
		ShadowDialog.getLatestDialog().findViewById(R.id.CamPrefDialogDelete).performClick();
		assertEquals(0, camRows(screen).size());
		assertEquals(0, storedCams().size());

		// the door gong camera switch
		screen.findViewById(R.id.checkBoxGongCam).performClick();
		// The gong camera checkbox writes the "GongCam" key to the default SharedPreferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("GongCam", false));
	}

	@Test
	public void proLiftsTheLimitsOfTwoCcusAndOneCamera() {
		// Two CCUs and one camera are stored directly, so both free limits are reached before Pro
		// is unlocked.
		for (int id = 1; id <= 2; id++)
			DataBaseHelperSDK11.saveCcu(ctx, new CcuModel(id, "CCU " + id, "127.0.0.1:818" + id, "", "", "", "", "", false, false));
		DataBaseHelperSDK11.saveCam(ctx, new CamModel(1, "Cam", "http://127.0.0.1/", CamModel.Codec.JPEG, "", "", false));
		Fixture.unlockPro(ctx);

		CcuSettings ccus = Robolectric.buildActivity(CcuSettings.class).setup().get();
		ccus.findViewById(R.id.PrefCcuNewButton).performClick();
		// With Pro, New starts AddCcuActivity even though two CCUs exist.
		assertEquals(AddCcuActivity.class.getName(), shadowOf(ccus).getNextStartedActivity().getComponent().getClassName());

		CamSettings cams = Robolectric.buildActivity(CamSettings.class).setup().get();
		int dialogs = ShadowDialog.getShownDialogs().size();
		addButton(cams).performClick();
		// The add button also opens exactly one more dialog.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}

	// ---- helpers: the user's taps ----

	private static AddCcuActivity openAddCcu(CcuSettings screen) {
		// Robolectric only records the started activity; the test builds it from the recorded
		// intent, so any extras carry over.
		screen.findViewById(R.id.PrefCcuNewButton).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddCcuActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddCcuActivity.class, intent).setup().get();
	}

	private static void addCcu(CcuSettings screen, String name, String ip) {
		AddCcuActivity add = openAddCcu(screen);
		((EditText) add.findViewById(R.id.addCcuNameText)).setText(name);
		((EditText) add.findViewById(R.id.addCcuIpText)).setText(ip);
		((EditText) add.findViewById(R.id.addCcuUsernameText)).setText("Admin");
		add.findViewById(R.id.addCcuButtonOK).performClick();
		// A finishing activity means the CCU was accepted.
		assertTrue(add.isFinishing());
	}

	private static void longPress(CcuSettings screen, int position, int button) {
		ListView list = listView(screen);
		// The long-click listener is called directly with a null view, using the position as the
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static ListView listView(CcuSettings screen) {
		return listView(screen, R.id.PrefCcuListView1);
	}

	private static ListView listView(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	private static java.util.List<String> rows(CcuSettings screen) {
		return items(listView(screen));
	}

	private static java.util.List<String> camRows(CamSettings screen) {
		return items(listView(screen, R.id.CamPrefListView));
	}

	private static java.util.List<String> items(ListView list) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(String.valueOf(list.getAdapter().getItem(i)));
		return names;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The add button of cam_pref (android:onClick="onButton"), the view after the gong switch. */
	private static android.view.View addButton(CamSettings screen) {
		// getChildAt(1) holds only while the checkbox's parent keeps this child order.
		return ((ViewGroup) screen.findViewById(R.id.checkBoxGongCam).getParent()).getChildAt(1);
	}

	private static Dialog openNewCam(CamSettings screen) {
		addButton(screen).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private java.util.List<CamModel> storedCams() {
		CamList list = new CamList();
		// getCam fills the given list for this package, and the field camList is read directly.
		DataBaseHelperSDK11.getCam(ctx, list, ctx.getPackageName());
		return list.camList;
	}
}
