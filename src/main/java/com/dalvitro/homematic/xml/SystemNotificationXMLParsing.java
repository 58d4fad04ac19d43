/*
 * Lists the CCU's system notifications and lets the user clear them. Each resume applies the
 * background and full-screen settings, makes sure there is a connection, and calls onUpdateDialog.
 * That method parses on a worker thread with a fresh Parser and posts back to rebuild the list, or
 * shows a toast and finishes. onConfirmMessages first creates reloadHandler and then calls
 * onClearDialog, which sends the clear request on a worker and then uses reloadHandler to run
 * onUpdateDialog again, so the list shows what the CCU still reports. Each row shows a channel
 * name from the database, a formatted time and a localized type label.
 */
package com.dalvitro.homematic.xml;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.helper.ConvertDateTime;
import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.AppBackground;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.xmlapi.model.SystemNotification;

import java.util.ArrayList;

/**
 * The lint suppression covers the anonymous Handler subclass made in onConfirmMessages.
 */
@SuppressLint("HandlerLeak")
public class SystemNotificationXMLParsing extends Activity {
	
	// Connection Class
	private CcuConnection						ccuConnection;
	
	// ProgressDialog
	private ProgressDialog						myProgressDialog		= null;
	
	// ListView 
	private ListView							myListView				= null;
	
	// Handler
	private Handler								myHandler				= null;
	/**
	 * Null until the first onConfirmMessages call, which creates it; onClearDialog's worker uses
	 * it to start the reload.
	 */
	private Handler								reloadHandler			= null;
	
	// Parser
	private Parser								parser					= null;
	
	// Adapter
	private SystemNotificationAdapter			myAdapter				= null;
	
	// Shared Preferences
	private Home24SharedPreferences 			home24SharedPreferences				= null;
	
