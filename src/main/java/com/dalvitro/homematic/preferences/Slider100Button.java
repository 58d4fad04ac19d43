/*
 * Shows the slider button settings from an XML resource, with action-bar Up navigation. While it
 * is resumed it sets GlobalDataPool.userIsInPreferences, and clears it again in onPause, onStop
 * and onDestroy.
 */
package com.dalvitro.homematic.preferences;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;

public class Slider100Button extends PreferenceActivity {

	SharedPreferences myPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// StrictMode is turned on only from API 9 upward, before super.onCreate.
		if (Build.VERSION.SDK_INT >= 9)
			MyStrictMode.setStricteMode();

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.slider_button);

		MyActionBar.setActionBar(this, true);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only a fragment named exactly like PreferenceActivity is accepted; any other name is
		// rejected.
		return PreferenceActivity.class.getName().equals(fragmentName);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is set before buildView, so it already holds while the view is built.
		GlobalDataPool.userIsInPreferences = true;

		buildView();
	}

	@Override
	protected void onPause() {
		super.onPause();

		GlobalDataPool.userIsInPreferences = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		GlobalDataPool.userIsInPreferences = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalDataPool.userIsInPreferences = false;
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
		// Returns true for every item, including ones that are not handled.
		return true;
	}

	public void buildView() {
	}
}
