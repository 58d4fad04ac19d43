package com.dalvitro.homematic.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.App;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.AppBackground;
import com.dalvitro.homematic.util.Home24SharedPreferences;

public class IconActivity extends Activity {
	
	private String stateId = "";
	private String channelName = "";
	
	private Home24SharedPreferences home24SharedPreferences = null;
	private AppBackground appBackground = null;
	
	@Override
	
	//Funktion zum Initialisieren der Activity
    public void onCreate(Bundle savedInstanceState) {
        // StrictMode is available only from Gingerbread (API 9) on, so older devices skip this
        // call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			MyStrictMode.setStricteMode();
		}
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.icon);
        
        App.iconActivity = this;
        
        MyActionBar.setActionBar(this, true);
        
        home24SharedPreferences = new Home24SharedPreferences(this);
        appBackground = new AppBackground(getApplicationContext(), "com.dalvitro.homematic", home24SharedPreferences);
        
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws. A missing key leaves the field null, not "".
        this.stateId = this.getIntent().getExtras().getString("EXTRA_STATE_ID");
		this.channelName = this.getIntent().getExtras().getString("EXTRA_NAME");
		
        TextView myInfo = (TextView) findViewById(R.id.IconDeviceName);
		myInfo.setText(this.channelName);
    }

	//Funktion wird aufgerufen, wenn die Activity fortgesetzt wird
    @Override
	protected void onResume() {
		super.onResume();
        ScrollView sv = (ScrollView) findViewById(R.id.IconLayout);
		this.appBackground.setBackground(sv, false);
		FullScreen.setOverPreferences(this, this);
		// The flag is true only while this screen is in front. onPause, onStop and onDestroy each
		// clear it, so every way of leaving resets it.
		GlobalDataPool.userIsInPreferences = true;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		GlobalDataPool.userIsInPreferences = false;
	}
		
	//Funktion wird aufgerufen, wenn die onStop() Funktion aufgerufen wird
	@Override
	protected void onStop() {
		super.onStop();
		GlobalDataPool.userIsInPreferences = false;
	}
	
	//Funktion wird aufgerufen, wenn die Activity zerstört wird
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalDataPool.userIsInPreferences = false;
		if (App.iconActivity == this) App.iconActivity = null;
	}
	
	//Funktion, die bei Zurücktasten der Activity aufgerufen wird
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key finishes the activity only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	//Menü
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actions, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		this.finish();
	    		break;
	    	default:
	    		break;
	    }
	    // This returns true for every item, so items other than home are consumed without any
	    // action.
	    return true;
	    
	}
	
	//Speichert das gewählte Icon zum Kanal und schließt die Activity
	public void onIcon(View view) {
		String iconKey = getResources().getResourceName(view.getId());
		// Resource names have the form "package:id/entry". Stripping the prefix keeps only the
		// entry name as the key, e.g. "com.dalvitro.homematic:id/x" becomes "x".
		iconKey = iconKey.replace(" ", "").replace("com.dalvitro.homematic:id/", "").trim();
		GlobalDataPool.userIsInPreferences = true;
		DataBaseHelperSDK11.setOrUpdateIcon(this, stateId, iconKey);
		// The flag is cleared after the write and before finish() runs.
		GlobalDataPool.userIsInPreferences = false;
		this.finish();
	}
	
	
}