	// App Background
	private AppBackground						appBackground		= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		if(Build.VERSION.SDK_INT >= 9)
			MyStrictMode.setStricteMode();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.linear_list_view_system_notifi);
		
		// Made on the main thread, so both workers' posted runnables run there.
		myHandler				= new Handler();
        
		MyActionBar.setActionBar(this, true);
		
		// The preferences are created first because AppBackground takes them; appBackground is
		// also used by the adapter for every row.
		home24SharedPreferences			= new Home24SharedPreferences(SystemNotificationXMLParsing.this);
		appBackground					= new AppBackground(getApplicationContext(), "com.dalvitro.homematic", home24SharedPreferences);
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		LinearLayout devicell	= (LinearLayout) findViewById(R.id.DeviceLinearLayout);
		
		// The background is applied on every resume instead of once in onCreate, so the current
		// setting is used each time the screen returns.
		appBackground.setBackground(devicell, true);
		
		FullScreen.setOverPreferences(this, SystemNotificationXMLParsing.this);
		
		if(ccuConnection == null)
			ccuConnection = new CcuConnection(this.getApplicationContext(), GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		
		// The connection is reused across resumes, but its IP is refreshed each time.
		ccuConnection.fetchCCUIp();
							
		try {
			// Every resume reloads the notifications from the CCU.
			onUpdateDialog(myHandler);
		} catch(Exception e) {
			Log.e("Home24", "Exception UpdateDialog "+e);
        }
	}
	
	@Override
    protected void onPause() {
		
		super.onPause();
		
    }
	
	@Override
    protected void onStop() {
		
		super.onStop();
		
    }
	
	@Override
    protected void onDestroy() {
		
		super.onDestroy();
		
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
		// Dropped along with the other main-thread objects.
		reloadHandler							= null;
		
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	finish();
        	handled = true;
        }
        
        return (handled) ? handled : super.onKeyDown(keyCode, event);	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.actions, menu);
		
		return(true);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
			case android.R.id.home: this.finish();			break;
				
			default:				break;
		
		}
		
		return(true);
		
	}

	/**
	 * Shows a progress dialog, then loads the notifications on a worker thread; it is called from
	 * onResume and, after a clear, from reloadHandler.
	 */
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
	      			
	    			// Read before the check so the failure toast can name the IP.
	    			final String ccuIp = connection.getCcuIp();
	    			
	    			final boolean checkCCU = connection.checkCCUTask();
	    			
	    			if(checkCCU) {
	    				
	    				// Unlike the state list, nothing is written to the database here; the
	    				// parser only feeds the list.
	    				loadParser.setParser("systemNotification", connection);
		    			
	    			}
	    				
	    			myHandler.post(new Runnable() {
	    		
	    				public void run() {
	    							
	    					if(myProgressDialog != null) {
	    						
	    						// rebuild the list when the CCU answered, otherwise leave the activity
	    						if(checkCCU) {
	    							
	    							myProgressDialog.cancel();
	    	    					
	    							// Clearing the adapter makes buildView build a new one from
	    							// the new parser's list instead of notifying the old adapter,
	    							// which still holds the previous list.
	    							myAdapter	= null;
	    							// The new parser becomes the one onDestroy closes.
	    							parser		= loadParser;
	    							
	    							buildView();
	    						
	    						} else {
	    							
	    							myProgressDialog.cancel();
	    							
	    							Toast.makeText(SystemNotificationXMLParsing.this, "CCU: "+ccuIp+" not connected", Toast.LENGTH_LONG).show();
		    						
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
	
	/**
	 * Sends the clear request on a worker thread. On success it reloads through reloadHandler, so
	 * reloadHandler must be set before this runs, as onConfirmMessages does.
	 */
	protected void onClearDialog(Handler myHandler) {
    
	    // A second dialog, shown while the list stays on screen; it is cancelled before the reload
	    // shows its own.
	    myProgressDialog = ProgressDialog.show(this, "", getString(R.string.app_processbar), true);
	    myProgressDialog.setCancelable(true);
	    myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	
	        public void onCancel(DialogInterface dialog) {
	            Log.i("Home24", "Cancel Called");
	        }
	        
	    });
	    
	    // The worker keeps to this connection, so onDestroy may drop the field under it.
	    final CcuConnection connection = ccuConnection;
	    
	    try {
	    	
	    	new Thread(new Runnable() {
	    		
	      		public void run() {
	      			
	    			final String ccuIp = connection.getCcuIp();
	    			
	    			final boolean checkCCU = connection.checkCCUTask();
	    			
	    			// With CCU_INTERFACE set to "Script", no clear request is sent, but the
	    			// success branch below still triggers the reload.
	    			if(checkCCU && !GlobalDataPool.CCU_INTERFACE.equals("Script")) {
	    				
	    				connection.sendRequest("/addons/xmlapi/systemNotificationClear.cgi");
		    			
	    			}
	    				
	    			myHandler.post(new Runnable() {
	    		
	    				public void run() {
	    							
	    					// Once onDestroy has cleared the dialog field, the result is dropped
	    					// and no reload starts.
	    					if(myProgressDialog != null) {
	    						
	    						// reload the notifications when the CCU answered, otherwise leave the activity
	    						if(checkCCU) {
	    							
	    							myProgressDialog.cancel();
	    	    					
	    							// reloadHandler runs onUpdateDialog, which shows its own dialog.
	    							// That is why this one is cancelled first.
	    							reloadHandler.sendEmptyMessage(0);
	    						
	    						} else {
	    							
	    							myProgressDialog.cancel();
	    							
	    							Toast.makeText(SystemNotificationXMLParsing.this, "CCU: "+ccuIp+" not connected", Toast.LENGTH_LONG).show();
		    						
	    							finish();
	    						
	    						}
	    								
	    					}
	    			
	    				}
	    		
	    			});
	      	   
	      		}
	       
	      	}).start();
	        
	    } catch(Exception e) {
	    	Log.e("Home24", e.getMessage(), e);
	    }
	
	}
	
	private void buildView() {
		
		// check state service 
		if(GlobalDataPool.runUpdateService || GlobalDataPool.runManualUpdateService) {
			
			Toast.makeText(SystemNotificationXMLParsing.this, getString(R.string.runningUpdate), Toast.LENGTH_LONG).show();
			
			return;
			
		}
		
		// The flag is held true only while the adapter is built, then cleared at the end of this
		// method.
		GlobalDataPool.userIsInPreferences 	= true;
		
		myListView = (ListView) findViewById(R.id.LinearListView01);
	    	    
	    myListView.setFastScrollEnabled(true);	// Turns on fastscroller
	    
	    try {
	    	
	    	// A new adapter is built only when none exists; otherwise the current one is told to
	    	// redraw.
	    	if(myAdapter == null) {
	    		
	    		if(parser != null) {
		    		
	   	    		myAdapter	= new SystemNotificationAdapter(this, parser.getXmlApiValuesList().getList());
		    		
		    	}
	    		
	    	} else {
	    		
	    		myAdapter.notifyDataSetChanged();
	    		
	    	}
	    	
	    } catch(Exception e) {
	    	
	    	Log.e("Home24", "Device list is null "+ e);
	    	
 	    } finally {
			
	    	// The adapter is attached in finally, so an existing adapter is still set even when
	    	// building threw.
	    	if(myAdapter != null)
	    		myListView.setAdapter(myAdapter);
			
	    }
	    
	    GlobalDataPool.userIsInPreferences	= false;
		
	}
	
	/**
	 * Takes a View so it can serve as a click handler. The handler is made here on the main
	 * thread, before the worker in onClearDialog can post to it.
	 */
	public void onConfirmMessages(View v) {
		
		// Created here on the main thread so handleMessage runs there; the message content is
		// ignored, and any message starts a reload.
		reloadHandler			= new Handler() {
			
            public void handleMessage(Message msg) {  
            	
            	onUpdateDialog(myHandler);
            	
	        }
            
	    };
	    
	    try {
	    	// Clearing, then reloading through reloadHandler, is started after the handler exists,
	    	// because onClearDialog's worker posts to it.
	    	onClearDialog(myHandler);
	    } catch(Exception e) {
	    	Log.e("Home24", "Exception UpdateDialog "+e);
	    }
		
	}
	
	private class SystemNotificationAdapter extends ArrayAdapter<Object> {

		public SystemNotificationAdapter(Context context, ArrayList<Object> notifications) {
			
			super(context, 0, notifications);
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	      
			// Get the data item for this position
			Object obj 		= getItem(position);
	       
			if(convertView == null) {
				
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_systemnotification, parent, false);
	        
			}
	       
			LinearLayout ll								= (LinearLayout) convertView.findViewById(R.id.RowXmlLinearLayout01);

			// Applied on every getView call, so recycled rows also get the row background again.
			appBackground.setBackgroundItems(ll);

			TextView name								= (TextView) convertView.findViewById(R.id.Name);
			
			TextView dateTime							= (TextView) convertView.findViewById(R.id.DateTime);
			
			TextView type								= (TextView) convertView.findViewById(R.id.Type);

	        // Populate the data into the template view using the data object
	        if(obj instanceof SystemNotification) {
	        	
	        	SystemNotification			sys					= (SystemNotification) obj;
	        	
	        	// The notification id is used to find a channel name in the database; when none is
	        	// found the notification's own name is shown.
	        	String 						channelName			= DataBaseHelperSDK11.getChannelNameFromDatatpointIseID(SystemNotificationXMLParsing.this.getApplicationContext(), sys.getId());	        				        	

	        	if(channelName != null)
	        		name.setText(channelName);
	        	else
	        		name.setText(sys.getName());
	        	
	        	// The raw timestamp is turned into readable text by ConvertDateTime.
	        	dateTime.setText(ConvertDateTime.timestampToDateTime(sys.getTimestamp()));
	        	
	        	// Four known type codes are replaced by localized strings, for example "LOWBAT"
	        	// shows the text of R.string.lowbat; any other code is shown as received.
	        	String						typeValue			= sys.getType();
	        	
	        	// check type
	        	if(typeValue.equals("LOWBAT"))
	        		
	        		typeValue			= getResources().getString(R.string.lowbat);
	        	
	        	else if(typeValue.equals("UNREACH"))
	        		
	        		typeValue			= getResources().getString(R.string.unreach);
	        	
	        	else if(typeValue.equals("STICKY_UNREACH"))
	        		
	        		typeValue			= getResources().getString(R.string.stickyUnreach);
	        	
	        	else if(typeValue.equals("CONFIG_PENDING"))
	        		
	        		typeValue			= getResources().getString(R.string.configPending);
	        	
	        	// Rows for items that are not SystemNotification keep whatever the inflated or
	        	// recycled view shows.
	        	type.setText(typeValue);
	        	
	        }
	        
	        // Return the completed view to render on screen
	        return convertView;
			
		}

	}
	
}
