package com.dalvitro.homematic.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.CcuSettingsUtil;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.util.Home24Log;

/**
 * Legt eine neue CCU an: Name und Verbindung, lokal (IP, Benutzer, Passwort) oder über MyHome
 * (ID, Benutzer, Passwort, SSL). Geöffnet beim ersten Start (Home24) und aus CcuSettings.
 * Speichern legt die CCU an und macht sie zur aktiven CCU (wie CcuCreateDialog), dann schließt
 * die Seite.
 */
public class AddCcuActivity extends Activity {

	private CcuSettingsUtil ccuUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyStrictMode.setStricteMode();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_ccu);

		MyActionBar.setActionBar(this, true);

		ccuUtil = new CcuSettingsUtil(this);

		// Zeigt nur die Felder der gewählten Verbindung.
		RadioGroup group = (RadioGroup) findViewById(R.id.addCcuCheckGroupConnection);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean myHome = checkedId == R.id.addCcuCheckMyHome;
				findViewById(R.id.addCcuConnectionLocalLayout).setVisibility(myHome ? View.GONE : View.VISIBLE);
				findViewById(R.id.addCcuConnectionMyHomeLayout).setVisibility(myHome ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	/**
	 * Speichern (addCcuButtonOK). Ohne Name heißt die CCU "New CCU " und ihre Id (wie in
	 * CcuCreateDialog). Ohne Adresse der gewählten Verbindung (IP oder MyHome ID) gibt es keine CCU
	 * (so prüft Home24 beim ersten Start): das Feld zeigt den Fehler, nichts wird gespeichert.
	 */
	public void onAddCcuOk(View view) {
		EditText name = (EditText) findViewById(R.id.addCcuNameText);
		EditText ip = (EditText) findViewById(R.id.addCcuIpText);
		EditText myHomeId = (EditText) findViewById(R.id.addCcuMyHomeIDText);
		boolean myHome = ((RadioButton) findViewById(R.id.addCcuCheckMyHome)).isChecked();

		EditText address = myHome ? myHomeId : ip;
		if (address.getText().toString().trim().length() == 0) {
			address.setError(getString(myHome ? R.string.pref_my_home_id : R.string.prefCcuIpText));
			return;
		}

		CcuModel ccu = ccuUtil.createNewCcu();
		if (!name.getText().toString().equals(""))
			ccu.setName(name.getText().toString());
		else
			ccu.setName("New CCU " + ccu.getId());
		ccu.setIp(ip.getText().toString());
		ccu.setUser(((EditText) findViewById(R.id.addCcuUsernameText)).getText().toString());
		ccu.setPass(((EditText) findViewById(R.id.addCcuPasswordText)).getText().toString());
		ccu.setMyHomeId(myHomeId.getText().toString());
		ccu.setMyHomeUser(((EditText) findViewById(R.id.addCcuMyHomeUserText)).getText().toString());
		ccu.setMyHomePass(((EditText) findViewById(R.id.addCcuMyHomePassText)).getText().toString());
		ccu.setMyHomeSSL(((CheckBox) findViewById(R.id.addCcuCheckBoxHomeSSL)).isChecked());
		ccu.setMyHomeActive(myHome);

		ccuUtil.saveNewCcu(ccu);
		ccuUtil.activateCcu(ccu);
		Home24Log.setInfo("CCU angelegt: " + ccu.getId() + " " + ccu.getName());

		finish();
	}
}
