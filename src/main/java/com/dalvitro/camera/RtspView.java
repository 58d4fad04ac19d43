package com.dalvitro.camera;

import java.io.IOException;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Spielt eine RTSP Kamera über den MediaPlayer des Systems auf ihrer Surface ab. Benutzer und
 * Passwort gehen mit der URL. Das Abspielen startet von selbst, sobald der Strom bereit ist, und
 * endet mit close() oder wenn die Surface geht.
 * 
 */
public class RtspView extends SurfaceView implements SurfaceHolder.Callback
{
	private MediaPlayer mediaPlayer = null;

	public RtspView(Context context, String url, String user, String pass)
	{
		super(context);
		getHolder().addCallback(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mp.start();
			}
		});
		try {
			mediaPlayer.setDataSource(CameraSettings.addUserToUrl(url, user, pass));
			// Prepared in the player's own thread, the network stays off the main thread.
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			Log.e("Home24", "RTSP " + url + " " + e);
		}
	}

	/** Beendet das Abspielen; mehrfacher Aufruf schadet nicht */
	public void close()
	{
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		close();
	}
}
