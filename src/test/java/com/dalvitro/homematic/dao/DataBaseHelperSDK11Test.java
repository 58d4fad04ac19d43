/*
 * Tests the database helper against real SQLite under Robolectric, building input with small
 * helpers (list, channel, sysVar) and reading results back through the helper's getters or through
 * its static lists. The static DAOHelper.CCU_ID selects the CCU whose rows every call reads and
 * writes, so tests switch it to act as a second CCU. The static lists (HomeButtonList, the sysvar,
 * program and temp device lists) only hold what the last load call put in them, so each read is
 * preceded by the matching add or get call.
 */
package com.dalvitro.homematic.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalvitro.homematic.CcuList;
import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.CcuSettingsUtil;
import com.dalvitro.homematic.button.model.HomeButton;
import com.dalvitro.homematic.button.model.HomeButtonList;
import com.dalvitro.homematic.device.SubViews;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;
import com.dalvitro.xmlapi.model.Device;
import com.dalvitro.xmlapi.model.Favorite;
import com.dalvitro.xmlapi.model.Function;
import com.dalvitro.xmlapi.model.Program;
import com.dalvitro.xmlapi.model.State;
import com.dalvitro.xmlapi.model.SysVar;
import com.dalvitro.xmlapi.model.XmlApiValuesList;

