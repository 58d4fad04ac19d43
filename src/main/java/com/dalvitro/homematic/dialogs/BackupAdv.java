/*
 * Shows a dialog with a data-processing notice about stored backups and starts the backup once the
 * user confirms. The constructor builds, fills and shows the dialog at once. showDialog shows it
 * again, and close cancels it and drops the reference, so later showDialog calls do nothing.
 */
package com.dalvitro.homematic.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvitro.homematic.R;
import com.dalvitro.homematic.preferences.Backup;

//Klasse zur Anzeige des Backup Dialogs
public class BackupAdv {
	
	private Context context = null;
	private Backup backup = null;
	private Dialog myDialog = null;
		
	public BackupAdv(Context context, Backup backup) {
		this.context = context;
		this.backup = backup;	
		
		myDialog = new Dialog(this.context);
		myDialog.setContentView(R.layout.dialog_backup_adv);
					
		((TextView)myDialog.findViewById(R.id.textTitle)).setText("Hinweis zur ADV – Auftragsdatenverarbeitung nach DSGVO");
		String text = "Die Backups werden auf den Servern der STRATO AG Pascalstraße 10 10587 Berlin hinterlegt.\n"
				+ "Mit der STRATO AG wurde ein Vertrag zur Vereinbarung zur Auftragsverarbeitung abgeschlossen.\n\n"
				+ "Im Einzelnen sind insbesondere die folgenden Daten Bestandteil der Datenverarbeitung:\n"
				+ "-\tAlias Namen oder IDs(CloudMatic)\n"
				+ "-\tInternet-Protokoll, dazugehörige IP-Adressen und Ports\n"
				+ "-\tBenutzernamen und Passwörter\n"
				+ "-\tDarstellungseinstellungen der Apps\n"
				+ "-\tDatenbank mit den per XML-API eingelesenen CCU Daten";
		((TextView)myDialog.findViewById(R.id.textInfo)).setText(text);		
		//Ok Button des Dialogs
		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		// Cancelling before runBackup closes the notice first; in this class only this button
		// starts the backup, so dismissing the dialog any other way runs nothing.
		buttonExit.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				backup.runBackup();
			}
		});
		
        //Anzeige des Dialogs
		myDialog.show();	
	}
	
	//Funktion die zur Anzeige des Dialogs aufgerufen wird, wenn der Dialog aktiv ist
	public void showDialog() {
		// myDialog is null only after close(), so a closed dialog is never shown again.
		if (myDialog != null) 
			myDialog.show();
	}
	
	//Funktion zum Verbergen des Dialogs
	public void close() {
		if (myDialog != null) {
			myDialog.cancel();
			myDialog = null;
		}
	}
}
