/*
 * Loads the CCU system protocol and shows each SystemProtocolRow as a row in a list. Each resume
 * runs onUpdateDialog, which shows a progress dialog and checks the CCU on a worker thread. If the
 * check passes, it also fills a fresh Parser on that thread, then posts back through the
 * main-thread handler to install the parser and call buildView. onConfirmMessages first sets
 * reloadHandler and then runs onClearDialog, which sends the clear request and, on success,
 * signals reloadHandler to load the protocol again. onDestroy closes the installed parser and
 * drops the fields, while running workers keep the references they captured.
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
import android.view.MenuInflater;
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
import com.dalvitro.homematic.util.AppBackground;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.xmlapi.model.SystemProtocolRow;

import java.util.ArrayList;

/**
 * The anonymous Handler subclass in onConfirmMessages is an inner class that holds the activity,
 * which is what this annotation keeps lint from flagging.
 */
@SuppressLint("HandlerLeak")
public class SystemProtocolXMLParsing extends Activity {
	
	/**
	 * Shared by every load and clear; the posted callbacks check it for null, so results arriving
	 * after onDestroy are dropped.
	 */
	private ProgressDialog myProgressDialog = null;
	private ListView myListView = null;
	/**
	 * Created in onCreate on the main thread, so work posted through it by the workers runs on the
	 * UI thread.
	 */
	private Handler myHandler = null;
	private Handler reloadHandler = null;
	
