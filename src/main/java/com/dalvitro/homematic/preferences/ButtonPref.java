/*
 * Shows a preference screen loaded from an XML resource and wires its entries each time the
 * activity resumes. onResume sets the shared GlobalDataPool.userIsInPreferences flag and calls
 * buildView. onPause, onStop and onDestroy each clear that flag again. buildView enables or
 * disables the gated entries depending on whether the app is unlocked, copies the remote-control
 * value into Home24.fernbedienung on change, and offers a confirm dialog that clears the stored
 * icon list. It also fills the kids-mode favourite list from the database and lets the user relock
 * the settings and leave.
 */
package com.dalvitro.homematic.preferences;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.ProVersionUtil;

public class ButtonPref extends PreferenceActivity {
	
	/**
	 * Fetched again from the default shared preferences on every buildView call.
	 */
	SharedPreferences myPreferences;
	/**
	 * Replaced by a new Dialog on each reset-icon click, so the button handlers always cancel the
	 * dialog that is currently shown.
	 */
	private Dialog myDialog = null;
	
	public void onCreate(Bundle savedInstanceState) {
		
		// The strict-mode helper is called only on API level 9 or higher, and before
		// super.onCreate so it covers the activity's own setup.
		if(Build.VERSION.SDK_INT>=9) {MyStrictMode.setStricteMode();}
		
		super.onCreate(savedInstanceState);
		
		// The preferences must be inflated here, because buildView's findPreference lookups and
		// casts in onResume depend on these keys existing.
		addPreferencesFromResource(R.xml.button);
		
		MyActionBar.setActionBar(this, true);
	}
	/**
	 * Accepts only this activity's own class name as a fragment; any other name, including null,
	 * returns false.
	 */
	protected boolean isValidFragment(String fragmentName) {
		if (ButtonPref.class.getName().equals(fragmentName))
		          return true;
		       return false;
		    }
	@SuppressWarnings("deprecation")
	protected void onResume() {
		super.onResume();
		// Set before buildView and cleared in onPause, onStop and onDestroy, so it stays true only
		// while this screen is in the foreground.
		GlobalDataPool.userIsInPreferences = true;
		// Rebuilt on every resume, so the enabled state reflects an unlock made elsewhere and the
		// kids-mode list picks up new favourites.
		buildView();
		
	}
	protected void onPause() {
		super.onPause();
		GlobalDataPool.userIsInPreferences = false;
	}
	protected void onStop() {
		super.onStop();
		GlobalDataPool.userIsInPreferences = false;
	}
	protected void onDestroy() {
		super.onDestroy();
		GlobalDataPool.userIsInPreferences = false;
	}
	
