/*
 * Shows a fast-scrollable list of device channels and their states from a database cursor, indexed
 * alphabetically on channel_name. Tapping a row reads the shown texts, looks up the device type by
 * state id, wraps everything in TempSqlDevice and HMUnknown, and sends it through UnknownSendMail.
 * The cursor, adapter and list view are created lazily in buildView. onPause and onDestroy close
 * the cursor and null all three, so every resume queries the database again.
 */
package com.dalvitro.homematic;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.UnknownSendMail;
import com.dalvitro.homematic.device.model.HMUnknown;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;
import com.dalvitro.homematic.util.AppBackground;
import com.dalvitro.homematic.util.Home24SharedPreferences;

public class DeviceList extends Activity {
	
	 private AppBackground appBackground;
 	
     private ListView myListView = null;
	 private MyListAdapter myAdapter = null;
	 /**
	  * Owned by the activity: the adapter and its AlphabetIndexer read it, and only onPause and
	  * onDestroy close it.
	  */
	 private Cursor cursor = null;
	 
	 private Home24SharedPreferences home24SharedPreferences;
	 
	 public void onCreate(Bundle savedInstanceState) {
    		if(Build.VERSION.SDK_INT >= 9)
    			MyStrictMode.setStricteMode();
		 	super.onCreate(savedInstanceState);
		 	setContentView(R.layout.linear_list_view);
		 	App.deviceList = this;
	 }
	 
	 @Override
	 protected void onResume() { 
		    super.onResume(); 
		    LinearLayout devicell = (LinearLayout) findViewById(R.id.DeviceLinearLayout);
			// Preferences and background are created on every resume, before buildView, because
			// the adapter's getView uses appBackground.
			home24SharedPreferences = new Home24SharedPreferences(this);
			appBackground = new AppBackground(getApplicationContext(), "com.dalvitro.homematic", home24SharedPreferences);
			appBackground.setBackground(devicell, true);
	        FullScreen.setOverPreferences(this, this);
	        MyActionBar.setActionBar(this, true);
			buildView();			
	 }
	 
	 private void buildView() {
		 if(cursor == null) {
	       // Queried only when there is no open cursor; if the query yields null, nothing below is
	       // built.
	       cursor = DataBaseHelperSDK11.getDeviceList(this, cursor);
		 }
		 if(cursor != null) {
			 if(myListView == null) {
			   myListView = (ListView) findViewById(R.id.LinearListView01);
			   myListView.setFastScrollEnabled(true);
			 }
			 if(myAdapter == null) {
				 // The six column names map in order onto the six text views: the first column
				 // fills the first id, and so on.
				 myAdapter = new MyListAdapter(this, cursor, R.layout.row_devicelist, new String[] {"channel_name", "channel_id", "state_type", "state_id", "state_name", "state_value"}, new int[] {R.id.DeviceListTextView1, R.id.DeviceListTextViewID1, R.id.DeviceListTextView2, R.id.DeviceListTextView3, R.id.DeviceListTextView4, R.id.DeviceListTextView5});
				 myListView.setAdapter(myAdapter);
			 } else {
				 myAdapter.notifyDataSetChanged();
			 }
			 if(myListView != null) {
				 myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						 // Values come from the row's displayed text views, not from the cursor,
						 // so they are whatever the column mapping wrote there.
						 String channelName = ((TextView) view.findViewById(R.id.DeviceListTextView1)).getText().toString();
						 String channelId = ((TextView) view.findViewById(R.id.DeviceListTextViewID1)).getText().toString();
						 String stateType = ((TextView) view.findViewById(R.id.DeviceListTextView2)).getText().toString();
						 String stateId = ((TextView) view.findViewById(R.id.DeviceListTextView3)).getText().toString();
						 String deviceType = DataBaseHelperSDK11.getDeviceTypeFromDatatpointIseID(getApplicationContext(), stateId);
						 TempSqlDevice dev = new TempSqlDevice(channelName, channelId, stateId, stateType, deviceType, "true","", "", "", false);
						 HMUnknown hm = new HMUnknown(dev, null);
						 new UnknownSendMail(getApplicationContext()).send("unbekanntes Gerät melden", hm);
						 // Calls onResume directly to rebuild. Because onPause has not run, the
						 // cursor and adapter are reused, and only notifyDataSetChanged and a new
						 // click listener apply.
						 onResume();
					 }
				 });
			 }
		 }
	 }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		 // Nulling the adapter and list view together with closing the cursor makes the next
		 // buildView start fresh; otherwise the old adapter would keep pointing at a closed
		 // cursor.
		 myAdapter = null;
		 myListView = null;
		 if(cursor != null) {
			 cursor.close();
			 cursor = null;
		 }
	 }
	 
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 // Same teardown as onPause; the cursor is usually already null by this point.
		 myAdapter = null;
		 myListView = null;
		    if(cursor != null) {
			 cursor.close();
			 cursor = null;
		    }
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
	        	 break;
	        }	  	       
	        return true;
	 }

	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        // Only the first back event of a press finishes; repeats from a held key go to the
	        // default handling.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	     		  finish();
	     	      return true;
	        } 
	        return super.onKeyDown(keyCode, event);
	 }
	 
	 /**
	  * A cursor adapter that also gives the ListView fast-scroll sections and applies the app
	  * background to each row.
	  */
	 private class MyListAdapter extends SimpleCursorAdapter implements SectionIndexer {
			
		 Cursor myCursor;
		 AlphabetIndexer mAlphabetIndexer; 
			  
		 public MyListAdapter(Context context, Cursor myCursor, int resource, String[] from, int[] to) {
			 super(context, resource, myCursor, from, to);
			 this.myCursor = myCursor;
			 // Built over the activity's cursor field, which is the same object that was passed in
			 // at construction. There are 27 sections, a space followed by A to Z. AlphabetIndexer
			 // binary-searches, so positions are right only if the cursor is sorted by
			 // channel_name.
			 mAlphabetIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("channel_name") , " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			 mAlphabetIndexer.setCursor(cursor);
		 }
		 
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
                 View view = super.getView(position, convertView, parent);
    			 LinearLayout ll = (LinearLayout) view.findViewById(R.id.DeviceListLinearLayout1);
    			 // The background is reapplied each time a row is bound, including recycled rows.
    			 appBackground.setBackgroundItems(ll);
   	    		 return view; 
		 }

		 public Object[] getSections() {
		   return mAlphabetIndexer.getSections();
		 }
		  
		 public int getPositionForSection(int sectionIndex) {
		  // Any indexer error is printed, and 0 is returned, which jumps to the first row.
		  int x = 0;     
		  try {
			  x = mAlphabetIndexer.getPositionForSection(sectionIndex);
		  } catch(Exception e) {
			  e.printStackTrace();
		  }
		  return x;
		 }
		  
		 public int getSectionForPosition(int position) {
		  // On error, 0 is returned, so the first section is shown for that position.
		  int x = 0;     
		  try {
			  x = mAlphabetIndexer.getSectionForPosition(position);
		  } catch(Exception e) {
			  e.printStackTrace();
		  }
		  return x;
		 }			  
	 }

}
