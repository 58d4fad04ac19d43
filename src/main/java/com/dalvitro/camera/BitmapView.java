package com.dalvitro.camera;

import java.io.IOException;
import java.net.HttpURLConnection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceView;

/**
 * Zeigt eine Kamera, die nur Einzelbilder (JPEG) liefert: das Bild wird in einem eigenen Thread
 * über HTTP mit Basic Auth immer wieder geholt und gezeichnet. Die Ansicht startet, sobald sie im
 * Fenster ist, und hört auf, wenn sie es verlässt (dann geht auch ihre Surface).
 * 
 */
public class BitmapView extends SurfaceView
{
	/** Pause zwischen zwei Bildern in ms */
	private static final int PAUSE = 200;
	/** Pause nach einem Fehler in ms */
	private static final int ERROR_PAUSE = 2000;

	private final String url;
	private final String user;
	private final String pass;
	private volatile Thread thread = null;
	private volatile Bitmap frame = null;
	/** Text statt Bild (Verbinden, Fehler), null wenn Bilder kommen */
	private volatile String message = "Verbinde...";
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BitmapView(Context context, String url, String user, String pass)
	{
		super(context);
		this.url = url;
		this.user = user;
		this.pass = pass;
		// The pictures are drawn in the view's own layer, over the surface.
		setWillNotDraw(false);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);
		textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		thread = new Thread("BitmapView") {
			@Override
			public void run()
			{
				load();
			}
		};
		thread.start();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		Thread t = thread;
		thread = null;
		if (t != null)
			t.interrupt();
		super.onDetachedFromWindow();
	}

	private void load()
	{
		while (thread == Thread.currentThread()) {
			try {
				HttpURLConnection connection = CameraSettings.openConnection(url, user, pass);
				try {
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK)
						throw new IOException("HTTP " + code);
					Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
					if (bitmap == null)
						throw new IOException("kein Bild");
					frame = bitmap;
					message = null;
				} finally {
					connection.disconnect();
				}
			} catch (IOException e) {
				Log.e("Home24", "JPG " + url + " " + e);
				message = "Kamera Fehler: " + e.getMessage();
			}
			postInvalidate();
			try {
				Thread.sleep(message == null ? PAUSE : ERROR_PAUSE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);
		Bitmap bitmap = frame;
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, MjpegView.frameRect(MjpegView.SIZE_BEST_FIT, bitmap, getWidth(), getHeight()), paint);
		if (message != null)
			canvas.drawText(message, 10, 30, textPaint);
	}
}
