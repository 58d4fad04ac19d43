/*
 * Stand-in camera: a plain replacement for an IP camera device, for runs and tests of the app's camera
 * views (the real camera cannot be had here). JDK only, listens on 127.0.0.1 only.
 *
 * HTTP with basic auth (a request without the right user and password gets 401 with WWW-Authenticate):
 *   http://127.0.0.1:<port>/snapshot.jpg  one JPEG picture, drawn new on every request
 *   http://127.0.0.1:<port>/video.mjpg    MJPEG stream (multipart/x-mixed-replace; boundary=frame), 5 frames a second
 * Each picture (320x240) has a colour that changes and a counter with the time.
 *
 * Run:        java stubs/camera/CameraStandIn.java [--port 8282] [--user admin] [--pass secret]
 * In-process: CameraStandIn cam = new CameraStandIn(0, "admin", "secret"); cam.start(); cam.getPort(); cam.stop();
 */
package stubs.camera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CameraStandIn {

	private static final String BOUNDARY = "frame";
	private static final int FRAME_PAUSE = 200;

	private final int port;
	private final String expectedAuth;
	private final AtomicInteger counter = new AtomicInteger();
	private HttpServer server;
	private ExecutorService executor;

	/** port 0 takes a free port (see getPort after start) */
	public CameraStandIn(int port, String user, String pass) {
		this.port = port;
		this.expectedAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
	}

	public synchronized void start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/snapshot.jpg", this::snapshot);
		server.createContext("/video.mjpg", this::video);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private boolean authorized(HttpExchange exchange) throws IOException {
		if (expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization")))
			return true;
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
		exchange.sendResponseHeaders(401, -1);
		exchange.close();
		return false;
	}

	private void snapshot(HttpExchange exchange) throws IOException {
		if (!authorized(exchange))
			return;
		byte[] jpeg = frame();
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, jpeg.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(jpeg);
		}
	}

	/** Sends frames until the client goes away or the stand-in stops. */
	private void video(HttpExchange exchange) throws IOException {
		if (!authorized(exchange))
			return;
		exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			while (!Thread.currentThread().isInterrupted()) {
				byte[] jpeg = frame();
				String head = "--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n";
				out.write(head.getBytes(StandardCharsets.ISO_8859_1));
				out.write(jpeg);
				out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				Thread.sleep(FRAME_PAUSE);
			}
		} catch (InterruptedException | IOException e) {
			// client gone or stand-in stopped
		}
	}

	/** Draws the next picture: a changing colour, the counter and the time. */
	private byte[] frame() throws IOException {
		int n = counter.incrementAndGet();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((n % 60) / 60f, 0.6f, 0.9f));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
		g.drawString(String.valueOf(n), 20, 110);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
		g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()), 20, 200);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = 8282;
		String user = "admin";
		String pass = "secret";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--user"))
				user = args[i + 1];
			else if (args[i].equals("--pass"))
				pass = args[i + 1];
		}
		CameraStandIn camera = new CameraStandIn(port, user, pass);
		camera.start();
		System.out.println("Stand-in camera on http://127.0.0.1:" + camera.getPort()
				+ "/snapshot.jpg and /video.mjpg (user " + user + ")");
	}
}
