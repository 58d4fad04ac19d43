/*
 * Settings screen for CCU data loading: it inflates the preference layout, and on every resume
 * rewires all listeners in buildView. It shows the refresh interval as a readable summary and
 * gates the run-on-start option on the pro unlock. Switching XML-RPC on is guarded by a
 * connectivity check and an info dialog whose Exit button turns it back off. Each XML entry opens
 * its matching parsing activity. The myPreferences and myDialog fields are shared between
 * buildView and the anonymous listeners it creates.
 */
package com.dalvitro.homematic.preferences;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitro.connection.MyConnectivityManager;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.util.ProVersionUtil;
import com.dalvitro.homematic.xml.DeviceXMLParsing;
import com.dalvitro.homematic.xml.FavoriteXMLParsing;
import com.dalvitro.homematic.xml.FunctionXMLParsing;
import com.dalvitro.homematic.xml.ProgramXMLParsing;
import com.dalvitro.homematic.xml.RoomXMLParsing;
import com.dalvitro.homematic.xml.StateXMLParsing;
import com.dalvitro.homematic.xml.SysvarXMLParsing;

public class XMLPref extends PreferenceActivity {
	/**
	 * Holds the XML-RPC info dialog so its own button listeners can cancel it; a new dialog
	 * replaces it on each qualifying click.
	 */
	private Dialog myDialog = null;
	/**
	 * Assigned in buildView and read later by the xmlRpc click listener, so buildView must run
	 * before that listener can fire; onResume guarantees this.
	 */
	SharedPreferences myPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// StrictMode exists only from API level 9, hence the version guard.
		if (Build.VERSION.SDK_INT >= 9) {
			MyStrictMode.setStricteMode();
		}
		super.onCreate(savedInstanceState);
		// The preferences must be inflated here, because buildView looks each one up by key and
		// would get null otherwise.
		addPreferencesFromResource(R.xml.xml);
		MyActionBar.setActionBar(this, true);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only this class's own name is accepted as a fragment; any other name is rejected.
		return XMLPref.class.getName().equals(fragmentName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running buildView on each resume refreshes the unlock-dependent enabled state and the
		// interval summary, and re-registers listeners, replacing the earlier ones.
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
		// The action bar home item closes the screen; every item, handled or not, is reported as
		// consumed.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	public void buildView() {
		// The option stays visible, but it can only be toggled while ProVersionUtil reports the
		// app as unlocked.
		CheckBoxPreference runUpdateOnAppStart = (CheckBoxPreference) findPreference("runUpdateOnAppStart");

		if (ProVersionUtil.isAppUnlocked(getApplicationContext())) {
			runUpdateOnAppStart.setEnabled(true);
		} else {
			runUpdateOnAppStart.setEnabled(false);
		}
		myPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The interval is stored as a string of milliseconds, e.g. "300000" gives "5 minutes"; the
		// default "1000" matches no case, so it shows as off.
		final ListPreference aktualisierung = (ListPreference) findPreference("aktualTime");
		aktualisierung
				.setSummary(getAktualisierungSummary(Integer
						.parseInt(myPreferences.getString(
								"aktualTime", "1000"))));

		aktualisierung
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					// Runs before the new value is stored; returning true lets the ListPreference
					// persist it, and the summary is updated from the incoming value.
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String value = newValue.toString().trim();
						aktualisierung
								.setSummary(getAktualisierungSummary(Integer
										.parseInt(value)));
						return true;
					}
				});
		final CheckBoxPreference xmlRpc = (CheckBoxPreference) findPreference("xmlRpc");
		xmlRpc.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The checkbox has already toggled and saved its value when this runs, so true
				// means the user just switched it on; switching it off needs no handling.
				boolean xmlRpcOn = myPreferences.getBoolean("xmlRpc", false);
				if (xmlRpcOn) {
					if (MyConnectivityManager
							.pruefConnManager(getApplicationContext())) {

						myDialog = new Dialog(XMLPref.this);
						myDialog.setContentView(R.layout.dailog_pref);
						myDialog.setTitle("XML-RPC (Event Subscription)");
						TextView text = (TextView) myDialog
								.findViewById(R.id.PrefDialogText);
						text.setText(R.string.prefRpcDialogText);
						Button buttonOk = (Button) myDialog
								.findViewById(R.id.PrefButtonOK);
						buttonOk.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// OK only closes the dialog and leaves XML-RPC enabled.
								myDialog.cancel();
							}
						});
						Button buttonExit = (Button) myDialog
								.findViewById(R.id.PrefButtonExit);
						buttonExit.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Exit reverts the choice: it saves false, unchecks the box, then
								// rebuilds the view so the screen matches the stored value.
								Editor myEditor = myPreferences.edit();
								myEditor.putBoolean("xmlRpc", false);
								myEditor.commit();
								xmlRpc.setDefaultValue(false);
								xmlRpc.setChecked(false);
								myDialog.cancel();
								buildView();
							}
						});
						myDialog.show();
					} else {
						// Without a connection the toggle is undone at once, both in storage and
						// on screen.
						Toast.makeText(XMLPref.this, "Wifi not connected",
								Toast.LENGTH_SHORT).show();
						Editor myEditor = myPreferences.edit();
						myEditor.putBoolean("xmlRpc", false);
						myEditor.commit();
						xmlRpc.setDefaultValue(false);
						xmlRpc.setChecked(false);
					}
				}
				// Returning true marks the click as handled in both cases.
				return true;
			}
		});
		// Each XML entry follows the same pattern: clicking it starts its parsing activity, and
		// returning true consumes the click.
		Preference roomXml = findPreference("roomXml");
		roomXml.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(XMLPref.this, RoomXMLParsing.class);
				startActivity(i);
				return true;
			}
		});
		Preference deviceXml = findPreference("deviceXml");
		deviceXml.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(XMLPref.this, DeviceXMLParsing.class);
				startActivity(i);
				return true;
			}
		});
		Preference functionXml = findPreference("functionXml");
		functionXml
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(XMLPref.this,
								FunctionXMLParsing.class);
						startActivity(i);
						return true;
					}
				});
		Preference stateXml = findPreference("stateXml");
		stateXml.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(XMLPref.this, StateXMLParsing.class);
				startActivity(i);
				return true;
			}
		});
		Preference sysvarXml = findPreference("sysvarXml");
		sysvarXml.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(XMLPref.this, SysvarXMLParsing.class);
				startActivity(i);
				return true;
			}
		});
		Preference favoriteXml = findPreference("favoriteXml");
		favoriteXml
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(XMLPref.this,
								FavoriteXMLParsing.class);
						startActivity(i);
						return true;
					}
				});
		Preference progXml = findPreference("progXml");
		progXml.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(XMLPref.this, ProgramXMLParsing.class);
				startActivity(i);
				return true;
			}
		});
	}

	/**
	 * Maps a millisecond interval to a label by exact match only, e.g. 120000 gives "2 " plus the
	 * minutes string; any unlisted value gives the off string.
	 */
	private String getAktualisierungSummary(Integer value) {
		switch (value) {
		case 30000:
			return "30 " + getApplicationContext().getString(R.string.seconds);
		case 60000:
			return "1 " + getApplicationContext().getString(R.string.minutes);
		case 120000:
			return "2 " + getApplicationContext().getString(R.string.minutes);
		case 300000:
			return "5 " + getApplicationContext().getString(R.string.minutes);
		case 600000:
			return "10 " + getApplicationContext().getString(R.string.minutes);
		case 1200000:
			return "20 " + getApplicationContext().getString(R.string.minutes);
		case 1800000:
			return "30 " + getApplicationContext().getString(R.string.minutes);
		case 3600000:
			return "60 " + getApplicationContext().getString(R.string.minutes);
		default:
			return getApplicationContext().getString(R.string.off);
		}
	}
}
