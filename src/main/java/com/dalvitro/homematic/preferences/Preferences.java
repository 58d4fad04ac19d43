/*
 * Shows the general settings screen from an XML resource, with action-bar Up navigation. On every
 * resume it finishes itself if UnlockSettings reports the settings as locked. Otherwise it
 * attaches click handlers to two entries: "info" shows app details in a toast, and
 * "dataProtection" opens a web page.
 */
package com.dalvitro.homematic.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.util.ProVersionUtil;

public class Preferences extends PreferenceActivity {

	SharedPreferences myPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// StrictMode is turned on only from API 9 upward, before super.onCreate.
		if (Build.VERSION.SDK_INT >= 9)
			MyStrictMode.setStricteMode();

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		MyActionBar.setActionBar(this, true);
	}
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
	    // Only a fragment named exactly like the Preference class is accepted. Every other
	    // fragment name is rejected.
	    return Preference.class.getName().equals(fragmentName);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        //locked
        if (UnlockSettings.isLocked(this))
        {        	
        	this.finish();        	
        }
        
        buildView();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	public void buildView() {
		myPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			
		// The keys "info" and "dataProtection" must exist in the preferences XML. Otherwise
		// findPreference returns null and setting the listener throws.
		Preference info = findPreference("info");
		info.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				String info = getString(R.string.app_name);
				// The text holds the app name followed by the pro or free label from
				// ProVersionUtil.
				info += " - " + ProVersionUtil.getProOrFreeText(getApplicationContext());
				
				// get App version name and code
				try {
					PackageInfo myPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					info += "\n\nVersions Name: " + myPackageInfo.versionName;
					info += "\nVersions Code: " + myPackageInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("Home24", "NameNotFoundException" + e);
				}

				// Next a requirements note for the CCU and the support contacts are added, all in
				// one long toast.
				info += "\n\nVersions Voraussetzung:\n" + "Es muss min. das XML-API 1.16 Addon auf der CCU installiert sein!\n";
				
				info += "\nSupport\n" + "www.support.example\n" + "info@support.example\n" 
					  + "WIKI: www.support.example/wiki\n"
					  + "Youtube: www.youtube.com/exampleapps";

				Toast toast;
				toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG);
				toast.show();

				return true;
			}
		});
		
		Preference dataProtection = findPreference("dataProtection");
		dataProtection.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the privacy page with an ACTION_VIEW intent, which the system passes to a
				// browser.
				startActivity(new Intent()
	                .setAction(Intent.ACTION_VIEW)
	                .setData(Uri.parse("http://support.example/index.php?page=sites/datenschutz_apps.php")));
				
				return true;
			}
		});
	}
}
