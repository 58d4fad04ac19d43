/*
 * Shows the functions read from the CCU as a list with fast-scroll letter sections. onResume makes
 * sure a CcuConnection exists, calls fetchCCUIp on it and starts onUpdateDialog. onUpdateDialog
 * shows a cancelable progress dialog and runs a worker thread that checks the CCU, fills a new
 * Parser from "functionlist" and stores the values through DataBaseHelperSDK11. The worker posts
 * its result to the handler made in onCreate. On success the parser is kept and buildView binds it
 * through FunctionAdapter; otherwise a toast names the IP and the activity finishes.
 * GlobalDataPool.userIsInPreferences is true only between onResume and the next onPause, onStop or
 * onDestroy.
 */
package com.dalvitro.homematic.xml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class FunctionXMLParsing extends Activity {
	/**
	 * Created on the first resume and reused by later resumes until onDestroy drops it.
	 */
	private CcuConnection ccuConnection;
	private ProgressDialog myProgressDialog = null;
	private ListView myListView = null;
	private Handler myHandler = null;
	/**
	 * Holds the parser whose list is on screen; it is assigned only on the UI thread, after a
	 * successful load.
	 */
	private Parser parser = null;

	public void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            MyStrictMode.setStricteMode();
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linear_list_view);
		myHandler = new Handler();
		MyActionBar.setActionBar(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalDataPool.userIsInPreferences = true;

		if (ccuConnection == null) {
			ccuConnection = new CcuConnection(getApplicationContext(),
					GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}
		ccuConnection.fetchCCUIp();
		try {
			onUpdateDialog(myHandler);
		} catch (Exception e) {
			Log.e("Home24","Exception UpdateDialog "+e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalDataPool.userIsInPreferences = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalDataPool.userIsInPreferences = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (parser != null) {
			// Closes the parser of the shown list.
			parser.close();
			parser = null;
		}
		if (ccuConnection != null) {
			ccuConnection = null;
		}
		// A dialog still showing would leak its window with the activity.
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
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actions, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home item finishes the activity; every item, handled or not, is
		// reported as consumed.
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event finishes the activity; repeats from a held key go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true; // always eat it!
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a progress dialog and loads the function list in the background.
	 * 
	 * @param myHandler handler used to update the UI afterwards
	 */
	protected void onUpdateDialog(final Handler myHandler) {
		// A load still running from an earlier resume hands its dialog over to this one.
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
		// Indeterminate spinner with an empty title; cancelling it only logs and does not stop the
		// worker thread.
		myProgressDialog = ProgressDialog.show(this, "",
				getString(R.string.app_processbar), true);
		myProgressDialog.setCancelable(true);
		myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("Home24", "Cancel Called");
			}
		});

		// The worker keeps to this load's connection and parser, so onDestroy may drop the fields
		// under it, and a second load never shares a parser with this one.
		final CcuConnection connection = ccuConnection;
		final Parser loadParser = new Parser(getApplicationContext());

		try {
			new Thread(new Runnable() {
				public void run() {
					final String ccuIp = connection.getCcuIp();
					// This one result decides whether a list is loaded and which branch the UI
					// runs.
					final boolean checkCCU = connection.checkCCUTask();
					if (checkCCU == true) {
						loadParser.setParser("functionlist", connection);
						// When the parser yields no list nothing is stored, but the UI branch
						// still runs on the same flag.
						if (loadParser.getXmlApiValuesList() != null) {
							DataBaseHelperSDK11.insertFunction(getApplicationContext(),
									loadParser.getXmlApiValuesList());
						}
					}
					// The handler is the final parameter, so the post still works after onDestroy
					// clears the field.
					myHandler.post(new Runnable() {
						public void run() {
							// After onDestroy the dialog field is null, so a late result changes
							// no views.
							if (myProgressDialog != null) {
								if (checkCCU == true) {
									myProgressDialog.cancel();
									parser = loadParser;
									buildView();
								} else {
									myProgressDialog.cancel();
									Toast.makeText(FunctionXMLParsing.this,
											"CCU: " + ccuIp + " not connected",
											Toast.LENGTH_LONG).show();
									finish();
								}
							}
						}
					});
				}
			}).start();
		} catch (NullPointerException e) {
			Log.e("Home24", e.getMessage(), e);
		} catch (Exception e) {
			Log.e("Home24", e.getMessage(), e);
		}
	}

	private void buildView() {
		myListView = (ListView) findViewById(R.id.LinearListView01);
		// Fast scroll reads its letters from the adapter's SectionIndexer methods.
		myListView.setFastScrollEnabled(true);

		// If the parser has no list, getList fails here, the exception is printed and no adapter
		// is set.
		try {
			if (parser != null) {
				FunctionAdapter aa = new FunctionAdapter(this,
						parser.getXmlApiValuesList().getList());
				myListView.setAdapter(aa);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class FunctionAdapter extends ArrayAdapter<Object> implements
			SectionIndexer {
		/**
		 * Maps each upper-cased initial to the position of the first item starting with it.
		 */
		private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		private String[] sections;

		public FunctionAdapter(Context context, ArrayList<Object> functions) {
			// Resource 0 is passed because getView inflates row_xml itself.
			super(context, 0, functions);
			for (int i = 0; i < functions.size(); i++) {
				// Items that are not Function are skipped, but i still counts them, so positions
				// match the adapter's.
				if (functions.get(i) instanceof Function) {
					Function function = (Function) functions.get(i);
					if (function.getName().length() > 0) {
						// Only the first item with an initial is kept, so each letter maps to the
						// position of its first item in the list.
						String s = function.getName().substring(0, 1).toUpperCase();
						if (!alphaIndexer.containsKey(s)) {
							alphaIndexer.put(s, i);
						}
					}
				}
			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			// Sorting gives alphabetical sections whatever the HashMap order; e.g. "Bad", "Alarm",
			// "Balkon" give A→1, B→0 and sections ["A", "B"].
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
	         Object obj = getItem(position);
	         // Check if an existing view is being reused, otherwise inflate the view
	         if (convertView == null) {
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_xml, parent, false);
	         }
	         // Lookup view for data population
			TextView tvName = (TextView) convertView.findViewById(R.id.RowXmlTextName);
			TextView tvId = (TextView) convertView.findViewById(R.id.RowXmlTextId);
			TextView tvType = (TextView) convertView.findViewById(R.id.RowXmlTextType);
			TextView tvTypeLabel = (TextView) convertView.findViewById(R.id.RowXmlTextView02);
			TextView tvValue = (TextView) convertView.findViewById(R.id.RowXmlTextValue);
			TextView tvValueLabel = (TextView) convertView.findViewById(R.id.RowXmlTextView03);

	         // Other objects return the row as inflated or reused, with its texts unchanged.
	         if(obj instanceof Function) {
	        	 Function function = (Function) obj;
	             // Populate the data into the template view using the data object
	             tvName.setText(function.getName());
	             tvId.setText(String.valueOf(function.getIseId()));
	             // Function rows show only name and id, so the type and value fields and their
	             // labels are hidden.
	             tvType.setVisibility(View.GONE);
	             tvTypeLabel.setVisibility(View.GONE);
	             tvValue.setVisibility(View.GONE);
	             tvValueLabel.setVisibility(View.GONE);
	         }
	         
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// sectionIndex must lie within sections; with the example above, index 1 ("B") gives
			// position 0.
			return alphaIndexer.get(sections[sectionIndex]);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section index 1, whatever its initial letter.
			return 1;
		}

	}

}
