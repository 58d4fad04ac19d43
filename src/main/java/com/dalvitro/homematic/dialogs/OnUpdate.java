package com.dalvitro.homematic.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.StatusMeldung;
import com.dalvitro.homematic.util.Home24DisplayMessage;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.xml.XMLAPIUpdate;

/**********************************************************************************************************
 * Update-Dialog
 * EXTRA_UPDATE = true: nur Programme, Status und Systemvariablen aktualisieren
 * EXTRA_UPDATE = false: Update komplett, schritt 1 Geraete-, Raum-, Favoriten- und Funktionsliste, schritt 2 Programme, Status und Systemvariablen
 */
public class OnUpdate extends Activity  {

	private Home24DisplayMessage displayMessage;
	private StatusMeldung meldung;
	
	private ProgressBar progressBar = null;
	private TextView progressText = null;
	protected int ccuId = 0;
	
	public final String CCU_CHECK = "CCU_CHECK";
	public final String SEND_REQUEST = "SEND_REQUEST";
	public final String UPDATE = "UPDATE";
	
	protected CcuConnection ccuConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// StrictMode is only applied from API level 9 on.
		if (Build.VERSION.SDK_INT >= 9) {
			MyStrictMode.setStricteMode();
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_bg);
		
		displayMessage = new Home24DisplayMessage(this, "com.dalvitro.homematic");

		// Verbindung zur CCU laden und Informationen ermitteln
		if (ccuConnection == null) {
			ccuConnection = new CcuConnection(this, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}
		ccuConnection.fetchCCUIp();
		
		meldung = new StatusMeldung(getApplicationContext(), "Home24", "com.dalvitro.homematic", Home24.class);
		
		
		//EXTRA_UPDATE true = Update alles ohne devices
		boolean update = getIntent().getBooleanExtra("EXTRA_UPDATE", false);
		onUpdateDialog(update);
	}

	// Zurück-Taste: Update abbrechen und Dialog schliessen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	// The manual update flag is cleared before the dialog closes.
	    	GlobalDataPool.runManualUpdateService = false;
	       
	    	finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
	
		// Funktion für den kleinen Update Dialog und eine progress Bar
		private void onUpdateDialog(boolean update) {

			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(ProgressBar.VISIBLE);
			progressText = (TextView) findViewById(R.id.progressText);
			progressText.setText("Update");
			// Start lengthy operation in a background thread
			UpdateTask updateTask = new UpdateTask();
			// The update flag travels as the text "true" or "false" and is parsed back with
			// Boolean.parseBoolean in doInBackground. The third parameter is never read.
			updateTask.execute(UPDATE, update+"", "ss");
		}

	// Hintergrundanfrage deklarieren
	private class UpdateTask extends AsyncTask<String, Void, String> {

		private String action = "";

		private String TASK_ERROR = "TASK_ERROR";
		private String TASK_UPDATE = "TASK_UPDATE";

		@Override
		protected String doInBackground(String... params) {
			action = params[0];
			
			progressBar.setProgress(1);
			// Only the UPDATE action does any work. Any other action, or a failed CCU check,
			// returns TASK_ERROR.
			if (action.equals(UPDATE)) {
				//XML-API richtig gesetzt? UND mit der CCU verbunden?
				if(ccuConnection.checkCCUTask()) {
					boolean update = Boolean.parseBoolean(params[1]);
					
					if (onUpdate(update)) {
						return TASK_UPDATE;
					}				
				}
			}
			return TASK_ERROR;

		}
		@Override
		protected void onPostExecute(String result) {
			Home24Log.setWarn("Update Result "+result);
			if (result.equals(TASK_UPDATE)) {
				onUpdateHandler(true);
			} else  {
				onUpdateHandler(false);

			}
			progressBar.setProgress(100);
		}

		
        private boolean onUpdate(boolean update) {
            boolean updateIsSuccessful = false;
	        try {
	        	
				// Both flags stay set for the whole update. The finally block resets them whether
				// the update succeeds or throws.
				GlobalDataPool.runManualUpdateService = true;
				GlobalDataPool.userIsInPreferences = true;

				XMLAPIUpdate xmlApiUpdate = new XMLAPIUpdate(getApplicationContext(), ccuConnection);
				
				// When update is false, a full update runs: device, room, favourite and function
				// lists are fetched first, then programs, states and system variables.
				if (update == false) {
					//Voll Update Devicelist
					Log.i("Home24", "Update All");
					if (progressBar != null){
						xmlApiUpdate.updateDevicelist();
						xmlApiUpdate.updateRoomlist();
						xmlApiUpdate.updateFavoritelist();
						xmlApiUpdate.updateFunctionlist();
					}
				} 
				//String $ VAR Update
				
				if (progressBar != null){
					xmlApiUpdate.updateProgramms(update);
					xmlApiUpdate.updateStatelist(update);
					xmlApiUpdate.updateSysvarlist(update);
					Home24.ccuIpWahrLeer = false;
				}
				xmlApiUpdate.close();
				// This line is only reached when no exception was thrown. Any exception leaves the
				// result false, and onPostExecute then reports the CCU as not connected.
				updateIsSuccessful = true;
			} catch (IllegalArgumentException e) {
				GlobalDataPool.runManualUpdateService = false;
				Log.e("Home24", e.getMessage(), e);
			} catch(Exception e){
				GlobalDataPool.runManualUpdateService = false;
				Log.e("Home24", e.getMessage(), e);
			} finally {
				GlobalDataPool.userIsInPreferences = false;
				GlobalDataPool.runManualUpdateService = false;
			}

	        return updateIsSuccessful;
		}

		/**
		 * Both branches close the activity. On success it also stores the last update time and
		 * broadcasts to the view receiver and to app widgets. When progressBar is null,
		 * nothing happens and the activity stays open.
		 */
		private void onUpdateHandler(boolean updateSuccessful) {
			if(progressBar != null) {
				if (updateSuccessful == true) {
					//Statusmeldung erzeugen
					meldung.createUpdateFinally(true,true);

					//Zeitpunkt des letzten Updates merken
					GlobalDataPool.lastUpdateTime = meldung.getLastUpdateTime();
					
					Intent intent = new Intent(); 
					intent.setAction("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
					sendBroadcast(intent);
					
					Intent intentWidget = new Intent();
					intentWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
					sendBroadcast(intentWidget);
	
					finish();
				} else {
					displayMessage.setMessage("CCU: "+ccuConnection.getCcuIp() + " not connected");	
					meldung.createUpdateError();
					finish();
				}
			}		
		}

	} // - ende Update Task

}
