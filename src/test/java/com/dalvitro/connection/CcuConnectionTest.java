/*
 * Tests CcuConnection against a small HttpServer that each test starts on a free local port and
 * stops afterwards. The handler records every request in the requests queue and answers each one
 * with the same ISO-8859-1 roomList body, or with 404 for paths ending in missing.cgi. connect()
 * stores a CcuModel in Home24SharedPreferences before it builds the CcuConnection and calls
 * fetchCCUIp, so the stored address is what the connection uses. The tests cover URL building,
 * percent-encoding, the Authorization header, request paths, the toasts from checkCCU and SAX
 * parsing of an answer.
 */
package com.dalvitro.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The connection to the active CCU: the URL from the stored address, the value encoding and the
 * HTTP requests against a small in-test server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CcuConnectionTest {

	private Context context;
	private HttpServer server;
	/** Every request the server got: "path?query|Authorization header". */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which the tests read back through
		// server.getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getRawPath();
				String query = exchange.getRequestURI().getRawQuery();
				// When no Authorization header is sent, getFirst gives null and the string ends in
				// "|null", which the no-user assertion relies on.
				requests.add(path + (query == null ? "" : "?" + query) + "|" + exchange.getRequestHeaders().getFirst("Authorization"));
				// The body is encoded as ISO-8859-1 to match its XML declaration, so the parser
				// test can expect "Küche" back unchanged.
				byte[] body = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><roomList><room name=\"Küche\"/></roomList>".getBytes("ISO-8859-1");
				// The 404 for missing.cgi is what drives the SAXException case in the parser test.
				exchange.sendResponseHeaders(path.endsWith("missing.cgi") ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private CcuConnection connect(String ip, String user, String myHomeId, boolean ssl, boolean myHomeActive) {
		new Home24SharedPreferences(context).setCcuConnection(
				new CcuModel(3, "Test", ip, user, "geheim", myHomeId, "mh", "mhpass", ssl, myHomeActive));
		CcuConnection connection = new CcuConnection(context, "XML-API", 2000);
		// fetchCCUIp reads the model stored just above, so the preferences must be written first;
		// each connect() call overwrites the previous model.
		connection.fetchCCUIp();
		return connection;
	}

	@Test
	public void urlIsBuiltFromTheActiveAddress() {
		assertEquals("http://127.0.0.1:8181/addons/xmlapi/version.cgi",
				connect("127.0.0.1:8181", "", "", false, false).getUrl("/addons/xmlapi/version.cgi"));
		assertEquals("http://127.0.0.1/a.cgi", connect(" 127.0.0.1 ", "", "", true, false).getUrl("/a.cgi"));
		// An explicit https scheme in the address is kept even with the ssl flag off, and the
		// trailing slash is dropped before the path is appended.
		assertEquals("https://127.0.0.1:8443/a.cgi", connect("https://127.0.0.1:8443/", "", "", false, false).getUrl("/a.cgi"));
		// MyHome active: its address and SSL setting replace the CCU address.
		CcuConnection myHome = connect("127.0.0.1:8181", "", "127.0.0.1:9443", true, true);
		assertEquals("https://127.0.0.1:9443/a.cgi", myHome.getUrl("/a.cgi"));
		assertEquals("127.0.0.1:9443", myHome.getCcuIp());
		// The id is the first CcuModel constructor argument stored by connect(), here 3.
		assertEquals(3, myHome.getCCUId());
	}

	@Test
	public void hexDecodePercentEncodesValuesInIso88591() {
		assertEquals("21.5", CcuConnection.getHexDecode("21.5"));
		// Each non-ASCII character becomes a single ISO-8859-1 byte, for example ü gives %FC and
		// the space gives %20, rather than a two-byte sequence.
		assertEquals("K%FCche%20%C4%D6%DC%DF", CcuConnection.getHexDecode("Küche ÄÖÜß"));
		// Characters that carry meaning in a URL are encoded as well, so a value cannot end the
		// query or add parameters.
		assertEquals("a%26b%3Dc%2Bd%2F%3F%23%25", CcuConnection.getHexDecode("a&b=c+d/?#%"));
	}

	@Test
	public void checkSendsAuthAndRequestsReachTheCcu() throws Exception {
		String address = "127.0.0.1:" + server.getAddress().getPort();
		CcuConnection connection = connect(address, "admin", "", false, false);
		// checkCCUTask makes its request while the test waits; poll waits up to 60 seconds for the
		// server thread to record it.
		assertTrue(connection.checkCCUTask());
		// "admin:geheim" in Base64
		assertEquals("/addons/xmlapi/version.cgi|Basic YWRtaW46Z2VoZWlt", requests.poll(60, TimeUnit.SECONDS));

		connection.runProgram("4711");
		assertEquals("/addons/xmlapi/runprogram.cgi?program_id=4711|Basic YWRtaW46Z2VoZWlt", requests.poll(60, TimeUnit.SECONDS));

		// Without a user no Authorization header is sent.
		connect("http://" + address, "", "", false, false).sendRequest("/addons/xmlapi/statechange.cgi?ise_id=1&new_value=" + CcuConnection.getHexDecode("an aus"));
		assertEquals("/addons/xmlapi/statechange.cgi?ise_id=1&new_value=an%20aus|null", requests.poll(60, TimeUnit.SECONDS));

		// checkCCU checks on its own thread and shows the toast on the main looper
		connection.checkCCU();
		Fixture.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("CCU: " + address + " connected", ShadowToast.getTextOfLatestToast());

		// After the server stops, the same connection reports failure, and so does an empty
		// address.
		server.stop(0);
		assertFalse(connection.checkCCUTask());
		assertFalse(connect("", "", "", false, false).checkCCUTask());
		// The reset clears the earlier "connected" toast, so that waitFor below ends only on the
		// new one.
		ShadowToast.reset();
		connection.checkCCU();
		Fixture.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("CCU: " + address + " not connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parserConnectionReadsIso88591AndReportsErrorsAsSaxException() throws Exception {
		CcuConnection connection = connect("127.0.0.1:" + server.getAddress().getPort(), "", "", false, false);
		final StringBuilder names = new StringBuilder();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if ("room".equals(qName)) {
					names.append(attributes.getValue("name"));
				}
			}
		});
		// The parser reads the body served for roomlist.cgi and collects the name attribute of
		// each room.
		connection.isParserConnection(reader, "", "/addons/xmlapi/roomlist.cgi");
		assertEquals("Küche", names.toString());
		try {
			// The same reader is reused, and the 404 answer must surface as a SAXException rather
			// than as an empty parse.
			connection.isParserConnection(reader, "", "/addons/xmlapi/missing.cgi");
			fail("a 404 must end in a SAXException");
		} catch (SAXException expected) {
		}
	}
}
