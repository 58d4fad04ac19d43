/*
 * Pins the outputs of the value, type, icon and colour helpers, and of a few row models, to fixed
 * inputs; each assertion checks one case. The first tests call the static helpers Convert,
 * DeviceType, Icon and Helper directly. The row-text test builds rows through dev() and wraps them
 * in model classes with Robolectric's application context. The last test drives a real ColorPicker
 * view: it sets colours, measures and lays the view out so the wheel has a size, then sends it a
 * touch and reads back the listener's colour and the derived position. Each test builds its own
 * objects.
 */
package com.dalvitro.homematic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.colorpicker.ColorPicker;
import com.dalvitro.homematic.device.DeviceType.Type;
import com.dalvitro.homematic.device.model.HMRgbwColor;
import com.dalvitro.homematic.device.model.HMSwitch;
import com.dalvitro.homematic.device.model.HMTorMatic;
import com.dalvitro.homematic.device.model.VIRKelvin;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;

/**
 * Rules of the device rows: value conversions, which kind a HomeMatic device is, icons and RGBW colours.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceModelRulesTest {

	/**
	 * Builds a row with a fixed channel name and ids, so a test varies only the device type,
	 * datapoint, value, icon key and invert flag.
	 */
	private static TempSqlDevice dev(String deviceType, String stateType, String value, String icon, boolean invert) {
		return new TempSqlDevice("Kanal", "100", "101", stateType, deviceType, "true", "", icon, value, invert);
	}

	@Test
	public void valuesOfTheCcuBecomeDisplayValues() {
		// Temperatures are cut to one decimal and get the degree sign, so -3.24 becomes "-3.2 °C";
		// an empty value stays empty instead of failing to parse.
		assertEquals("-3.2 \u00B0C", Convert.getValueTemperatur("-3.24"));
		assertEquals("", Convert.getValueTemperatur(""));
		// A zero fraction is dropped ("45.000000" gives "45") while a short real one ("5.5") is
		// kept; null gives an empty string, so callers need no null check.
		assertEquals("45", Convert.kuerzeValue("45.000000", 3));
		assertEquals("5.5", Convert.kuerzeValue("5.5", 3));
		assertEquals("", Convert.kuerzeValue(null, 3));
		// levels 0..1 are the sliders' percent
		assertEquals("50", Convert.getFloatValueToIntString("0.50"));
		// "0.50" times 100 gives "50"; an empty level falls back to "0" instead of throwing.
		assertEquals("0", Convert.getFloatValueToIntString(""));
		// WinMatic: -0.005 is locked
		assertEquals("verriegelt", Convert.getValueWinMatic("-0.005"));
		// Any other WinMatic level shows as a percent, so 0.3 gives "30".
		assertEquals("30", Convert.getValueWinMatic("0.3"));
	}

	@Test
	public void deviceTypesAreClassified() {
		// Each case pairs the device type string with the datapoint the CCU reports; one device
		// can map differently by datapoint, as the RGBW cases below show.
		assertEquals(Type.liLICHTSCHALTER, DeviceType.getType("HM-LC-Sw1-Pl-DN-R1", "STATE"));
		assertEquals(Type.diDIMMER, DeviceType.getType("HM-LC-Dim1T-Pl-3", "LEVEL"));
		assertEquals(Type.jaJALOUSIE, DeviceType.getType("HM-LC-Bl1PBU-FM", "LEVEL"));
		assertEquals(Type.wiWINMATIC, DeviceType.getType("HM-Sec-Win", "LEVEL"));
		assertEquals(Type.keKEY_MATIC, DeviceType.getType("HM-Sec-Key-S", "OPEN"));
		assertEquals(Type.feFENSTER, DeviceType.getType("HM-Sec-SCo", "STATE"));
		assertEquals(Type.siSCHLIESSER, DeviceType.getType("HM-SCI-3-FM", "STATE"));
		assertEquals(Type.klKLIMA, DeviceType.getType("HM-CC-TC", "SETPOINT"));
		// Two thermostat generations report different setpoint datapoints and map to distinct
		// types.
		assertEquals(Type.rtHEIZUNGSTELLER_NEU, DeviceType.getType("HM-CC-RT-DN", "SET_TEMPERATURE"));
		assertEquals(Type.rtHEIZUNGSTELLER_HMIP, DeviceType.getType("HmIP-eTRV-2", "SET_POINT_TEMPERATURE"));
		// Temperature sensors are recognised by the TEMPERATURE datapoint and also by
		// ACTUAL_TEMPERATURE.
		assertEquals(Type.teTEMPERATURE_AND_HUMIDITY, DeviceType.getType("HM-WDS40-TH-I-2", "TEMPERATURE"));
		assertEquals(Type.teTEMPERATURE_AND_HUMIDITY, DeviceType.getType("HmIP-STHO", "ACTUAL_TEMPERATURE"));
		assertEquals(Type.senrdREGENSENSOR, DeviceType.getType("HM-Sen-RD-O", "STATE"));
		assertEquals(Type.ledLED_STATUSANZEIGE, DeviceType.getType("HM-OU-LED16", "LED_STATUS"));
		assertEquals(Type.dsSTATUSANZEIGE, DeviceType.getType("HM-Dis-WM55", "STATE"));
		assertEquals(Type.goGONG, DeviceType.getType("HM-OU-CFM-Pl", "STATE"));
		assertEquals(Type.sfALARM_SIRENE, DeviceType.getType("HM-Sec-Sir-WM", "STATE"));
		assertEquals(Type.fbFERNBEDIENUNG, DeviceType.getType("HM-PB-2-WM55-2", "PRESS_SHORT"));
		assertEquals(Type.toTORMATIC, DeviceType.getType("HmIP-MOD-TM", "DOOR_COMMAND"));
		// the RGBW controller and the virtual lamps by datapoint
		assertEquals(Type.diDIMMER, DeviceType.getType("HM-LC-RGBW-WM", "LEVEL"));
		assertEquals(Type.rgbRGBW_COLOR, DeviceType.getType("HM-LC-RGBW-WM", "COLOR"));
		assertEquals(Type.rgbRGBW_PROGRAM, DeviceType.getType("HM-LC-RGBW-WM", "PROGRAM"));
		assertEquals(Type.virRGBW_COLOR, DeviceType.getType("VIR-LG-RGBW-DIM", "RGBW"));
		assertEquals(Type.virKELVIN, DeviceType.getType("VIR-LG-RGBW-DIM", "WHITE"));
		// unknown devices
		assertEquals(Type.teTEMPERATURE_AND_HUMIDITY, DeviceType.getType("XY-Sensor", "HUMIDITY"));
		// For an unknown device a HUMIDITY datapoint still classifies it, but STATE alone does
		// not.
		assertEquals(Type.unUNBEKANNT, DeviceType.getType("XY-Sensor", "STATE"));
		// A null type and datapoint give the unknown type instead of a NullPointerException.
		assertEquals(Type.unUNBEKANNT, DeviceType.getType(null, null));
	}

	@Test
	public void iconShowsOnOffInvertAndTheChosenIcon() {
		// A switch's icon follows its boolean value, and a dimmer at level 0.30 counts as on.
		assertEquals(R.drawable.an, Icon.getIcon("HM-LC-Sw1-Pl", "STATE", "true", "", false));
		assertEquals(R.drawable.aus, Icon.getIcon("HM-LC-Sw1-Pl", "STATE", "false", "", false));
		assertEquals(R.drawable.an, Icon.getIcon("HM-LC-Dim1T-Pl", "LEVEL", "0.30", "", false));
		// inverted window contact: closed (false) shows open
		assertEquals(R.drawable.fenster_auf, Icon.getIcon("HM-Sec-SC-2", "STATE", "false", "", true));
		// the icon chosen in the IconActivity
		assertEquals(R.drawable.bell_1, Icon.getIcon("HM-LC-Sw1-Pl", "STATE", "true", "imageButtonBell", false));
		// thermostat at 4.5 °C is off
		assertEquals(R.drawable.heizung_aus, Icon.getIcon("HM-CC-RT-DN", "SET_TEMPERATURE", "4.5", "", false));
		// A set temperature of 21.0 gives the normal heating icon.
		assertEquals(R.drawable.heizung, Icon.getIcon("HM-CC-RT-DN", "SET_TEMPERATURE", "21.0", "", false));
		// widgets: the dimmer after the conversion to percent, WinMatic locked
		assertEquals(R.drawable.an, Icon.getDeviceIcon(null, "com.dalvitro.homematic",
				new com.dalvitro.homematic.widget.model.Device(1, "101", "Device", "Licht", "50", "HM-LC-Dim1T-Pl",
						"LEVEL", "", false, "100")));
		// The display text "verriegelt" gives the closed-window icon; both widget cases pass null
		// as the first argument.
		assertEquals(R.drawable.fenster_zu, Icon.getDeviceIcon(null, "com.dalvitro.homematic",
				new com.dalvitro.homematic.widget.model.Device(2, "102", "Device", "Fenster", "verriegelt", "HM-Sec-Win",
						"LEVEL", "", false, "100")));
	}

	@Test
	public void rowTextsFollowTheValue() {
		// The models take Robolectric's application as their context.
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("Ein", new HMSwitch(dev("HM-LC-Sw1-Pl", "STATE", "true", "", false), ctx).getDescriptionValue());
		// The same value true reads "Aus" on this contact because its invert flag is set.
		assertEquals("Aus", new HMSwitch(dev("HM-SCI-3-FM", "STATE", "true", "", true), ctx).getDescriptionValue());
		// With an empty value, the row built with the extra argument "2" reads "Lüftung".
		assertEquals("L\u00fcftung", new HMTorMatic(dev("HmIP-MOD-TM", "DOOR_COMMAND", "", "", false), ctx, "2")
				.getDescriptionValue());
		// The Kelvin value loses its zero fraction and gains a K: "2700.000000" becomes "2700K".
		assertEquals("2700K", new VIRKelvin(dev("VIR-LG-RGBW-DIM", "WHITE", "2700.000000", "", false), ctx)
				.getDescriptionValue());
		// a colour row must give an integer, the screen parses it
		HMRgbwColor rgbw = new HMRgbwColor(dev("HM-LC-RGBW-WM", "COLOR", "100.000000", "", false), ctx);
		assertEquals("100", rgbw.getDescriptionValue());
		assertFalse(rgbw.isSevenColor());
		// The COLOR row of HM-LC-RGBW-WM is not a seven-colour device, while the HmIP-BSL row with
		// value 4 is.
		assertTrue(new HMRgbwColor(dev("HmIP-BSL", "COLOR", "4", "", false), ctx).isSevenColor());
	}

	@Test
	public void rgbwColoursAndPositionsConvertBothWays() {
		// On the controller's position scale, 100 is cyan and 200 is white; the seven-LED scale is
		// separate, and 4 on it is red.
		assertEquals(Color.CYAN, Helper.getRgbwColor(100));
		assertEquals(Color.WHITE, Helper.getRgbwColor(200));
		assertEquals(Color.RED, Helper.getRgbwColor7Leds(4));
		// virtual lamps: "rgb(r,g,b,w)"
		assertEquals(Color.rgb(255, 128, 0), Helper.getColorFromString("rgb(255,128,0,0)"));
		assertEquals("rgb(0,0,255,0)", Helper.getStringFromColor(Color.BLUE));
		// The fourth number is zero in both directions here, so only r, g and b are compared; an
		// empty string gives white instead of an error.
		assertEquals(Color.WHITE, Helper.getColorFromString(""));

		// the picker sends the position of the colour it was given, and 200 for white
		ColorPicker picker = new ColorPicker(RuntimeEnvironment.getApplication());
		// A position converted to a colour and back must round-trip: 37 in, 37 out.
		picker.setColor(Helper.getRgbwColor(37));
		assertEquals(37, picker.getPositionForHMRgbw());
		// White lies off the hue scale and maps to the separate position 200.
		picker.setColor(Color.WHITE);
		assertEquals(200, picker.getPositionForHMRgbw());

		// a touch on the ring straight below the centre picks hue 90 (position 50) and reports it
		final int[] reported = { 0 };
		// The one-element array lets the anonymous listener store the colour that the test reads
		// afterwards.
		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				reported[0] = color;
			}
		});
		// Measure specs of 0 are unspecified, so the view picks its own size; the square layout
		// puts the centre at size/2 on both axes.
		picker.measure(0, 0);
		int size = picker.getMeasuredWidth();
		picker.layout(0, 0, size, size);
		// The touch is placed using the wheel's radius dimension.
		float radius = picker.getResources().getDimension(R.dimen.color_wheel_radius);
		// Screen y grows downward, so the centre plus the radius is straight below it; the event
		// is a DOWN with meta state 0.
		picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, size / 2f, size / 2f + radius, 0));
		// The listener receives hue 90 at full saturation and value, and the picker keeps that
		// same colour as its own.
		assertEquals(Color.HSVToColor(new float[] { 90f, 1f, 1f }), reported[0]);
		assertEquals(reported[0], picker.getColor());
		// The position is fetched before it is read, so the value read matches the touched colour:
		// hue 90 gives 50.
		picker.fetchPositionForHMRgbw();
		assertEquals(50, picker.getPositionForHMRgbw());
	}
}
