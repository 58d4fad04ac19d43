/*
 * Splits semicolon-separated value lists into entries, maps an index to its entry, and sends a
 * system variable's new value to the central unit on a background task. setVariableState stores
 * the id and value, and a SetVariableTask created right afterwards keeps its own pair. The task
 * checks the connection, then sends either a script or an XML-API request. It then records the
 * value in the local database and, on success, broadcasts view and widget update intents.
 */
package com.dalvitro.homematic.device;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;

//Helper Klasse stellt Hilfsfunktionen zum Setzen von System Variablen bereit
public class VariablenHelper {

	private Context context = null;
	private CcuConnection ccuConnection = null;
	private String varId = "";
	private String varValue = "";
	
	public VariablenHelper(Context context, CcuConnection ccuConnection) {
		this.context = context;
		this.ccuConnection = ccuConnection;
	}
	
	/**
	 * Counts entries the same way values() cuts them: each ';' ends an entry, and so does the last
	 * character unless it is itself a ';'. For example, "a;b" gives 2, "a;b;" gives 2 and "" gives
	 * 0.
	 */
	private int itemInValueList(String valueList) {
		String stringForArray = "";
		int arrayPosition = 0;
		for (int i = 0; i < valueList.length(); i++) {
			String character = valueList.charAt(i) + "";
			stringForArray += character;
			if (character.equals(";") || i == valueList.length() -1) {
				arrayPosition++;
				stringForArray = "";
			}
		}
		return arrayPosition;
	}
	
	//Zerlegt eines Value List String (Wertebereich) in ein String Array 
	public String[] values(String valueList) {
		// The array is sized by that count, so each cut fills exactly one slot; entries are
		// trimmed and stripped of ';', so "a;;b" yields "a", "", "b".
		String[] values = new String[this.itemInValueList(valueList)];
		String stringForArray = "";
		int arrayPosition = 0;
		for (int i = 0; i < valueList.length(); i++) {
			String character = valueList.charAt(i) + "";
			stringForArray += character;
			if (character.equals(";") || i == valueList.length() -1) {
				String item = stringForArray.replace(";", "").trim();
				values[arrayPosition] = item;
				arrayPosition++;
				stringForArray = "";
			}
		}
		return values;
	}
	
	//liefert den Value List Eintrag zur Index Value
	public String getValueOfValueList(String index, String valueList) {
		String result = "";
		int i = 0;
		try {
			// A non-numeric index falls back to entry 0.
			i = Integer.valueOf(index).intValue();
		} catch (NumberFormatException e) {
			i = 0;
		}
		
		try {
			// split drops trailing empty entries; a negative index or one past the end makes the
			// lookup throw, so "" is returned.
			String[] valueArray = valueList.split(";");
			result = valueArray[i];
		} catch (Exception e) {
			result = "";
		}
		
		return result;
	}
	
	//Setzt den Variablenwert auf der Zentrale
	public void setVariableState(String varId, String varValue){
		this.varId = varId;
		this.varValue = varValue;
		// The task copies varId and varValue when it is created.
		SetVariableTask setVariableTask = new SetVariableTask();
		setVariableTask.execute();
	}
	
	//Hintergrundtask der zum Setzen des Variablenwerts ausgeführt wird 
	private class SetVariableTask extends AsyncTask<String, Void, String> {
		
		private boolean ccuIsChecked = false;
		private boolean send = false;
		private final String varId = VariablenHelper.this.varId;
		private final String varValue = VariablenHelper.this.varValue;
		
		@Override
		protected String doInBackground(String... params) {
			// If the connection check fails, nothing is sent and send stays false, so no broadcast
			// follows.
			this.ccuIsChecked = ccuConnection.checkCCUTask();
			if (this.ccuIsChecked) {
				setVariableStateTask();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread after doInBackground has finished, so it sees
			// the flag set there.
			if (send == true) {
				Intent intent = new Intent();
				intent.setAction("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
				context.sendBroadcast(intent);

				Intent intentWidget = new Intent();
				intentWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
				context.sendBroadcast(intentWidget);
			}
		}
		
		private void setVariableStateTask() {
			Log.i("Home24", "SetVar: " + varId + " value: " + varValue);
			try {
				// The "Script" interface sets the value through a script statement; any other
				// interface uses the statechange.cgi request with ise_id and new_value.
				if (GlobalDataPool.CCU_INTERFACE.equals("Script")) {
					String script = "dom.GetObject(" + varId + ").State(" + CcuConnection.getHexDecode(varValue) + ");";
					ccuConnection.sendRequestOverScript(script);
				} else {
					ccuConnection.sendRequest("/addons/xmlapi/statechange.cgi" + "?ise_id=" + varId + "&new_value=" + CcuConnection.getHexDecode(varValue));
				}
				// The local table is updated only if sending threw nothing; any exception leaves
				// send false.
				DataBaseHelperSDK11.updateTableSysvar(context, varId, varValue);
				send = true;
			} catch (Exception e) {
				Log.e("Home24", e.getMessage(), e);
				send = false;
			}
			
		}
		
	}
}
