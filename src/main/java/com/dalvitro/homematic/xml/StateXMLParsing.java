/*
 * Shows the CCU's state list as a scrollable list with a letter index for fast scrolling. Each
 * resume makes sure there is a CcuConnection, refreshes its IP, and calls onUpdateDialog. That
 * method shows a progress dialog and starts a worker thread. The worker checks the CCU, parses
 * into a fresh Parser and stores the values through DataBaseHelperSDK11, then posts back to the
 * main-thread Handler, which either builds the list through StateAdapter or shows a toast and
 * finishes. GlobalDataPool.userIsInPreferences is set true on resume and cleared on pause, stop
 * and destroy.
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
import com.dalvitro.xmlapi.model.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class StateXMLParsing extends Activity {
	
	// Connection Class
	private CcuConnection ccuConnection;
	
	// ProgressDialog
	private ProgressDialog myProgressDialog					= null;
	
	// ListView 
	private ListView myListView									= null;
	
	// Handler
	private Handler myHandler									= null;
	
	// Parser
	private Parser parser										= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// StrictMode is configured before super.onCreate, and only on API level 9 and above.
		if(Build.VERSION.SDK_INT >= 9)
		    MyStrictMode.setStricteMode();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.linear_list_view);
		
		// Made on the main thread, so runnables the worker posts to it run on the main thread; it
		// must exist before onResume calls onUpdateDialog.
		myHandler				= new Handler();
        
		MyActionBar.setActionBar(this, true);
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Cleared again in onPause, onStop and onDestroy, so the flag is true only while this
		// screen is in the foreground.
		GlobalDataPool.userIsInPreferences = true;
		
		// The connection is made once per activity instance and reused across resumes, while
		// fetchCCUIp runs on every resume so a changed IP is picked up.
		if(ccuConnection == null)
			ccuConnection = new CcuConnection(this.getApplicationContext(), GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		
		ccuConnection.fetchCCUIp();
							
		try {
			// Every resume starts a new load, so coming back to the screen reloads the list.
			onUpdateDialog(myHandler);
		} catch(Exception e) {
			Log.e("Home24", "Exception UpdateDialog "+e);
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
		
		// Only the parser of the shown list is held here; a load still running keeps its own
		// parser.
		if(parser != null) {
			parser.close();
			parser	= null;
		}
		
		if(ccuConnection != null) {
			ccuConnection	= null;
		}

		// A dialog still showing would leak its window with the activity.
		if(myProgressDialog != null)
			myProgressDialog.dismiss();
		myProgressDialog						= null;
		myListView								= null;
		myHandler								= null;
		
		GlobalDataPool.userIsInPreferences 		= false;
		
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.actions, menu);
		
		return(true);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
			// The action bar's home button finishes the activity; every item reports handled by
			// returning true.
			case android.R.id.home: this.finish();			break;
				
			default:				break;
		
		}
		
		return true;
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back event finishes the activity; repeats from a held key fall through to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	finish();
        	handled = true;
        }
        
        return (handled) ? handled : super.onKeyDown(keyCode, event);	
	}
	
	protected void onUpdateDialog(Handler myHandler) {
	    
	    // A load still running from an earlier resume hands its dialog over to this one.
	    if(myProgressDialog != null)
	    	myProgressDialog.dismiss();
	    myProgressDialog = ProgressDialog.show(this, "", getString(R.string.app_processbar), true);
	    myProgressDialog.setCancelable(true);
	    myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	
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
	      			
	    			// The IP is read before the check so the failure toast can name it.
	    			final String ccuIp = connection.getCcuIp();
	    			
	    			// The reachability check runs on the worker thread, keeping network work off
	    			// the main thread.
	    			final boolean checkCCU = connection.checkCCUTask();
	    			    			
	    			if(checkCCU) {
	    				
	    				loadParser.setParser("statelist", connection);
	    			
	    				// A parse that yields no values list writes nothing to the database, but
	    				// the list is still built from this parser below.
	    				if(loadParser.getXmlApiValuesList() != null) {
	    					DataBaseHelperSDK11.insertAndUpdateState(StateXMLParsing.this.getApplicationContext(), false, loadParser.getXmlApiValuesList());
	    					
	    				}
	    				
	    			}
	    				
	    			// The result is handed to the main thread because the dialog and views may
	    			// only be touched there.
	    			myHandler.post(new Runnable() {
	    		
	    				public void run() {
	    							
	    					// The null check skips all UI work once onDestroy has cleared the
	    					// dialog field.
	    					if(myProgressDialog != null) {
	    						
	    						// show the list when the CCU answered, otherwise leave the activity
	    						if(checkCCU) {
	    							
	    							// Cancelling also fires the cancel listener, which only logs.
	    							myProgressDialog.cancel();
	    	    					
	    							// The shown list's parser, closed by onDestroy.
	    							parser = loadParser;
	    							// buildView reads the parser field, so it must be assigned
	    							// first.
	    							buildView();
	    						
	    						} else {
	    							
	    							myProgressDialog.cancel();
	    							
	    							Toast.makeText(StateXMLParsing.this, "CCU: "+ccuIp+" not connected", Toast.LENGTH_LONG).show();
		    						
	    							finish();
	    						
	    						}
	    								
	    					}
	    			
	    				}
	    		
	    			});
	      	   
	      		}
	       
	      	}).start();
	        
	    } catch(NullPointerException e) {
	    	Log.e("Home24", e.getMessage(), e);
	    } catch(Exception e) {
	    	Log.e("Home24", e.getMessage(), e);
	    }
	
	}
	
	private void buildView() {
		
		// The view is looked up on each build, since onDestroy clears the field.
		myListView = (ListView) findViewById(R.id.LinearListView01);
	    	    
	    myListView.setFastScrollEnabled(true);	// Turns on fastscroller
	    
	    try {
	    	
	    	if(parser != null) {
	    		
	    		// If the parse produced no values list, this call throws and the catch below
	    		// leaves the list without an adapter.
	    		StateAdapter	adapter	= new StateAdapter(StateXMLParsing.this, parser.getXmlApiValuesList().getList());
	    		
	    		myListView.setAdapter(adapter);
	    		
	    	}
			
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
		
	}
	
	/**
	 * Fast scrolling asks this adapter for the sorted letters in sections and, through
	 * alphaIndexer, for the first list position of each letter.
	 */
	private class StateAdapter extends ArrayAdapter<Object> implements SectionIndexer {
		
		// HashMap
		private HashMap<String, Integer> alphaIndexer	= new HashMap<String, Integer>();
		
		// String Array
		private String[] sections;
		
		public StateAdapter(Context context, ArrayList<Object> states) {
			super(context, 0, states);
			
			// Only the first item of a letter is kept, so each letter maps to its first matching
			// position. For example, "Alarm" at 0 and "Auto" at 1 give A -> 0. Non-State items and
			// empty names get no section.
			for(int i = 0; i < states.size(); i++) {
				
				if(states.get(i) instanceof State) {
					
					State	state	= (State) states.get(i);
					
					if(state.getName().length() > 0) {
						
						// Only the first character is used and uppercased, for example "light"
						// gives "L", so "light" and "Lamp" share one section.
						String s = state.getName().substring(0, 1).toUpperCase();
						
						if(!alphaIndexer.containsKey(s))
							alphaIndexer.put(s, i);
						
					}
					
				}
				
			}
			
			// The map's key set has no fixed order, so it is copied and sorted before becoming the
			// section array.
			Set<String>			sectionLetters	= alphaIndexer.keySet();
 
	        // create a list from the set to sort
	        ArrayList<String>	sectionList		= new ArrayList<String>(sectionLetters);
	 
	        // For example, the letters {L, A, K} become [A, K, L], and that index order is what
	        // getPositionForSection receives.
	        Collections.sort(sectionList);
	 
	        sections = new String[sectionList.size()];
	 
	        sectionList.toArray(sections);
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	      
			// Get the data item for this position
			Object obj 		= getItem(position);
	       
			// Recycled rows keep their views, so only new rows are inflated.
			if(convertView == null) {
				
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_xml, parent, false);
	        
			}
	       
			// Lookup view for data population
			TextView name						= (TextView) convertView.findViewById(R.id.RowXmlTextName);
			
			TextView id							= (TextView) convertView.findViewById(R.id.RowXmlTextId);
			
			TextView type						= (TextView) convertView.findViewById(R.id.RowXmlTextType);
			TextView typeText					= (TextView) convertView.findViewById(R.id.RowXmlTextView02);
			
			TextView value						= (TextView) convertView.findViewById(R.id.RowXmlTextValue);
			TextView valueText					= (TextView) convertView.findViewById(R.id.RowXmlTextView03);
			
	        // Populate the data into the template view using the data object
	        if(obj instanceof State) {
	        	
	        	State state							= (State) obj;
	        	
	        	name.setText(state.getName());
	        	
	        	id.setText(String.valueOf(state.getIseId()));
	        	
	        	// State rows hide the type and value fields; rows for other items keep whatever
	        	// the inflated or recycled view shows.
	        	type.setVisibility(TextView.GONE);
	        	typeText.setVisibility(TextView.GONE);
	        	
	        	value.setVisibility(TextView.GONE);
	        	valueText.setVisibility(TextView.GONE);	        	
	        	
	        }
	        
	        // Return the completed view to render on screen
	        return convertView;
			
		}
		
		@Override
		public Object[] getSections() {
			
			return sections;
			
		}
		
		@Override
		public int getPositionForSection(int sectionIndex) {
			// For example, with sections [A, K] and index 1, this returns the position of the
			// first name starting with K; the index must lie within sections.
			return alphaIndexer.get(sections[sectionIndex]);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 1;
		}
	    
	}

}
