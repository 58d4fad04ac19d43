/*
 * Lists favourite names that DataBaseHelperSDK11 loads into a SubViews list. A tap stores the name
 * in Home24.select and opens Device with the name and "Favorite" as extras. buildView reloads the
 * list only while myListView is null, which in this file is only the first call from onCreate.
 * Later calls from onResume only notify the adapter, so they do not re-read the database.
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
import android.view.MenuInflater;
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

public class Favorite extends Activity {

    private AppBackground appBackground;
 	 
	private ListView myListView = null;
	private MyListAdapter myAdapter = null;
	/**
	 * Its backing list is the one the adapter shows, and the click handler indexes it by position,
	 * so both always see the same rows.
	 */
	private SubViews viewSupList = new SubViews();
			 	
	private Home24SharedPreferences home24SharedPreferences;
	
	public void onCreate(Bundle savedInstanceState) {
    	if(Build.VERSION.SDK_INT >= 9)
    		MyStrictMode.setStricteMode();
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.linear_list_view);
	    App.favorite = this;
	    MyActionBar.setActionBar(this, true);
	    home24SharedPreferences = new Home24SharedPreferences(this);
	    appBackground = new AppBackground(getApplicationContext(), "com.dalvitro.homematic", home24SharedPreferences);
	    // Must run before the listener is attached because it assigns myListView. The onResume
	    // that follows calls buildView again, which skips the reload because myListView is now
	    // set.
	    buildView();
	    myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Reads the same "Name" key that the adapter maps onto RowText01.
		    	String favoriteName = (String) viewSupList.getViewSupList().get(position).get("Name");
	            Home24.select = favoriteName;
		        Intent i = new Intent(Favorite.this, Device.class);
		        i.putExtra("EXTRA_USER_SELECT", favoriteName);
		        i.putExtra("EXTRA_USER_CLICK", "Favorite");
			    startActivity(i);
		      }
	   });
	}
	
	@Override
	protected void onResume() { 
		super.onResume(); 
		LinearLayout devicell = (LinearLayout) findViewById(R.id.DeviceLinearLayout);
		appBackground.setBackground(devicell, true);
		FullScreen.setOverPreferences(this, this);
		buildView();
	}
	
	@Override
	 protected void onDestroy() {
		 super.onDestroy();
		 myAdapter = null;
		 myListView = null;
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
        case android.R.id.home:
        	finish();
			Log.d("Home24","onOptionsItemSelected finish");
        	 break;
        }	  	       
        return true;
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
     		  finish();
			  Log.d("Home24","onKeyDown finish");
     	      return true;
        } 
        return super.onKeyDown(keyCode, event);
    }
	
	private void buildView() {
		// The reload happens only while myListView is null, so later calls keep the loaded
		// favourites and just notify the adapter.
		if(myListView == null) {
			viewSupList.clearViews();
			DataBaseHelperSDK11.addFavoriteToViewSupList(this, viewSupList);
		}
		myListView = (ListView) findViewById(R.id.LinearListView01);
        if(myAdapter == null) {
        	myAdapter = new MyListAdapter(this, viewSupList.getViewSupList(), R.layout.row, new String[] {"Name"}, new int[] {R.id.RowText01});
        	myListView.setAdapter(myAdapter);
        } else {
        	myAdapter.notifyDataSetChanged();
        }
	}
	 
	private class MyListAdapter extends SimpleAdapter {
		
		private ArrayList<HashMap<String, Object>> myNewList;
		  
		public MyListAdapter(Context context, ArrayList<HashMap<String, Object>> myList, int resource, String[] from, int[] to) {
			super(context, myList, resource, from, to);
			myNewList = myList;
		}
	  
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
	       View view = super.getView(position, convertView, parent);
	       LinearLayout ll = (LinearLayout) view.findViewById(R.id.RowLinearLayout01);
	       // The row background is applied on every getView, so recycled rows get it too.
	       appBackground.setBackgroundItems(ll);
	       return view;
	    }
   }
}
