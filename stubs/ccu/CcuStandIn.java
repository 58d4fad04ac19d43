/*
 * A plain stand-in for the CCU (the HomeMatic central unit), NOT the real device and not its software.
 * It replaces the CCU for runs and tests on this machine:
 * - HTTP: the XML-API addon's requests under /addons/xmlapi/ (devicelist, roomlist, functionlist,
 *   favoritelist, sysvarlist, programlist, statelist, state, statechange, runprogram, systemNotification,
 *   systemNotificationClear, protocol [clear=1], version), in the addon's public format, ISO-8859-1.
 *   The answers come from the data files beside it (home/<name>.xml, one per list, in that same format);
 *   state lives in memory: a statechange shows in the next statelist/sysvarlist, runprogram sets the
 *   program's timestamp, the clears clear.
 * - XML-RPC on the BidCos-Wired and BidCos-RF ports: init(url, id) registers (empty id: removes) a
 *   callback; each statechange of a device datapoint goes to the callbacks of its interface as
 *   system.multicall of event(id, "ADDRESS:CH", "KEY", value), sent to --callback-host (never to the
 *   host in the url).
 * Everything listens on the loopback address only.
 *
 *   java stubs/ccu/CcuStandIn.java [--http 8181] [--wired 2000] [--rf 2001] [--callback-host 127.0.0.1] [--data stubs/ccu/home]
 *
 * In-process: new CcuStandIn(0, 0, 0, "127.0.0.1", new File("stubs/ccu/home")).start() takes free ports
 * (getHttpPort(), getWiredPort(), getRfPort()); stop() ends it.
 */
