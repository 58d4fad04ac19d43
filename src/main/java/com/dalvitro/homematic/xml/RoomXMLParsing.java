/*
 * Loads the CCU room list in the background, stores it in the database and lists each room's name
 * and ise_id. onResume makes sure there is a connection, reads the CCU address and calls
 * onUpdateDialog. That shows a progress dialog and starts a thread which checks the CCU, parses
 * "roomlist" into a new Parser and saves the rooms. The thread then posts back through the Handler
 * made in onCreate, which either publishes that parser and calls buildView or shows a toast and
 * closes the screen. GlobalDataPool.userIsInPreferences is true only between onResume and onPause
 * or onDestroy.
 */
package com.dalvitro.homematic.xml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.xmlapi.model.Function;

import java.util.ArrayList;

/**
 * Laedt die Raumliste (roomlist) der CCU ueber das XML-API, speichert sie und zeigt Name und ise_id
 * jedes Raums. Die Raeume kommen als Function (Name, ise_id, Kanaele) aus dem RoomXMLHandler.
 */
public class RoomXMLParsing extends Activity {
	/**
	 * Made once in onResume and reused on later resumes; set to null in onDestroy.
	 */
	private CcuConnection ccuConnection;
	private ProgressDialog myProgressDialog = null;
	private ListView myListView = null;
	private Handler myHandler = null;
	/**
	 * Only set on the main thread, after a load whose CCU check passed; buildView reads it from
	 * here.
	 */
	private Parser parser = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyStrictMode.setStricteMode();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linear_list_view);
		// Made on the main thread, so the Runnable the load thread posts runs on the UI thread.
		myHandler = new Handler();
		MyActionBar.setActionBar(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalDataPool.userIsInPreferences = true;
		if (ccuConnection == null) {
			ccuConnection = new CcuConnection(getApplicationContext(), GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}
		// Runs on every resume, before the load that uses this connection starts.
		ccuConnection.fetchCCUIp();
		try {
			// Each resume starts a new load; any exception while starting it is only logged and
			// the screen stays open.
			onUpdateDialog(myHandler);
		} catch (Exception e) {
			Log.e("Home24", "Exception UpdateDialog " + e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalDataPool.userIsInPreferences = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (parser != null) {
			parser.close();
			parser = null;
		}
		ccuConnection = null;
		// Ein noch offener Dialog wird geschlossen, sonst bliebe sein Fenster nach der Activity zurueck
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
		myProgressDialog = null;
		myListView = null;
		myHandler = null;
		GlobalDataPool.userIsInPreferences = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button closes the screen the same way the back key does.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every item counts as handled, including ones that do nothing here.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the screen; repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Zeigt den Fortschritt und laedt die Raumliste im Hintergrund; ohne CCU wird der Screen
	 * geschlossen.
	 */
	protected void onUpdateDialog(final Handler myHandler) {
		// Der Dialog eines noch laufenden frueheren Ladens wird durch diesen ersetzt
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
		// The last argument makes the bar indeterminate, since the load reports no progress.
		myProgressDialog = ProgressDialog.show(this, "", getString(R.string.app_processbar), true);
		myProgressDialog.setCancelable(true);
		// Cancelling only closes the dialog and logs; the thread keeps running. Its result is
		// still shown, because the field stays set.
		myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("Home24", "Cancel Called");
			}
		});

		// Der Thread nutzt nur Verbindung und Parser dieses Ladens: onDestroy darf die Felder leeren,
		// und ein zweites Laden teilt sich keinen Parser mit diesem
		final CcuConnection connection = ccuConnection;
		// A new Parser for each load, so two loads never fill the same one.
		final Parser loadParser = new Parser(getApplicationContext());
		new Thread(new Runnable() {
			public void run() {
				// Read before the check so that the failure toast can name the address.
				final String ccuIp = connection.getCcuIp();
				final boolean checkCCU = connection.checkCCUTask();
				if (checkCCU) {
					loadParser.setParser("roomlist", connection);
					if (loadParser.getXmlApiValuesList() != null) {
						// The database write happens on this background thread, before the UI is
						// told.
						DataBaseHelperSDK11.insertRoom(getApplicationContext(), loadParser.getXmlApiValuesList());
					}
				}
				myHandler.post(new Runnable() {
					public void run() {
						// The field is null after onDestroy, so a load that ends after the
						// Activity is gone touches no view.
						if (myProgressDialog != null) {
							// cancel, unlike dismiss, also runs the OnCancelListener, so "Cancel
							// Called" is logged here too.
							myProgressDialog.cancel();
							if (checkCCU) {
								parser = loadParser;
								buildView();
							} else {
								Toast.makeText(RoomXMLParsing.this, "CCU: " + ccuIp + " not connected", Toast.LENGTH_LONG).show();
								// Without a CCU connection the screen closes, and the list is
								// never built.
								finish();
							}
						}
					}
				});
			}
		}).start();
	}

	private void buildView() {
		myListView = (ListView) findViewById(R.id.LinearListView01);
		myListView.setFastScrollEnabled(true);
		// If the parse gave no list, no adapter is set and the list stays empty.
		if (parser != null && parser.getXmlApiValuesList() != null) {
			myListView.setAdapter(new RoomAdapter(this, parser.getXmlApiValuesList().getList()));
		}
	}

	private class RoomAdapter extends ArrayAdapter<Object> {

		public RoomAdapter(Context context, ArrayList<Object> rooms) {
			// Resource id 0 is never inflated, because getView inflates row_xml itself.
			super(context, 0, rooms);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = getItem(position);
			if (convertView == null) {
				// Passing parent with false gives the row its layout params without adding it to
				// the list yet.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_xml, parent, false);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.RowXmlTextName);
			TextView tvId = (TextView) convertView.findViewById(R.id.RowXmlTextId);
			// Ein Raum hat weder Typ noch Wert
			convertView.findViewById(R.id.RowXmlTableRow02).setVisibility(View.GONE);
			convertView.findViewById(R.id.RowXmlTableRow03).setVisibility(View.GONE);

			// Only Function items get text; the rooms come from RoomXMLHandler as Function
			// objects.
			if (obj instanceof Function) {
				Function room = (Function) obj;
				tvName.setText(room.getName());
				tvId.setText(room.getIseId());
			}
			return convertView;
		}
	}

}
