/*
 * Loads the device list from the CCU on a worker thread each time the activity resumes, stores it
 * in SQLite through DataBaseHelperSDK11 and shows it in a fast-scroll ListView. onResume creates
 * the connection if none exists and refreshes its IP, then onUpdateDialog shows a cancellable
 * progress dialog and starts the thread. The thread posts its result through the handler to the UI
 * thread, where the parser is published to the field and buildView attaches a DeviceAdapter, which
 * indexes the first letters of device names as fast-scroll sections.
 * GlobalDataPool.userIsInPreferences is set true while resumed and false on pause, stop and
 * destroy.
 */
package com.dalvitro.homematic.xml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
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
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.xmlapi.model.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class DeviceXMLParsing extends Activity
{
   private ProgressDialog myProgressDialog = null;
   private ListView myListView = null;
   private Handler myHandler = null;
   private Parser parser = null;
   private CcuConnection ccuConnection;

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      if (Build.VERSION.SDK_INT >= 9)
      {
         MyStrictMode.setStricteMode();
      }
      super.onCreate(savedInstanceState);
      setContentView(R.layout.linear_list_view);
      myHandler = new Handler();
      MyActionBar.setActionBar(this, true);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // The connection outlives pause and resume, so later resumes reuse it and only refresh its
      // IP with fetchCCUIp before each load.
      if(ccuConnection==null)
      {
         ccuConnection = new CcuConnection(getApplicationContext(), GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
      }
      ccuConnection.fetchCCUIp();
      GlobalDataPool.userIsInPreferences = true;
      try
      {
         // Any exception while showing the dialog or starting the thread is logged here, so
         // onResume still returns normally.
         onUpdateDialog(21120, myHandler);
      }
      catch (Exception ex)
      {
         android.util.Log.e("Home24", "Exception UpdateDialog " + ex);
      }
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

      // This field holds only a parser whose load has finished; a worker still running holds its
      // own loadParser, which is not closed here.
      if (parser != null)
      {
         parser.close();
         parser = null;
      }
      if (ccuConnection != null)
      {
         ccuConnection = null;
      }
      // A dialog still showing would leak its window with the activity.
      if (myProgressDialog != null)
      {
         myProgressDialog.dismiss();
      }
      myProgressDialog = null;
      myListView = null;
      // The worker posts through the handler it got as a parameter, so nulling this field does not
      // stop that post; the posted code instead finds myProgressDialog null and does nothing.
      myHandler = null;
      GlobalDataPool.userIsInPreferences = false;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.actions, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      // Handle presses on the action bar items
      switch (item.getItemId())
      {
         // This is called when the Home (Up) button is pressed
         // in the action bar.
         case android.R.id.home:
            finish();
            break;
      }
      return true;
   }

   @Override
   public boolean onKeyDown(final int keyCode, final KeyEvent event)
   {
      // Only the first Back event finishes the activity; repeats from a held key fall through to
      // the default handling.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
      {
         finish();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * The id is only handed to super.onCreateDialog. myHandler must belong to the UI thread,
    * because the result is posted through it and then touches the dialog and the list.
    */
   protected void onUpdateDialog(int id, final Handler myHandler)
   {
      super.onCreateDialog(id);
      // A load still running from an earlier resume hands its dialog over to this one.
      if (myProgressDialog != null)
      {
         myProgressDialog.dismiss();
      }
      myProgressDialog = ProgressDialog.show(this, "", "Loading from. Please wait...", true);
      myProgressDialog.setCancelable(true);
      myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
         public void onCancel(final DialogInterface dialog)
         {
            Log.i("Home24", "Cancel Called");
         }
      });

      // The worker keeps to this load's connection and parser, so onDestroy may drop the fields
      // under it, and a second load never shares a parser with this one.
      final CcuConnection connection = ccuConnection;
      final Parser loadParser = new Parser(getApplicationContext());

      try
      {
         new Thread(new Runnable()
         {
            @Override
            public void run()
            {
               // The IP is read before the check, so the failure toast names the address this load
               // tried.
               final String ccuIp = connection.getCcuIp();
               // The check runs on this worker thread; when it fails nothing is parsed or stored,
               // and the UI side shows the toast and finishes.
               final boolean checkCCU = connection.checkCCUTask();
               if (checkCCU)
               {
                  // The "devicelist" request goes through the connection captured for this load,
                  // and the parsed list is stored only when the parser produced one.
                  loadParser.setParser("devicelist", connection);

                  // Save ALL Data into SQLITE
                  if (loadParser.getXmlApiValuesList() != null)
                  {
                     DataBaseHelperSDK11.insertDevice(getApplicationContext(), loadParser.getXmlApiValuesList());
                  }
               }
               myHandler.post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     // myProgressDialog is null only once onDestroy has run, so a result arriving
                     // after the activity is gone touches no views.
                     if (myProgressDialog != null)
                     {
                        if (checkCCU)
                        {
                           myProgressDialog.cancel();
                           // The parser is published only here on the UI thread, so buildView and
                           // onDestroy read the field from a single thread.
                           parser = loadParser;
                           buildView();
                        }
                        else
                        {
                           myProgressDialog.cancel();
                           Toast.makeText(DeviceXMLParsing.this, "CCU: " + ccuIp + " not connected", Toast.LENGTH_LONG).show();
                           finish();
                        }
                     }
                  }
               });
            }
         }).start();
      }
      catch (final NullPointerException e)
      {
         Log.e("Home24", e.getMessage(), e);
      }
      catch (final Exception e)
      {
         Log.e("Home24", e.getMessage(), e);
      }
   }

   private void buildView()
   {
      // Create ListView and set the adapter with the parsed devices
      myListView = (ListView) findViewById(R.id.LinearListView01);
      myListView.setFastScrollEnabled(true); // FastScroll
      try
      {
         if(parser!=null)
         {
            // getList yields the raw entries, which may mix Device objects with other types; the
            // adapter skips non-Device entries when indexing and leaves their rows as inflated or
            // recycled.
            DeviceAdapter aa = new DeviceAdapter(this,parser.getXmlApiValuesList().getList());
            myListView.setAdapter(aa);
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   private class DeviceAdapter extends ArrayAdapter<Object> implements SectionIndexer
   {
      private HashMap<String, Integer> alphaIndexer =
         new HashMap<String, Integer>();

      private String[] sections;

      public DeviceAdapter(final Context context, final ArrayList<Object> devices)
      {
         // Resource id 0 is passed because getView inflates row_xml itself, so ArrayAdapter's own
         // row inflation is never used.
         super(context, 0, devices);
         for (int i = 0; i < devices.size(); i++)
         {
            if(devices.get(i) instanceof Device)
            {
               Device device = (Device) devices.get(i);
               // A name of length 0 has no first letter, so substring(0, 1) is only reached for
               // non-empty names.
               if (device.getName().length()>0)
               {
                  String s = device.getName().substring(0, 1).toUpperCase();
                  // Only the first index is put, so each letter maps to its first index.
                  // Example: Alarm at 0, Bath at 1, attic at 2 gives A→0, B→1 and sections [A, B].
                  // Non-device entries and empty names get no section.
                  if (!alphaIndexer.containsKey(s))
                  {
                     alphaIndexer.put(s, i);
                  }
               }
            }
         }

         // Sorting the letters orders the sections alphabetically, independent of the list order;
         // getPositionForSection maps each letter back to its first list index through
         // alphaIndexer.
         Set<String> sectionLetters = alphaIndexer.keySet();
         ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
         Collections.sort(sectionList);
         sections = new String[sectionList.size()];
         sectionList.toArray(sections);
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent)
      {
         Object obj = getItem(position);
         if (convertView == null) // Check if an existing view is being reused, otherwise inflate the view
         {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_xml, parent, false);
         }

         // TextName
         TextView tvName = (TextView) convertView.findViewById(R.id.RowXmlTextName);

         // TextId
         TextView tvId = (TextView) convertView.findViewById(R.id.RowXmlTextId);
         // TextType
         TextView tvType = (TextView) convertView.findViewById(R.id.RowXmlTextType);
         // TextValue
         TextView tvValue = (TextView) convertView.findViewById(R.id.RowXmlTextValue);
         // TextValueLabel
         TextView tvValueLabel = (TextView) convertView.findViewById(R.id.RowXmlTextView03);


         // Populate the data into the template view using the data object
         if(obj instanceof Device)
         {
            Device device = (Device) obj;
            tvName.setText(device.getName());
            tvId.setText(String.valueOf(device.getIseId()));
            tvType.setText(device.getType());
            // Devices have no value to show, so the value text and its label are hidden and only
            // name, ISE id and type remain visible.
            tvValue.setVisibility(View.GONE);
            tvValueLabel.setVisibility(View.GONE);
         }

         // Return the completed view to render on screen
         return convertView;
      }


      @Override
      public Object[] getSections()
      {
         return sections;
      }

      @Override
      public int getPositionForSection(final int sectionIndex)
      {
         // sectionIndex must lie within sections; with sections [A, B] from the example above,
         // index 1 returns list position 1.
         return alphaIndexer.get(sections[sectionIndex]);
      }

      @Override
      public int getSectionForPosition(final int position)
      {
         return 1;
      }
   }

}
