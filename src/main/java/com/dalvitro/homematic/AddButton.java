/*
 * Runs the screen that assigns content to a home-screen button, driven by three intent extras: the
 * selection type, the update flag and the button id. onCreate picks a layout and a builder from
 * the type. Most types store a button at once and close; HTML shows an editable name and URL form;
 * seven list types fill viewSupList from the database or from installed apps and store the row the
 * user taps. Every store goes through setOrUpateButton, which raises
 * GlobalDataPool.userIsInPreferences while it inserts a new button or updates the existing one.
 */
package com.dalvitro.homematic;

import adapter.MySimpleAdapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.SubViews;
import com.dalvitro.homematic.util.Home24DisplayMessage;

import java.util.HashMap;
import java.util.List;

public class AddButton extends Activity
{
	/**
	 * These fields are static, so they outlive the activity instance; onCreate overwrites
	 * userSelect, update and buttonId from the intent, and the click listeners read them later.
	 */
	private static String userSelect = "";
	private static Boolean update = false;
	private static int buttonId = 0;
	/**
	 * name and url are read from the intent only in the HTML branch.
	 */
	private static String name = "";
	private static String url = "";
	Home24DisplayMessage displayMessage;
	private ListView myListView = null;
	private SimpleAdapter myAdapter = null;
	// Liste mit allen Daten für die Ansicht
	private SubViews viewSupList = new SubViews();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// StrictMode is only configured on API level 9 and above.
		if (Build.VERSION.SDK_INT >= 9)
		{
			MyStrictMode.setStricteMode();
		}
		super.onCreate(savedInstanceState);

		// Registers this activity so that App.close can finish it on exit.
		App.addButton = this;
		MyActionBar.setActionBar(this, true);
		// If the intent has no extras or no EXTRA_USER_SELECT string, these calls throw a
		// NullPointerException; a missing boolean or int key yields false or 0, which means
		// "insert a new button".
		userSelect = getIntent().getExtras().getString("EXTRA_USER_SELECT");
		update = getIntent().getExtras().getBoolean("EXTRA_UPDATE");
		buttonId = getIntent().getExtras().getInt("EXTRA_BUTTON_ID");
		displayMessage = new Home24DisplayMessage(this, "com.dalvitro.homematic");
		Log.d("Home24", "Select " + userSelect + " update: " + update + " ButtonId: " + buttonId);

		// These seven types share the list layout and buildViewList; a type that matches no branch
		// leaves the activity with no content view set.
		if (userSelect.equals("Room") || userSelect.equals("Function") || userSelect.equals("Favorite")
		        || userSelect.equals("Program") || userSelect.equals("Actuators") || userSelect.equals("Apps")
		        || userSelect.equals("Variables"))

