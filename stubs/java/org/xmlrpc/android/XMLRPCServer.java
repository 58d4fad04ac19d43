/*
 * Replaces XMLRPCServer of the android-xmlrpc library (org.xmlrpc.android), which no registry serves.
 * Small local replacement: only what the app uses (read one call from a socket, write the answer).
 */
package org.xmlrpc.android;

import android.util.Base64;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Server side of XML-RPC over one accepted socket: {@link #readMethodCall} reads the HTTP POST of the
 * caller (e.g. the CCU's event calls), {@link #respond} writes the HTTP answer and closes the socket.
 */
public class XMLRPCServer {

	/**
	 * Reads the HTTP header and the body (Content-Length bytes) and parses its methodCall.
	 * Values: string, int/i4, boolean, double, base64 (byte[]), nil (null), array (Object[]),
	 * struct (Map); a value without type is a String.
	 */
	public MethodCall readMethodCall(Socket socket) throws IOException, XmlPullParserException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		int length = -1;
		String line;
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
				length = Integer.parseInt(line.substring(colon + 1).trim());
		}
		byte[] body;
		if (length >= 0) {
			body = new byte[length];
			new DataInputStream(in).readFully(body);
		} else {	// without Content-Length: read to the end
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
				all.write(b);
			body = all.toByteArray();
		}

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(body), null);	// encoding from the XML declaration
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "methodCall");
		MethodCall methodCall = new MethodCall();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals("methodName")) {
				methodCall.methodName = parser.nextText();
			} else {	// params
				while (parser.nextTag() == XmlPullParser.START_TAG) {	// param
					parser.nextTag();	// value
					methodCall.params.add(readValue(parser));
					parser.nextTag();	// /param
				}
			}
		}
		return methodCall;
	}

	/**
	 * Answers with one param holding result (Object[] and List as array, Map as struct, null as nil).
	 */
	public void respond(Socket socket, Object result) throws IOException {
		respond(socket, new Object[] { result });
	}

	/**
	 * Answers with one param for each element of params (none when params is null).
	 */
	public void respond(Socket socket, Object[] params) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params>");
		if (params != null) {
			for (Object param : params) {
				xml.append("<param>");
				writeValue(xml, param);
				xml.append("</param>");
			}
		}
		xml.append("</params></methodResponse>");
		byte[] body = xml.toString().getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
		socket.close();
	}

	/** One header line without CR LF; null at the end of the stream. */
	private String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int b;
		while ((b = in.read()) != '\n') {
			if (b == -1)
				return line.length() > 0 ? line.toString() : null;
			if (b != '\r')
				line.append((char) b);
		}
		return line.toString();
	}

	/** Parser stands on &lt;value&gt;; afterwards on &lt;/value&gt;. */
	private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		Object value = null;
		boolean typed = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.START_TAG) {
				value = readTyped(parser);
				typed = true;
			}
		}
		return typed ? value : text.toString();
	}

	/** Parser stands on the type tag; afterwards on its end tag. */
	private Object readTyped(XmlPullParser parser) throws IOException, XmlPullParserException {
		String type = parser.getName();
		if (type.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			parser.nextTag();	// data
			while (parser.nextTag() == XmlPullParser.START_TAG)
				list.add(readValue(parser));
			parser.nextTag();	// /array
			return list.toArray();
		}
		if (type.equals("struct")) {
			Map<String, Object> struct = new HashMap<String, Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {	// member
				String name = null;
				Object value = null;
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("name"))
						name = parser.nextText();
					else
						value = readValue(parser);
				}
				struct.put(name, value);
			}
			return struct;
		}
		if (type.equals("nil")) {
			parser.nextTag();
			return null;
		}
		String text = parser.nextText();
		if (type.equals("int") || type.equals("i4"))
			return Integer.valueOf(text.trim());
		if (type.equals("boolean"))
			return Boolean.valueOf(text.trim().equals("1"));
		if (type.equals("double"))
			return Double.valueOf(text.trim());
		if (type.equals("base64"))
			return Base64.decode(text, Base64.DEFAULT);
		return text;	// string
	}

	private void writeValue(StringBuilder xml, Object value) {
		xml.append("<value>");
		if (value == null) {
			xml.append("<nil/>");
		} else if (value instanceof Integer) {
			xml.append("<i4>").append(value).append("</i4>");
		} else if (value instanceof Boolean) {
			xml.append("<boolean>").append((Boolean) value ? "1" : "0").append("</boolean>");
		} else if (value instanceof Double || value instanceof Float) {
			xml.append("<double>").append(value).append("</double>");
		} else if (value instanceof byte[]) {
			xml.append("<base64>").append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP)).append("</base64>");
		} else if (value instanceof Object[] || value instanceof List) {
			xml.append("<array><data>");
			for (Object element : value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value))
				writeValue(xml, element);
			xml.append("</data></array>");
		} else if (value instanceof Map) {
			xml.append("<struct>");
			for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
				xml.append("<member><name>").append(escape(String.valueOf(member.getKey()))).append("</name>");
				writeValue(xml, member.getValue());
				xml.append("</member>");
			}
			xml.append("</struct>");
		} else {
			xml.append("<string>").append(escape(value.toString())).append("</string>");
		}
		xml.append("</value>");
	}

	private String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
