/*
 * Lets the user reorder home buttons by dragging them in a list. Each onResume calls buildView,
 * which reloads the buttons from the SQLite table into the shared HomeButtonList and fills a
 * DragNDropAdapter with their names in list order. When the list is a DragNDropListView, buildView
 * also attaches the drop, remove and drag listeners. A drop moves the row in the adapter, writes
 * the move for the dragged button's id to the database, and rebuilds the view, so the shown order
 * is reread from storage.
 */
package com.dalvitro.homematic.dragndrop;

import android.app.ListActivity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.button.model.HomeButton;
import com.dalvitro.homematic.button.model.HomeButtonList;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;

import java.util.ArrayList;

public class DragHomeButton extends ListActivity {

	ListView listView = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	if (Build.VERSION.SDK_INT >= 9) {
    		MyStrictMode.setStricteMode();
    	}
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dragndroplistview);
        
        MyActionBar.setActionBar(this, true);
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		
        FullScreen.setOverPreferences(this, this);

		buildView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		listView = null;
	}

	// Navigation zurück
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}


	/**
	 * Runs on every resume and after each drop. When the table holds no buttons, no adapter is set
	 * and no listeners are attached.
	 */
	private void buildView() {
		//Home-Button aus der SQLite Home-Button-Tabelle in die Liste home-Button Array holen
		GlobalDataPool.userIsInPreferences = true;
		DataBaseHelperSDK11.addHomeButtonToButtonList(this);
		GlobalDataPool.userIsInPreferences = false;

		if(HomeButtonList.getList().size() > 0) { 

			// Names are added in HomeButtonList order, so adapter position n is the button at
			// index n of that list.
			ArrayList<String> content = new ArrayList<String>(HomeButtonList.getList().size());


			for (HomeButton tempHomeButton: HomeButtonList.getList()) {
				content.add(tempHomeButton.getName());
			}
			
			setListAdapter(new  DragNDropAdapter(this,
					new int[]{R.layout.dragitem},
					 new int[]{R.id.SysVarTextViewDesc},
					 content));
			listView = getListView();

			// The listeners are attached only if the layout supplies a DragNDropListView; any
			// other ListView shows the names without drag support.
			if (listView instanceof DragNDropListView) {
				((DragNDropListView) listView).setDropListener(mDropListener);
				((DragNDropListView) listView).setRemoveListener(mRemoveListener);
				((DragNDropListView) listView).setDragListener(mDragListener);
				
				
			}

		}
	}


	/**
	 * from still indexes the pre-drop HomeButtonList, because that list is reloaded only by
	 * buildView after the database write. Dragging the third row to the top gives from 2, to 0,
	 * and the id of the button at index 2 is stored with that move.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			ListAdapter adapter = getListAdapter();

			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onDrop(from, to);
				getListView().invalidateViews();
				Log.d("Home24","DropListener");
				
				Log.d("Home24",from+" "+to);
				
				
				// count is only logged.
				int count = getListView().getAdapter().getCount();
					Log.d("Home24",count+"");
					HomeButton tempHomeButton=	HomeButtonList.getList().get(from);
					Log.d("Home24",tempHomeButton.getName()+"");
					int id= tempHomeButton.getId();
				
				GlobalDataPool.userIsInPreferences = true;
				DataBaseHelperSDK11.updateHomeButtonDragNDrop(getApplicationContext(), id, from, to);
				GlobalDataPool.userIsInPreferences = false;
				
				// Rereads the table and replaces the adapter, so positions match the stored order
				// for the next drop.
				buildView();
			}
		}
	};

	/**
	 * Removal changes only the adapter and redraws; the table and HomeButtonList stay as they
	 * were, so the row comes back on the next buildView.
	 */
	private RemoveListener mRemoveListener =
		new RemoveListener() {
		public void onRemove(int which) {
			ListAdapter adapter = getListAdapter();
			
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onRemove(which);
				getListView().invalidateViews();
				Log.d("Home24","RemoveListener");
			}
		}
	};

	/**
	 * onDrag does nothing. onStartDrag hides the dragged row and sets its text to the highlight
	 * colour, and onStopDrag makes the row visible again and restores the normal colour.
	 */
	private DragListener mDragListener = 
			new DragListener() {

		@Override
		public void onDrag(int x, int y, ListView listView) {

		}

		@Override
		public void onStartDrag(View itemView) {
			itemView.setVisibility(View.INVISIBLE);

			TextView tv = (TextView)itemView.findViewById(R.id.SysVarTextViewDesc);
			tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_over));
			ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
			// The item layout may lack the image view, so it is null-checked; the text view is
			// not.
			if(iv!=null) {
				iv.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);

			TextView tv = (TextView)itemView.findViewById(R.id.SysVarTextViewDesc);
			tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text));
			ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
			if(iv!=null) {
				iv.setVisibility(View.VISIBLE);
			}
		}

	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		// Returns true for every item, including ones this switch does not handle.
		return true;
	}
	
}
