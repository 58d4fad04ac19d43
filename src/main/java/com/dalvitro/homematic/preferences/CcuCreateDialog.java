/*
 * Edits one CCU model in a dialog: its address and login, plus the MyHome id, login, SSL flag and
 * active flag. greatView loads the fields from the model. Save writes them back, stores the model
 * through saveNewCcu, passes it to activateCcu, closes the dialog and sends a broadcast so that
 * settings views can refresh. When the name is empty, the fallback name includes the model's id.
 */
package com.dalvitro.homematic.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.CcuSettingsUtil;
import com.dalvitro.homematic.R;

public class CcuCreateDialog {
	
	private CcuModel ccuModel = null;
	private CcuSettingsUtil ccuSettingsUtil = null;
	private Context context = null;
	private Dialog myDialog = null;
	
	public CcuCreateDialog(Context context, CcuModel ccuModel) {
		this.context = context;
		this.ccuModel = ccuModel;
		this.ccuSettingsUtil = new CcuSettingsUtil(context);
		// Created here but laid out and shown only when greatView is called.
		myDialog = new Dialog(context);
	}

	public void greatView() {
		
		myDialog.setContentView(R.layout.ccu_pref_create_ccu);
		// Touching outside the dialog cancels it without saving anything.
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setTitle(context.getResources().getString(R.string.newCcu));
		
		final EditText editTextNewCcuName = (EditText)myDialog.findViewById(R.id.editTextNewCcuName);
		editTextNewCcuName.setText(ccuModel.getName());
		
		final EditText editTextNewCcuIp = (EditText)myDialog.findViewById(R.id.editTextNewCcuIp);
		editTextNewCcuIp.setText(ccuModel.getIp());
		
		final EditText editTextNewCcuUser = (EditText)myDialog.findViewById(R.id.editTextNewCcuUser);
		editTextNewCcuUser.setText(ccuModel.getUser());
		
		final EditText editTextNewCcuPass = (EditText)myDialog.findViewById(R.id.editTextNewCcuPass);
		editTextNewCcuPass.setText(ccuModel.getPass());
		
		final EditText editTextNewCcuMyHomeId = (EditText)myDialog.findViewById(R.id.editTextNewCcuMyHomeID);
		editTextNewCcuMyHomeId.setText(ccuModel.getMyHomeId());
		
		final EditText editTextNewCcuMyHomeUser = (EditText)myDialog.findViewById(R.id.editTextNewCcuMyHomeUser);
		editTextNewCcuMyHomeUser.setText(ccuModel.getMyHomeUser());
		
		final EditText editTextNewCcuMyHomePass = (EditText)myDialog.findViewById(R.id.editTextNewCcuMyHomePass);
		editTextNewCcuMyHomePass.setText(ccuModel.getMyHomePass());
		
		final CheckBox  checkBoxNewCcuMyHomeSSL = (CheckBox)myDialog.findViewById(R.id.checkBoxNewCcuMyHomeSSL);
		checkBoxNewCcuMyHomeSSL.setChecked(ccuModel.isMyHomeSSL());
		
		final CheckBox  checkBoxNewCcuMyHome = (CheckBox)myDialog.findViewById(R.id.checkBoxNewCcuMyHome);
		checkBoxNewCcuMyHome.setChecked(ccuModel.isMyHomeActive());
		
		Button buttonExit = (Button) myDialog.findViewById(R.id.buttonExit);
	    buttonExit.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		myDialog.cancel();
	    	   }
	   	});

	    Button buttonSave = (Button) myDialog.findViewById(R.id.buttonSave);
	    buttonSave.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	          if(!editTextNewCcuName.getText().toString().equals("")) 
	          {
	        	  ccuModel.setName(editTextNewCcuName.getText().toString());
	          }
	          else
	          {
	        	  // Example: an empty name with id 3 saves the name "New CCU 3".
	        	  ccuModel.setName("New CCU " + ccuModel.getId());
	          }
	          
	          // The remaining fields are copied as typed, with no trimming or checks, so an empty
	          // IP is stored empty.
	          ccuModel.setIp(editTextNewCcuIp.getText().toString());
	          ccuModel.setUser(editTextNewCcuUser.getText().toString());
	          ccuModel.setPass(editTextNewCcuPass.getText().toString());
	          ccuModel.setMyHomeId(editTextNewCcuMyHomeId.getText().toString());
	          ccuModel.setMyHomeUser(editTextNewCcuMyHomeUser.getText().toString());
	          ccuModel.setMyHomePass(editTextNewCcuMyHomePass.getText().toString());
	          ccuModel.setMyHomeSSL(checkBoxNewCcuMyHomeSSL.isChecked());
	          ccuModel.setMyHomeActive(checkBoxNewCcuMyHome.isChecked());
	          // Every save both stores the model and hands it to activateCcu, so editing a CCU
	          // here also runs the activation step.
	          ccuSettingsUtil.saveNewCcu(ccuModel);
	          ccuSettingsUtil.activateCcu(ccuModel);
	          myDialog.cancel();
	          
	          Intent intentView = new Intent();
	          // Sent after the dialog closes, for any receiver registered for this exact action
	          // string.
	          intentView.setAction("com.dalvitro.homematicVIEW_UPDATE_SETTINGS_CCU_RECEIVER");
	          context.sendBroadcast(intentView);
	        }
	     });
	    
		myDialog.show();
	}
}
