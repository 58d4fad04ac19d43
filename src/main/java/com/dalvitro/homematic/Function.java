/*
 * Lists the functions stored in the local database and opens Device for the one the user taps.
 * onCreate sets up the action bar and the background helper, then calls buildView, which loads the
 * list into viewSupList and binds it through MyListAdapter. The click listener can only be
 * attached after that, because buildView is what assigns myListView. onResume reapplies the
 * background and the full-screen preference and calls buildView again, which then only refreshes
 * the adapter that already exists. A tap stores the name in Home24.select and sends it to Device
 * with FUNCTION as the click source.
 */
package com.dalvitro.homematic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.SubViews;
import com.dalvitro.homematic.util.AppBackground;
import com.dalvitro.homematic.util.Home24SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class Function extends Activity{
	
	/**
	 * Created in onCreate before buildView runs, and used both for the page background in onResume
	 * and for every row in MyListAdapter.getView.
	 */
	private AppBackground appBackground;
		
	private ListView myListView = null;
	private MyListAdapter myAdapter = null; 
	/**
	 * Holds one map per row, keyed by "Name". The adapter and the click handler both index into
	 * its list, so a row position doubles as a list index.
	 */
	private SubViews viewSupList = new SubViews();
	
	private Home24SharedPreferences home24SharedPreferences;	
	
	/**
     * Called when the activity is first created.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Runs only on API level 9 or higher, and before super.onCreate.
	    if (Build.VERSION.SDK_INT >= 9){
            MyStrictMode.setStricteMode();
        }
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.linear_list_view);
		
		App.function = this;
		
		MyActionBar.setActionBar(this, true);
		
		home24SharedPreferences = new Home24SharedPreferences(this);
		appBackground = new AppBackground(getApplicationContext(), GlobalDataPool.APP_PACKAGE_NAME, home24SharedPreferences);
		
		// Must come before the listener below, since myListView is still null until buildView
		// assigns it.
		buildView();

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			//Starts an intend as implicitly to device class.
			//Put select value as EXTRA to a intent of implicitly for identification in this class
			public void onItemClick(AdapterView<?> parent,  View view, int position, long id){
				String functionName = (String) viewSupList.getViewSupList().get(position).get("Name");
				
				Home24.select = functionName;
				
				Intent i = new Intent(Function.this, Device.class); 
				i.putExtra(GlobalDataPool.EXTRA_USER_SELECT, functionName);
				// FUNCTION marks the selected name as a function for Device; Room sends ROOM in
				// this extra instead.
				i.putExtra(GlobalDataPool.EXTRA_USER_CLICK, GlobalDataPool.FUNCTION);
				startActivity(i);
			}
		});
	}
	
	
	/** 
	 *When this view is comes back rebuild this view 
	 **/
	@Override
	protected void onResume(){
		super.onResume();
		
		LinearLayout devicell = (LinearLayout)findViewById(R.id.DeviceLinearLayout);
		appBackground.setBackground(devicell, true);
		
		FullScreen.setOverPreferences(Function.this, Function.this);

		// By now myListView is set, so this skips the database load and only calls
		// notifyDataSetChanged on the existing adapter. Resuming therefore redraws the rows but
		// does not re-read the database.
		buildView();				
	}	

	@Override()
	protected void onDestroy(){
		super.onDestroy();
		
		// With both fields null, a later buildView on this instance would load from the database
		// again and create a new adapter.
		myAdapter = null;
		myListView = null;			
	}

	
	/** 
	 * * Put action bar in this view 
	 * *
	 * * @param menu
	 * * @return
	 **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.actions, menu);
		return true;
	}

	/** 
	* * Controlls the actionbar items
	* *
	* * @param item
	* * @return
	**/
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case android.R.id.home:{
				// The action-bar home button simply closes this screen.
				finish();
				Log.d(GlobalDataPool.APP_NAME, "onOptionsItemSelected finish");
				return true;
			}			
			default:{	
				// Every other item is reported as handled, with no action taken.
				return true;
			}
		}
	}
			
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Only the first back-key event finishes the activity. Repeats from a held key (repeat
	    // count above 0) go to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
	    	finish();
	        Log.d(GlobalDataPool.APP_NAME, "onKeyDown finish");
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * List of function from Database
	 **/
	private void buildView(){
		// True only on the first call, from onCreate, so the list is cleared and filled from the
		// database once per activity instance.
		if (myListView == null){
			viewSupList.clearViews();
			DataBaseHelperSDK11.addFunctionToViewSupList(this, viewSupList);
		}
			
		// Looked up on every call. After the first run this leaves myListView non-null, which is
		// the condition the check above depends on.
		myListView = (ListView) this.findViewById(R.id.LinearListView01);
		try{			
			if (myAdapter == null){
				myAdapter = new MyListAdapter(this, viewSupList.getViewSupList(), R.layout.row, 
						   					  new String[] {"Name"}, new int[] { R.id.RowText01 });
				myListView.setAdapter(myAdapter);				
			}else{
				// Later calls reuse the adapter and redraw it from the current contents of
				// viewSupList.
				myAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			// Any exception while binding is logged under the tag "Home24" and swallowed, so no
			// adapter is set or refreshed on that call.
			Log.e("Home24", "Device list is null " + e);
		}
	}
	
	
	/****************************************************************************
	 *Subklasse
	 ***************************************************************************/
	private class MyListAdapter extends SimpleAdapter{		
		private ArrayList<HashMap<String, Object>> myNewList;
		
		public MyListAdapter(Context context, ArrayList<HashMap<String, Object>> myList, int resource, String[] from, int[] to){
			super(context, myList, resource, from, to);
			this.myNewList = myList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			LinearLayout ll;
			
			// SimpleAdapter puts the row's "Name" value into RowText01 and may reuse convertView.
			// The background below is set again on every call, recycled rows included.
			View view = super.getView(position, convertView, parent);
			ll = (LinearLayout) view.findViewById(R.id.RowLinearLayout01);
			appBackground.setBackgroundItems(ll);	
														
			return view;
		}
	}
}
