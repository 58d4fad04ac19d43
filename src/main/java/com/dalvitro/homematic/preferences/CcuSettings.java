/*
 * Lists the stored CCUs and lets the user activate, edit or delete one, or add a new one.
 * buildView loads the CCU list and the active CCU name from default shared preferences, then sets
 * up the click handlers. A tap activates the CCU at once. A long press stores the row in
 * selectedCcu and opens a dialog whose buttons act on it. A broadcast receiver registered in
 * onCreate and removed in onDestroy rebuilds the view when another screen signals a change. While
 * the screen is resumed, GlobalDataPool.userIsInPreferences is true.
 */
package com.dalvitro.homematic.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.CcuList;
import com.dalvitro.homematic.CcuModel;
import com.dalvitro.homematic.CcuSettingsUtil;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.ProVersionUtil;

public class CcuSettings extends Activity {
		
	/**
	 * Reloaded by each buildView. The delete button reads it to find the id of the active CCU.
	 */
	SharedPreferences myPreferences;
	private BroadcastReceiver mReceiver = null;
	
	private CcuList ccuList;
	private ListView myListView = null;
	private ArrayAdapter<String> myAdapter = null;
	/**
	 * Set by a tap or a long press. The dialog's change and activate buttons read it later, so it
	 * must be set before onDialog runs.
	 */
	private CcuModel selectedCcu;
	
	private CcuSettingsUtil ccuUtil;
	
	private CcuCreateDialog ccuNewDialog;
    private Dialog myDialog = null;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Home24Log.setDebug("onCreate");
		
