/*
 * Builds and shows a version information dialog. The constructor creates the Dialog for the given
 * context. showDialog fills the layout's title and text views with the app name, the pro/free
 * label, the package version name and code, and fixed notes and support text. close cancels the
 * dialog and sets it to null, after which showDialog does nothing on this instance.
 */
package com.dalvitro.homematic.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.util.ProVersionUtil;

/*
 * Die Allgemeine Version Info anzeigen
 */
public class VersionsInfo {

	private Dialog myDialog;
	private Context context;

	public VersionsInfo(Context context) {
		this.context = context;
		myDialog = new Dialog(context);
	}

	public void showDialog() {
		if (myDialog != null) {

			myDialog.setContentView(R.layout.dialog_info);
			myDialog.setTitle("Versions Info");

			// text starts empty and gains the version lines only if the package lookup below
			// succeeds.
			String titel = "", text = "";

			titel = context.getString(R.string.app_name) + " - " + ProVersionUtil.getProOrFreeText(context);

			// getVersionName
			PackageInfo myPackageInfo;
			// If the app's own package lookup throws NameNotFoundException, the error is logged
			// and the dialog is still shown, just without the version lines.
			try {
				myPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				text += "\n\nVersion Name: " + myPackageInfo.versionName;
				text += "\nVersion Code: " + myPackageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("Home24 Home", "NameNotFoundException" + e);
			}


			text += "\n\nNeue Funktionen oder Anpassungen:\n- HMIPS.. und Gas/Energiez\u00e4hler Bugfix";
			
			text += "\n\nVersions Voraussetzung:\nEs muss min. das XML-API 1.16 Addon auf der CCU installiert sein!";
			text += "\n\nSupport\nwww.smarthome-app.example\ninfo@smarthome-app.example\nWIKI: www.smarthome-app.example/wiki\nYoutube: www.youtube.com/smarthomeapps";

			final TextView textTitle = (TextView) myDialog.findViewById(R.id.textTitle);
			textTitle.setText(titel);

			final TextView textInfo = (TextView) myDialog.findViewById(R.id.textInfo);
			textInfo.setText(text);

			Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
			buttonExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The exit button only cancels; myDialog is kept, so showDialog can be called
					// again on the same instance.
					myDialog.cancel();
				}
			});

			myDialog.show();

		}
	}

	/**
	 * Safe to call repeatedly: the null check turns every call after the first into a no-op.
	 */
	public void close() {
		if (myDialog != null) {
			myDialog.cancel();
			myDialog = null;
		}
	}

}
