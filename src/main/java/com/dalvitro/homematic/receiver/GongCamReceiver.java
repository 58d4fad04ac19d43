/*
 * Handles a camera-related broadcast by opening the home screen, closing an active camera view or
 * opening a named camera. Nothing is done while any of four GlobalDataPool flags is set. The
 * camera name is passed to CamActivity both as intent extras and through its static fields.
 */
package com.dalvitro.homematic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvitro.helper.MyActivityManager;
import com.dalvitro.homematic.CamActivity;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.Home24;

public class GongCamReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent mIntent) {
		String mAction = null;
		String camName = null;
		mAction = mIntent.getAction();
		camName = mIntent.getStringExtra("camName");
		// The broadcast is dropped when the action differs or any update, device-view or
		// preferences flag is true; both cases log the same message.
		if (!mAction.equals("com.dalvitro.homematic.GONG_CAM_RECEIVER")
				|| GlobalDataPool.runManualUpdateService
				|| GlobalDataPool.runUpdateService
				|| GlobalDataPool.runDeviceView
				|| GlobalDataPool.userIsInPreferences) {
			Log.d("Home24 GongCam", "DB is locked");
			return;
		} else {
			Log.d("Home24 GongCam", "Receiver " + camName);
			// camName is dereferenced here, so the broadcast must carry a camName extra.
			if (camName.equals("homescreen")) {
				Intent start = new Intent(context, Home24.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
				// non-Activity context.
				start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(start);
			} else if (camName.equals("close")) {
				// "close" acts only when CamActivity is currently active; the static exit flag
				// tells that activity to close.
				if (MyActivityManager.isActive(CamActivity.class)) {
					Intent start = new Intent(context, CamActivity.class);

					start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("EXIT", true);
					CamActivity.exit = true;
					context.startActivity(start);
				}
			} else {
				// Any other value is taken as a camera name, e.g. "door" opens CamActivity with
				// handOverCamName "door".
				Intent start = new Intent(context, CamActivity.class);
				start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.putExtra("EXIT", false);
				start.putExtra("handOverCam", true);
				start.putExtra("handOverCamName", camName);
				context.startActivity(start);
				CamActivity.exit = false;
				CamActivity.handOverCam = true;
				CamActivity.handOverCamName = camName;
			}
		}
	}
}