	/**
	 * Holds the parser of the last completed load; it is replaced only inside a posted callback,
	 * never from a worker thread.
	 */
	private Parser parser = null;
	/**
	 * Set back to null before each rebuild, so buildView creates an adapter over the new parser's
	 * list instead of notifying the old one.
	 */
	private SystemProtocolAdapter myAdapter = null;
	private CcuConnection ccuConnection;
	private AppBackground appBackground;
	private Home24SharedPreferences home24SharedPreferences; 
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Enable StrictMode
    	if (Build.VERSION.SDK_INT >= 9) {    		
    		MyStrictMode.setStricteMode();        		
        }
    	
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.linear_list_view_system_protocol);        
                
        // This handler is passed to the workers as a parameter, so nulling the field in onDestroy
        // does not affect a post already pending.
        myHandler = new Handler();
        
        // Set ActionBar
        MyActionBar.setActionBar(SystemProtocolXMLParsing.this, true);
        
        // Setting shared preferences
        home24SharedPreferences = new Home24SharedPreferences(this);
        // Kept for onResume and for the list rows, which both set their backgrounds through it.
        appBackground = new AppBackground(getApplicationContext(), "com.dalvitro.homematic", home24SharedPreferences);
    }// onCreate
    
    @Override
	protected void onResume() {    	        
        super.onResume();
        
        // Set the background
    	LinearLayout devicell = (LinearLayout) this.findViewById(R.id.DeviceLinearLayout);  
    	appBackground.setBackground(devicell, true);
    	
    	// Network
        if(ccuConnection == null) {
			// Created once and reused across resumes; fetchCCUIp still runs on every resume to
			// refresh the address.
			ccuConnection = new CcuConnection(getApplicationContext(), GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
        }
        
        // Get the ccu IP
        ccuConnection.fetchCCUIp();
        // Get Fullscreen
        FullScreen.setOverPreferences(SystemProtocolXMLParsing.this, this);
    	try {			
    		// Every resume reloads the protocol, including a return from another screen.
    		onUpdateDialog(myHandler);
    	} catch(Exception e) {
    		Log.e("Home24", "Exception UpdateDialog " + e);
    	}
	}// onResume
    
    @Override
    protected void onPause() {
    	super.onPause();  	
    }// onPause
    
    @Override
	protected void onStop() {
		super.onStop();
	}// onStop
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Clean up
    	if(parser != null) {
    		// Closes only the installed parser; a load still running works on its own local
    		// parser.
    		parser.close();
    		parser = null;
    	}
    	
    	if(ccuConnection != null) {
    		ccuConnection = null;
    	}
    	
    	// A dialog still showing would leak its window with the activity.
    	if(myProgressDialog != null) {
    		myProgressDialog.dismiss();
    	}
    	myProgressDialog = null;
    	myListView = null;
    	myHandler = null;
    	reloadHandler = null;
    }// onDestroy
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero ignores the auto-repeat events sent while Back is held, so the
        // screen finishes once.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && (event.getRepeatCount() == 0)) {
        	finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }// onKeyDown
    
    // Action bar buttons
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actions, menu);
        return true;
    }// onCreateOptionsMenu
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The action bar home button closes the screen; every item, known or not, is reported
            // as handled.
            case android.R.id.home:
                finish();
                break;         
            default:
                break;
        }
        return true;
    }// onOptionsItemSelected
	
	protected void onUpdateDialog(Handler myHandler) {
		
		// A load still running from an earlier resume hands its dialog over to this one.
		if(myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
		myProgressDialog = ProgressDialog.show(SystemProtocolXMLParsing.this, "", getString(R.string.app_processbar), true);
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
		// Each load gets a new parser, and it becomes visible to buildView only after the posted
		// callback assigns it.
		final Parser loadParser = new Parser(getApplicationContext());
		
		try {
			Thread myThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The address is read before the check so the failure toast can name it.
					String ccuIp = connection.getCcuIp();
					final boolean checkCCU = connection.checkCCUTask();
					if(checkCCU) {
						// Run the parser								
						loadParser.setParser("protocol", connection);
					}
					
					myHandler.post(new Runnable() {						
						@Override
						public void run() {
							// A null dialog means onDestroy already ran, so neither the view nor
							// the toast is touched.
							if (myProgressDialog != null) {									
								if(checkCCU) {
									myProgressDialog.cancel();
									myAdapter = null;
									parser = loadParser;
									
									buildView();
								} else {
									myProgressDialog.cancel();		
									Toast.makeText(SystemProtocolXMLParsing.this, "CCU: " + ccuIp + " not connected", Toast.LENGTH_LONG).show();
									// If the CCU is unreachable, the screen closes instead of
									// showing an empty list.
									finish();
								}
							}
						}
					});
					
				}
			});
			
			myThread.start();					
		} catch (Exception e) {		     
			Log.e("Home24", e.getMessage(), e);		
		}
	}// onUpdateDialog
	
	protected void onClearDialog(Handler myHandler) {
		
		// Unlike onUpdateDialog, this does not dismiss a dialog that is already showing before
		// replacing the field.
		myProgressDialog = ProgressDialog.show(SystemProtocolXMLParsing.this, "", getString(R.string.app_processbar), true);
		myProgressDialog.setCancelable(true);	
		
		myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("Home24", "Cancel Called");
			}
		});
		
		// The worker keeps to this connection, so onDestroy may drop the field under it.
		final CcuConnection connection = ccuConnection;
		
		try {
			Thread myThread = new Thread(new Runnable() {
				
				@Override
				public void run() {					
					String ccuIp = connection.getCcuIp();					
					final boolean checkCCU = connection.checkCCUTask();					
					if(checkCCU) {
						// Clear the system protocol if I have the "XML-API" interface
						if(!"Script".equals(GlobalDataPool.CCU_INTERFACE)) {
							String url = "/addons/xmlapi/protocol.cgi?clear=1";
							connection.sendRequest(url);
						}							
					}
					
					myHandler.post(new Runnable() {						
						@Override
						public void run() {
							if (myProgressDialog != null) {									
								if(checkCCU) {
									myProgressDialog.cancel();	
									
									// Reloads the protocol only after the clear request has
									// returned. reloadHandler must be assigned before this point,
									// which onConfirmMessages does before starting the clear.
									reloadHandler.sendEmptyMessage(0);
								} else {
									myProgressDialog.cancel();		
									Toast.makeText(SystemProtocolXMLParsing.this, "CCU: " + ccuIp + " not connected", Toast.LENGTH_LONG).show();
									finish();
								}
							}
						}
					});					
				}
			});
			
			myThread.start();					
		} catch(NullPointerException e) {
			Log.e("Home24", e.getMessage(), e);
		} catch (Exception e) {		     
			Log.e("Home24", e.getMessage(), e);		
		}
	}// onClearDialog
	
	private void buildView() {
		// While either update service flag is set, only a toast is shown, and the list keeps
		// whatever adapter it had.
		if(GlobalDataPool.runUpdateService || GlobalDataPool.runManualUpdateService) {
			Toast.makeText(SystemProtocolXMLParsing.this, getString(R.string.runningUpdate), Toast.LENGTH_LONG).show();
		} else {
			// The flag stays true only while the list is being built and is reset once the build
			// finishes.
			GlobalDataPool.userIsInPreferences = true;
			
			myListView = (ListView) this.findViewById(R.id.LinearListView01);  
	    	myListView.setFastScrollEnabled(true);							
					
			try {						
				if(myAdapter == null) {							
					if(parser != null) {
						// The adapter wraps the list that the parser returns, so rows show that
						// list's current contents.
						myAdapter = new SystemProtocolAdapter(this, parser.getXmlApiValuesList().getList());							
					}						
				} else {							
					// This branch is reached only if buildView runs while an adapter is still set;
					// the load callback always clears it first.
					myAdapter.notifyDataSetChanged();
				}					
			} catch(Exception e) {
				Log.e("Home24", "Device list is null " + e);
			} finally {					
				// Runs even after an exception, so an adapter created before the failure is still
				// attached.
				if(myAdapter != null) {
					myListView.setAdapter(myAdapter);
				}
			}
			
			GlobalDataPool.userIsInPreferences = false;
		}// if else		
	}// buildView
	
	public void onConfirmMessages(View v) {		
		// This handler binds to the looper of the calling thread. It must exist before
		// onClearDialog's callback fires, which is why it is assigned first.
		reloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Reuses the normal load path, so the cleared protocol is fetched and rebuilt like
				// a resume.
				onUpdateDialog(myHandler);
			}
		};
		
		try {			
			onClearDialog(myHandler);
		} catch(Exception e) {
			Log.e("Home24", "Exception UpdateDialog " + e);
		}
	}// onConfirmMessages
	
	/** 
     * Array Adapter class
     */
    private class SystemProtocolAdapter extends ArrayAdapter<Object> {
  		
  		public SystemProtocolAdapter(Context context, ArrayList<Object> protocolRows) {
  	       // A resource id of 0 is passed because getView inflates its own row layout.
  	       super(context, 0, protocolRows);
  	    }
  		
  		@Override
  	    public View getView(int position, View convertView, ViewGroup parent) {
  			Object obj = getItem(position);
  	      
  	      if (convertView == null) {       	
  	    	  // A row is inflated only when there is no recycled view, so scrolling reuses
  	    	  // existing rows.
  	    	  convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_system_protocol, parent, false);
  	      }
  	      
  	      // Set the background
	    	LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.RowXmlLinearLayout01);  
	    	appBackground.setBackgroundItems(ll);
  	      
  	      TextView nameTv = (TextView) convertView.findViewById(R.id.Name);
  	      TextView dateTv = (TextView) convertView.findViewById(R.id.DateTime);
  	      TextView valueTv = (TextView) convertView.findViewById(R.id.Values); 
  	      
  	      // Items of any other type leave the three text views as inflated or recycled.
  	      if(obj instanceof SystemProtocolRow) {  	    	  
  	    	SystemProtocolRow protocol = (SystemProtocolRow) obj;
  	    	nameTv.setText(protocol.getNames());
  	    	// The row's raw timestamp is turned into readable text by ConvertDateTime before
  	    	// display.
  	    	dateTv.setText(ConvertDateTime.timestampToDateTime(protocol.getTimestamp()));
  	    	valueTv.setText(protocol.getValues());
  	      }
  	      
  	      return convertView;
  	    }// method
    }// Class
	
}// SystemProtocolXMLParsing