		// StrictMode is turned on only from API 9 upward, before super.onCreate.
		if (Build.VERSION.SDK_INT >= 9)
			MyStrictMode.setStricteMode();
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ccu_pref);
		
		MyActionBar.setActionBar(this, true);
		
		// Created once here and refilled on every buildView, so row positions always index its
		// current contents.
		ccuList = new CcuList();
		ccuUtil = new CcuSettingsUtil(this);


		// Any failure while building or registering the receiver is only logged. The screen still
		// works but no longer refreshes on change broadcasts.
		try
        {
            // Create an intent filter for the CCU update action.
            IntentFilter intentFilter = new IntentFilter("com.dalvitro.homematicVIEW_UPDATE_SETTINGS_CCU_RECEIVER");

            // Register the broadcast receiver with the intent filter object.

            if (mReceiver == null)
            {
                /* A class extending BroadcastReceiver must
                   implement the onReceive() method. */
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // Get the reason.

                        String action = intent.getAction();

                        // Only this action triggers a rebuild. Other actions reaching the receiver
                        // are ignored.
                        if (action.equals("com.dalvitro.homematicVIEW_UPDATE_SETTINGS_CCU_RECEIVER"))
                        {
                            // The CCU settings have changed, rebuild the view.
                            Log.d("Home24 DeviceView", action);
                            buildView();
                        }

                    }
                };

                // Register the receiver
                CcuSettings.this.registerReceiver(mReceiver, intentFilter);
            }
        }
        catch (Exception e)
        {
            // A null message in the exception passes a null message string to Log.e.
            Log.e("Home24", e.getMessage(), e);
        }
        
		
	}
	
	@Override
	protected void onPostResume() {
		Home24Log.setDebug("onPostResume");
		super.onPostResume();
	}
	
	@Override
	protected void onRestart() {
		Home24Log.setDebug("onRestart");
		super.onRestart();
	}
	
	@Override
    protected void onResume() 
    { 
        super.onResume();
        // Raised while this screen is in front and cleared again in onPause, onStop and onDestroy.
        GlobalDataPool.userIsInPreferences = true;
        
        buildView();
    }
	
	 @Override
	 protected void onPause() 
	 {
		 super.onPause();
		 
		 GlobalDataPool.userIsInPreferences = false;
	 }
	 
	 @Override
	 protected void onStop() 
	 {
		 super.onStop();
 
		 GlobalDataPool.userIsInPreferences = false;
	 }
	 
	 @Override
	 protected void onDestroy() 
	 {
	    	super.onDestroy();
	    	// Unregister the receiver.
	    	if (mReceiver != null)
            {
                // Unregisters only if registration happened. The field is then nulled so a
                // repeated call skips this step.
                this.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            GlobalDataPool.userIsInPreferences = false;
	    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.actions, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            
    		// Respond to the action bar's Up/Home button
            case android.R.id.home:
            	finish();
                break;
        }
        // Returns true for every item, including ones that are not handled.
        return true;
    }
    
	 private void buildView()
	 {
		     myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		     
		     TextView myTextView = (TextView) findViewById(R.id.PrefCcuTextView);
			 // Shows the name stored under "ccuName", or an empty name if none is stored yet.
			 myTextView.setText(getString(R.string.active) + " HM-CCU: " + myPreferences.getString("ccuName", ""));
		     
	    	 // getCcu receives ccuList, which the adapter below reads. Its return value is kept in
	    	 // countCcu, which onPrefCcuNew checks against the free-version limit.
	    	 GlobalDataPool.countCcu = DataBaseHelperSDK11.getCcu(CcuSettings.this, ccuList);
			 
			 //Update the myListView.
		 	 myListView = (ListView) findViewById(R.id.PrefCcuListView1);
	        
			 try
			 {
		         // The rows come from getStringNameList. The click handlers map a row position
		         // into getCcuList(), so both lists must keep the same order and length.
		         myAdapter = new ArrayAdapter<String>(CcuSettings.this, R.layout.ccu_row, R.id.RowCcuTextView, ccuList.getStringNameList());
				 myListView.setAdapter(myAdapter);
			 }
			 catch (Exception e)
			 {
				 //The CCU list is null.
				 Log.e("Home24", "Device list is null " + e);
			 }
			 

		     
					         
		     // A long click opens the dialog for the selected CCU.
		     myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		     
		     @Override
		     public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		         // Returns true to consume the long press, so the plain item click does not fire
		         // as well.
		         return onLongListItemClick(v,position,id);
		     }
			    		         
		     private boolean onLongListItemClick(View v, int pos, long id) {
		                    	
		    	 CcuSettings.this.selectedCcu = ccuList.getCcuList().get(pos);
					
				// The selection is kept in the selectedCcu field because the dialog buttons read it
				// later.
				CcuSettings.this.onDialog(CcuSettings.this.selectedCcu.getId(), CcuSettings.this.selectedCcu.getName(), CcuSettings.this.selectedCcu.getIp());
		    		         
		    	return true;
				         
		     }
				         
	         });
		      
		    myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			     	@Override
			     	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				     	// The tapped row becomes the active CCU. Calling onResume reruns buildView
				     	// so the active name and list update at once.
				     	CcuSettings.this.selectedCcu = ccuList.getCcuList().get(position);
				     	CcuSettings.this.ccuUtil.activateCcu(CcuSettings.this.selectedCcu);				     	
				     	CcuSettings.this.onResume();
                        
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.active) +" CCU: " + CcuSettings.this.selectedCcu.getName(), Toast.LENGTH_SHORT);
                        toast.show();
				     	}			         
		    });
	 }
	 
	 public void onPrefCcuNew(View view) 
	 {				 
		// Without the unlock only two CCUs are allowed. With countCcu 1 the add screen opens; with
		// countCcu 2 a toast refuses it.
		if (!ProVersionUtil.isAppUnlocked(getApplicationContext()) &&  GlobalDataPool.countCcu >= 2)
		{
            Toast toast = Toast.makeText(this, getResources().getString(R.string.onlyInPro), Toast.LENGTH_LONG);
			toast.show();
		}
		else
        {
            // createNewCcu runs before AddCcuActivity starts, which then takes over entering the
            // new CCU.
            ccuUtil.createNewCcu();

            Intent intent = new Intent(getApplicationContext(), AddCcuActivity.class);
            startActivity(intent);
        }
	 }
	 
	 /**
	  * Shows the actions for one CCU. Delete uses the captured ccuId. Change and activate use the
	  * selectedCcu field set by the long press.
	  */
	 protected void onDialog(final int ccuId, final String ccuName, final String ccuIp) 
	 {		 
		 
         // A new dialog is built on every long press. The field keeps it so the button handlers
         // can cancel it.
         myDialog = new Dialog(this);
         myDialog.setContentView(R.layout.ccu_pref_dialog);
         myDialog.setTitle(ccuName);
         
         Button buttonChange = (Button) myDialog.findViewById(R.id.CcuPrefDialogChange);
         buttonChange.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				
 			    // The action dialog closes before the edit dialog for selectedCcu opens.
 			    myDialog.cancel(); 				
 				
 			    CcuCreateDialog ccuNewDialog = new CcuCreateDialog(CcuSettings.this, CcuSettings.this.selectedCcu);
 				ccuNewDialog.greatView();
 				
 			}
     	 });
         
		//activate
		Button buttonActivate = (Button) myDialog.findViewById(R.id.CcuPrefDialogActivate);
		buttonActivate.setOnClickListener(new View.OnClickListener() {
     				
     		@Override
    		public void onClick(View v) {   	
  				// Activates the long-pressed CCU. onResume then rebuilds the list so the new
  				// active name shows.
  				ccuUtil.activateCcu(CcuSettings.this.selectedCcu);

                myDialog.cancel();

  				CcuSettings.this.onResume();   				
    		}
	 	});
          
         //Delete
         Button buttonDelete = (Button) myDialog.findViewById(R.id.CcuPrefDialogDelete);
         buttonDelete.setOnClickListener(new View.OnClickListener() {
    		
		    @Override
		    public void onClick(View v) {   	
			     // The active CCU cannot be deleted; only its name is shown instead. If no "ccuId"
			     // is stored, the default is 1. So with nothing stored, pressing delete on CCU 1
			     // only shows a toast, while CCU 3 is deleted.
			     if (ccuId == myPreferences.getInt("ccuId", 1))
			     {			    	 
			    	 Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.active) +" CCU: " + ccuName, Toast.LENGTH_SHORT);
			    	 toast.show();
			    	 
			     }
			     else 
			     {
			    	 DataBaseHelperSDK11.deleteCcu(getApplicationContext(), ccuId);
			     }
			     // The dialog closes in both branches, and onResume reloads the list from the
			     // database.
			     CcuSettings.this.myDialog.cancel();
			    				    	
			     CcuSettings.this.onResume();	
			    				     
			}
		    
	    });
		 
		 Button buttonExit = (Button) myDialog.findViewById(R.id.CcuPrefDialogExit);
		 buttonExit.setOnClickListener(new View.OnClickListener() {

         @Override
	     public void onClick(View v) 
         {   	
      	     CcuSettings.this.myDialog.cancel();
	     }
		});
		 
		 
         myDialog.show();

	   }
}
