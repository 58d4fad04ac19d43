/*
 * Drives this provider's home-screen widgets: it draws each stored widget entry as RemoteViews
 * with a click PendingIntent, and it reacts to the broadcasts those clicks send. onReceive
 * dispatches on the intent action. A plain click runs onClick on an AsyncTask and then
 * updateAllWidgets. A dialog click opens WidgetDialogActivity with a Device or Variable extra. A
 * sync click runs an XMLAPIUpdate on a thread and then broadcasts APPWIDGET_UPDATE, and an update
 * rebuilds WidgetList from the database and passes every entry whose id matches an instance to
 * updateRemoteView. The action and extras keys that updateRemoteView writes are the ones onReceive
 * reads back, so both sides must change together.
 */
package com.dalvitro.homematic.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.StatusMeldung;
import com.dalvitro.homematic.dao.DAOHelper;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.Convert;
import com.dalvitro.homematic.device.DeviceSendStateHelper;
import com.dalvitro.homematic.device.DeviceType;
import com.dalvitro.homematic.device.Icon;
import com.dalvitro.homematic.device.VariablenHelper;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.homematic.widget.model.Device;
import com.dalvitro.homematic.widget.model.Program;
import com.dalvitro.homematic.widget.model.SyncButton;
import com.dalvitro.homematic.widget.model.Variable;
import com.dalvitro.homematic.widget.model.Widget;
import com.dalvitro.homematic.xml.XMLAPIUpdate;

/**
 * Holds collaborators that are created once and then reused for the life of the helper. onReceive
 * or onUpdate must run first, because they create the CCU connection that onClick and the sync
 * thread use.
 */
public class WidgetHelper {

	/**
	 * Used for every view, intent, toast and preferences object this helper builds.
	 */
	private Context context;
	/**
	 * Created by the first onReceive or onUpdate. onClick and the sync thread read it without
	 * creating it.
	 */
	private CcuConnection ccuConnection;
	/**
	 * Created only in onReceive. The sync thread uses it to post the update result.
	 */
	private StatusMeldung meldung;
	/**
	 * Bound to the ccuConnection that exists when this helper is first created, and never rebuilt
	 * afterwards.
	 */
	private DeviceSendStateHelper deviceSendStateHelper;
	private VariablenHelper variablen;
	/**
	 * The provider class whose instance ids are queried and whose receiver gets the click
	 * broadcasts. setWidgetTextSize also compares its name.
	 */
	private Class<?> widgetClass;
	private Home24SharedPreferences home24SharedPreferences;

	public WidgetHelper(final Context context, final Class<?> widgetClass) {
		this.context = context;
		this.widgetClass = widgetClass;
		// The field is still null here, so this line always creates the preferences.
		// updateRemoteView and onClick repeat the same check.
		if (home24SharedPreferences == null) {
			home24SharedPreferences = new Home24SharedPreferences(context);
		}
	}
	