/**
 * The rules the store rests on, through the real SQLite: CCUs stay apart, home buttons are copied
 * and reordered, the update-only and full loads of the XML-API lists, the selections of the device
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperSDK11Test {

	private Context ctx;

	/**
	 * CCU_ID is a static field that outlives a single test, so it is set back to 1 before each
	 * test; otherwise a test that switched to CCU 2 would leave the next test writing to it.
	 */
	@Before
	public void firstCcu() {
		ctx = RuntimeEnvironment.getApplication();
		DAOHelper.CCU_ID = 1;
	}

	/**
	 * Wraps the values in the order given; called with no values it yields an empty list, which
	 * the tests use to stand for a failed request.
	 */
	private static XmlApiValuesList list(Object... values) {
		XmlApiValuesList list = new XmlApiValuesList();
		for (Object v : values)
			list.getList().add(v);
		return list;
	}

	/**
	 * Reads idTypeValue in triples of datapoint ise id, type and value, e.g. channel("Licht",
	 * "500", "1001", "STATE", "true") gives one datapoint with ise id 1001, type STATE, value true
	 * and the name "BidCos-RF.LEQ500:1.STATE". A length that is not a multiple of three runs past
	 * the array and throws.
	 */
	private static State channel(String name, String iseId, String... idTypeValue) {
		State state = new State(name, iseId);
		for (int i = 0; i < idTypeValue.length; i += 3) {
			state.getDatapoints().add(new State.Datapoint("BidCos-RF.LEQ" + iseId + ":1." + idTypeValue[i + 1], idTypeValue[i + 1],
					idTypeValue[i], idTypeValue[i + 2], "2", "", "100", "7"));
		}
		return state;
	}

	/**
	 * Every sysvar gets the value list "aus;an;auto"; the test below expects value "2" to resolve
	 * to "auto", the third entry.
	 */
	private static SysVar sysVar(int id, String name, String value) {
		return new SysVar(name, id, value, "aus;an;auto", "", "", "", "", "16", "", true, "100", "", "");
	}

	/**
	 * Reloads HomeButtonList for the current CCU_ID before reading it, since the static list would
	 * otherwise still show an earlier load.
	 */
	private static List<String> buttonNames(Context ctx) {
		DataBaseHelperSDK11.addHomeButtonToButtonList(ctx);
		List<String> names = new ArrayList<String>();
		for (HomeButton b : HomeButtonList.getList())
			names.add(b.getName());
		return names;
	}

	@Test
	public void rowsOfOneCcuStayApartFromAnother() {
		CcuSettingsUtil util = new CcuSettingsUtil(ctx);
		CcuModel first = util.createNewCcu();
		first.setName("Haus");
		util.saveNewCcu(first);
		CcuModel second = util.createNewCcu();
		second.setName("Ferienhaus");
		util.saveNewCcu(second);
		// The ids are handed out in order of saving, so the first CCU has id 1 and the second has
		// id 2.
		assertEquals(2, second.getId());

		util.activateCcu(first);
		DataBaseHelperSDK11.insertHomeButton(ctx, "Licht", "Actuators", "1001");
		DataBaseHelperSDK11.insertAndUpdateState(ctx, false, list(channel("Licht", "500", "1001", "STATE", "true")));
		DataBaseHelperSDK11.insertAndUpdateSysVar(ctx, false, list(sysVar(950, "Modus", "1")), "Home24", "pkg", null);
		DataBaseHelperSDK11.setOrUpdateIcon(ctx, "1001", "imageButtonLicht");

		// Activating sets CCU_ID and also stores the id under "ccuId" in the default shared
		// preferences, as the next two asserts check.
		util.activateCcu(second);
		assertEquals(2, DAOHelper.CCU_ID);
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("ccuId", 0));
		assertTrue(buttonNames(ctx).isEmpty());
		// Unknown datapoints read as an empty string, while an unknown sysvar reads as null.
		assertEquals("", DataBaseHelperSDK11.getStateTypeFromDatatpointIseID(ctx, "1001"));
		assertEquals("", DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(ctx, "1001"));
		assertNull(DataBaseHelperSDK11.getSysVar(ctx, "950"));
		DataBaseHelperSDK11.addIconToIconList(ctx);
		assertTrue(DataBaseHelperSDK11.getIconList().isEmpty());
		CcuList others = new CcuList();
		// Returns how many CCUs besides the active one exist and fills the given list with them.
		assertEquals(1, DataBaseHelperSDK11.getCcuWithoutActiveCCU(ctx, others));
		assertEquals("Haus", others.getStringNameList().get(0));

		// deleting the other CCU takes its rows along
		DataBaseHelperSDK11.deleteCcu(ctx, first.getId());
		// Switching back to the deleted CCU's id shows that its rows are removed, not merely
		// hidden behind CCU 2.
		DAOHelper.CCU_ID = first.getId();
		assertTrue(buttonNames(ctx).isEmpty());
		assertEquals("", DataBaseHelperSDK11.getStateTypeFromDatatpointIseID(ctx, "1001"));
		CcuList all = new CcuList();
		assertEquals(1, DataBaseHelperSDK11.getCcu(ctx, all));
		assertEquals(2, all.getCcuList().get(0).getId());
	}

	@Test
	public void homeButtonsAreCopiedToAnotherCcuAndKeepTheirOrderAfterAMove() {
		for (String name : new String[] { "A", "B", "C", "D" })
			DataBaseHelperSDK11.insertHomeButton(ctx, name, "Room", "");
		DataBaseHelperSDK11.addHomeButtonToButtonList(ctx);
		// Ids are taken right after a fresh load, where the list is in insertion order, so index 0
		// is A and index 3 is D.
		int a = HomeButtonList.getList().get(0).getId();
		int d = HomeButtonList.getList().get(3).getId();
		DataBaseHelperSDK11.updateHomeButtonText(ctx, a, "Alpha");

		// The arguments are button id, old position and new position; moving A from 0 to 2 shifts
		// B and C up one place: A B C D becomes B C A D. Names stay A–D because renaming only
		// changes the button text.
		DataBaseHelperSDK11.updateHomeButtonDragNDrop(ctx, a, 0, 2);
		assertEquals(List.of("B", "C", "A", "D"), buttonNames(ctx));
		DataBaseHelperSDK11.updateHomeButtonDragNDrop(ctx, d, 3, 0);
		assertEquals(List.of("D", "B", "C", "A"), buttonNames(ctx));
		// Deleting D closes its gap, and the new button E goes to the end: B C A E.
		DataBaseHelperSDK11.deleteHomeButton(ctx, d);
		DataBaseHelperSDK11.insertHomeButton(ctx, "E", "Room", "");
		assertEquals(List.of("B", "C", "A", "E"), buttonNames(ctx));

		DAOHelper.CCU_ID = 2;
		// X exists on CCU 2 before the copy, so the copied buttons have to land behind it.
		DataBaseHelperSDK11.insertHomeButton(ctx, "X", "Room", "");
		DAOHelper.CCU_ID = 1;
		// Copies the active CCU's buttons to CCU 2 and leaves CCU 1's own list unchanged; the copy
		// keeps the order and the button text, so A at index 3 still reads "Alpha".
		DataBaseHelperSDK11.copyHomeButton(ctx, 2);
		assertEquals(List.of("B", "C", "A", "E"), buttonNames(ctx));
		DAOHelper.CCU_ID = 2;
		assertEquals(List.of("X", "B", "C", "A", "E"), buttonNames(ctx));
		assertEquals("Alpha", HomeButtonList.getList().get(3).getButtonText());
	}

	@Test
	public void statesUpdateOnlyChangesValuesAndFullLoadReplaces() {
		DataBaseHelperSDK11.insertAndUpdateState(ctx, false,
				list(channel("Licht", "500", "1001", "STATE", "false"), channel("Dimmer", "600", "2001", "LEVEL", "0.000000")));

		// update only: the known datapoint gets its value, an unknown one is not added
		DataBaseHelperSDK11.insertAndUpdateState(ctx, true,
				list(channel("Licht", "500", "1001", "STATE", "true"), channel("Neu", "700", "3001", "STATE", "true")));
		// The update-only load only changed the known datapoint 1001 to "true"; the unknown 3001
		// was not added.
		assertEquals("true", DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(ctx, "1001"));
		assertEquals("", DataBaseHelperSDK11.getStateTypeFromDatatpointIseID(ctx, "3001"));

		// an event of the RPC push finds the datapoint by its name
		DataBaseHelperSDK11.updateStateFromRPC(ctx, "BidCos-RF.LEQ600:1", "LEVEL", "0.5");
		assertEquals("0.5", DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(ctx, "2001"));

		// a failed request (empty list) keeps the rows; a full load replaces them
		DataBaseHelperSDK11.insertAndUpdateState(ctx, false, list());
		// An empty full load is treated as a failed request and leaves the rows in place.
		assertEquals("LEVEL", DataBaseHelperSDK11.getStateTypeFromDatatpointIseID(ctx, "2001"));
		DataBaseHelperSDK11.insertAndUpdateState(ctx, false, list(channel("Neu", "700", "3001", "STATE", "true")));
		// A non-empty full load replaces every state row, so 2001 is gone and only one device row
		// remains.
		assertEquals("", DataBaseHelperSDK11.getStateTypeFromDatatpointIseID(ctx, "2001"));
		assertEquals(1, DataBaseHelperSDK11.getDeviceList(ctx, null).getCount());
	}

	@Test
	public void sysvarsUpdateOnlyChangesValuesAndFullLoadReplaces() {
		DataBaseHelperSDK11.insertAndUpdateSysVar(ctx, false, list(sysVar(950, "Modus", "1"), sysVar(951, "Alt", "0")), "Home24", "pkg", null);

		// Update only: 950 takes the new value 2 but keeps its stored name "Modus", and the
		// unknown 952 is not inserted.
		DataBaseHelperSDK11.insertAndUpdateSysVar(ctx, true, list(sysVar(950, "anders", "2"), sysVar(952, "Neu", "0")), "Home24", "pkg", null);
		SysVar modus = DataBaseHelperSDK11.getSysVar(ctx, "950");
		assertEquals("2", modus.getValue());
		assertEquals("Modus", modus.getName());
		assertEquals("auto", modus.getValueOfValueList());
		assertNull(DataBaseHelperSDK11.getSysVar(ctx, "952"));

		// Sets a single sysvar's value directly; the stored value list is left as it was.
		DataBaseHelperSDK11.updateTableSysvar(ctx, "950", "0");
		assertEquals("0", DataBaseHelperSDK11.getSysVar(ctx, "950").getValue());
		assertEquals("aus;an;auto", DataBaseHelperSDK11.getSysvarValueList(ctx, "950"));

		DataBaseHelperSDK11.insertAndUpdateSysVar(ctx, false, list(), "Home24", "pkg", null);
		assertEquals(2, countSysvars());
		// The full load with only 952 drops 950 and 951, so 951 reads as null with an empty value
		// list, and one sysvar remains.
		DataBaseHelperSDK11.insertAndUpdateSysVar(ctx, false, list(sysVar(952, "Neu", "0")), "Home24", "pkg", null);
		assertNull(DataBaseHelperSDK11.getSysVar(ctx, "951"));
		assertEquals("", DataBaseHelperSDK11.getSysvarValueList(ctx, "951"));
		assertEquals(1, countSysvars());
	}

	/**
	 * Reloads the static sysvar list for the package before counting it, so the count reflects
	 * what is stored now.
	 */
	private int countSysvars() {
		DataBaseHelperSDK11.getSysvar(ctx, "pkg");
		return DataBaseHelperSDK11.getSysVarList().size();
	}

	@Test
	public void getDeviceLoadsTheChannelsOfARoomFunctionOrFavourite() {
		Device switchActor = new Device("Schaltaktor", "400", "LEQ500", "BidCos-RF", "HM-LC-Sw2-FM");
		switchActor.getChannels().add(new Device.Channel("Licht", "500", "LEQ500:1", "1", "RECEIVER", true, true));
		switchActor.getChannels().add(new Device.Channel("Steckdose", "600", "LEQ500:2", "2", "RECEIVER", true, false));
		DataBaseHelperSDK11.insertDevice(ctx, list(switchActor));
		DataBaseHelperSDK11.insertAndUpdateState(ctx, false,
				list(channel("Licht", "500", "1001", "STATE", "true"), channel("Steckdose", "600", "2001", "STATE", "false")));
		Function wohnzimmer = new Function("Wohnzimmer", "10");
		wohnzimmer.getChannelIds().add("500");
		Function kueche = new Function("Küche", "11");
		kueche.getChannelIds().add("600");
		// Rooms map channels to places: Wohnzimmer holds channel 500 and Küche holds channel 600.
		DataBaseHelperSDK11.insertRoom(ctx, list(wohnzimmer, kueche));
		Function licht = new Function("Licht", "20");
		licht.getChannelIds().add("500");
		licht.getChannelIds().add("600");
		DataBaseHelperSDK11.insertFunction(ctx, list(licht));
		Favorite abend = new Favorite("Abend", "30");
		abend.getChannels().add(new Favorite.Channel("600", "Steckdose", "CHANNEL"));
		abend.getChannels().add(new Favorite.Channel("900", "Kino", "PROGRAM"));
		abend.getChannels().add(new Favorite.Channel("950", "Modus", "SYSVAR"));
		DataBaseHelperSDK11.insertFavorite(ctx, list(abend));
		DataBaseHelperSDK11.insertAndUpdateProgram(ctx, false, list(new Program("900", "Kino", "", true, true, true, "0")));
		DataBaseHelperSDK11.insertAndUpdateSysVar(ctx, false, list(sysVar(950, "Modus", "1")), "Home24", "pkg", null);
		DataBaseHelperSDK11.setOrUpdateIcon(ctx, "1001", "imageButtonLicht");
		// Only Steckdose's datapoint 2001 is marked inverted, so Licht's row must read as not
		// inverted.
		DataBaseHelperSDK11.updateStateInvert(ctx, "2001", true);

		// Loads the room's channels into the static temp device list. Each row joins the channel
		// with its device type, state datapoint, value and icon; Wohnzimmer yields only Licht.
		DataBaseHelperSDK11.getDevice(ctx, "Room", "Wohnzimmer", "pkg", 5);
		List<TempSqlDevice> devices = DataBaseHelperSDK11.getTempSqlDeviceList();
		assertEquals(1, devices.size());
		TempSqlDevice dev = devices.get(0);
		assertEquals("Licht", dev.getChannelName());
		assertEquals("500", dev.getChannelId());
		assertEquals("1001", dev.getStateId());
		assertEquals("HM-LC-Sw2-FM", dev.getDeviceType());
		assertTrue(dev.isOperate());
		assertEquals("imageButtonLicht", dev.getIcon());
		assertEquals("true", dev.getStateValue());
		assertFalse(dev.isInvert());
		// The room has no program, so the program list stays empty.
		assertTrue(DataBaseHelperSDK11.getProgramList().isEmpty());

		// The function holds both channels, so two rows result.
		DataBaseHelperSDK11.getDevice(ctx, "Function", "Licht", "pkg", 5);
		assertEquals(2, DataBaseHelperSDK11.getTempSqlDeviceList().size());
		assertEquals("Licht", DataBaseHelperSDK11.getFunctionFromDatatpointIseID(ctx, "2001"));

		// In a favourite, the channel entry becomes a device row, while the program 900 and the
		// sysvar 950 go to their own lists.
		DataBaseHelperSDK11.getDevice(ctx, "Favorite", "Abend", "pkg", 5);
		dev = DataBaseHelperSDK11.getTempSqlDeviceList().get(0);
		assertEquals(1, DataBaseHelperSDK11.getTempSqlDeviceList().size());
		assertEquals("2001", dev.getStateId());
		assertFalse(dev.isOperate());
		assertTrue(dev.isInvert());
		assertEquals("Kino", DataBaseHelperSDK11.getProgramList().get(0).getName());
		assertEquals(950, DataBaseHelperSDK11.getSysVarList().get(0).getId());

		SubViews rooms = new SubViews();
		DataBaseHelperSDK11.addRoomToViewSupList(ctx, rooms);
		// Küche comes first although it was inserted second; "url" holds the room id, here 10 for
		// Wohnzimmer.
		assertEquals("Küche", rooms.get(0).get("Name"));
		assertEquals("10", rooms.get(1).get("url"));
		assertEquals("Abend", DataBaseHelperSDK11.getFavorits(ctx)[0]);
	}
}
