package com.dalvitro.homematic.widget;

import adapter.MySimpleAdapter;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;

import java.util.HashMap;

/**
 * Configuration screen for a new home screen widget. The user picks a widget type, then an entry,
 * and the choice goes back to the widget host and is stored.
 */
public class Preference extends Activity
{
   private int       widgetId;
   private ListView  myListView  = null;
   private SimpleAdapter myAdapter   = null;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      // Enable strict mode on platforms that support it
      if (Build.VERSION.SDK_INT >= 9)
      {
         MyStrictMode.setStricteMode();
      }

      super.onCreate(savedInstanceState);
      // Without extras the id stays 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so the
      // activity closes below.
      widgetId = 0;
      // Get the widgetId from the Intent that started this activity
      final Intent intent = getIntent();
      final Bundle extras = intent.getExtras();
      if (extras != null)
      {
         widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      }
      // if no widgetId --> close the activity
      if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
      { // Widget ID hasn't been found or is invalid
         // finish() does not leave the method, so the result is still set to cancelled and the
         // layout is still inflated.
         finish();
      }
      // cancel by default until the user has picked an entry
      setResult(RESULT_CANCELED);
      // create the view for the widget type selection
      setContentView(R.layout.dialog_widget_preference);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
   }

   // Buttons of the layout call these methods from their onClick attribute and set the type to query
   public void onDevice(final View view)
   {
      getView("Device", widgetId);
   }

   public void onProgram(final View view)
   {
      getView("Program", widgetId);
   }

   public void onVariables(final View view)
   {
      getView("Variables", widgetId);
   }

   public void onVirtualButton(final View view)
   {
      getView("VIRTUAL_BUTTON", widgetId);
   }

   public void onSync(final View view)
   {
      getView("SYNC_BUTTON", widgetId);
   }

   /**
    * Swaps to the list layout, then refills the shared widget list for the given type. Any type
    * not named here falls through to devices.
    */
   private void getView(final String widgetType, final int widgetId)
   {
      setContentView(R.layout.linear_list_view); // Changes to new layout to display the ListView
      NewWidgetList.clearWidgetList();
      try
      {
         // This boolean signs that the user is in the preferences
         GlobalDataPool.userIsInPreferences = true;
         if (widgetType.equals("Program"))
         {
            DataBaseHelperSDK11.addProgramToNewWidgetList(this);
         }
         else if (widgetType.equals("Variables"))
         {
            DataBaseHelperSDK11.addVariablesToNewWidgetList(this);
         }
         else if (widgetType.equals("VIRTUAL_BUTTON"))
         {
            DataBaseHelperSDK11.addVirtualButtonToNewWidgetList(this, "com.dalvitro.homematic");
         }
         else if (widgetType.equals("SYNC_BUTTON")) // Sync Button
         {
            Log.d("Home24 Widget", "Button  Type " + widgetType);
            // The sync button has no list entry, so "0" stands in as its ise id and the choice is
            // saved at once.
            setWidget(widgetId, "0", widgetType);
            finish();
         }
         else
         // Device
         {
            DataBaseHelperSDK11.addDeviceToNewWidgetList(this, "com.dalvitro.homematic");
         }
         GlobalDataPool.userIsInPreferences = false;
         // An empty list leaves the user on the blank list screen with the result still cancelled.
         if (NewWidgetList.getWidgetList().size() < 1 && !isFinishing())
         {
            Toast.makeText(this, getText(R.string.attention), Toast.LENGTH_SHORT).show();
         }
         else
         {
            // Create ListView and set the item to select
            myListView = (ListView) findViewById(R.id.LinearListView01);
            myListView.setFastScrollEnabled(true);
            // The adapter is built once per activity. Later type picks only notify it.
            if (myAdapter == null)
            {
               myAdapter = new MySimpleAdapter(this, NewWidgetList.getWidgetList(), R.layout.row, new String[] { "nameInList" },
                     new int[] { R.id.RowText01 }, "nameInList");
               myListView.setAdapter(myAdapter);
            }
            else
            {
               // Refresh the existing adapter with the new data
               myAdapter.notifyDataSetChanged();
            }
            // Select Item in ListView
            myListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

               @Override
               public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
               {
                  // Each entry is a HashMap keyed "iseId". The position indexes the same list the
                  // adapter shows.
                  final String iseId = (String) ((HashMap) NewWidgetList.getWidgetList().get(position)).get("iseId");
                  setWidget(widgetId, iseId, widgetType);
                  finish();
               }
            });
         }
      }
      catch (final Exception e)
      {
         Log.e("Home24 Widget", e.getMessage(), e);
      }

   }

   /**
    * Returns the choice to the host and stores it. RESULT_OK tells the host to keep the widget,
    * while the cancelled result set in onCreate makes it drop the widget.
    */
   private void setWidget(final int widgetId, final String iseId, final String widgetType)
   {
      // You need the widget manager object. The static method provides you with an instance configured for the current
      // context
      final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
      // Now get a list of widget IDs for this type of Component
      final ComponentName thisWidget = new ComponentName(getPackageName(), Preference.class.getName());

      final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
      // Update the widgets
      Intent intentWidget = new Intent();
      intentWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      sendBroadcast(intentWidget);

      // Build the result intent
      final Intent resultValue = new Intent();
      // Add the appWidgetId to the intent
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
      // The widget host reads EXTRA_APPWIDGET_ID from a configuration result to know which widget
      // was set up.
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      resultValue.putExtra("com.dalvitro.homematic.EXTRA_ISE_ID", iseId);
      resultValue.putExtra("com.dalvitro.homematic.EXTRA_WIDGET_TYPE", widgetType);
      // Pass the result back with RESULT_OK
      setResult(RESULT_OK, resultValue);

      // Persisted with the same id, ise id and type that go into the result.
      DataBaseHelperSDK11.insertWidget(this, widgetId, iseId, widgetType);
   }
}