	/***********************************************************************************************/
	/* onReceive ************************************************************************/
	/***********************************************************************************************/
	public boolean onReceive(final Intent intent) {
		// Returns true for the four actions handled below and false for any other, so the caller
		// can fall back to its own handling. The action must be non-null because it is compared
		// with equals.
		final String action = intent.getAction();
		Log.d("Home24 Widget", action);
		
		if (meldung == null) {
			meldung = new StatusMeldung(context, "Home24", "com.dalvitro.homematic", Home24.class);
		}
		
		if (ccuConnection == null) {
			ccuConnection = new CcuConnection(context, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}

		// The CCU IP is fetched again on every broadcast, and the CCU id is published into
		// DAOHelper.CCU_ID before any database or network step below.
		ccuConnection.fetchCCUIp();
		DAOHelper.CCU_ID = ccuConnection.getCCUId();
		
		// Each helper is created once and reuses the connection created just above.
		if (deviceSendStateHelper == null) {
			deviceSendStateHelper = new DeviceSendStateHelper(context, ccuConnection, "com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
		}
		if (variablen == null) {
			variablen = new VariablenHelper(context, ccuConnection);
		}
		
		// A direct click: the extras come from the intent that updateRemoteView built for this
		// widget instance.
		if (action.equals("com.dalvitro.homematic.EXTRA_ACTION_CLICK")) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				// Falls back to INVALID_APPWIDGET_ID when the extra is absent.
				final int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				final String iseId = extras.getString("com.dalvitro.homematic.EXTRA_ISE_ID");
				final String widgetType = extras.getString("com.dalvitro.homematic.EXTRA_WIDGET_TYPE");
				// Program and SyncButton intents carry no value, device type or state type. These
				// defaults give onClick empty strings instead of null for its equals and
				// equalsIgnoreCase calls.
				String value = "";
				String deviceType = "";
				String stateType = "";
				if (extras.getString("com.dalvitro.homematic.EXTRA_VALUE") != null)
					value = extras.getString("com.dalvitro.homematic.EXTRA_VALUE");
				if (extras.getString("com.dalvitro.homematic.EXTRA_DEVICE_TYPE") != null)
					deviceType = extras.getString("com.dalvitro.homematic.EXTRA_DEVICE_TYPE");
				if (extras.getString("com.dalvitro.homematic.EXTRA_STATE_TYPE") != null)
					stateType = extras.getString("com.dalvitro.homematic.EXTRA_STATE_TYPE");
				
				// Sending to the CCU runs off the main thread. The argument order must match the
				// casts in doInBackground: Context, Integer widget id, then five Strings.
				final OnClickTask task = new OnClickTask();
				task.execute(context, widgetId, iseId, value, widgetType, deviceType, stateType);
			}
		}
		else if (action.equals("com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG")) {
			// Dialog click, used for setpoints, dimmers, blinds, KeyMatic OPEN, button presses
			// with confirmation, and non-logic variables.
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

				// The dialog is started from a receiver context, not from an Activity, so Android
				// requires FLAG_ACTIVITY_NEW_TASK here.
				Intent dialogIntent = new Intent(context, WidgetDialogActivity.class);
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				final String widgetType = extras.getString("com.dalvitro.homematic.EXTRA_WIDGET_TYPE");
				final String iseId = extras.getString("com.dalvitro.homematic.EXTRA_ISE_ID");
				// This key has no package prefix, which matches what updateRemoteView puts on the
				// intent.
				final String name = extras.getString("EXTRA_NAME");
				
				// widgetType must be non-null. Extras that are absent are passed to the Device
				// constructor as null.
				if (widgetType.equals("Device") || widgetType.equals("VIRTUAL_BUTTON")) {
				    Device device = new Device(widgetId, iseId, widgetType, 
				                                name,
				                               extras.getString("com.dalvitro.homematic.EXTRA_VALUE"),
				                               extras.getString("com.dalvitro.homematic.EXTRA_DEVICE_TYPE"),
				                               extras.getString("com.dalvitro.homematic.EXTRA_STATE_TYPE"),
				                                 "",
				                                 false,
				                                 extras.getString("com.dalvitro.homematic.EXTRA_CHANNEL_ID"));
					dialogIntent.putExtra("com.dalvitro.homematic.EXTRA_WIDGET_OBJ", device);
				}
				else if (widgetType.equals("Variables")) {
					// Only the Device and Variable types get an object extra. Any other type
					// starts the dialog without one.
					Variable variable = new Variable(widgetId, iseId, widgetType, 
							name,
							extras.getString("com.dalvitro.homematic.EXTRA_VALUE"),
							extras.getString("com.dalvitro.homematic.EXTRA_STATE_TYPE"),
							"",
							"", "", "");
					dialogIntent.putExtra("com.dalvitro.homematic.EXTRA_WIDGET_OBJ", variable);
				}
				
				// display a dialog to get a value
				context.startActivity(dialogIntent);
			}
		}
		else if (action.equals("com.dalvitro.homematic.EXTRA_SYNC")) {
			// The toast is shown on the calling thread, before the network work moves to a
			// background thread.
			Toast.makeText(context, context.getResources().getString(R.string.update), Toast.LENGTH_LONG).show();
			try {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						// The flag stays set while the manual update runs and is cleared at the
						// end of the thread.
						GlobalDataPool.runManualUpdateService = true;
						
						final CcuConnection connection = ccuConnection;
						// If the CCU is unreachable, all three updates are skipped and an error
						// status is shown instead.
						final boolean verfuegbar = connection.checkCCUTask();
						if (verfuegbar) {
							// Programs, device states and system variables are updated in this
							// order, each with true, and then the updater is closed.
							final XMLAPIUpdate update = new XMLAPIUpdate(context, connection);
							//Programme aktualisieren
							update.updateProgramms(true);
							// Geräte Werte aktualisieren
							update.updateStatelist(true);
							// Variablen aktualisieren
							update.updateSysvarlist(true);
							update.close();
							// After a successful update, its last-update time is copied into
							// GlobalDataPool so the SyncButton label in updateRemoteView can show
							// it.
							meldung.createUpdateFinally(true, true);
							GlobalDataPool.lastUpdateTime = meldung.getLastUpdateTime();
						} else {
							meldung.createUpdateError();
						}
						
						GlobalDataPool.runManualUpdateService = false;
						
						// This broadcast has no component set. It asks for a redraw, so the
						// widgets show the data just loaded.
						Intent intentWidget = new Intent();
						intentWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						context.sendBroadcast(intentWidget);
					}
				});
				thread.start();
			} catch (final Exception e) {
				GlobalDataPool.runManualUpdateService = false;
				Log.e("Home24", e.getMessage(), e);
				meldung.createUpdateError(); 
			}
			
		} 
		else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			try {
				// Redraws every instance of widgetClass through onUpdate.
				updateAllWidgets(context);
			}
			catch (Exception e) {
				Log.e("Home24 Widget", e.getMessage(), e);
			}
		}
		else {
			return false;
		}
		return true;
	}
	
	/***********************************************************************************************/
	/* onUpdate ************************************************************************/
	/***********************************************************************************************/
	public void onUpdate(final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// Repeats the setup from onReceive except the status notifier, because a provider may call
		// onUpdate directly.
		if (ccuConnection == null) {
			ccuConnection = new CcuConnection(context, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}

		ccuConnection.fetchCCUIp();
		DAOHelper.CCU_ID = ccuConnection.getCCUId();
		
		if (deviceSendStateHelper == null) {
			deviceSendStateHelper = new DeviceSendStateHelper(context, ccuConnection, "com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
		}
		if (variablen == null) {
			variablen = new VariablenHelper(context, ccuConnection);
		}
		
		try {
			Log.d("Home24 Widget", "onUpdate");
			// The global list is emptied and refilled from the database on each update, so the
			// entries match the current stored data and none pile up.
			WidgetList.clearWidgetList();
		
			try {
				DataBaseHelperSDK11.addIconToIconList(context);
				DataBaseHelperSDK11.addDeviceToWidgetList(context, "com.dalvitro.homematic");
				DataBaseHelperSDK11.addProgramToWidgetList(context);
				DataBaseHelperSDK11.addVaribalesToWidgetList(context);
				DataBaseHelperSDK11.addSyncButtonToWidgetList(context);
			} catch (final NullPointerException e) {
				Log.e("Home24 Widget", e.getMessage(), e);
			} catch (final Exception e) {
				Log.e("Home24 Widget", e.getMessage(), e);
			}
			
			// Get all ids
			ComponentName thisWidget = new ComponentName(context, widgetClass);     
			// The ids are queried again from the manager for widgetClass, so every instance of
			// this provider is redrawn.
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
			// For each instance id, every list entry is scanned. If several entries share an id,
			// each one is drawn and the last updateAppWidget call wins.
			for (int widgetId : allWidgetIds) {
				for (Widget widget : WidgetList.getWidgetList()) {
					if (widgetId == widget.getWidgetId()) {
						updateRemoteView(appWidgetManager, allWidgetIds, widget);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("Home24 Widget", e.getMessage(), e);
		}
	}
	
	/***********************************************************************************************/
	/* updateAllWidgets ************************************************************************/
	/***********************************************************************************************/
	private void updateAllWidgets(Context context) throws Exception {
		// Used by the update broadcast and by OnClickTask after a click.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, widgetClass);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		onUpdate(appWidgetManager, allWidgetIds);
	}

	/***********************************************************************************************/
	/* updateRemoteView ************************************************************************/
	/***********************************************************************************************/
	
	public void updateRemoteView(AppWidgetManager appWidgetManager, int[] allWidgetIds, Widget widget) {
		// Stays null unless the widget is one of the four handled types.
		RemoteViews updateViews = null;
		if (home24SharedPreferences == null) {
			home24SharedPreferences = new Home24SharedPreferences(context);
		}
		// The default sends the click straight to onClick. Branches that need the user to pick a
		// value switch it to the dialog action.
		String action = "com.dalvitro.homematic.EXTRA_ACTION_CLICK";

		if (widget instanceof Device) {
			Device dev = (Device) widget;
			// Computed once here, then computed again in the dimmer, blind and WinMatic branches
			// after dev's value is rewritten, so the icon there comes from the converted value.
			int iconResourceId = (Integer) Icon.getDeviceIcon(context, "com.dalvitro.homematic", dev);
			if (dev.getStateType().equals("TEMPERATURE") || dev.getStateType().equals("ACTUAL_TEMPERATURE")) {
				dev.setValueBez(Convert.getValueTemperatur(dev.getValue()));
			}
			else if ((DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.klKLIMA) && (dev.getStateType().equals("SETPOINT"))
					|| (DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.rtHEIZUNGSTELLER_NEU) && (dev.getStateType().equals("SET_TEMPERATURE"))
					|| (DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.rtHEIZUNGSTELLER_HMIP) && (dev.getStateType().equals("SET_POINT_TEMPERATURE"))) {
				// && binds tighter than ||, so each thermostat type is paired only with its own
				// setpoint state name. The shown value gets an "s" prefix in front of the
				// formatted temperature.
				action = "com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG";
				dev.setValueBez("s" + Convert.getValueTemperatur(dev.getValue()));	
			}
			else if (dev.getStateType().equals("HUMIDITY") || dev.getStateType().equals("ACTUAL_HUMIDITY") || dev.getStateType().equals("VALVE_STATE") || dev.getStateType().equals("FILLING_LEVEL")) {
				// The value is shortened to GlobalDataPool.characterLength characters and a
				// percent sign is added.
				dev.setValueBez(Convert.kuerzeValue(dev.getValue(), GlobalDataPool.characterLength) + "%");
			}
			else if (dev.getStateType().equals("LEVEL") && DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.diDIMMER) {
				action = "com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG";
				// The value becomes an integer string and the name gets it as a suffix. For
				// example, name "Kitchen" with converted value "40" becomes "Kitchen 40%", and
				// that name is also sent as EXTRA_NAME.
				dev.setValue(Convert.getFloatValueToIntString(dev.getValue()));
				dev.setValueBez(dev.getValue());
				dev.setName(dev.getName() + " " + dev.getValueBez() + "%");
				iconResourceId = (Integer) Icon.getDeviceIcon(context, "com.dalvitro.homematic", dev);
			}
			else if (dev.getStateType().equals("LEVEL") && DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.jaJALOUSIE) {
				action = "com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG";
				
				// Same handling as the dimmer: integer value, and the percentage added to the
				// name.
				dev.setValue(Convert.getFloatValueToIntString(dev.getValue()));
				dev.setValueBez(dev.getValue());
				dev.setName(dev.getName() + " " + dev.getValueBez() + "%");
				iconResourceId = (Integer) Icon.getDeviceIcon(context, "com.dalvitro.homematic", dev);
			}
			else if (dev.getStateType().equals("LEVEL") && DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.wiWINMATIC) {
				action = "com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG";
				
				// WinMatic uses its own conversion, and unlike dimmer and blind its name gets no
				// suffix.
				dev.setValue(Convert.getValueWinMatic(dev.getValue()));
				dev.setValueBez(dev.getValue());
				iconResourceId = (Integer) Icon.getDeviceIcon(context, "com.dalvitro.homematic", dev);
			}
			else if (DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.keKEY_MATIC && dev.getStateType().equals("OPEN")) {
				action = "com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG";
				// KeyMatic OPEN always opens the dialog and shows a fixed icon. onClick does
				// nothing for this state.
				iconResourceId = R.drawable.tuer_auf;
			}
			else if (dev.getStateType().equals("PRESS_LONG") || dev.getStateType().equals("PRESS_SHORT")) {

				// The preference decides whether a button press is sent at once or only after
				// confirmation in the dialog.
				if (home24SharedPreferences.isWithoutProgDialog()) {
					action = "com.dalvitro.homematic.EXTRA_ACTION_CLICK";
				} else {
					action = "com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG";
				}
			}
			else {
				// Every other state shows its value shortened to characterLength characters.
				dev.setValueBez(Convert.kuerzeValue(dev.getValue(), GlobalDataPool.characterLength));
			}

			// Measured values and setpoints use the text layout that shows name and value. All
			// other states use the icon layout, including button presses and KeyMatic, whose shown
			// value is left unchanged.
			if (dev.getStateType().equals("TEMPERATURE") || dev.getStateType().equals("ACTUAL_TEMPERATURE")
					|| dev.getStateType().equals("HUMIDITY") || dev.getStateType().equals("ACTUAL_HUMIDITY") 
					|| dev.getStateType().equals("VALVE_STATE") || dev.getStateType().equals("BRIGHTNESS")
					|| dev.getStateType().equals("LUX") || dev.getStateType().equals("ILLUMINATION")
					|| dev.getStateType().equals("AVERAGE_ILLUMINATION") || dev.getStateType().equals("CURRENT_ILLUMINATION")
					|| dev.getStateType().equals("SUNSHINEDURATION") || dev.getStateType().equals("WIND_SPEED")
					|| dev.getStateType().equals("FILLING_LEVEL")
					|| dev.getStateType().equals("SETPOINT") || dev.getStateType().equals("SET_TEMPERATURE") || dev.getStateType().equals("SET_POINT_TEMPERATURE")) {
				// Name and value go into the text layout, and setWidgetTextSize then adjusts the
				// value text for one provider class.
				updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_text_layout);
				updateViews.setTextViewText(R.id.widgetTextName, dev.getName());
				updateViews.setTextViewText(R.id.widgetTextValue, dev.getValueBez());
				setWidgetTextSize(updateViews);
			} else {
				updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
				updateViews.setTextViewText(R.id.widgetTextName, dev.getName());
				updateViews.setImageViewResource(R.id.widgetImageView, iconResourceId);
			}

			// Only switchable states get a click handler. Sensor values such as HUMIDITY or LUX
			// are drawn without one and stay display-only.
			if ((dev.getWidgetType().equals("Device") || dev.getWidgetType().equals("VIRTUAL_BUTTON"))
					&& (dev.getStateType().equals("STATE") || dev.getStateType().equals("OPEN") || dev.getStateType().equals("LEVEL")
							|| dev.getStateType().equals("SETPOINT")
							|| dev.getStateType().equals("SET_TEMPERATURE")
							|| dev.getStateType().equals("SET_POINT_TEMPERATURE")
							|| dev.getStateType().equals("PRESS_SHORT") || dev.getStateType().equals("PRESS_LONG"))) {
				//Launch over  Broadcasts
				Intent updateIntent = new Intent(context, widgetClass);
				updateIntent.setAction(action);
				updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
				updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, dev.getWidgetId());
				updateIntent.putExtra("com.dalvitro.homematic.EXTRA_ISE_ID", dev.getIseId());
				updateIntent.putExtra("com.dalvitro.homematic.EXTRA_CHANNEL_ID", dev.getChannelId());
				updateIntent.putExtra("EXTRA_NAME", dev.getName());
				updateIntent.putExtra("com.dalvitro.homematic.EXTRA_VALUE", dev.getValue());
				updateIntent.putExtra("com.dalvitro.homematic.EXTRA_WIDGET_TYPE", dev.getWidgetType());
				updateIntent.putExtra("com.dalvitro.homematic.EXTRA_DEVICE_TYPE", dev.getDeviceType());
				updateIntent.putExtra("com.dalvitro.homematic.EXTRA_STATE_TYPE", dev.getStateType());

				// The widget id is used as the request code. Intents that differ only in extras
				// would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT replaces the
				// extras of an existing one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, dev.getWidgetId(), updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Taps anywhere on the layout fire the intent.
				updateViews.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
			}
		}
		else if (widget instanceof Program) {
			Program program = (Program) widget;
			// Programs keep the default click action and carry no value or state extras.
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			updateViews.setTextViewText(R.id.widgetTextName, program.getName());
			updateViews.setImageViewResource(R.id.widgetImageView, R.drawable.sysprogramm);
			
			//Launch over Broadcasts
			Intent updateIntent = new Intent(context, widgetClass);
						
			updateIntent.setAction(action);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, program.getWidgetId());
			updateIntent.putExtra("com.dalvitro.homematic.EXTRA_ISE_ID", program.getIseId());
			updateIntent.putExtra("EXTRA_NAME", program.getName());
			updateIntent.putExtra("com.dalvitro.homematic.EXTRA_WIDGET_TYPE", program.getWidgetType());
						
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, program.getWidgetId(), updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// For programs only the name text is the click target, while other widget types bind
			// the whole layout.
			updateViews.setOnClickPendingIntent(R.id.widgetTextName, pendingIntent);
		}
		else if (widget instanceof SyncButton) {
			SyncButton button = (SyncButton) widget;
				
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			// The label is the update text, followed by a newline and the last update time when
			// that time is non-null and non-empty.
			if (GlobalDataPool.lastUpdateTime != null) {
				if (!GlobalDataPool.lastUpdateTime.equals(""))
					button.setName(context.getResources().getString(R.string.update) + "\n" + GlobalDataPool.lastUpdateTime);
				else 
					button.setName(context.getResources().getString(R.string.update));
			}
			else 
				button.setName(context.getResources().getString(R.string.update));
			
			updateViews.setTextViewText(R.id.widgetTextName, button.getName());
			updateViews.setImageViewResource(R.id.widgetImageView, R.drawable.refresh);
			
			// Overrides the click action, so a tap starts the manual sync branch in onReceive.
			action = "com.dalvitro.homematic.EXTRA_SYNC";
			
			//Launch over Broadcasts
			Intent updateIntent = new Intent(context, widgetClass);
						
			updateIntent.setAction(action);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, button.getWidgetId());
			updateIntent.putExtra("com.dalvitro.homematic.EXTRA_ISE_ID", button.getIseId());
			updateIntent.putExtra("EXTRA_NAME", button.getName());
			updateIntent.putExtra("com.dalvitro.homematic.EXTRA_WIDGET_TYPE", button.getWidgetType());
						
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, button.getWidgetId(), updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
		}
		else if (widget instanceof Variable) {
			Variable variable = (Variable) widget;
			// State type "2" is drawn with an image chosen by whether the value equals "true",
			// ignoring case. It keeps the direct click action, so a tap toggles it in onClick.
			if (variable.getStateType().equals("2")) {
				updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_logik_var_layout);
				updateViews.setTextViewText(R.id.widgetTextName, variable.getName());
				updateViews.setTextViewText(R.id.widgetValueName, variable.getValueName());
				if (variable.getValue().equalsIgnoreCase("true")) 
					updateViews.setImageViewResource(R.id.widgetImageView, R.drawable.aktive);
				else 
					updateViews.setImageViewResource(R.id.widgetImageView, R.drawable.no_aktive);
			} else {
				updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_text_layout);
				// All other variable types open the value dialog instead of sending at once.
				action = "com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG";
				if (variable.getStateType().equals("4")) {
					// The length check is made after trim. For example, "21.537" with unit "°C"
					// becomes "21.53 °C", while "21.5" stays "21.5 °C".
					if (variable.getValue().trim().length() > 5)
						variable.setValueBez(variable.getValue().trim().substring(0, 5) + " " + variable.getStateUnit());
					else
						variable.setValueBez(variable.getValue() + " " + variable.getStateUnit());
				}
				else if (variable.getStateType().equals("16")) {
					// Type "16" maps its value through the value list only when the list is
					// non-empty. Otherwise valueBez is left as it was.
					if (variable.getStateValueList().length() > 0)
						variable.setValueBez(variablen.getValueOfValueList(variable.getValue(), variable.getStateValueList()));
				}
				else 
					variable.setValueBez(variable.getValue() + " " + variable.getStateUnit());
				
				updateViews.setTextViewText(R.id.widgetTextName, variable.getName());
				updateViews.setTextViewText(R.id.widgetTextValue, variable.getValueBez());
				setWidgetTextSize(updateViews);
			}
			
			//Launch over Broadcasts
			Intent updateIntent = new Intent(context, widgetClass);
					
			updateIntent.setAction(action);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, variable.getWidgetId());
			updateIntent.putExtra("com.dalvitro.homematic.EXTRA_ISE_ID", variable.getIseId());
			updateIntent.putExtra("EXTRA_NAME", variable.getName());
			updateIntent.putExtra("com.dalvitro.homematic.EXTRA_VALUE", variable.getValue());
			updateIntent.putExtra("com.dalvitro.homematic.EXTRA_WIDGET_TYPE", variable.getWidgetType());
			updateIntent.putExtra("com.dalvitro.homematic.EXTRA_STATE_TYPE", variable.getStateType());
					
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, variable.getWidgetId(), updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
		}
					
		// Pushes the finished views to the single instance that this entry belongs to.
		appWidgetManager.updateAppWidget(widget.getWidgetId(), updateViews);
	}
	
	
	/**
	 * Only the provider whose class prints as "class com.dalvitro.homematic.widget.Widget_2_2"
	 * gets its value text set to 16 through TextView.setTextSize(float), which is in sp. Other
	 * providers keep the layout's size.
	 */
	private void setWidgetTextSize(RemoteViews updateViews) {
		Log.d("Home24", widgetClass.toString());
		if (widgetClass.toString().equals("class com.dalvitro.homematic.widget.Widget_2_2")) {

			updateViews.setFloat(R.id.widgetTextValue, "setTextSize", 16);
		}
	}

	
	/***********************************************************************************************/
	/* onClick ************************************************************************/
	/***********************************************************************************************/
	public void onClick(int widgetId, String iseId, String value, String widgetType, String deviceType, String stateType) {
		// Runs on OnClickTask's background thread. It dispatches on widgetType and sends at most
		// one command to the CCU.
		Home24Log.setDebug("onClick " + widgetId + " " + iseId + " / " + value + " - " + widgetType);
		if (home24SharedPreferences == null) {
			home24SharedPreferences = new Home24SharedPreferences(context);
		}
		
		// When this preference is set, a tap on a program sends nothing.
		if (widgetType.equals("Program")) {
			// When this preference is set, the widget only displays and a tap sends nothing. The
			// same holds for isShowOnlyVariables and isOnlyDisplayed below.
			if (!home24SharedPreferences.isShowOnlyPrograms())
				ccuConnection.runProgram(iseId);
		} else if (widgetType.equals("Variables")) {
			// Only logic variables are toggled here, because other variable types go through the
			// dialog.
			if (stateType.equals("2")) {
				if (!home24SharedPreferences.isShowOnlyVariables()) {
					//wenn man auf eine Logikvariable klickt
					if (variablen == null) {
						variablen = new VariablenHelper(context, ccuConnection);
					}
					// Sends the opposite of the current value. For example, "TRUE" sends "false",
					// and anything else, including "", sends "true".
					if (value.equalsIgnoreCase("true")) 
						variablen.setVariableState(iseId, "false");
					else 
						variablen.setVariableState(iseId, "true");
				}
			}
		} else {
			// Any widgetType other than Program or Variables is treated as a device.
			if (!home24SharedPreferences.isOnlyDisplayed()) {
				if (deviceSendStateHelper == null) {
					deviceSendStateHelper = new DeviceSendStateHelper(context, ccuConnection, "com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
				}
				
				// KeyMatic STATE toggles the same way as logic variables: "true" sends "false",
				// and any other value sends "true".
				if ((DeviceType.getType(deviceType, stateType) == DeviceType.Type.keKEY_MATIC) && stateType.equals("STATE")) {
					if (value.equalsIgnoreCase("true"))
						deviceSendStateHelper.setDeviceState(stateType, deviceType, iseId, "1", "false");
					else 
						deviceSendStateHelper.setDeviceState(stateType, deviceType, iseId, "1", "true");
				}
				else if ((DeviceType.getType(deviceType, stateType) == DeviceType.Type.keKEY_MATIC) && stateType.equals("OPEN")) {

				}
				else if (stateType.equals("PRESS_LONG") || stateType.equals("PRESS_SHORT")) {
					// Button presses always send "1", whatever value the widget last showed.
					deviceSendStateHelper.setDeviceState(stateType, deviceType, iseId, "1", "1");
				}
				else if (DeviceType.getType(deviceType, stateType) == DeviceType.Type.senrdREGENSENSOR) {
					// The rain sensor forwards the value only when it is literally true or false,
					// ignoring case. Any other value sends nothing.
					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						deviceSendStateHelper.setDeviceState(stateType, deviceType, iseId, "1", value);
				}
				else if (DeviceType.getType(deviceType, stateType) == DeviceType.Type.liLICHTSCHALTER
								|| DeviceType.getType(deviceType, stateType) == DeviceType.Type.keKEY_MATIC
								|| DeviceType.getType(deviceType, stateType) == DeviceType.Type.siSCHLIESSER
								|| DeviceType.getType(deviceType, stateType) == DeviceType.Type.dsSTATUSANZEIGE
								|| DeviceType.getType(deviceType, stateType) == DeviceType.Type.sfALARM_SIRENE ) {
					// The value is forwarded as received, and only for STATE. KeyMatic STATE and
					// OPEN were handled above, so a KeyMatic reaching this branch has another
					// state type and is skipped.
					if (stateType.equals("STATE"))
						deviceSendStateHelper.setDeviceState(stateType, deviceType, iseId, "1", value);
				}
				else if (DeviceType.getType(deviceType, stateType) == DeviceType.Type.goGONG) {
					// A gong forwards its value for any state type.
					deviceSendStateHelper.setDeviceState(stateType, deviceType, iseId, "1", value);
				}
			}
		}
		// Needs ccuConnection set, like the rest of onClick.
		Log.d("Home24 Widget", widgetId + " / " + ccuConnection.getCcuIp() + " / " + iseId + " / " + value + " / " + widgetType + " / " + deviceType + " / " + stateType);
	}

	/**
	 * An inner class, so it works with the enclosing helper's fields and connection through
	 * onClick and updateAllWidgets.
	 */
	public class OnClickTask extends AsyncTask<Object, Void, String> {
		
		@Override
		protected String doInBackground(final Object... values) {
			
			// Becomes "true" only when both the click and the redraw finish. A failed cast, a
			// short argument array or any exception from those calls leaves "false" and is logged.
			String result = "false";
			try {
				final Context context = (Context) values[0];
				final int widgetId = (Integer) values[1];
				final String iseId = (String) values[2];
				final String value = (String) values[3];
				final String widgetType = (String) values[4];
				final String deviceType = (String) values[5];
				final String stateType = (String) values[6];
				
				// After the command is sent, every widget is redrawn from the database.
				onClick(widgetId, iseId, value, widgetType, deviceType, stateType);
				updateAllWidgets(context);
				result = "true";
			} catch (final Exception e) {
				Log.e("Home24 Widget", e.getMessage(), e);
			}
			return result;
		}
		
		/**
		 * The result is not used after the task finishes.
		 */
		@Override
		protected void onPostExecute(final String result) {
		}
		
	}
	
}
