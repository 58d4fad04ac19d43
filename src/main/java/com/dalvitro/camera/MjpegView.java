package com.dalvitro.camera;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;

/**
 * Zeigt den MJPEG Strom (multipart/x-mixed-replace) einer IP Kamera. Der Strom wird in einem
 * eigenen Thread über HTTP mit Basic Auth gelesen, jedes Bild wird gezeichnet.
 * 
 */
public class MjpegView extends SurfaceView
{
	/** Anzeige: das Bild so groß wie möglich, mit seinem Seitenverhältnis */
	public static final int SIZE_BEST_FIT = 4;

	private int displayMode = SIZE_BEST_FIT;
	private boolean showFps = false;
	private volatile Bitmap frame = null;
	/** Text statt Bild (Verbinden, Fehler), null wenn Bilder kommen */
	volatile String message = "Verbinde...";
	private volatile int fps = 0;
	/** Der Thread, der gerade abspielt; ein beendeter Thread sieht sich hier nicht mehr */
	private volatile Thread thread = null;
	private volatile HttpURLConnection connection = null;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MjpegView(Context context)
	{
		super(context);
		// The frames are drawn in the view's own layer, over the surface.
		setWillNotDraw(false);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);
		textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
	}

	/**
	 * Öffnet den Strom der Kamera in einem eigenen Thread und spielt ihn ab
	 */
	public void setSource(Context context, final String url, final String user, final String pass)
	{
		stopPlayback();
		message = "Verbinde...";
		thread = new Thread("MjpegView") {
			@Override
			public void run()
			{
				play(url, user, pass);
			}
		};
		thread.start();
	}

	/** Anzeige Modus: 4 = so groß wie möglich, sonst in Originalgröße */
	public void setDisplayMode(int mode)
	{
		displayMode = mode;
	}

	/** Bilder pro Sekunde anzeigen */
	public void showFps(boolean show)
	{
		showFps = show;
	}

	/** Beendet das Abspielen und schließt die Verbindung; mehrfacher Aufruf schadet nicht */
	public void stopPlayback()
	{
		Thread t = thread;
		thread = null;
		HttpURLConnection c = connection;
		if (c != null)
			c.disconnect();
		if (t != null)
			t.interrupt();
	}

	private void play(String url, String user, String pass)
	{
		HttpURLConnection c = null;
		try {
			c = CameraSettings.openConnection(url, user, pass);
			connection = c;
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			FrameReader reader = new FrameReader(c.getInputStream());
			long second = System.currentTimeMillis();
			int count = 0;
			byte[] jpeg;
			while (thread == Thread.currentThread() && (jpeg = reader.readFrame()) != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				if (bitmap != null) {
					frame = bitmap;
					message = null;
					count++;
				}
				long now = System.currentTimeMillis();
				if (now - second >= 1000) {
					fps = count;
					count = 0;
					second = now;
				}
				postInvalidate();
			}
		} catch (IOException | RuntimeException e) {
			// stopPlayback's disconnect from the main thread can also end a running call with a RuntimeException.
			if (thread == Thread.currentThread()) {
				Log.e("Home24", "MJPEG " + url + " " + e);
				message = "Kamera Fehler: " + e.getMessage();
				postInvalidate();
			}
		} finally {
			if (c != null)
				c.disconnect();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);
		Bitmap bitmap = frame;
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, frameRect(displayMode, bitmap, getWidth(), getHeight()), paint);
		if (message != null)
			canvas.drawText(message, 10, 30, textPaint);
		else if (showFps)
			canvas.drawText(fps + " fps", 10, 30, textPaint);
	}

	/** Wo ein Bild in einer Ansicht der Größe width x height gezeichnet wird */
	static Rect frameRect(int displayMode, Bitmap bitmap, int width, int height)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (displayMode == SIZE_BEST_FIT) {
			float scale = Math.min((float) width / w, (float) height / h);
			w = Math.round(w * scale);
			h = Math.round(h * scale);
		}
		int left = (width - w) / 2;
		int top = (height - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	/**
	 * Liest die JPEG Bilder aus einem multipart Strom: die Kopfzeilen eines Teils bis zum
	 * Bildanfang (FF D8), dann Content-Length Bytes oder, ohne Content-Length, bis zum Bildende
	 * (FF D9). Die Grenzen der gelesenen Blöcke spielen keine Rolle.
	 */
	static class FrameReader
	{
		private final DataInputStream in;

		FrameReader(InputStream in)
		{
			this.in = new DataInputStream(new BufferedInputStream(in, 8192));
		}

		/** @return das nächste JPEG Bild, null am Ende des Stroms */
		byte[] readFrame() throws IOException
		{
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			int last = -1;
			int b;
			while ((b = in.read()) != -1 && !(last == 0xFF && b == 0xD8)) {
				header.write(b);
				last = b;
			}
			if (b == -1)
				return null;
			int length = contentLength(header.toString("ISO-8859-1"));
			if (length > 2) {
				byte[] jpeg = new byte[length];
				jpeg[0] = (byte) 0xFF;
				jpeg[1] = (byte) 0xD8;
				in.readFully(jpeg, 2, length - 2);
				return jpeg;
			}
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			jpeg.write(0xFF);
			jpeg.write(0xD8);
			last = -1;
			while ((b = in.read()) != -1) {
				jpeg.write(b);
				if (last == 0xFF && b == 0xD9)
					return jpeg.toByteArray();
				last = b;
			}
			return null;
		}

		private static int contentLength(String header)
		{
			for (String line : header.split("\r?\n")) {
				if (line.toLowerCase(Locale.ROOT).startsWith("content-length:"))
					return Integer.parseInt(line.substring(15).trim());
			}
			return -1;
		}
	}
}
