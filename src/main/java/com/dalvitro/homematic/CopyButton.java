/*
 * Lists the CCUs other than the active one, and on a tap calls DataBaseHelperSDK11.copyHomeButton
 * with the tapped entry's id, then finishes. GlobalDataPool.userIsInPreferences is true only while
 * the screen is resumed: onResume sets it, and onPause, onStop and onDestroy each clear it.
 */
package com.dalvitro.homematic;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;

public class CopyButton extends Activity {
	
	private CcuList ccuList;
	
	private ListView myListView = null;
	private ArrayAdapter<String> myAdapter = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    if(Build.VERSION.SDK_INT >= 9)
	    	MyStrictMode.setStricteMode();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccu_list);
		MyActionBar.setActionBar(this, true);
		ccuList = new CcuList();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	    FullScreen.setOverPreferences(this, this);
	    // Set on every resume because onPause clears it whenever the screen is left.
	    GlobalDataPool.userIsInPreferences = true;
	    buildView();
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
        case android.R.id.home:
        	finish();
        	break;
        }  
        return true;
    }
    
    private void buildView() {
		// getCcuWithoutActiveCCU fills ccuList, and its return value is stored in
		// GlobalDataPool.countCcu.
		GlobalDataPool.countCcu = DataBaseHelperSDK11.getCcuWithoutActiveCCU(this, ccuList);
		myListView = (ListView) findViewById(R.id.listView1);
		try {
			if(myAdapter == null) {
				myAdapter = new ArrayAdapter<String>(this, R.layout.ccu_row, R.id.RowCcuTextView, ccuList.getStringNameList());
				myListView.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e("Home24","Device list is null "+e);
		}
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes getCcuList() directly, so that list must be in the
				// same order as the names given to the adapter.
				CcuModel ccu = ccuList.getCcuList().get(position);
				// The copy goes to the tapped CCU's id, and the screen then closes, so each visit
				// copies once.
				DataBaseHelperSDK11.copyHomeButton(getApplicationContext(), ccu.getId());
				finish();
		    }
		});
    }
}
