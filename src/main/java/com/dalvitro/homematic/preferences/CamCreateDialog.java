/*
 * Edits a single camera model in a dialog. greatView fills the fields from the model. Save copies
 * the fields back, stores the model through CamSettingsUtil, closes the dialog and broadcasts the
 * intent that makes CamSettings rebuild its list. The same class serves new and existing cameras,
 * because the caller chooses which model is passed in.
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
import android.widget.Spinner;

import com.dalvitro.camera.CamModel;
import com.dalvitro.homematic.CamSettingsUtil;
import com.dalvitro.homematic.R;

public class CamCreateDialog {
	
	private CamModel camModel = null;
	private CamSettingsUtil camSettingsUtil = null;
	private Context context = null;
	private Dialog myDialog = null;
	
	
	public CamCreateDialog(Context context, CamModel camModel) {
		camSettingsUtil = new CamSettingsUtil(context);
		this.context = context;
		this.camModel = camModel;
		// The dialog is created here but laid out and shown only in greatView, which must be
		// called for anything to appear.
		myDialog = new Dialog(context);
	}
	
	public void greatView() {
		
		myDialog.setContentView(R.layout.cam_pref_create_cam);
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setTitle(context.getResources().getString(R.string.newCam));
		
		final EditText editTextCamNameNew = (EditText) myDialog.findViewById(R.id.editTextCamNameNew);
		editTextCamNameNew.setText(camModel.getName());
		
		final EditText editTextCamUrlNew = (EditText) myDialog.findViewById(R.id.editTextCamUrlNew);
		editTextCamUrlNew.setText(camModel.getUrl());
		
		final EditText editTextCamUserNew = (EditText)myDialog.findViewById(R.id.editTextCamUserNew);
		editTextCamUserNew.setText(camModel.getUser());
		
		final EditText editTextCamPassNew = (EditText)myDialog.findViewById(R.id.editTextCamPassNew);
		editTextCamPassNew.setText(camModel.getPass());
		
		final Spinner spinnerCamCodecs = (Spinner) myDialog.findViewById(R.id.spinnerCamCodecs);
		// The codec is restored as a spinner index, matching getSelectedItemPosition on save.
		spinnerCamCodecs.setSelection(camModel.getCodecPosition());
		
		final CheckBox  checkBoxCamActiveHomeNew = (CheckBox)myDialog.findViewById(R.id.checkBoxCamActiveHomeNew);
		checkBoxCamActiveHomeNew.setChecked(camModel.isActiveHome());
		
		Button buttonExit = (Button) myDialog.findViewById(R.id.buttonExit);
	    buttonExit.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		myDialog.cancel();
	    	   }
	   	});

	    Button buttonSave = (Button) myDialog.findViewById(R.id.buttonSave);
	    buttonSave.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	          // An empty name becomes "New Cam"; a name made only of spaces is kept as typed,
	          // because the text is not trimmed.
	          if(!editTextCamNameNew.getText().toString().equals("")) {camModel.setName(editTextCamNameNew.getText().toString());}
	          else { camModel.setName("New Cam");}
	          
	          camModel.setUrl(editTextCamUrlNew.getText().toString());
	          camModel.setUser(editTextCamUserNew.getText().toString());
	          camModel.setPass(editTextCamPassNew.getText().toString());
	          // Stores the selected position index, not the item's text.
	          camModel.setCodecPosition(spinnerCamCodecs.getSelectedItemPosition());
	          camModel.setActiveHome(checkBoxCamActiveHomeNew.isChecked());
	          camSettingsUtil.saveCam(camModel);
	          myDialog.cancel();
	          Intent intentView = new Intent();
	          // This action matches the filter CamSettings registers, whose receiver calls
	          // buildView to refresh the list.
	          intentView.setAction("com.dalvitro.homematic.VIEW_UPDATE_SETTINGS_CAM_RECEIVER");
	          context.sendBroadcast(intentView);
	        }
	     });
	    
		myDialog.show();
	}
}
