/*
 * Feeds XML-API answer bodies to each content handler through a JDK SAX reader and checks the
 * model objects the handler puts into the shared queue. Each body gets an ISO-8859-1 declaration
 * and is encoded as ISO-8859-1 bytes before it is parsed. Every handler here is built on the same
 * queue field, so a test that parses more than once clears the queue before each further parse.
 * Two steps change the default locale to check how placeholders are translated, and the After
 * method sets it back.
 */
package com.dalvitro.xmlapi.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvitro.xmlapi.model.Device;
import com.dalvitro.xmlapi.model.Favorite;
import com.dalvitro.xmlapi.model.Function;
import com.dalvitro.xmlapi.model.Program;
import com.dalvitro.xmlapi.model.State;
import com.dalvitro.xmlapi.model.SysVar;
import com.dalvitro.xmlapi.model.SystemNotification;
import com.dalvitro.xmlapi.model.SystemProtocolRow;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The XML-API answers through the handlers, read as Parser reads them (JDK SAX, ISO-8859-1 bytes). */
public class XmlApiHandlerTest {

	/**
	 * Read when JUnit creates the test object, which it does once per test method, so
	 * restoreLocale undoes the setDefault calls of that test before the next one runs.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * Shared by the handlers and by parse, which returns its contents rather than anything the
	 * handler itself returns.
	 */
	private final XmlApiValuesQueue queue = new XmlApiValuesQueue();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * The declaration and the byte encoding both say ISO-8859-1, so a raw "ü" or "°" in a body
	 * reaches the handler as the same character. A character reference such as &#252; gives the
	 * same "ü".
	 */
	private ArrayList<Object> parse(ContentHandler handler, String body) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + body;
		// The parser gets bytes, not a Reader, so it decodes them itself as the declaration says.
		reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1))));
		return queue.getArrayList();
	}

	@Test
	public void devicesWithChannelsAndStatesWithDatapoints() throws Exception {
		// The second device has no address attribute and no channels, to check the defaults.
		ArrayList<Object> devices = parse(new DeviceXMLHandler(queue), "<deviceList>"
				+ "<device name='Deckenlicht K&#252;che' address='NEQ0000002' ise_id='1200' interface='BidCos-RF' device_type='HM-LC-Dim1T-FM'>"
				+ "<channel name='HM-LC-Dim1T-FM NEQ0000002:0' address='NEQ0000002:0' ise_id='1210' direction='UNKNOWN' index='0' visible='' operate=''/>"
				+ "<channel name='Deckenlicht Küche' address='NEQ0000002:1' ise_id='1220' direction='RECEIVER' index='1' visible='true' operate='true'/>"
				+ "</device><device name='Taster' ise_id='1800' device_type='HM-PB-2-WM55'/></deviceList>");
		// Channels stay inside their device and are not queued as entries of their own.
		assertEquals(2, devices.size());
		Device dimmer = (Device) devices.get(0);
		// The name attribute was written as "K&#252;che" and is compared with a literal "ü".
		assertEquals("Deckenlicht Küche", dimmer.getName());
		assertEquals("1200", dimmer.getIseId());
		assertEquals("HM-LC-Dim1T-FM", dimmer.getType());
		assertEquals(2, dimmer.getChannels().size());
		// operate='' reads as false.
		assertFalse(dimmer.getChannels().get(0).isOperate());
		Device.Channel channel = dimmer.getChannels().get(1);
		assertEquals("Deckenlicht Küche", channel.getName());
		assertEquals("NEQ0000002:1", channel.getAddress());
		assertTrue(channel.isVisible() && channel.isOperate());
		// A missing address attribute gives "" and not null.
		assertEquals("", ((Device) devices.get(1)).getAddress());

		queue.clear();
		// The state list queues one State per channel, so this device with two channels gives two
		// entries.
		ArrayList<Object> states = parse(new StateXMLHandler(queue), "<stateList><device name='Heizung Bad' ise_id='1400'>"
				+ "<channel name='Heizung Bad' ise_id='1450'>"
				+ "<datapoint name='BidCos-RF.NEQ0000004:4.SET_TEMPERATURE' type='SET_TEMPERATURE' ise_id='1452' value='21.000000' valuetype='4' valueunit='°C' timestamp='1714550400' operations='7'/>"
				+ "<datapoint name='BidCos-RF.NEQ0000004:4.MANU_MODE' type='MANU_MODE' ise_id='1457' value='' valuetype='4' timestamp='0'/>"
				+ "</channel><channel name='Heizung Bad:0' ise_id='1410'/></device></stateList>");
		assertEquals(2, states.size());
		State state = (State) states.get(0);
		assertEquals("Heizung Bad", state.getName());
		assertEquals("1450", state.getIseId());
		State.Datapoint setPoint = state.getDatapoints().get(0);
		assertEquals("SET_TEMPERATURE", setPoint.getType());
		// The value stays the raw string "21.000000"; it is not parsed as a number.
		assertEquals("21.000000", setPoint.getValue());
		assertEquals("°C", setPoint.getValueUnit());
		assertEquals("7", setPoint.getOperations());
		State.Datapoint manual = state.getDatapoints().get(1);
		// An empty value attribute and a missing valueunit attribute both read as "".
		assertEquals("", manual.getValue());
		assertEquals("", manual.getValueUnit());
		// A channel without datapoints still gives a State, with an empty datapoint list.
		assertTrue(((State) states.get(1)).getDatapoints().isEmpty());
	}

	@Test
	public void roomFunctionAndSysvarPlaceholdersAreTranslated() throws Exception {
		// Set before parsing because the room handler translates the name while it reads it.
		Locale.setDefault(Locale.GERMANY);
		ArrayList<Object> rooms = parse(new RoomXMLHandler(queue), "<roomList>"
				+ "<room name='${roomKitchen}' ise_id='1002'><channel ise_id='1220'/><channel ise_id='1620'/></room>"
				+ "<room name='Flur' ise_id='1005'/></roomList>");
		Function kitchen = (Function) rooms.get(0);
		// Under Locale.GERMANY the placeholder ${roomKitchen} comes out as "Küche".
		assertEquals("Küche", kitchen.getName());
		// The channel ids are kept in the order of the document.
		assertEquals("[1220, 1620]", kitchen.getChannelIds().toString());
		// A name without a placeholder is passed on unchanged.
		assertEquals("Flur", ((Function) rooms.get(1)).getName());

		queue.clear();
		Function light = (Function) parse(new FunctionXMLHandler(queue), "<functionList>"
				+ "<function name='${funcLight}' description='' ise_id='1011'><channel address='NEQ0000001:1' ise_id='1120'/></function>"
				+ "</functionList>").get(0);
		assertEquals("Licht", light.getName());
		assertEquals("1011", light.getIseId());
		assertEquals("[1120]", light.getChannelIds().toString());

		queue.clear();
		// With Locale.US the same kind of placeholder gives the English text, as the next asserts
		// show.
		Locale.setDefault(Locale.US);
		SysVar presence = (SysVar) parse(new SysvarXMLHandler(queue), "<systemVariables>"
				+ "<systemVariable name='${sysVarPresence}' value='true' value_list='' ise_id='2001' type='2' subtype='2' visible='true' timestamp='1714550400'"
				+ " value_name_0='${sysVarPresenceNotPresent}' value_name_1='${sysVarPresencePresent}'/></systemVariables>").get(0);
		assertEquals("Presence", presence.getName());
		// The value_name attributes are translated as well, not only the name.
		assertEquals("not present", presence.getValueName0());
		assertEquals("present", presence.getValueName1());
	}

	@Test
	public void sysvarsOfEachType() throws Exception {
		// One variable each of types 2, 4, 16 and 20, plus a second type-16 variable whose value
		// has no entry in its value list.
		ArrayList<Object> vars = parse(new SysvarXMLHandler(queue), "<systemVariables>"
				+ "<systemVariable name='Urlaub' value='false' ise_id='2002' type='2' subtype='2' visible='true' value_name_0='nein' value_name_1='ja'/>"
				+ "<systemVariable name='Solltemperatur Nacht' value='17.500000' ise_id='2003' min='5.000000' max='30.000000' unit='°C' type='4' subtype='0' visible='false'/>"
				+ "<systemVariable name='Szene' value='1' value_list='Aus;Fernsehen;Lesen' ise_id='2004' type='16' subtype='29' visible='true'/>"
				+ "<systemVariable name='Szene alt' value='7' value_list='Aus;Fernsehen' ise_id='2006' type='16' subtype='29' visible='true'/>"
				+ "<systemVariable name='Notiz' value='Müll &amp; Glas' value_list='' ise_id='2005' type='20' subtype='11' visible='true'/>"
				+ "</systemVariables>");
		assertEquals(5, vars.size());
		SysVar logic = (SysVar) vars.get(0);
		// getId gives the ise_id as an int, while getType below keeps the type as a string.
		assertEquals(2002, logic.getId());
		assertEquals("2", logic.getType());
		assertEquals("ja", logic.getValueName1());
		SysVar number = (SysVar) vars.get(1);
		assertEquals("4", number.getType());
		assertEquals("17.500000", number.getValue());
		assertEquals("°C", number.getUnit());
		assertEquals("30.000000", number.getMax());
		assertFalse(number.isVisible());
		// The number variable has no value_text attribute, so its text is "".
		assertEquals("", number.getValueText());
		// Value "1" picks the entry at index 1 of "Aus;Fernsehen;Lesen" (indexes count from 0),
		// which is "Fernsehen".
		assertEquals("Fernsehen", ((SysVar) vars.get(2)).getValueOfValueList());
		// Value 7 lies beyond the two entries of "Aus;Fernsehen", and the raw value "7" comes back
		// instead.
		assertEquals("7", ((SysVar) vars.get(3)).getValueOfValueList());
		SysVar text = (SysVar) vars.get(4);
		assertEquals("20", text.getType());
		// The entity &amp; in the attribute is decoded to "&".
		assertEquals("Müll & Glas", text.getValue());
	}

	@Test
	public void favoritesProgramsNotificationsAndProtocol() throws Exception {
		Favorite evening = (Favorite) parse(new FavoriteXMLHandler(queue), "<favoriteList><favorite name='Abends' ise_id='1021'>"
				+ "<channel ise_id='1120' name='Stehlampe' type='CHANNEL' not_can_use='true'/>"
				+ "<channel ise_id='2101' name='Alles aus' type='PROGRAM' not_can_use='true'/>"
				+ "<channel ise_id='2001' name='Anwesenheit' type='SYSVAR' not_can_use='true'/>"
				+ "</favorite></favoriteList>").get(0);
		assertEquals("Abends", evening.getName());
		assertEquals("1021", evening.getId());
		// All three entries are kept whatever their type, even though each one has
		// not_can_use='true'.
		assertEquals(3, evening.getChannels().size());
		assertEquals("PROGRAM", evening.getChannels().get(1).getType());
		assertEquals("2001", evening.getChannels().get(2).getIseId());

		queue.clear();
		ArrayList<Object> programs = parse(new ProgramXMLHandler(queue), "<programList>"
				+ "<program id='2101' active='true' timestamp='0' name='Alles aus' description='' visible='true' operate='true'/>"
				+ "<program id='2103' active='false' timestamp='1714550400' name='Nacht' description='' visible='false' operate='false'/>"
				+ "<program id='2104' active='true' timestamp='' name='Alt'/></programList>");
		Program night = (Program) programs.get(1);
		assertEquals("2103", night.getId());
		// All three flags are read from the explicit 'false' attributes.
		assertFalse(night.isActive() || night.isVisible() || night.isOperate());
		Program old = (Program) programs.get(2);
		// This program has no visible or operate attributes, and both default to true, unlike the
		// empty operate of a channel, which reads as false.
		assertTrue(old.isVisible() && old.isOperate());

		queue.clear();
		SystemNotification lowbat = (SystemNotification) parse(new SystemNotificationXMLHandler(queue), "<systemNotification>"
				+ "<notification ise_id='1814' name='BidCos-RF.NEQ0000008:0.LOWBAT' type='LOWBAT' timestamp='1714550400'/>"
				+ "</systemNotification>").get(0);
		assertEquals("1814", lowbat.getId());
		assertEquals("LOWBAT", lowbat.getType());
		// The timestamp is kept as the string from the attribute.
		assertEquals("1714550400", lowbat.getTimestamp());

		queue.clear();
		// The records element does not produce a row, so only the two row elements are queued.
		ArrayList<Object> rows = parse(new SystemProtocolXMLHandler(queue), "<systemProtocol><records start='0' show='2' count='2'/>"
				+ "<row datetime='2024-05-01 08:02:41' names='Heizung Bad' values='21.0 °C' timestamp='1714543361'/>"
				+ "<row datetime='2013-01-10 09:07:04' names='Fenster Küche' values='offen'/></systemProtocol>");
		assertEquals(2, rows.size());
		SystemProtocolRow heating = (SystemProtocolRow) rows.get(0);
		assertEquals("Heizung Bad", heating.getNames());
		assertEquals("21.0 °C", heating.getValues());
		assertEquals("1714543361", heating.getTimestamp());
		// A row without a timestamp attribute gives "".
		assertEquals("", ((SystemProtocolRow) rows.get(1)).getTimestamp());
	}
}
