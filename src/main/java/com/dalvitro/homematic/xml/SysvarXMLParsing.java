/*
 * Shows the CCU's system variables as a scrollable list with a letter index, and opens an edit
 * dialog for a tapped row. Each onResume starts onUpdateDialog, which checks the CCU on a worker
 * thread, loads the "sysvarlist" through a Parser, stores the result with DataBaseHelperSDK11 and
 * posts back to the main thread. There buildView reads the stored variables into hmViews and hands
 * them to MyAdapter. A VIEW_UPDATE_RECEIVER broadcast also calls buildView, but the static refresh
 * flag stops it while a reload is running. All row builders share one lazily created
 * DeviceDialogs, and checkOnClick gates every click on the display-only preference.
 */
package com.dalvitro.homematic.xml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.SysVarCreator;
import com.dalvitro.homematic.device.model.HMSysVarBoolean;
import com.dalvitro.homematic.device.model.HMSysVarNumber;
import com.dalvitro.homematic.device.model.HMSysVarText;
import com.dalvitro.homematic.device.model.HMSysVarWert;
import com.dalvitro.homematic.device.model.HMViews;
import com.dalvitro.homematic.dialogs.DeviceDialogs;
import com.dalvitro.homematic.util.AppBackground;
import com.dalvitro.homematic.util.Home24DisplayMessage;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.Home24SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class SysvarXMLParsing extends Activity{
	
	private Home24SharedPreferences home24SharedPreferences;
	private Home24DisplayMessage displayMessage;
	private AppBackground appBackground;
	private ProgressDialog myProgressDialog = null;
	/**
	 * Static, so one value is shared by every instance of this activity and outlives its
	 * recreation; it is written to the instance state, read back on restore and set to false in
	 * onDestroy.
	 */
	private static boolean waiting = false;
	/**
	 * True from the start of onUpdateDialog until its main-thread callback runs, and while it is
	 * set buildView does nothing; being static, it is shared across instances.
	 */
	private static boolean refresh = false;
	
	private CcuConnection ccuConnection;
	private DeviceDialogs myDialog = null;
	private LinearLayout devicell;
	
	private Handler myHandler = null;
	private BroadcastReceiver mReceiver = null;
	
	/**
	 * SysVarCreator fills this in buildView, and its list backs MyAdapter.
	 */
	private HMViews hmViews = new HMViews();
	
	/**
	 * Holds the Parser of the last successful reload so that onDestroy can close it.
	 */
	private Parser parser = null;
	
	private ListView myListView = null;
	
	// daten fuer onSaveInstanceState() und onRestoreInstanceState(Bundle)
	private static String varName = "";
	private static String varId = "";
	private static String varValue = "";
	private static String varType = "";
	/**
	 * Set from the connection each time checkOnClick lets a click through.
	 */
	private static String ccuIp = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyStrictMode.setStricteMode();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linear_list_view);
		
		MyActionBar.setActionBar(this, true);
		
	    home24SharedPreferences = new Home24SharedPreferences(this);
	    appBackground = new AppBackground(this.getApplicationContext(), "com.dalvitro.homematic", home24SharedPreferences);
	    displayMessage = new Home24DisplayMessage(this, "com.dalvitro.homematic");
	    
	    // The connection is built here, before the first onResume hands it to a reload worker, and
	    // fetchCCUIp runs once per creation, before any reload reads getCcuIp.
	    if (ccuConnection == null)
 		{	
 			ccuConnection = new CcuConnection(getApplicationContext(), GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
 		}
	    ccuConnection.fetchCCUIp();
                
        // Created on the main thread, so runnables the reload worker posts to it run on the main
        // thread, where views and dialogs may be touched.
        myHandler = new Handler();
        
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		devicell = (LinearLayout) findViewById(R.id.DeviceLinearLayout);
		  
		appBackground.setBackground(devicell, true);
		
		FullScreen.setOverPreferences(this, this);
  	  
		// True only from onResume until the next onPause, onStop or onDestroy.
		GlobalDataPool.userIsInPreferences = true;
			
  // Every resume starts a fresh reload; if starting it fails, the error is logged and the screen
  // stays as it is.
  try {
			onUpdateDialog(myHandler);
		} catch (Exception e) {
			Log.e("Home24","Exception UpdateDialog " +e);
		}
				
		/* Intent Filter registrieren */	
		try {
			IntentFilter intentFilter = new IntentFilter("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
			// Registered once per instance: later resumes find mReceiver already set and skip
			// this, and onDestroy unregisters it. onPause does not unregister it, so broadcasts
			// still arrive while the activity is in the background.
			if(mReceiver == null) {
				mReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						  
						String action = intent.getAction();	
						
						Log.i("Home24 Receiver ", action);
						
						if(action.equals("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER")) {
							  // Skips the rebuild while either update-service flag is set;
							  // buildView itself also returns early while a reload of this screen
							  // runs.
							  if(!GlobalDataPool.runManualUpdateService && !GlobalDataPool.runUpdateService)
							  {
								  Log.i("Home24 SysVarView", action);
								  buildView();
							  }
						}
					}   	
				};
				registerReceiver(mReceiver, intentFilter);
			}
		} catch (Exception e) {
			Home24Log.setError(e);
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
	public void onDestroy(){
		super.onDestroy();
			
		if(mReceiver != null){
		     unregisterReceiver(mReceiver);
		     mReceiver = null;
		}
		
		// Closes the parser kept by the last successful reload; a reload still running holds its
		// own.
		if(parser != null) {
			parser.close();
			parser = null;
		}
		
		if(ccuConnection != null) {
			ccuConnection = null;
		}
		
		waiting = false;
		// Clearing the dialog reference turns off the reload callback. If the background thread
		// finishes after destroy, its posted runnable sees null and neither builds views nor calls
		// finish.
		// A dialog still showing is dismissed first, or its window would leak.
		if(myProgressDialog != null)
			myProgressDialog.dismiss();
		myProgressDialog = null;
		
		myHandler = null;
		
		GlobalDataPool.userIsInPreferences = false;
	}
	
	
	/*
	    Back key finishes the activity
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = false;
		
		// A held back key sends repeat events with a count above zero; only the first event
		// finishes the activity, and the rest go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			ret = true;
		}
		else
			ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);

		// The edit fields are written only while waiting is true; otherwise the bundle holds just
		// the flag.
		saveState.putBoolean("waiting", waiting);
		if(waiting) {
			
			saveState.putBoolean("waiting", waiting);
			saveState.putString("varName", varName);
			saveState.putString("varId", varId);
			saveState.putString("varValue", varValue);
			saveState.putString("varType", varType);
			saveState.putString("ccuIp", ccuIp);
		}
	}
	
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		
		// getBoolean yields false when the key is absent, and then the static fields keep their
		// current values.
		waiting = savedInstanceState.getBoolean("waiting");
		if(waiting) {
			varName = savedInstanceState.getString("varName");
			varId = savedInstanceState.getString("varId");
			varValue = savedInstanceState.getString("varValue");
			varType = savedInstanceState.getString("varType");	
			ccuIp = savedInstanceState.getString("ccuIp");
		}
	}
	
	
    /**
     * Reads the stored variables and shows them. It is called from the reload callback and from
     * the broadcast receiver, and does nothing while refresh is set.
     */
    private void buildView() {
    	
    	// Read before SysVarCreator is built, so the creator gets the current preference value.
    	GlobalDataPool.characterLength = home24SharedPreferences.getCharacterLength();
    	
    	if(!refresh){
    		
    		myListView = (ListView) findViewById(R.id.LinearListView01);
    		// Fast scroll uses the sections that MyAdapter supplies as a SectionIndexer.
    		myListView.setFastScrollEnabled(true);
    		
    		// Runs before SysVarCreator fills hmViews, and the adapter is built from hmViews only
    		// after both steps.
    		DataBaseHelperSDK11.getSysvar(this, "com.dalvitro.homematic");
    		SysVarCreator svc = new SysVarCreator(this, hmViews, "com.dalvitro.homematic", GlobalDataPool.characterLength);
    		svc.greateAllVariables();
    		
			try {
				// A new adapter is set on each rebuild, so its letter index is recomputed from the
				// current list; if this fails, the error is printed and the previous adapter
				// stays.
				MyAdapter ad = new MyAdapter(this, hmViews.getList());
	    		myListView.setAdapter(ad);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    }
    
    
    /**
     * Loads the system variables from the CCU in the background and rebuilds the list.
     * 
     */
    protected void onUpdateDialog(final Handler myHandler) {
		
			refresh = true;
			// Setting refresh before the thread starts blocks any buildView triggered by a
			// broadcast until the callback clears it.
			// A reload still running from an earlier resume hands its dialog over to this one.
			if(myProgressDialog != null)
				myProgressDialog.dismiss();
			// An indeterminate spinner with no title, shown before the worker starts so that it
			// covers the whole check and load.
			myProgressDialog = ProgressDialog.show(this, "", getString(R.string.app_processbar), true);
			// Back cancels only the dialog: the listener just logs, the worker keeps running, and
			// its callback still finds the field set and proceeds.
			myProgressDialog.setCancelable(true);
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
			    public void onCancel(DialogInterface dialog) {
					Log.i("Home24","Cancel Called");
			    }
			});
		
		// The worker keeps to this reload's connection and parser, so onDestroy may drop the
		// fields under it, and a second reload never shares a parser with this one.
		final CcuConnection connection = ccuConnection;
		final Parser loadParser = new Parser(getApplicationContext());
		
		try {
			Thread loadThread = new Thread(new Runnable() 
	        {
				public void run() {
					
					// Both calls run here, off the main thread. The address is read up front so
					// that the failure toast can name it.
					final String ccuIp = connection.getCcuIp();
					final boolean checkCCU = connection.checkCCUTask();
					
					if(checkCCU)
		        	{	
						loadParser.setParser("sysvarlist", connection);
						
						// When the parser yields no list, nothing is written, and the callback
						// still rebuilds from whatever was stored before.
						if(loadParser.getXmlApiValuesList() != null)
			        		DataBaseHelperSDK11.insertAndUpdateSysVar(getApplicationContext(), false, loadParser.getXmlApiValuesList(), 
							    			"Home24", "com.dalvitro.homematic", Home24.class);
		        	}
					
					// Progress Dialog Handler
					myHandler.post(new Runnable() {
						public void run() {
							if(myProgressDialog != null) 
							{		
								// On a reachable CCU, refresh is cleared before buildView is
								// called, because buildView would otherwise return without doing
								// anything.
								if(checkCCU)	
								{				
									myProgressDialog.cancel();
									refresh = false;
									// Kept until onDestroy closes it.
									parser = loadParser;
									buildView();	
								}
								else
								{
									// On an unreachable CCU, the screen closes after a long toast
									// that names the address read at the start of the worker.
									myProgressDialog.cancel();
									refresh = false;
									Toast.makeText(SysvarXMLParsing.this, "CCU: " + ccuIp + " not connected", Toast.LENGTH_LONG).show();
									finish();
								}
							} 
						}
					});
				}
	        });
			// The catches cover only creating and starting the thread; exceptions thrown inside
			// run are not caught here.
			loadThread.start();
		}
		catch(NullPointerException e){
			Log.e("Home24", e.getMessage(), e);
        }
        catch(Exception e){
        	Log.e("Home24", e.getMessage(), e);
        }
	}
	
	
	/**
	 * Fills a recycled or freshly inflated row_sysvar view for a boolean variable and returns that
	 * same view. Unlike the other three builders, it also sets the state icon, whose value is cast
	 * to an Integer resource id.
	 */
	private View buildHMSysVarBoolean(Context context, View convertView, final HMSysVarBoolean hm) {
		Home24Log.setDebug("HMSysVarBoolean " + hm.getName());
		
		LinearLayout deviceRowll;
		TextView name, dateTime, descV;
		ImageView iv;
		
		deviceRowll = (LinearLayout) convertView.findViewById(R.id.SysVarLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);
		
		name = (TextView) convertView.findViewById(R.id.SysVarTextViewName);
		name.setText(hm.getName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		dateTime = (TextView) convertView.findViewById(R.id.SysVarTextViewDateTime);
		dateTime.setText(hm.getDateTime());
		
		descV = (TextView) convertView.findViewById(R.id.SysVarTextViewDescValue);
		descV.setText(hm.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		iv = (ImageView) convertView.findViewById(R.id.SysVarImageView1);
		iv.setImageResource((Integer) hm.getStateIcon());
		
		// setOnClickListener replaces any listener left by the row's earlier item, so a rebound
		// view acts on the hm it was last bound to.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(checkOnClick()) {
					if(!home24SharedPreferences.isShowOnlyVariables())
					{
						// One DeviceDialogs is created on the first accepted click and then shared
						// by every row type.
						if(myDialog == null) {
							myDialog = new DeviceDialogs(SysvarXMLParsing.this, ccuConnection);
						}
						// The boolean is passed as text: a true value becomes "true".
						myDialog.onVariableDialog(hm.getName(), hm.isValue() + "", hm.getStateId());
					}
					else
					{
						displayMessage.setMessageIsOnlyShow();
					}
				}
			}
		});	
		return convertView;
	}
	
	/**
	 * Fills the row the same way as the boolean builder, without the icon; a click opens the text
	 * dialog with its last argument set to true.
	 */
	private View buildHMSysVarNumber(Context context, View convertView, final HMSysVarNumber hm) {
		Home24Log.setDebug("HMSysVarNumber " + hm.getName());
		
		LinearLayout deviceRowll;
		TextView name, dateTime, descV;
		
		deviceRowll = (LinearLayout) convertView.findViewById(R.id.SysVarLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);
		
		name = (TextView) convertView.findViewById(R.id.SysVarTextViewName);
		name.setText(hm.getName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		dateTime = (TextView) convertView.findViewById(R.id.SysVarTextViewDateTime);
		dateTime.setText(hm.getDateTime());
		
		descV = (TextView) convertView.findViewById(R.id.SysVarTextViewDescValue);
		descV.setText(hm.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(checkOnClick()) {
					if(!home24SharedPreferences.isShowOnlyVariables())
					{
						if(myDialog == null) {
							myDialog = new DeviceDialogs(SysvarXMLParsing.this, ccuConnection);
						}
						myDialog.onVariableTextDialog(hm.getName(), hm.getValue(), hm.getStateId(), true);
					}
					else
					{
						displayMessage.setMessageIsOnlyShow();
					}
				}
			}
		});	
		return convertView;
	}
	
	/**
	 * Same as buildHMSysVarNumber, except that the text dialog gets false as its last argument.
	 */
	private View buildHMSysVarText(Context context, View convertView, final HMSysVarText hm) {
		Home24Log.setDebug("HMSysVarText " + hm.getName());
		
		LinearLayout deviceRowll;
		TextView name, dateTime, descV;
		
		deviceRowll = (LinearLayout) convertView.findViewById(R.id.SysVarLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);
		
		name = (TextView) convertView.findViewById(R.id.SysVarTextViewName);
		name.setText(hm.getName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		dateTime = (TextView) convertView.findViewById(R.id.SysVarTextViewDateTime);
		dateTime.setText(hm.getDateTime());
		
		descV = (TextView) convertView.findViewById(R.id.SysVarTextViewDescValue);
		descV.setText(hm.getDescriptionValue());	
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(checkOnClick()) {
					if(!home24SharedPreferences.isShowOnlyVariables())
					{
						if(myDialog == null) {
							myDialog = new DeviceDialogs(SysvarXMLParsing.this, ccuConnection);
						}
						myDialog.onVariableTextDialog(hm.getName(), hm.getValue(), hm.getStateId(), false);
					}
					else
					{
						displayMessage.setMessageIsOnlyShow();
					}
				}
			}
		});	
		return convertView;
	}
	
	
	/**
	 * Same row filling again; a click opens the value dialog, which receives only the name and
	 * state id, not the current value.
	 */
	private View buildHMSysVarWert(Context context, View convertView, final HMSysVarWert hm) {
		Home24Log.setDebug("HMSysVarWert " + hm.getName());
		
		LinearLayout deviceRowll;
		TextView name, dateTime, descV;
		
		deviceRowll = (LinearLayout) convertView.findViewById(R.id.SysVarLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);
		
		name = (TextView) convertView.findViewById(R.id.SysVarTextViewName);
		name.setText(hm.getName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		dateTime = (TextView) convertView.findViewById(R.id.SysVarTextViewDateTime);
		dateTime.setText(hm.getDateTime());
		
		descV = (TextView) convertView.findViewById(R.id.SysVarTextViewDescValue);
		descV.setText(hm.getDescriptionValue());	
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(checkOnClick()) {
					if(!home24SharedPreferences.isShowOnlyVariables())
					{
						if(myDialog == null) {
							myDialog = new DeviceDialogs(SysvarXMLParsing.this, ccuConnection);
						}
						myDialog.onVariableWertDialog(hm.getName(), hm.getStateId());
					}
					else
					{
						displayMessage.setMessageIsOnlyShow();
					}
				}
			}
		});	
		return convertView;
	}
	
	
	/**
	 * Shared gate for all row clicks. When the only-displayed preference is set, it shows the
	 * notice and returns false; otherwise it stores the connection's address in ccuIp and returns
	 * true. The builders then check isShowOnlyVariables as a second gate.
	 */
	private boolean checkOnClick() {
		boolean goOn = false;
		if(!home24SharedPreferences.isOnlyDisplayed())	{	
			ccuIp = ccuConnection.getCcuIp();
			goOn = true;
		}
		else
		{
			displayMessage.setMessageIsOnlyShow();
		}
		return goOn;
	}
	
	
	/*
	 * MyAdapter
	 */	
	private class MyAdapter extends ArrayAdapter<Object> implements SectionIndexer {
	    
	    /**
	     * Maps an uppercase first letter to the list position of the first variable whose name
	     * starts with it.
	     */
	    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	    /**
	     * The sorted keys of alphaIndexer, used as the fast-scroll labels.
	     */
	    private String[] sections;

	    public MyAdapter(Context context, ArrayList<Object> sysVars) {
	        // Layout id 0 is not used, because getView inflates row_sysvar itself.
	        super(context, 0, sysVars);
	        
	        for (int i = 0; i < sysVars.size(); i++) 
	        {
	        	Object obj = sysVars.get(i); 	
	        	if(obj instanceof HMSysVarBoolean) {       		
	        		HMSysVarBoolean hm = (HMSysVarBoolean)obj;
		        	// Empty names add no section, and only the first position per letter is kept.
		        	// For names "alarm", "Anwesenheit" and "Bad" at positions 0, 1 and 2, the map
		        	// ends as A to 0 and B to 2.
		        	if(hm.getName().length() > 0)
		        	{
		        		String s = hm.getName().substring(0, 1).toUpperCase();
		        		if(!alphaIndexer.containsKey(s))
		        			alphaIndexer.put(s, i);
		        	}
	        	}
	        	else if(obj instanceof HMSysVarNumber) { 	
	        		HMSysVarNumber hm = (HMSysVarNumber)obj;
		        	if(hm.getName().length() > 0)
		        	{
		        		String s = hm.getName().substring(0, 1).toUpperCase();
		        		if(!alphaIndexer.containsKey(s))
		        			alphaIndexer.put(s, i);
		        	}
	        	}
	        	else if(obj instanceof HMSysVarText) {       		
	        		HMSysVarText hm = (HMSysVarText)obj;
		        	if(hm.getName().length() > 0)
		        	{
		        		String s = hm.getName().substring(0, 1).toUpperCase();
		        		if(!alphaIndexer.containsKey(s))
		        			alphaIndexer.put(s, i);
		        	}
	        	}
	        	else if(obj instanceof HMSysVarWert) {      		
	        		HMSysVarWert hm = (HMSysVarWert)obj;
		        	if(hm.getName().length() > 0)
		        	{
		        		String s = hm.getName().substring(0, 1).toUpperCase();
		        		if(!alphaIndexer.containsKey(s))
		        			alphaIndexer.put(s, i);
		        	}
	        	}
	        }

	        Set<String> sectionLetters = alphaIndexer.keySet();
	        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

	        // sort the list so it displays in order
	        Collections.sort(sectionList);
	        // For that example the sections are "A", "B". The sort is by character code, so a
	        // letter such as "Ä" sorts after "Z".
	        sections = new String[sectionList.size()];
	        sectionList.toArray(sections);
	    }

	    /**
	     * An item of none of the four variable types is returned as the bare inflated or recycled
	     * row, without being bound.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	Object obj = getItem(position);
	    	
	        // A null convertView means there is no row to reuse, so one is inflated; otherwise the
	        // builder below rebinds the recycled row.
	        if (convertView == null) {
	            LayoutInflater inflater = LayoutInflater.from(getContext());
	            convertView = inflater.inflate(R.layout.row_sysvar, parent, false);
			}
	        
	        if(obj instanceof HMSysVarBoolean) {
	            HMSysVarBoolean hm = (HMSysVarBoolean)obj;
	            buildHMSysVarBoolean(getContext(), convertView, hm);
	        }
	        else if(obj instanceof HMSysVarNumber) {
	        	HMSysVarNumber hm = (HMSysVarNumber)obj;
	        	buildHMSysVarNumber(getContext(), convertView, hm);
	        }
	        else if(obj instanceof HMSysVarText) {
	            HMSysVarText hm = (HMSysVarText)obj;
	            buildHMSysVarText(getContext(), convertView, hm);
	        }
	        else if(obj instanceof HMSysVarWert) {
	            HMSysVarWert hm = (HMSysVarWert)obj;
	            buildHMSysVarWert(getContext(), convertView, hm);
	        }
	       
	        return convertView;

	    }

	    public Object[] getSections() {
	        return sections;
	    }

	    /**
	     * sectionIndex must lie within sections; every entry there is a key of alphaIndexer, so
	     * the lookup finds a position.
	     */
	    public int getPositionForSection(int sectionIndex) {
	        return alphaIndexer.get(sections[sectionIndex]);
	    }

	    public int getSectionForPosition(int position) {
	        return 1;
	    }
	}
	
}