		{
			setContentView(R.layout.linear_list_view);
			buildViewList(userSelect);
		}
		else if (userSelect.equals("HTML"))
		{
			setContentView(R.layout.add_html_button);
			// buildViewHtml calls url.length(), so EXTRA_URL must be present.
			name = getIntent().getExtras().getString("EXTRA_NAME");
			url = getIntent().getExtras().getString("EXTRA_URL");
			buildViewHtml(userSelect, name, url);
		}
		else if (userSelect.equals("WebCam"))
		{
			setContentView(R.layout.linear_list_view);
			buildViewWebCam(userSelect);
		}
		else if (userSelect.equals("CcuIp"))
		{
			setContentView(R.layout.linear_list_view);
			buildViewCcuIp(userSelect);
		}
		else if (userSelect.equals("SYSTEM_NOTIFICATION"))
		{
			setContentView(R.layout.linear_list_view);
			buildViewSystemNotifi(userSelect);
		}
		else if (userSelect.equals("SYSTEM_PROTOCOLS"))
		{
			setContentView(R.layout.linear_list_view);
			buildViewSystemProtocol(userSelect);
		}
		else if (userSelect.equals("Device"))
		{
			setContentView(R.layout.linear_list_view);
			buildViewDevice(userSelect);
		}
		else if (userSelect.equals("VPN"))
		{
			setContentView(R.layout.linear_list_view);
			buildViewVpn(userSelect);
		}
		else if (userSelect.equals("DUMMY"))
		{
			setContentView(R.layout.linear_list_view);
			buildViewDummy(userSelect);
		}
		else if (userSelect.equals("EXIT"))
		{
			setContentView(R.layout.linear_list_view);
			buildViewExit(userSelect);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Only userSelect and the list references are reset here; update, buttonId, name and url
		// keep their last values until the next onCreate.
		userSelect = "";
		myListView = null;
		myAdapter = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b = true;

		// A first press of Back closes the screen without storing anything; held or repeated
		// presses and other keys fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			finish();
		}
		else
		{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void buildViewHtml(final String userSelect, String name, String url)
	{
		final TextView viewName = (TextView) findViewById(R.id.addButtonTextViewName);
		// Each field is prefilled only when its value is non-empty; url must not be null.
		if (userSelect.length() > 0)
			viewName.setText(name);
		final TextView viewUrl = (TextView) findViewById(R.id.addButtonTextViewUrl);
		if (url.length() > 0)
			viewUrl.setText(url);

		Button ok = (Button) findViewById(R.id.addButtonOk);
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String newUrl = viewUrl.getText().toString();
				if (!newUrl.startsWith("http://") && !newUrl.startsWith("https://"))
					newUrl = "http://" + newUrl;
				Log.d("Home24", newUrl);
				// The name and URL are read when OK is pressed, so the user's edits are stored,
				// not the prefilled values.
				setOrUpateButton(update, buttonId, viewName.getText().toString(), userSelect, newUrl);
				finish();
			}
		});
		Button exit = (Button) findViewById(R.id.addButtonExit);
		exit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void buildViewWebCam(String userSelect)
	{
		// The types from here to buildViewExit have no selection step: each stores the button with
		// a localized label and an empty URL, then closes straight away.
		setOrUpateButton(update, buttonId, getString(R.string.cam), userSelect, "");
		finish();
	}

	private void buildViewDummy(String userSelect)
	{
		// The dummy button is stored with an empty name.
		setOrUpateButton(update, buttonId, "", userSelect, "");
		finish();
	}

	private void buildViewDevice(String userSelect)
	{
		setOrUpateButton(update, buttonId, getString(R.string.device), userSelect, "");
		finish();
	}

	private void buildViewCcuIp(String userSelect)
	{
		setOrUpateButton(update, buttonId, getString(R.string.ccu_ip), userSelect, "");
		finish();
	}

	private void buildViewSystemNotifi(String userSelect)
	{
		setOrUpateButton(update, buttonId, getString(R.string.message), userSelect, "");
		finish();
	}

	private void buildViewSystemProtocol(String userSelect)
	{
		setOrUpateButton(update, buttonId, getString(R.string.protocols), userSelect, "");
		finish();
	}

	private void buildViewVpn(String userSelect)
	{
		setOrUpateButton(update, buttonId, getString(R.string.vpn), userSelect, "");
		finish();
	}

	private void buildViewExit(String userSelect)
	{
		setOrUpateButton(update, buttonId, getString(R.string.exit), userSelect, "");
		finish();
	}

	private void buildViewList(final String userSelect)
	{
		// The list is emptied first, so rows from an earlier build are not shown twice.
		viewSupList.clearViews();
		try
		{
			// Preferences Menu wird gerade abgearbeitet
			GlobalDataPool.userIsInPreferences = true;

			if (userSelect.equals("Room"))
			{
				// Alle Räume auslesen
				DataBaseHelperSDK11.addRoomToViewSupList(this, viewSupList);
				// Räume Zeile einfügen
				viewSupList.addView(0, getString(R.string.room), "");
				// The singular and plural header rows are added after the database rows; the click
				// handler treats positions 0 and 1 as these headers.
				viewSupList.addView(1, getString(R.string.rooms), "");
			}
			else if (userSelect.equals("Function"))
			{
				// Alle Gewerke auslesen
				DataBaseHelperSDK11.addFunctionToViewSupList(this, viewSupList);
				// Gewerke Zeile einfügen
				viewSupList.addView(0, getString(R.string.function), "");
				viewSupList.addView(1, getString(R.string.functions), "");
			}
			else if (userSelect.equals("Program"))
			{
				// Alle Programme auslesen
				DataBaseHelperSDK11.addProgramToViewSupList(this, viewSupList);
			}
			else if (userSelect.equals("Variables"))
			{
				// Alle Variablen auslesen
				DataBaseHelperSDK11.addSysvarToViewSupList(this, viewSupList);
			}
			else if (userSelect.equals("Actuators"))
			{
				// Alle Auslesen die wirken können (also Aktoren)
				DataBaseHelperSDK11.addDeviceToViewSupList(this, viewSupList, "com.dalvitro.homematic");
			}
			else if (userSelect.equals("Apps"))
			{
				PackageManager packageManager = getPackageManager();
				// Only packages that return a launch intent are listed, with their label as the
				// name and the package name as the url; the try block inside the loop means a
				// failing package is logged and skipped without ending the loop.
				List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES);
				String infos;

				for (ApplicationInfo packageInfo : packages)
				{
					try
					{
						if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null)
						{
							infos = "Apps: " + packageInfo.className + "\n" + packageInfo.packageName + "\n"
							        + packageInfo.loadLabel(packageManager);
							Log.d("Home24", infos);
							viewSupList.addView("" + packageInfo.loadLabel(packageManager), ""
							        + packageInfo.packageName);
						}
					}
					catch (Exception x)
					{
						Log.e("Home24", x.getMessage());
					}
				}
			}
			else
			{
				// Alle Favoriten auslesen
				DataBaseHelperSDK11.addFavoriteToViewSupList(this, viewSupList);
				// Favoriten Zeile einfügen
				viewSupList.addView(0, getString(R.string.favorite), "");
				viewSupList.addView(1, getString(R.string.favorites), "");
			}

			// Preferences Menu wird verlassen
			GlobalDataPool.userIsInPreferences = false;

			// With no rows, only a message is shown, and no list or click listener is set up.
			if (viewSupList.getViewSupList().size() < 1)
			{
				displayMessage.setMessage(getText(R.string.attention) + "");
			}
			else
			{
				myListView = (ListView) findViewById(R.id.LinearListView01);
				myListView.setFastScrollEnabled(true);
				// create new view
				if (myAdapter == null)
				{
					myAdapter = 
					        new MySimpleAdapter(
					                this,
					                viewSupList.getViewSupList(),
					                R.layout.row,
					                new String[]
					                {
						                "Name"
					                },
					                new int[]
					                {
						                R.id.RowText01
					                }, "Name");
					myListView.setAdapter(myAdapter);
				}
				else
				{
					myAdapter.notifyDataSetChanged();
				}

				myListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
					{
						// Label (Name) des angeklickten Items
						HashMap<String, Object> row = viewSupList.get(position);
						// Every row stores its label under "Name" and its URL or id under "url".
						String name = (String) row.get("Name");
						// URL/IseID des angeklickten Items
						String url = (String) row.get("url");
						String type = userSelect;

						// Eintrag Liste
						if (position == 0
						        && (type.equals("Function") || type.equals("Favorite") || type.equals("Room")))
						{
							type = userSelect + "list";
							setOrUpateButton(update, buttonId, name, type, url);
						}
						// Eintrag Alle
						else if (position == 1
						        && (type.equals("Function") || type.equals("Favorite") || type.equals("Room")))
						{
							// The "all" row skips the two header rows with the counter and inserts
							// a new button for every remaining row, ignoring the update flag; for
							// example, five rows give three new buttons. The "lists" type built
							// afterwards is only logged and is never stored.
							int positionAuslassen = 0;
							for (HashMap<String, Object> entry : viewSupList.getViewSupList())
							{
								String nameI = (String) entry.get("Name");
								String urlI = (String) entry.get("url");
								String typeI = userSelect;
								if (positionAuslassen > 1)
								{
									// Einträge einzeln anlegen
									setOrUpateButton(false, 0, nameI, typeI, urlI);
								}
								positionAuslassen++;
							}
							type = userSelect + "lists";
						}
						else
						{
							// Einzelner Eintrag
							setOrUpateButton(update, buttonId, name, type, url);
						}

						Log.d("Home24", "new Button " + name + " Type " + type + " Url/IseId: " + url);
						finish();
					}
				});
			}
		}
		catch (Exception e)
		{
			// The flag is also cleared on failure, so an exception thrown during a read does not
			// leave it set.
			GlobalDataPool.userIsInPreferences = false;
			Log.e("Home24", e.getMessage(), e);
		}
	}

	/**
	 * User wählt einen freien Button auf dem Hauptscreen/Home<br>
	 * und wählt einen Wert aus.<br>
	 * Jeder neue Button wird in der Tabelle Button gespeichert<br>
	 * oder ein alter überschrieben
	 * 
	 * @param name
	 *            Name des Buttons
	 * @param type
	 *            Der Type des Buttons
	 * @param url
	 *            URL in der Tabelle Button
	 */
	private void setOrUpateButton(Boolean update, int buttonId, String name, String type, String url)
	{
		// With update true, the button with buttonId is overwritten; otherwise a new button row is
		// inserted. The preferences flag is raised only for the duration of the database write.
		Log.d("Home24", "Button update " + update);
		GlobalDataPool.userIsInPreferences = true;
		if (update)
		{
			DataBaseHelperSDK11.updateHomeButton(getApplicationContext(), buttonId, name, type, url);
		}
		else
		{
			DataBaseHelperSDK11.insertHomeButton(getApplicationContext(), name, type, url);
		}
		GlobalDataPool.userIsInPreferences = false;
	}
}
