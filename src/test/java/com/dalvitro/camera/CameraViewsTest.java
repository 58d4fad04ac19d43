package com.dalvitro.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The MJPEG frame reader: frames across chunk borders, with and without Content-Length.
 */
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
