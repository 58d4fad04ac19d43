package com.dalvitro.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/**
 * The MJPEG frame reader and the request the camera views send.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewsTest {

	private static final byte[] JPEG_A = { (byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xD9, 2, (byte) 0xFF, (byte) 0xD9 };
	private static final byte[] JPEG_B = { (byte) 0xFF, (byte) 0xD8, 5, 6, (byte) 0xFF, (byte) 0xD9 };

	@Test
	public void frameReaderFindsFramesAcrossChunkBorders() throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Part A has a length and an end marker inside its data; part B has no length.
		stream.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + JPEG_A.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		stream.write(JPEG_A);
		stream.write("\r\n--frame\r\nContent-Type: image/jpeg\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		stream.write(JPEG_B);
		stream.write("\r\n--frame--\r\n".getBytes(StandardCharsets.ISO_8859_1));
		MjpegView.FrameReader reader = new MjpegView.FrameReader(new ChunkedStream(stream.toByteArray()));

		assertArrayEquals(JPEG_A, reader.readFrame());
		assertArrayEquals(JPEG_B, reader.readFrame());
		assertNull(reader.readFrame());
	}

	@Test
	public void mjpegViewSendsBasicAuthAndShowsARefusal() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			MjpegView view = new MjpegView(context);
			view.setSource(context, "http://127.0.0.1:" + server.getLocalPort() + "/video.mjpg", "admin", "secret");
			String auth = null;
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					if (line.startsWith("Authorization:"))
						auth = line.substring(14).trim();
				}
				OutputStream out = socket.getOutputStream();
				out.write(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"camera\"\r\n"
						+ "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			assertEquals("Basic YWRtaW46c2VjcmV0", auth);
			for (int i = 0; i < 50 && !String.valueOf(view.message).contains("401"); i++)
				Thread.sleep(100);
			assertTrue(view.message, view.message.contains("401"));
			view.stopPlayback();
		}
	}

	/** Hands the bytes out in pieces of 1, 5, 2, 11 and 3 bytes, over and over. */
	private static class ChunkedStream extends FilterInputStream {
		private static final int[] SIZES = { 1, 5, 2, 11, 3 };
		private int next = 0;

		ChunkedStream(byte[] data) {
			super(new ByteArrayInputStream(data));
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return super.read(b, off, Math.min(len, SIZES[next++ % SIZES.length]));
		}
	}
}
