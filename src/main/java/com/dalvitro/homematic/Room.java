/*
 * Lists the rooms stored in the local database and opens Device for the room the user taps.
 * onCreate installs the action bar and the background helper, then calls buildView, which fills
 * viewSupList from the database on first use and binds it through MyListAdapter. The click
 * listener is attached afterwards, because buildView is what assigns myListView. Each onResume
 * reapplies the page background and the full-screen setting and calls buildView again, which then
 * only notifies the existing adapter. A tap passes the room name, with ROOM as the click source,
 * to Device.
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

public class Room extends Activity{
	
	/**
	 * Created in onCreate before buildView, so it is ready when MyListAdapter.getView styles the
	 * first row and when onResume sets the page background.
	 */
	private AppBackground appBackground;
	
	private ListView myListView = null;
	private MyListAdapter myAdapter = null; 
	private SubViews viewSupList = new SubViews();
	
	private Home24SharedPreferences home24SharedPreferences;
	
	/**
     * Called when the activity is first created.
     */
	@Override
	public void onCreate(Bundle savedInstanceState){
	    // Runs only on API level 9 or higher, and before super.onCreate.
	    if (Build.VERSION.SDK_INT >= 9){
	        MyStrictMode.setStricteMode();
	    }
	    
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.linear_list_view);		
		
		// A static handle to this activity is set on every onCreate, so a newer instance replaces
		// an older one.
		App.room = this;
		
		MyActionBar.setActionBar(this, true);
		
		home24SharedPreferences = new Home24SharedPreferences(this);
		appBackground = new AppBackground(getApplicationContext(), GlobalDataPool.APP_PACKAGE_NAME, home24SharedPreferences);
		
		// Must come before setOnItemClickListener, since myListView is null until buildView
		// assigns it.
		buildView();
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			//Starts an intend as implicitly to device class.
			//Put select value as EXTRA to an intent of implicitly for identification in this class
			public void onItemClick(AdapterView<?> parent,  View view, int position, long id){
				// position matches the displayed row because the adapter reads this same list.
				String roomName = (String) viewSupList.getViewSupList().get(position).get("Name");					
				Intent i = new Intent(Room.this, Device.class); 
				i.putExtra(GlobalDataPool.EXTRA_USER_SELECT, roomName);
				// ROOM tells Device that the name in EXTRA_USER_SELECT is a room.
				i.putExtra(GlobalDataPool.EXTRA_USER_CLICK, GlobalDataPool.ROOM);				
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
		
		FullScreen.setOverPreferences(Room.this, Room.this);
		
		// myListView is already set, so only notifyDataSetChanged runs. The database is read again
		// only when a new Room instance is created.
		buildView();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Only the first back-key event finishes the activity. Repeated events from a held key go
	    // to the default handler.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
	    	finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

		
	/****************************************************************************************
	 ACTIONBAR
	 ****************************************************************************************/		
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.actions, menu);
		return true;
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Handle presses on the action bar items
		switch (item.getItemId()){

			case android.R.id.home:{
				// The action-bar home button closes this screen.
				finish();
				return true;
			}
			default:{	
				// Every other item is reported as handled, with no action taken.
				return true;
			}
		}
	}
	
	
	/****************************************************************************************
	 HELPER METHODE
	 ****************************************************************************************/
	/**
	 * List of rooms from Database
	 **/
	private void buildView(){
		// True only for the first call, from onCreate. The database helper then adds the rooms to
		// viewSupList, and the adapter shows whatever that list holds.
		if (myListView == null){
			DataBaseHelperSDK11.addRoomToViewSupList(this, viewSupList);
		}
			
		// Assigned on every call. Once set, this field is what makes later calls skip the database
		// load above.
		myListView = (ListView) this.findViewById(R.id.LinearListView01);
		try{			
			if (myAdapter == null){
				myAdapter = new MyListAdapter(this, viewSupList.getViewSupList(), R.layout.row, 
						   					  new String[] {"Name"}, new int[] { R.id.RowText01 });
				myListView.setAdapter(myAdapter);				
			}else{
				// Later calls reuse the same adapter and list and just redraw the rows.
				myAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			// Any exception while binding is logged under the tag "Home24" and swallowed, so no
			// adapter is set or refreshed on that call.
			Log.e("Home24", "Device list is null " + e);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();		
	}
	
	
	/****************************************************************************************
	 MYLISTAPADTER
	 ****************************************************************************************/
	/*****************************************************************************************
	 Subklasse
	 ****************************************************************************************/
	private class MyListAdapter extends SimpleAdapter{		
		private ArrayList<HashMap<String, Object>> myNewList;
		
		public MyListAdapter(Context context, ArrayList<HashMap<String, Object>> myList, int resource, String[] from, int[] to){
			super(context, myList, resource, from, to);
			this.myNewList = myList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			LinearLayout ll;
			
			// SimpleAdapter binds "Name" into RowText01 and may hand back a recycled row. The
			// background is applied again on every call, so reused rows get it too.
			View view = super.getView(position, convertView, parent);
            ll = (LinearLayout) view.findViewById(R.id.RowLinearLayout01);
            
            appBackground.setBackgroundItems(ll);
													
			return view;
		}
	}
}
