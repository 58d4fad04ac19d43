package com.dalvitro.camera;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

/**
 * Spielt eine RTSP Kamera mit ".sdp" URL über den VideoView (MediaPlayer) des Systems ab;
 * Benutzer und Passwort gehen mit der URL
 * 
 */
public class RtspVideoView extends VideoView
{
	public RtspVideoView(Context context, String url, String user, String pass)
	{
		super(context);
		setVideoURI(Uri.parse(CameraSettings.addUserToUrl(url, user, pass)));
	}
}
