/*
 * Lists the stored cameras and lets the user add, edit or delete them, and toggle a gong-camera
 * setting. onResume rebuilds the list from the database and registers, once, a receiver for the
 * update broadcast that CamCreateDialog sends. Saving a camera therefore re-runs buildView;
 * onDestroy unregisters the receiver. Clicking a row stores that camera in selectedCam and opens
 * an action dialog that reuses CamCreateDialog for editing. buildView writes the row count to
 * GlobalDataPool.countCam, and onButton uses it to limit a locked app to one camera.
 */
package com.dalvitro.homematic.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvitro.camera.CamList;
import com.dalvitro.camera.CamModel;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.CamSettingsUtil;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.ProVersionUtil;

public class CamSettings extends Activity { 
	
	/**
	 * Filled by DataBaseHelperSDK11.getCam on each buildView; list row positions index into it.
	 */
	private CamList camList = null;
	private ListView myListView = null;
	private ArrayAdapter<String> myAdapter = null;
	private Dialog myDialog = null;
	/**
	 * Set by a row click and read by every button in onDialog.
	 */
	private CamModel selectedCam = null;
	/**
	 * Null until the first onResume; the null check keeps a single registration across repeated
	 * resumes.
	 */
	private BroadcastReceiver mReceiver = null;
	private CamSettingsUtil camUtil = null;
	private CheckBox gongCam = null;
	private CamCreateDialog camCreateDialog = null;
	
	SharedPreferences myPreferences;
	
	public void onCreate(Bundle savedInstanceState) {
		
		if(Build.VERSION.SDK_INT>=9) {MyStrictMode.setStricteMode();}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cam_pref);
		
		MyActionBar.setActionBar(this, true);
		
		camUtil = new CamSettingsUtil(this);
		camList = new CamList();
		
		// Looked up after setContentView, because the view exists only once the layout is set.
		gongCam = (CheckBox) findViewById(R.id.checkBoxGongCam);
	}
	
	protected void onResume() {
		super.onResume();
		GlobalDataPool.userIsInPreferences = true;
		buildView();
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.dalvitro.homematic.VIEW_UPDATE_SETTINGS_CAM_RECEIVER");		    
		    // On later resumes the receiver already exists and is not registered again.
		    if(mReceiver == null)
		    {
		    	mReceiver = new BroadcastReceiver() {
		    		public void onReceive(Context context, Intent intent)
		    		{
		    			final String action = intent.getAction();
		    			if (action.equals("com.dalvitro.homematic.VIEW_UPDATE_SETTINGS_CAM_RECEIVER"))
		    			{
		    				Log.d("Home24 CamPrefView", action);
		    				buildView();
		    			}
		    		}
		    	};
		     	registerReceiver(mReceiver, intentFilter);
		    }
		}catch(Exception e){Log.e("Home24",e.getMessage(),e);}
	}
	
	protected void onPause() {
		super.onPause();
		GlobalDataPool.userIsInPreferences = false;
	}
	
	protected void onStop() {
		super.onStop();
		GlobalDataPool.userIsInPreferences = false;
	}
	
	public void onDestroy() {
		super.onDestroy();
		if(mReceiver != null) {unregisterReceiver(mReceiver); mReceiver = null;}
		GlobalDataPool.userIsInPreferences = false;
	}
	
	/*
	 * KEY Back
	 */
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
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
	    return true;
	}
	
	@SuppressWarnings("unchecked")
	private void buildView() {

		// The checkbox is synced with the stored gong-camera value on every rebuild.
		gongCam.setChecked(camUtil.getGongCam());
		
		DataBaseHelperSDK11.getCam(this, camList,"com.dalvitro.homematic");
		
		myListView = (ListView) findViewById(R.id.CamPrefListView);
		try
		{
			// Rows show the camera names. The raw ArrayAdapter is the reason for the unchecked
			// suppression.
			myAdapter = new ArrayAdapter(this, R.layout.cam_pref_row, R.id.CamPrefTextView, camList.getStringNameList());
			myListView.setAdapter(myAdapter);
			
			// The count is shared globally; onButton compares it against 1.
			GlobalDataPool.countCam = myAdapter.getCount();
		}catch(Exception e){Log.e("Home24",e.getMessage(),e);}
					
		OnItemClickListener mMessageClickedHandler = new OnItemClickListener() {
		
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				// The row position indexes camList directly, because the adapter was built from
				// its name list.
				selectedCam = camList.get(position);
				onDialog();
			}
		};
		
		myListView.setOnItemClickListener(mMessageClickedHandler);
	}
	
	public void onButton(View view)
	{
		// Example: locked with countCam 1 shows the toast; locked with 0 opens the dialog; when
		// unlocked the dialog always opens.
		if(!ProVersionUtil.isAppUnlocked(getApplicationContext()) && GlobalDataPool.countCam >= 1)
			{
				Toast.makeText(this, getResources().getString(R.string.onlyInPro), Toast.LENGTH_LONG).show();
			}
		else
		{
			// The fresh model from createNewCam is stored only if the user presses Save in the
			// dialog.
			camCreateDialog = new CamCreateDialog(this, camUtil.createNewCam());
			camCreateDialog.greatView();
		}
	}
	
	/**
	 * Actions for the camera last clicked in the list, held in selectedCam.
	 */
	protected void onDialog() {
		
		myDialog = new Dialog(this);
		myDialog.setContentView(R.layout.dialog_cam_pref);
		myDialog.setTitle(selectedCam.getName());
	    
	    Button buttonChange = (Button) myDialog.findViewById(R.id.CamPrefDialogChange);
	    buttonChange.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		myDialog.cancel();
	    		// Passes selectedCam itself, so the dialog edits and saves that same object.
	    		camCreateDialog = new CamCreateDialog(CamSettings.this, selectedCam);
	    		camCreateDialog.greatView();
	    		}
	    	});
	    
	    Button buttonDelete = (Button) myDialog.findViewById(R.id.CamPrefDialogDelete);
	    buttonDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// If the camera is the one shown on the home screen, that setting is turned off
				// before the camera is deleted.
				if(selectedCam.isActiveHome()) {camUtil.setCamOnHomeIsActive(false);}
				myDialog.cancel();
				buildView();
				DataBaseHelperSDK11.deleteCam(getApplicationContext(), selectedCam.getId());
				myDialog.cancel();
				// Calls onResume directly to rebuild the list. The receiver is not registered
				// twice, because mReceiver is already set.
				onResume();
			}
		});
	    
	    Button buttonExit = (Button) myDialog.findViewById(R.id.CamPrefDialogExit);
	    buttonExit.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) { myDialog.cancel(); }
	    });
	    
		myDialog.show();
		
	}
	
	public void onGongCam(View v)
	{
		// Copies the checkbox's current state into the stored gong-camera setting.
		if(gongCam.isChecked())
		{
			camUtil.setGongCam(true);
		}
		else
		{
			camUtil.setGongCam(false);
		}
	}
}