	/*
	 * KEY Back
	 */
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Only the first back event (repeat count 0) finishes the screen; auto-repeats of a held
		// key go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			ret=true;
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}

        return ret;
	} 

	/*
	 * Action Bar Menu
	 */
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.actions, menu);
	    return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    default:
	    	break;
		}
	    // Reports every item as handled, including ones the switch ignores.
	    return true;
	}
	
    public void buildView() {
    	
    	// get the preferenceGroups, preferences, etc. from the preference screen instance
    		
    	PreferenceScreen posFavo = (PreferenceScreen) findPreference("sliderButtonSettings");
    	CheckBoxPreference lockHomeButton = (CheckBoxPreference) findPreference("lockHomeButton");
    	CheckBoxPreference lockIcon = (CheckBoxPreference) findPreference("lockIcon");
    	CheckBoxPreference withoutProgDialog = (CheckBoxPreference) findPreference("withoutProgDialog");
    	CheckBoxPreference openWindows = (CheckBoxPreference) findPreference("openWindows");
    	PreferenceCategory kidsModePrefCat =(PreferenceCategory) findPreference("KIDSMODE");
    	ListPreference appStyles = (ListPreference) findPreference("appStyles");
    	PreferenceCategory unlockSettingsCat = (PreferenceCategory) findPreference("UNLOCK_SETTINGS");
    	
    	// One unlock check decides the enabled state of all eight gated entries; showKlimaSlider
    	// is enabled at the end regardless of this branch.
    	if(ProVersionUtil.isAppUnlocked(getApplicationContext())) {
    		posFavo.setEnabled(true);
    		lockHomeButton.setEnabled(true);
    		lockIcon.setEnabled(true);
    		withoutProgDialog.setEnabled(true);
    		openWindows.setEnabled(true);
    		kidsModePrefCat.setEnabled(true);
    		appStyles.setEnabled(true);
    		unlockSettingsCat.setEnabled(true);
    		}
       	else {
   			posFavo.setEnabled(false);
       		lockHomeButton.setEnabled(false);
	    	lockIcon.setEnabled(false);
	    	withoutProgDialog.setEnabled(false);
	    	openWindows.setEnabled(false);
	    	kidsModePrefCat.setEnabled(false);
	    	appStyles.setEnabled(false);
	    	unlockSettingsCat.setEnabled(false);
			}

    	myPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		
    	Preference fernbedienungPref = findPreference("fernbedienung");
    		fernbedienungPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    			public boolean onPreferenceChange(Preference preference, Object newValue) {
    				// The value is trimmed before it reaches Home24.fernbedienung, so " abc "
    				// becomes "abc". Returning true lets the preference store newValue as given.
    				Home24.fernbedienung = newValue.toString().trim();
    				return true;
    			}
    		});
    	
    	// reset Icons
    		
		Preference resetIcon = findPreference("resetIcon");
    		
	 	// Each click builds a fresh dialog, with its text and buttons, from the dailog_pref
	 	// layout.
	 	resetIcon.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	    		public boolean onPreferenceClick(Preference preference) {
	    		myDialog = new Dialog(ButtonPref.this);
	    		myDialog.setContentView(R.layout.dailog_pref);
	    		myDialog.setTitle(R.string.prefIcon);
	    		TextView text = (TextView) myDialog.findViewById(R.id.PrefDialogText);
	    		text.setText(R.string.iconResetText);
	    			
	    		Button buttonOk = (Button) myDialog.findViewById(R.id.PrefButtonOK);
	    			buttonOk.setOnClickListener(new OnClickListener() {
	    		    	public void onClick(View v) {
	    		       		// Clears the icon list through DataBaseHelperSDK11, then closes the
	    		       		// dialog; the exit button only closes it.
	    		       		DataBaseHelperSDK11.clearIconList(getApplicationContext());
	    		       		myDialog.cancel();
	    					}
	    		   	});
    		    Button buttonExit = (Button) myDialog.findViewById(R.id.PrefButtonExit);
	    		    buttonExit.setOnClickListener(new OnClickListener() {
	    		    	public void onClick(View v) {
	    		    		myDialog.cancel(); }
	    		    	});
	    		
					myDialog.show();
					
		    		// True marks the click as consumed by this listener.
		    		return true;
		    		}
		    	});
	    
	    // set Favorite to Kids Mode
		
    	String[] kidsFavorits = DataBaseHelperSDK11.getFavorits(getApplicationContext());
		// Entries and entry values are the same array, so the stored preference value is the
		// favourite's displayed name.
		ListPreference kidsListPref = (ListPreference) findPreference("KIDSMODE_PREF_FAVORITE");
	    kidsListPref.setEntries(kidsFavorits);
	    kidsListPref.setEntryValues(kidsFavorits);
	    
	    // lock the settings again and close
	    
	    Preference unlockSettings = findPreference("UNLOCK_SETTINGS_ACTIVE");
	    
	    unlockSettings.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			// Relocks the settings and closes the screen; the next visit starts from the
    			// locked state.
    			UnlockSettings.setLocked(getApplicationContext());
    			finish();
    			return false;
    		}
    	});
	    
		// Klima slider preference is always enabled
    	
	    CheckBoxPreference klimaSlider = (CheckBoxPreference) findPreference("showKlimaSlider");
	    // Set outside the unlock branch, so this entry is enabled whether or not the app is
	    // unlocked.
	    klimaSlider.setEnabled(true);
	    
    }
}
