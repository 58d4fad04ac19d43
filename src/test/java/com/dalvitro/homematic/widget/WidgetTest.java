package com.dalvitro.homematic.widget;

import static com.dalvitro.homematic.Fixture.ccuAttr;
import static com.dalvitro.homematic.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.Home24SharedPreferences;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ccu.CcuStandIn;

/**
 * Widgets on Robolectric's home screen (ShadowAppWidgetManager as host) against the stand-in
 * CCU, configured through widget.Preference and drawn and tapped through the providers.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private static final String CLICK = "com.dalvitro.homematic.EXTRA_ACTION_CLICK";
	private static final String DIALOG = "com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG";

	private CcuStandIn ccu;
	private Context context;
	private ShadowAppWidgetManager host;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ccu = Fixture.startCcu(context, 0, 0);
		host = shadowOf(AppWidgetManager.getInstance(context));
		Fixture.loadCcu(context);
	}

	@After
	public void tearDown() {
		ccu.stop();
	}

	@Test
	public void configureDrawAndTapEachKindOfTile() throws Exception {
		int sw = configure(Widget_1_1.class, R.id.buttonDevice, "Stehlampe Wohnzimmer STATE");
		int program = configure(Widget_1_1.class, R.id.buttonProgram, "Alles aus");
		int logic = configure(Widget_1_2.class, R.id.buttonVariables, "Urlaub");
		int number = configure(Widget_2_2.class, R.id.buttonVariables, "Solltemperatur Nacht");
		int dimmer = configure(Widget_1_1.class, R.id.buttonDevice, "Deckenlicht K\u00fcche LEVEL");
		int key = configure(Widget_1_1.class, R.id.buttonVirtualButton, "Taster Flur unten PRESS_SHORT");
		int sync = configure(Widget_1_1.class, 0, null);

		assertEquals("Stehlampe Wohnzimmer", text(sw, R.id.widgetTextName));
		assertEquals(R.drawable.aus, image(sw));
		assertEquals("Alles aus", text(program, R.id.widgetTextName));
		assertEquals("Urlaub", text(logic, R.id.widgetTextName));
		assertEquals("nein", text(logic, R.id.widgetValueName));
		assertEquals(R.drawable.no_aktive, image(logic));
		assertEquals("Solltemperatur Nacht", text(number, R.id.widgetTextName));
		assertEquals("17.50 \u00b0C", text(number, R.id.widgetTextValue));
		assertEquals("Deckenlicht K\u00fcche 0%", text(dimmer, R.id.widgetTextName));
		assertEquals("Taster Flur unten", text(key, R.id.widgetTextName));
		assertEquals("Aktualisieren", text(sync, R.id.widgetTextName));

		// switch: toggled at the CCU, redrawn on
		tap(sw, R.id.widgetLayout);
		waitFor(() -> ccuAttr(ccu, "statelist", "ise_id", "1121", "value").equals("true") && image(sw) == R.drawable.an);
		// program: run at the CCU
		tap(program, R.id.widgetTextName);
		waitFor(() -> !ccuAttr(ccu, "programlist", "id", "2101", "timestamp").equals("0"));
		// logic variable: flipped
		tap(logic, R.id.widgetLayout);
		waitFor(() -> ccuAttr(ccu, "sysvarlist", "ise_id", "2002", "value").equals("true") && "ja".equals(text(logic, R.id.widgetValueName)));
		// dimmer: dialog, slider to 60 %
		tap(dimmer, R.id.widgetLayout);
		Activity dialogActivity = startedActivity(WidgetDialogActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.SeekBar01);
		seekBar.setProgress(60);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertTrue(dialogActivity.isFinishing());
		waitFor(() -> ccuAttr(ccu, "statelist", "ise_id", "1221", "value").equals("0.6")
				&& text(dimmer, R.id.widgetTextName).equals("Deckenlicht K\u00fcche 60%"));

		// sync: a change made elsewhere comes in and the tiles are redrawn
		new URL("http://127.0.0.1:" + ccu.getHttpPort() + "/addons/xmlapi/statechange.cgi?ise_id=1121&new_value=false").openStream().close();
		tap(sync, R.id.widgetLayout);
		waitFor(() -> image(sw) == R.drawable.aus && text(sync, R.id.widgetTextName).startsWith("Aktualisieren\n"));
	}

	/** Layout, tap action and value text of each kind of tile, drawn from the database on an update broadcast. */
	@Test
	public void eachKindOfTileGetsItsLayoutActionAndValueText() {
		int temperature = add(Widget_1_1.class, "1521", "Device");
		int humidity = add(Widget_1_1.class, "1522", "Device");
		int setpoint = add(Widget_2_2.class, "1452", "Device");
		int smallSetpoint = add(Widget_1_1.class, "1452", "Device");
		int blind = add(Widget_1_1.class, "1321", "Device");
		int lockOpen = add(Widget_1_1.class, "1722", "Device");
		int key = add(Widget_1_1.class, "1821", "VIRTUAL_BUTTON");
		int number = add(Widget_1_1.class, "2003", "Variables");
		int valueList = add(Widget_1_1.class, "2004", "Variables");
		int text = add(Widget_1_1.class, "2005", "Variables");
		int program = add(Widget_1_1.class, "2101", "Program");
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		idle();

		// measured values: text layout, no tap
		assertEquals("19.8 \u00b0C", text(temperature, R.id.widgetTextValue));
		assertEquals("55%", text(humidity, R.id.widgetTextValue));
		assertEquals(null, action(temperature, R.id.widgetLayout));
		// set point: "s" + temperature, dialog; larger value text on 2x2 only
		assertEquals("s21.0 \u00b0C", text(setpoint, R.id.widgetTextValue));
		assertEquals(DIALOG, action(setpoint, R.id.widgetLayout));
		float sp = context.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(16 * sp, ((TextView) host.getViewFor(setpoint).findViewById(R.id.widgetTextValue)).getTextSize(), 0.01);
		assertTrue(((TextView) host.getViewFor(smallSetpoint).findViewById(R.id.widgetTextValue)).getTextSize() < 16 * sp);
		// blind level: icon layout, percent in the name, dialog; KeyMatic open: door icon, dialog
		assertNull(host.getViewFor(blind).findViewById(R.id.widgetTextValue));
		assertEquals("Rollladen Wohnzimmer 100%", text(blind, R.id.widgetTextName));
		assertEquals(DIALOG, action(blind, R.id.widgetLayout));
		assertEquals(R.drawable.tuer_auf, image(lockOpen));
		assertEquals(DIALOG, action(lockOpen, R.id.widgetLayout));
		// variables other than logic: text layout and dialog
		assertEquals("17.50 \u00b0C", text(number, R.id.widgetTextValue));
		assertEquals(DIALOG, action(number, R.id.widgetLayout));
		assertEquals("Fernsehen", text(valueList, R.id.widgetTextValue));
		assertEquals("M\u00fcll rausbringen ", text(text, R.id.widgetTextValue));
		// program: only its name reacts
		assertEquals(null, action(program, R.id.widgetLayout));
		assertEquals(CLICK, action(program, R.id.widgetTextName));
		// key press: dialog, or sent at once when the program dialog is switched off
		assertEquals(DIALOG, action(key, R.id.widgetLayout));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("withoutProgDialog", true).commit();
		// redrawn directly: an idle main looper would deliver the taps above
		new WidgetHelper(context, Widget_1_1.class).onReceive(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		assertEquals(CLICK, action(key, R.id.widgetLayout));
	}

	/** A number the CCU sends with blanks around it is shown, and the tiles after it are drawn as well. */
	@Test
	public void numberWithBlanksIsShownAndTheTilesAfterItAreDrawn() throws Exception {
		new URL("http://127.0.0.1:" + ccu.getHttpPort() + "/addons/xmlapi/statechange.cgi?ise_id=2003&new_value=%2017.5%20").openStream().close();
		Fixture.loadCcu(context);
		int number = add(Widget_1_1.class, "2003", "Variables");
		int valueList = add(Widget_1_1.class, "2004", "Variables");
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		idle();
		assertTrue(text(number, R.id.widgetTextValue).contains("17.5"));
		assertEquals("Fernsehen", text(valueList, R.id.widgetTextValue));
	}

	/** A type without entries (a CCU whose data is not loaded yet) shows the message and adds no widget. */
	@Test
	public void emptyListShowsItsMessage() {
		new Home24SharedPreferences(context).setCcuConnection(new CcuModel(2, "Neu", "127.0.0.1:" + ccu.getHttpPort(), "", "", "",
				"", "", false, false));
		int widgetId = host.createWidget(Widget_1_1.class, R.layout.widget_layout);
		Preference preference = Robolectric.buildActivity(Preference.class, new Intent().putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		preference.findViewById(R.id.buttonProgram).performClick();
		idle();
		assertEquals(context.getString(R.string.attention), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(preference).getResultCode());
		assertFalse(preference.isFinishing());
	}

	// ---- the host's part

	/**
	 * Adds a widget of the provider to the home screen and configures it as a user does: a type
	 * button, then the list entry (buttonId 0: the sync button without list).
	 */
	private int configure(Class<? extends AppWidgetProvider> provider, int buttonId, String entry) {
		int widgetId = host.createWidget(provider, R.layout.widget_layout);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, Preference.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Preference preference = Robolectric.buildActivity(Preference.class, intent).setup().get();
		if (buttonId == 0) {
			ViewGroup buttons = (ViewGroup) preference.findViewById(R.id.buttonDevice).getParent();
			buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		} else {
			preference.findViewById(buttonId).performClick();
			ListView list = (ListView) preference.findViewById(R.id.LinearListView01);
			int position = -1;
			for (int i = 0; i < list.getCount(); i++) {
				if (entry.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("nameInList")))
					position = i;
			}
			assertTrue(entry, position >= 0);
			list.performItemClick(null, position, position);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(preference).getResultCode());
		assertTrue(preference.isFinishing());
		idle();
		return widgetId;
	}

	/** A widget of the provider on the home screen, stored for iseId and type as widget.Preference stores it */
	private int add(Class<? extends AppWidgetProvider> provider, String iseId, String type) {
		int widgetId = host.createWidget(provider, R.layout.widget_layout);
		DataBaseHelperSDK11.insertWidget(context, widgetId, iseId, type);
		return widgetId;
	}

	/** The action a tap on the view sends (null: the view does not react); the broadcast is not delivered */
	private String action(int widgetId, int viewId) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int before = sent.size();
		host.getViewFor(widgetId).findViewById(viewId).performClick();
		sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.size() == before ? null : sent.get(sent.size() - 1).getAction();
	}

	private void tap(int widgetId, int viewId) {
		host.getViewFor(widgetId).findViewById(viewId).performClick();
		idle();
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) host.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private int image(int widgetId) {
		return shadowOf(((ImageView) host.getViewFor(widgetId).findViewById(R.id.widgetImageView)).getDrawable())
				.getCreatedFromResId();
	}

	private <T extends Activity> T startedActivity(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