package stubs.ccu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CcuStandIn {

	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";
	private static final String[] LISTS = { "devicelist", "roomlist", "functionlist", "favoritelist", "sysvarlist",
			"programlist", "statelist", "systemNotification", "protocol" };

	private final int httpPortWanted, wiredPortWanted, rfPortWanted;
	private final String callbackHost;
	private final File dataDir;
	private final Map<String, Document> lists = new HashMap<>();
	/** Registered callbacks per interface ("BidCos-Wired", "BidCos-RF"): url -> interface id. */
	private final Map<String, Map<String, String>> callbacks = new HashMap<>();
	private HttpServer http;
	private ServerSocket wired, rf;

	public CcuStandIn(int httpPort, int wiredPort, int rfPort, String callbackHost, File dataDir) {
		this.httpPortWanted = httpPort;
		this.wiredPortWanted = wiredPort;
		this.rfPortWanted = rfPort;
		this.callbackHost = callbackHost;
		this.dataDir = dataDir;
		callbacks.put("BidCos-Wired", new LinkedHashMap<>());
		callbacks.put("BidCos-RF", new LinkedHashMap<>());
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> opt = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			opt.put(args[i], args[i + 1]);
		}
		CcuStandIn ccu = new CcuStandIn(Integer.parseInt(opt.getOrDefault("--http", "8181")),
				Integer.parseInt(opt.getOrDefault("--wired", "2000")), Integer.parseInt(opt.getOrDefault("--rf", "2001")),
				opt.getOrDefault("--callback-host", "127.0.0.1"), new File(opt.getOrDefault("--data", "stubs/ccu/home")));
		ccu.start();
	}

	/** Loads the data files and opens the HTTP and the two XML-RPC ports (0 = a free port). */
	public synchronized void start() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		for (String name : LISTS) {
			lists.put(name, factory.newDocumentBuilder().parse(new File(dataDir, name + ".xml")));
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, httpPortWanted), 0);
		http.createContext("/addons/xmlapi/", this::serveXmlApi);
		http.start();
		wired = new ServerSocket(wiredPortWanted, 50, loopback);
		rf = new ServerSocket(rfPortWanted, 50, loopback);
		acceptRpc(wired, "BidCos-Wired");
		acceptRpc(rf, "BidCos-RF");
		log("CCU stand-in: XML-API http://127.0.0.1:" + getHttpPort() + "/addons/xmlapi/, XML-RPC BidCos-Wired "
				+ getWiredPort() + ", BidCos-RF " + getRfPort() + ", callbacks to " + callbackHost + ", data " + dataDir);
	}

	public synchronized void stop() {
		http.stop(0);
		try {
			wired.close();
			rf.close();
		} catch (IOException e) {
			log("stop: " + e);
		}
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getWiredPort() {
		return wired.getLocalPort();
	}

	public int getRfPort() {
		return rf.getLocalPort();
	}

	/** The registered callbacks of one interface ("BidCos-Wired" or "BidCos-RF"): url -> interface id. */
	public synchronized Map<String, String> getCallbacks(String interfaceName) {
		return new LinkedHashMap<>(callbacks.get(interfaceName));
	}

	private static void log(String line) {
		System.out.println("[ccu] " + line);
	}

	// ---------------------------------------------------------------- XML-API over HTTP

	private void serveXmlApi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1).replace(".cgi", "");
		Map<String, String> query = query(ex.getRequestURI());
		log(ex.getRequestMethod() + " " + ex.getRequestURI());
		String body;
		try {
			body = answer(name, query);
		} catch (Exception e) {
			log(name + ": " + e);
			body = null;
		}
		byte[] bytes = body == null ? new byte[0] : (XML_HEAD + body).getBytes(StandardCharsets.ISO_8859_1);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=ISO-8859-1");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The answer of one XML-API script without the XML head, or null when there is no such script. */
	private synchronized String answer(String name, Map<String, String> query) throws Exception {
		switch (name) {
		case "version":
			return "<version>1.20</version>";
		case "statechange":
			return stateChange(query.getOrDefault("ise_id", ""), query.getOrDefault("new_value", ""));
		case "runprogram":
			Element program = find("programlist", "program", "id", query.getOrDefault("program_id", ""));
			if (program == null) {
				return "<result><not_found/></result>";
			}
			program.setAttribute("timestamp", now());
			log("program " + program.getAttribute("id") + " \"" + program.getAttribute("name") + "\" run");
			return "<result><started program_id=\"" + program.getAttribute("id") + "\"/></result>";
		case "state":
			Element channel = find("statelist", "channel", "ise_id", query.getOrDefault("channel_id", ""));
			Element device = channel != null ? (Element) channel.getParentNode()
					: find("statelist", "device", "ise_id", query.getOrDefault("device_id", ""));
			return "<state>" + (device == null ? "" : xml(device)) + "</state>";
		case "systemNotificationClear":
			// as the addon: acknowledges the alarms that wait for it (STICKY_UNREACH); LOWBAT and the like stay
			for (Element n : elements("systemNotification", "notification")) {
				if (n.getAttribute("type").equals("STICKY_UNREACH")) {
					n.getParentNode().removeChild(n);
					Element dp = find("statelist", "datapoint", "ise_id", n.getAttribute("ise_id"));
					if (dp != null) {
						dp.setAttribute("value", "false");
					}
				}
			}
			return "<systemNotificationClear/>";
		case "protocol":
			if ("1".equals(query.get("clear"))) {
				for (Element row : elements("protocol", "row")) {
					row.getParentNode().removeChild(row);
				}
				return "<systemProtocol><records start=\"0\" show=\"0\" count=\"0\"/><cleared_protocol/></systemProtocol>";
			}
			List<Element> rows = elements("protocol", "row");
			StringBuilder protocol = new StringBuilder("<systemProtocol><records start=\"0\" show=\"" + rows.size()
					+ "\" count=\"" + rows.size() + "\"/>");
			for (Element row : rows) {
				protocol.append(xml(row));
			}
			return protocol.append("</systemProtocol>").toString();
		default:
			Document list = lists.get(name);
			return list == null ? null : xml(list.getDocumentElement());
		}
	}

	/** Sets a device datapoint or a system variable, as statechange.cgi does, and pushes device changes. */
	private String stateChange(String iseId, String newValue) {
		Element target = find("statelist", "datapoint", "ise_id", iseId);
		boolean device = target != null;
		if (!device) {
			target = find("sysvarlist", "systemVariable", "ise_id", iseId);
		}
		if (target == null) {
			return "<result><not_found/></result>";
		}
		boolean logic = device ? target.getAttribute("valuetype").equals("2") : target.getAttribute("type").equals("2");
		String value = logic ? String.valueOf(newValue.equals("1") || newValue.equalsIgnoreCase("true")) : newValue;
		target.setAttribute("value", value);
		target.setAttribute("timestamp", now());
		if (!device && target.getAttribute("type").equals("16")) {
			String[] entries = target.getAttribute("value_list").split(";");
			int index = value.matches("\\d+") ? Integer.parseInt(value) : -1;
			target.setAttribute("value_text", index >= 0 && index < entries.length ? entries[index] : "");
		}
		log("statechange " + iseId + " = " + value);
		if (device) {
			// name = "INTERFACE.ADDRESS:CH.KEY"
			String[] parts = target.getAttribute("name").split("\\.");
			sendEvent(parts[0], parts[1], parts[2], rpcValue(target.getAttribute("valuetype"), value));
		}
		return "<result><changed id=\"" + iseId + "\" new_value=\"" + escape(value) + "\"/></result>";
	}

	private static Object rpcValue(String valueType, String value) {
		try {
			switch (valueType) {
			case "2":
				return Boolean.valueOf(value);
			case "4":
				return Double.valueOf(value);
			case "16":
				return Integer.valueOf(value);
			default:
				return value;
			}
		} catch (NumberFormatException e) {
			return value;
		}
	}

	private Element find(String list, String tag, String attribute, String value) {
		for (Element e : elements(list, tag)) {
			if (e.getAttribute(attribute).equals(value)) {
				return e;
			}
		}
		return null;
	}

	private List<Element> elements(String list, String tag) {
		NodeList nodes = lists.get(list).getElementsByTagName(tag);
		List<Element> result = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add((Element) nodes.item(i));
		}
		return result;
	}

	private static String xml(Node node) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The query parameters; values are percent-decoded as ISO-8859-1, like the CCU reads them. */
	private static Map<String, String> query(URI uri) {
		Map<String, String> map = new HashMap<>();
		String raw = uri.getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
				}
			}
		}
		return map;
	}

	// ---------------------------------------------------------------- XML-RPC

	private void acceptRpc(ServerSocket server, String interfaceName) {
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					serveRpc(socket, interfaceName);
				} catch (Exception e) {
					if (!server.isClosed()) {
						log(interfaceName + " XML-RPC: " + e);
					}
				}
			}
		}, "ccu-" + interfaceName);
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads one HTTP POST with a methodCall and writes the methodResponse. */
	private void serveRpc(Socket socket, String interfaceName) throws Exception {
		socket.setSoTimeout(10000);
		InputStream in = socket.getInputStream();
		int length = 0;
		String line;
		while (!(line = readLine(in)).isEmpty()) {
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] body = in.readNBytes(length);
		Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body)).getDocumentElement();
		String method = child(call, "methodName").getTextContent().trim();
		List<Object> params = new ArrayList<>();
		Element paramsElement = child(call, "params");
		if (paramsElement != null) {
			for (Element param : children(paramsElement)) {
				params.add(fromXml(child(param, "value")));
			}
		}
		log(interfaceName + " " + method + Arrays.deepToString(params.toArray()));
		String response;
		if (method.equals("init") && params.size() >= 1) {
			String url = String.valueOf(params.get(0));
			String id = params.size() > 1 ? String.valueOf(params.get(1)) : "";
			synchronized (this) {
				if (id.isEmpty()) {
					callbacks.get(interfaceName).remove(url);
				} else {
					callbacks.get(interfaceName).put(url, id);
				}
			}
			log(interfaceName + " callbacks: " + getCallbacks(interfaceName));
			response = "<params><param><value></value></param></params>";
		} else if (method.equals("system.listMethods")) {
			response = "<params><param>" + toXml(new Object[] { "init", "system.listMethods" }) + "</param></params>";
		} else {
			Map<String, Object> fault = new LinkedHashMap<>();
			fault.put("faultCode", -1);
			fault.put("faultString", "Unknown method " + method);
			response = "<fault>" + toXml(fault) + "</fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\"?><methodResponse>" + response + "</methodResponse>")
				.getBytes(StandardCharsets.ISO_8859_1);
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	/** Sends one event to every callback registered for the interface, in the background. */
	private void sendEvent(String interfaceName, String address, String key, Object value) {
		Map<String, String> targets = callbacks.get(interfaceName);
		if (targets == null) {
			return;
		}
		for (Map.Entry<String, String> target : targets.entrySet()) {
			Map<String, Object> event = new LinkedHashMap<>();
			event.put("methodName", "event");
			event.put("params", new Object[] { target.getValue(), address, key, value });
			String call = "<?xml version=\"1.0\"?><methodCall><methodName>system.multicall</methodName><params><param>"
					+ toXml(new Object[] { event }) + "</param></params></methodCall>";
			Thread thread = new Thread(() -> post(target.getKey(), call), "ccu-event");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** POSTs a methodCall to the port and path of the callback url, on the callback host. */
	private void post(String callbackUrl, String call) {
		try {
			URL given = new URL(callbackUrl);
			// Only the port and path of the registered url are used, and the host is always
			// callbackHost, unlike the CCU, which calls the url as it was given in init.
			URL url = new URL("http", callbackHost, given.getPort() < 0 ? 80 : given.getPort(), given.getPath().isEmpty() ? "/" : given.getPath());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(call.getBytes(StandardCharsets.ISO_8859_1));
			}
			log("event to " + url + ": HTTP " + conn.getResponseCode());
			conn.getInputStream().readAllBytes();
			conn.disconnect();
		} catch (Exception e) {
			log("event to " + callbackUrl + " failed: " + e);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private static Element child(Element parent, String tag) {
		for (Element e : children(parent)) {
			if (e.getTagName().equals(tag)) {
				return e;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/** An XML-RPC value: string (also untyped), int/i4, boolean, double, array, struct. */
	private static Object fromXml(Element value) {
		List<Element> typed = children(value);
		if (typed.isEmpty()) {
			return value.getTextContent();
		}
		Element t = typed.get(0);
		String text = t.getTextContent().trim();
		switch (t.getTagName()) {
		case "int":
		case "i4":
			return Integer.valueOf(text);
		case "boolean":
			return text.equals("1");
		case "double":
			return Double.valueOf(text);
		case "array":
			List<Object> items = new ArrayList<>();
			for (Element v : children(child(t, "data"))) {
				items.add(fromXml(v));
			}
			return items.toArray();
		case "struct":
			Map<String, Object> struct = new LinkedHashMap<>();
			for (Element member : children(t)) {
				struct.put(child(member, "name").getTextContent(), fromXml(child(member, "value")));
			}
			return struct;
		default:
			return t.getTextContent();
		}
	}

	private static String toXml(Object o) {
		StringBuilder s = new StringBuilder("<value>");
		if (o instanceof Boolean) {
			s.append("<boolean>").append((Boolean) o ? "1" : "0").append("</boolean>");
		} else if (o instanceof Integer) {
			s.append("<i4>").append(o).append("</i4>");
		} else if (o instanceof Double) {
			s.append("<double>").append(o).append("</double>");
		} else if (o instanceof Object[]) {
			s.append("<array><data>");
			for (Object item : (Object[]) o) {
				s.append(toXml(item));
			}
			s.append("</data></array>");
		} else if (o instanceof Map) {
			s.append("<struct>");
			for (Map.Entry<?, ?> member : ((Map<?, ?>) o).entrySet()) {
				s.append("<member><name>").append(member.getKey()).append("</name>").append(toXml(member.getValue())).append("</member>");
			}
			s.append("</struct>");
		} else {
			s.append("<string>").append(escape(String.valueOf(o))).append("</string>");
		}
		return s.append("</value>").toString();
	}
}
