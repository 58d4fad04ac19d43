/*
 * Plays the CCU side of the push over a loopback socket. The test writes a raw HTTP POST whose
 * system.multicall body is encoded in ISO-8859-1, lets XMLRPCServer read the method call from the
 * accepted socket, and checks the decoded event parameters. It then has the server answer and
 * reads that reply from the client end. A fresh server socket is opened before each test and
 * closed after it.
 */
package org.xmlrpc.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The push of the CCU as the CCU sends it: a system.multicall of event calls with every value type,
 * read from the socket the way the RPC service reads it, and the answer the service sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLRPCTransportTest {

	private ServerSocket serverSocket;

	@Before
	public void listen() throws Exception {
		serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void close() throws Exception {
		serverSocket.close();
	}

	/** The CCU writes ISO-8859-1, indents, and sends strings without type. */
	@Test
	public void ccuStyleCallIsReadAndAnswered() throws Exception {
		// Covers an untyped string, boolean, i4, a typed string holding a non-ASCII character and
		// an entity, an empty value and nil.
		String xml = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<methodCall>\n <methodName>system.multicall</methodName>\n"
				+ " <params><param><value><array><data>\n  <value><struct>\n   <member><name>methodName</name><value>event</value></member>\n"
				+ "   <member><name>params</name><value><array><data>\n    <value>Home24</value><value>KEQ0000003:1</value>\n"
				+ "    <value>LOWBAT</value><value><boolean>0</boolean></value></data></array></value></member>\n"
				+ "  </struct></value>\n  <value><struct><member><name>methodName</name><value>event</value></member>"
				+ "<member><name>params</name><value><array><data><value>Home24</value><value>KEQ0000004:1</value>"
				+ "<value>LEVEL</value><value><i4>2</i4></value><value><string>K\u00fcche &amp; Bad</string></value>"
				+ "<value></value><value><nil/></value></data></array></value></member></struct></value>\n"
				+ " </data></array></value></param></params>\n</methodCall>\n";
		byte[] body = xml.getBytes("ISO-8859-1");
		Socket ccu = new Socket("127.0.0.1", serverSocket.getLocalPort());
		OutputStream out = ccu.getOutputStream();
		// Content-Length counts bytes of the ISO-8859-1 body, where "ü" is one byte.
		out.write(("POST /RPC2 HTTP/1.1\r\nContent-Type: text/xml\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();

		XMLRPCServer server = new XMLRPCServer();
		// The client has already connected and written its whole request, so accept returns at
		// once and the request is waiting to be read.
		Socket socket = serverSocket.accept();
		MethodCall call = server.readMethodCall(socket);
		// The single parameter of system.multicall is an array with one struct per event call.
		Object[] calls = (Object[]) call.getParams().get(0);
		assertArrayEquals(new Object[] { "Home24", "KEQ0000003:1", "LOWBAT", Boolean.FALSE },
				(Object[]) ((Map<?, ?>) calls[0]).get("params"));
		// An empty value element gives "", nil gives null, i4 gives the Integer 2 and &amp; is
		// decoded to "&".
		assertArrayEquals(new Object[] { "Home24", "KEQ0000004:1", "LEVEL", 2, "K\u00fcche & Bad", "", null },
				(Object[]) ((Map<?, ?>) calls[1]).get("params"));

		server.respond(socket, null);	// any other method
		InputStream in = ccu.getInputStream();
		// The delimiter \A makes next() read everything up to the end of the stream, so this
		// returns only once the server's side of the connection has ended.
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		ccu.close();
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\n"));
		// A null result gives a methodResponse with an empty params element after the blank line
		// that ends the headers.
		assertTrue(answer, answer.endsWith("\r\n\r\n<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params></params></methodResponse>"));
	}
}
