/*
 * Activity that shows one scrollable list of rows for the entry named by the launch intent's
 * EXTRA_USER_CLICK and EXTRA_USER_SELECT extras, and rebuilds the whole list on every onResume and
 * on each VIEW_UPDATE_RECEIVER broadcast. A rebuild calls DataBaseHelperSDK11.getDevice, clears
 * hmViews and hands it to DeviceCreator. buildViewModels then reads the list back and inflates one
 * row per model, choosing the row builder by the model's runtime type. Row handlers either send a
 * state through deviceSendStateHelper and call onResume to redraw, or open a dialog through a
 * shared, lazily created DeviceDialogs. The GlobalDataPool update-service flags block every
 * rebuild while an update runs, and the waiting flag decides whether the user extras are kept
 * across a configuration change.
 */
package com.dalvitro.homematic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyActivityManager;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.DeviceCreator;
import com.dalvitro.homematic.device.DeviceSendStateHelper;
import com.dalvitro.homematic.device.DeviceType;
import com.dalvitro.homematic.device.Helper;
import com.dalvitro.homematic.device.IconActivity;
import com.dalvitro.homematic.device.UnknownSendMail;
import com.dalvitro.homematic.device.model.HMKey;
import com.dalvitro.homematic.device.model.HMKeyMatic;
import com.dalvitro.homematic.device.model.HMKlima;
import com.dalvitro.homematic.device.model.HMProgramm;
import com.dalvitro.homematic.device.model.HMRgbwColor;
import com.dalvitro.homematic.device.model.HMRgbwProgram;
import com.dalvitro.homematic.device.model.HMSwitch;
import com.dalvitro.homematic.device.model.HMSysVarBoolean;
import com.dalvitro.homematic.device.model.HMSysVarNumber;
import com.dalvitro.homematic.device.model.HMSysVarText;
import com.dalvitro.homematic.device.model.HMSysVarWert;
import com.dalvitro.homematic.device.model.HMTemperatur;
import com.dalvitro.homematic.device.model.HMTorMatic;
import com.dalvitro.homematic.device.model.HMUnknown;
import com.dalvitro.homematic.device.model.HMValues;
import com.dalvitro.homematic.device.model.HMViews;
import com.dalvitro.homematic.device.model.HMWithSlider;
import com.dalvitro.homematic.device.model.VIRKelvin;
import com.dalvitro.homematic.device.model.VIRRgbwColor;
import com.dalvitro.homematic.dialogs.DeviceDialogs;
import com.dalvitro.homematic.dialogs.OnUpdate;
import com.dalvitro.homematic.preferences.KidsMode;
import com.dalvitro.homematic.util.AppBackground;
import com.dalvitro.homematic.util.Home24DisplayMessage;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.homematic.xml.ProgramXMLParsing;
import com.dalvitro.homematic.xml.SysvarXMLParsing;
import com.dalvitro.util.DialogHelper;

import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Shows the devices, programs and system variables of the selected entry.
 * 
 * Swipe refresh layout to update the ccu state
 */
public class Device extends Activity {
	/**
	 * Created in onCreate, and again in onResume if it is null, and set to null in onDestroy.
	 * DeviceDialogs and DeviceSendStateHelper receive it when they are constructed and keep that
	 * instance.
	 */
	private CcuConnection ccuConnection;
	/**
	 * Holds every generated row. buildViewModels empties it before adding rows, so repeated
	 * rebuilds replace the list instead of appending to it.
	 */
	private LinearLayout deviceScrollLayout;
	/**
	 * Pull-to-refresh wrapper around the list. updateSwipeRefreshEnabled turns it on only while
	 * the list is scrolled to the top.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	// Scroll View
	private ScrollView scrollView1;
	/**
	 * Last vertical scroll offset in pixels, updated by the scroll listener. It starts at 0, so
	 * pull-to-refresh is enabled before the user scrolls.
	 */
	private int scrollViewScrollY1 = 0;

	/**
	 * Preference source read on nearly every build and click. Most preferences are read at click
	 * time, not only when the row is built, so changes apply without a rebuild.
	 */
	private Home24SharedPreferences home24SharedPreferences;
	private AppBackground appBackground;
	private Home24DisplayMessage displayMessage;
	/**
	 * Model objects for the current list. The order of the list is the order of the rows on
	 * screen. It is cleared and refilled on each buildDeviceViews.
	 */
	private HMViews hmViews;
	/**
	 * Built once in onCreate with the same broadcast action that onResume sends and listens for.
	 */
	private DeviceSendStateHelper deviceSendStateHelper;
	/**
	 * Created on the first click that needs a dialog, then reused by every row. onDestroy closes
	 * it.
	 */
	private DeviceDialogs deviceDilogs;
	/**
	 * The dialog this class opened most recently, either the state-extras dialog or the kids-mode
	 * dialog. onSaveInstanceState dismisses it, so it is not carried into a recreated activity.
	 */
	private Dialog myDialog = null;
	/**
	 * Non-null only while registered. onResume registers it when it is null, and onPause and
	 * onDestroy unregister it and reset it to null, so there is never more than one registration.
	 */
	private BroadcastReceiver mReceiver = null;

	// Back to home screen 
	private Handler myBackHomeHandler = null;
	/**
	 * Repeating timer from backOnHomeTimer that finishes the activity. onDestroy cancels it.
	 */
	private Timer myBackHomeTimer = null;

	// To display the dialogs
	private String userClick = "";
	/**
	 * Both values come from the launch intent. They are replaced from saved state only when a
	 * dialog was waiting at the time the state was saved.
	 */
	private String userSelect = "";
	/**
	 * True from the moment onStateExtrasDialog opens until one of its buttons is pressed.
	 * onSaveInstanceState uses it to decide whether userClick and userSelect are saved.
	 */
	private boolean waiting = false;

	// Accepts every host name
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Create the Device view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// MyStrictMode is applied only from API level 9 on, and before super.onCreate, so it is
		// already in effect during the rest of creation.
		if (Build.VERSION.SDK_INT >= 9) {
			MyStrictMode.setStricteMode();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_layout);
		// Stores this instance in the static App.device field. Each newly created Device
		// overwrites the reference to the previous one.
		App.device = Device.this;

		// The action bar is skipped when GlobalDataPool.runJUnit is set.
		if (!GlobalDataPool.runJUnit) {
			MyActionBar.setActionBar(this, true);
		}

		// Set Preferences
		home24SharedPreferences = new Home24SharedPreferences(this);

		// Set Background
		appBackground = new AppBackground(this,
				"com.dalvitro.homematic",
				home24SharedPreferences);

		// Set display message
		displayMessage = new Home24DisplayMessage(this,
				"com.dalvitro.homematic");

		// Set SwipeRefreshLayout
		createSwipeRefreshLayout();

		// Create CCUConnection
		if (ccuConnection == null) {
			// On a fresh activity this field is always null here, so a connection is always built
			// with the application context and the GlobalDataPool interface and timeout.
			ccuConnection = new CcuConnection(getApplicationContext(),
					GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}

		// The CCU address is fetched here and again on every onResume.
		ccuConnection.fetchCCUIp();

		// The action string passed here must match the receiver filter registered in onResume for
		// broadcasts from the helper to trigger a rebuild.
		if (deviceSendStateHelper == null) {
			deviceSendStateHelper = new DeviceSendStateHelper(
					getApplicationContext(), ccuConnection,
					"com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
		}
		// Starts empty. The first buildView in onResume fills it.
		hmViews = new HMViews();

		// Every row built later is added to this layout.
		deviceScrollLayout = (LinearLayout) findViewById(R.id.DeviceScrollViewLayout);

		// Get extra user data
		userClick = getIntent().getExtras().getString("EXTRA_USER_CLICK");
		// The extras are read without a null check, so the starting intent must carry them.
		// userClick also chooses the "Favorite" behaviour in the program click handler.
		userSelect = getIntent().getExtras().getString("EXTRA_USER_SELECT");

		// Both values are logged at info level for each created activity.
		Home24Log.setInfo("User Click: " + userClick);
		Home24Log.setInfo("User Select: " + userSelect);
		
		// Scheduled once per creation, not on each resume. The timer keeps running while the
		// activity is paused.
		backOnHomeTimer();

	}

	/**
	 * Get ccuConnection
	 * 
	 * @return the CCU connection
	 */
	public CcuConnection getCcuConnection() {
		// Returns null after onDestroy has released the connection.
		return ccuConnection;
	}

	/**
	 * Marks whether a dialog is waiting for input
	 * 
	 * @param isWaiting
	 *            true while a dialog is open
	 */
	private void setVariableWaiting(boolean isWaiting) {
		// The net effect is waiting = isWaiting. Only onSaveInstanceState reads the flag.
		waiting = false;

		if (isWaiting)
			waiting = true;
		else
			waiting = false;

	}

	/**
	 * Create SwipeRefreshLayout
	 */
	// Implement swipe refresh layout
	private void createSwipeRefreshLayout() {

		// The view with this id must be a SwipeRefreshLayout in device_layout, or the cast fails
		// at creation.
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		// The listener does not refresh data itself. It shows the spinner, then posts a runnable
		// to the main thread that hides the spinner again and starts OnUpdate with EXTRA_UPDATE
		// set to true. The spinner is therefore visible only until the posted message runs, and
		// the actual update happens in OnUpdate.
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Setting refreshing before the post keeps the indicator on screen during
						// the current gesture.
						swipeRefreshLayout.setRefreshing(true);
						Log.d("Home24", "Start Swipe");
						(new Handler()).post(new Runnable() {
							@Override
							public void run() {
								Log.d("Home24", "Stop Swipe");
								
								// start the dialog and pass the value

								swipeRefreshLayout.setRefreshing(false);

								// The same OnUpdate launch as the stateXml menu item, so both
								// entry points behave the same way.
								Intent i = new Intent(Device.this,
										OnUpdate.class);
								i.putExtra("EXTRA_UPDATE", true);
								startActivity(i);

							}
						});
					}
				});

		// The scroll listener is registered inside a post on the ScrollView, so it runs only when
		// the view processes that queued message.
		scrollView1 = (ScrollView) findViewById(R.id.DeviceScrollView);
		scrollView1.post(new Runnable() {
			@Override
			public void run() {
				// The listener is attached to the ViewTreeObserver, so it fires for every scroll
				// change in the tree, not only for this ScrollView.
				ViewTreeObserver vto = scrollView1.getViewTreeObserver();
				vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						// Stores the offset before re-evaluating, because
						// updateSwipeRefreshEnabled reads only the field.
						scrollViewScrollY1 = scrollView1.getScrollY();
						updateSwipeRefreshEnabled();
					}
				});
			}
		});
	}

	/**
	 * Enables the SwipeRefreshLayout only while the ScrollView is at the top
	 */
	private void updateSwipeRefreshEnabled() {
		Log.d("Home24", "ScrollView 1 " + scrollViewScrollY1);
		// Offset 0 means the list is at the top. For example, 0 enables pull-to-refresh, while 120
		// disables it, so a downward swipe scrolls the list back instead of starting a refresh.
		if (scrollViewScrollY1 <= 0) {
			swipeRefreshLayout.setEnabled(true);
		} else {
			swipeRefreshLayout.setEnabled(false);
		}
	}

	/**
	 * Methods
	 * 
	 * onResume, onDestroy, onPause, onKeyDown, onCreateOptionsMenu,
	 * onOptionsItemSelected,
	 * 
	 */

	@Override
	protected void onResume() {
		// Besides the lifecycle call, click handlers in this class call onResume directly to
		// redraw rows after sending a state. It must therefore be safe to run repeatedly while the
		// activity is already resumed.
		super.onResume();

		// Paired with setUnactiv in onPause and onDestroy.
		MyActivityManager.setActive(Device.class);

		/* Set Background */
		LinearLayout deviceLL = (LinearLayout) findViewById(R.id.DeviceLinearLayout);
		// Applied on every resume, so a changed background preference shows when the user returns.
		appBackground.setBackground(deviceLL, true);
		
		// The full-screen setting is reapplied from preferences on every resume.
		FullScreen.setOverPreferences(this, Device.this);

		// Re-evaluated with the stored offset, because the list may have been left scrolled.
		updateSwipeRefreshEnabled();

		/* Set CCU device */
		buildView();

		// Rebuilt only when the field is null, which happens after onDestroy has run.
		if (ccuConnection == null) {
			ccuConnection = new CcuConnection(getApplicationContext(),
					GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}

		ccuConnection.fetchCCUIp();

		// handle screen items from widget
		if (!GlobalDataPool.runManualUpdateService && !GlobalDataPool.runUpdateService) {
			// Sent only when neither update-service flag is set, the same condition buildView
			// checks. It goes out before this activity's own receiver is registered below.
			Intent intentWidget = new Intent();
			intentWidget.setAction("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
			sendBroadcast(intentWidget);
		}

		try {
			// Register to receive messages.
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
			// Calling onResume directly from a click handler finds the receiver already set and
			// skips registering it again. A real resume after onPause finds it null and registers
			// a new one.
			if (mReceiver == null) {
				mReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// The filter already limits the receiver to this action. The equals check
						// repeats that restriction.
						String action = intent.getAction();

						if (action
								.equals("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER")) {

							// Testing the flags here means a broadcast during an update is ignored
							// without a message, unlike a direct buildView call, which would show
							// runningUpdate.
							if (!GlobalDataPool.runManualUpdateService && !GlobalDataPool.runUpdateService) {
								Log.i("Home24 DeviceView", action);
								buildView();
							}
						}
					}
				};
				// Registered on the activity context, so it receives broadcasts only between this
				// call and the unregister in onPause or onDestroy.
				this.registerReceiver(mReceiver, intentFilter);
			}
		} catch (Exception e) {
			// A registration failure is only logged. The activity stays usable but no longer
			// rebuilds on broadcasts.
			Home24Log.setError(e);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Marks the activity inactive even if onPause already did so.
		MyActivityManager.setUnactiv(Device.class);
		
		Log.d("Home24 DeviceView", "onDestroy");
		
		// Stop backOnHome Timer
		try {
			// Cancelling stops the pending finish task, so it cannot run after destruction.
			if (myBackHomeTimer != null) {
				myBackHomeTimer.cancel();
				myBackHomeTimer = null;
			}
			
			// The handler reference is dropped. Runnables it has already posted are not removed.
			if (myBackHomeHandler != null) {
				myBackHomeHandler = null;
			}
		}catch (Exception e) {
			Log.e("Home24 DeviceView", "Exception BackHome " + e);
		}
		
		// Close Dialog
		myDialog = null;
		// myDialog is set to null just above without being dismissed. DeviceDialogs is closed only
		// if a click ever created it.
		if (deviceDilogs != null) {
			deviceDilogs.close();
		}

		// Release Ccu Connection
		if (ccuConnection != null) {
			// Releases the reference only. No close call is made on the connection.
			ccuConnection = null;
		}
		// unregister Broadcast
		if (mReceiver != null) {
			// Runs only when onPause did not already unregister, because onPause resets the field
			// to null. Unregistering a receiver twice would throw IllegalArgumentException.
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Marked inactive on every pause. onResume sets it active again.
		MyActivityManager.setUnactiv(Device.class);
		
		Log.d("Home24 DeviceView", "onPause");

		// Unregister Broadcast
		if (mReceiver != null) {
			// Unregistering on pause means broadcasts that arrive while the activity is hidden do
			// not rebuild views. The next onResume rebuilds anyway.
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, not repeated events from a held key. In kids mode
		// the password dialog appears instead of finishing. In both cases the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// In kids mode, leaving the activity requires the password, which onKidsModeDialog
			// checks.
			if (KidsMode.isActive(
					getApplicationContext())) {
				onKidsModeDialog(getApplicationContext());
			} else {
				finish();
			}

			// Returning true stops the default back handling, which would finish the activity even
			// in kids mode.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu is inflated once per creation, so a change to kids mode shows only after the
		// menu is recreated.
		if (KidsMode.isActive(
				getApplicationContext())) {
			inflater.inflate(R.menu.device_kids, menu);
		} else {
			inflater.inflate(R.menu.device, menu);
		}
		return true;
	}

	@Override
	/**
	 * Menu item on selected
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button follows the same kids-mode rule as the back key.
		switch (item.getItemId()) {

		// Close this activity
		case android.R.id.home:
			if (KidsMode.isActive(
					getApplicationContext())) {
				onKidsModeDialog(getApplicationContext());
			} else {
				finish();
			}
			break;

		// Start sysVarXml Intent class
		case R.id.sysVarXml:
			// Opens the system-variable list screen with no extras.
			Intent i = new Intent(this, SysvarXMLParsing.class);
			startActivity(i);
			break;

		// Start programXml Intent class
		case R.id.programXml:
			// Opens the program list screen with no extras.
			Intent l = new Intent(this, ProgramXMLParsing.class);
			startActivity(l);
			break;

		// Start Dialog update service Intent class
		case R.id.stateXml:

			try {
				// Same launch as the pull-to-refresh path. A failure to start the activity is only
				// logged.
				Intent k = new Intent(this, OnUpdate.class);
				// start the dialog and pass the value
				k.putExtra("EXTRA_UPDATE", true);
				startActivity(k);
			} catch (Exception e) {
				Log.e("Home24 DeviceView", "Exception UpdateDialog " + e);
			}

			break;
		
		// Exit the app
		case R.id.exit:
			 // App.close receives the application context and the preferences object.
			 App.close(getApplicationContext(),home24SharedPreferences);
			 break;

		default:
			break;
		}

		// Returns true for every item, including ids this switch does not handle.
		return true;
	}

	
	@Override
	protected void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);		
		
		// The open dialog is dismissed before the activity is torn down for recreation, and it is
		// not reopened afterwards. Only the waiting flag and, if set, the two user values are
		// kept.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		
		// Save variables
		saveState.putBoolean("waiting", waiting);

		// userClick and userSelect are saved only while a dialog is waiting. Otherwise the
		// recreated activity keeps the values onCreate reads from the intent again.
		if (waiting) {
			saveState.putString("userClick", userClick);
			saveState.putString("userSelect", userSelect);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore variables
		waiting = savedInstanceState.getBoolean("waiting");
		// This runs after onCreate has read the intent extras. The saved values replace them only
		// when the waiting flag was saved as true.
		if (waiting) {
			userClick = savedInstanceState.getString("userClick");
			userSelect = savedInstanceState.getString("userSelect");
		}
	}
	
	/**
	 * Build CCU view
	 */
	private void buildView() {
		// Update service is not running
		if (!GlobalDataPool.runManualUpdateService && !GlobalDataPool.runUpdateService) {

			// runDeviceView is true only for the synchronous span of getDevice and
			// buildDeviceViews. getDevice receives the activity, both user values, the package
			// string and the current GlobalDataPool.characterLength. That length is refreshed from
			// preferences only afterwards, inside buildDeviceViews.
			GlobalDataPool.runDeviceView = true;

			/* Get devices */
			DataBaseHelperSDK11.getDevice(
					Device.this,
					userClick,
					userSelect,
					"com.dalvitro.homematic",
					GlobalDataPool.characterLength);

			buildDeviceViews(userClick);

			// The flag is reset only after buildDeviceViews returns normally. An exception there
			// leaves it set.
			GlobalDataPool.runDeviceView = false;

		} else {
			// not available
			displayMessage.setMessage(getString(R.string.runningUpdate));
		}
	}

	/**
	 * Build the Device view for all
	 * 
	 * String userClick
	 */
	private void buildDeviceViews(String userClick) {

		// Clearing first ensures DeviceCreator starts from an empty list, so models from the
		// previous build do not reappear.
		hmViews.clearList();

		// Updates the shared GlobalDataPool value that DeviceCreator and the next getDevice call
		// use.
		GlobalDataPool.characterLength = home24SharedPreferences
				.getCharacterLength();

		// Create devices
		DeviceCreator dc = new DeviceCreator(getApplicationContext(), hmViews,
				GlobalDataPool.characterLength,
				home24SharedPreferences.isOpenWindows(),
				home24SharedPreferences.isShowBattery(),
				"com.dalvitro.homematic");
		// Passes the same remote-control view-type preference ("1", "2" or "3") that
		// createKeyButton uses to decide which key buttons are shown.
		dc.setKey(home24SharedPreferences.getFernbedienungsViewType()); 
		// Must run before buildViewModels, which only reads hmViews back.
		dc.greateDevice();

		// Converts the current list contents into rows.
		buildViewModels();

	}

	/**
	 * Get hmViews
	 * 
	 * @return hmViews
	 */
	public HMViews getHmViews() {
		// Returns the live list object. Callers see the changes made by each rebuild.
		return hmViews;
	}

	/**
	 * Set hmViews
	 */
	public void setHmViews(HMViews hmViews) {
		// A replacement list is used from the next buildDeviceViews on, which clears it first.
		this.hmViews = hmViews;
	}

	/* Build the View */

	@SuppressLint("InflateParams")
	private void buildViewModels() {

		// removeAllViewsInLayout drops the old rows before new ones are added.
		deviceScrollLayout.removeAllViewsInLayout();

		// One inflater is shared by every row builder called in the loop.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// The instanceof chain is checked in order and the first match wins. A model that is a
		// subclass of an earlier type would get that earlier type's row. An object that matches
		// none of the types leaves view as null and adds no row.
		for (Object obj : hmViews.getList()) {
			View view = null;

			if (obj instanceof HMSwitch) {
				HMSwitch hm = (HMSwitch) obj;
				view = buildHMSwitch(inflater, hm);
			}

			else if (obj instanceof HMKlima) {
				HMKlima hm = (HMKlima) obj;
				view = buildHMKlima(inflater, hm);
			}

			else if (obj instanceof HMTemperatur) {
				HMTemperatur hm = (HMTemperatur) obj;
				view = buildHMTemperatur(inflater, hm);
			}

			else if (obj instanceof HMKeyMatic) {
				HMKeyMatic hm = (HMKeyMatic) obj;
				view = buildHMKeyMatic(inflater, hm);
			}

			else if (obj instanceof HMValues) {
				HMValues hm = (HMValues) obj;
				view = buildHMValues(inflater, hm);
			}

			else if (obj instanceof HMWithSlider) {
				HMWithSlider hm = (HMWithSlider) obj;
				view = buildHMWithSlider(inflater, hm);
			}

			else if (obj instanceof HMKey) {
				HMKey hm = (HMKey) obj;
				view = buildHMKey(inflater, hm);
			} 
			
			else if (obj instanceof HMProgramm) {
				HMProgramm hm = (HMProgramm) obj;
				view = buildHMProgramm(inflater, hm);
			} 
			
			else if (obj instanceof HMSysVarBoolean) {
				HMSysVarBoolean hm = (HMSysVarBoolean) obj;
				view = buildHMSysVarBoolean(inflater, hm);
			}
			
			else if (obj instanceof HMSysVarNumber) {
				HMSysVarNumber hm = (HMSysVarNumber) obj;
				view = buildHMSysVarNumber(inflater, hm);
			}
			
			else if (obj instanceof HMSysVarText) {
				HMSysVarText hm = (HMSysVarText) obj;
				view = buildHMSysVarText(inflater, hm);
			}
			
			else if (obj instanceof HMSysVarWert) {
				HMSysVarWert hm = (HMSysVarWert) obj;
				view = buildHMSysVarWert(inflater, hm);
			}
			
			else if (obj instanceof HMRgbwColor) {
				HMRgbwColor hm = (HMRgbwColor) obj;
				view = buildHMRgbwColor(inflater, hm);
			}
			
			else if (obj instanceof HMRgbwProgram) {
				HMRgbwProgram hm = (HMRgbwProgram) obj;
				view = buildHMRgbwProgram(inflater, hm);
			}
			
			else if (obj instanceof VIRRgbwColor) {
				VIRRgbwColor hm = (VIRRgbwColor) obj;
				view = buildVIRRgbwColor(inflater, hm);
			}
			
			else if (obj instanceof VIRKelvin) {
				VIRKelvin hm = (VIRKelvin) obj;
				view = buildVIRKelvin(inflater, hm);
			}
			
			else if (obj instanceof HMUnknown) {
				HMUnknown hm = (HMUnknown) obj;
				view = buildHMUnknown(inflater, hm);
			}
			
			else if (obj instanceof HMTorMatic) {
				HMTorMatic hm = (HMTorMatic) obj;
				view = buildHMTorMatic(inflater, hm);
			}	

			// Only builders that returned a row add to the list. Every builder shown returns a
			// non-null view.
			if (view != null) {
				deviceScrollLayout.addView(view);
			}

		}

	}

	/**
	 * Build On Long Click for Icons and also invert button
	 * 
	 * @param convertView
	 * @param stateId
	 * @param channelName
	 * @param isOperate
	 * @param invert
	 * @return the view with the listener
	 */
	private View creatOnLongClickListenerForIconsAndInvert(View convertView,
			final String stateId, final String channelName, boolean isOperate,
			final boolean invert) {
		// The long press is wired only when the app is not in display-only mode and the model is
		// operable. Otherwise such rows get no long-press action at all, including no icon
		// chooser.
		if (!home24SharedPreferences.isOnlyDisplayed() && isOperate) {
			convertView
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// invert is the value captured when the row was built. The dialog
							// toggles relative to it.
							onStateExtrasDialog(stateId, channelName, invert);
							return true;
						}
					});
		}
		return convertView;
	}

	/**
	 * State Extras Dialog
	 */
	protected void onStateExtrasDialog(final String stateId,
			final String channelName, final boolean invert) {
		// Opens a dialog with icon, invert and exit buttons and marks the activity as waiting for
		// input. Every button clears the waiting flag again. The dialog is passed through
		// DialogHelper.autoClose before it is shown, and the result replaces myDialog, so the
		// button listeners cancel whichever instance autoClose returned.
		Home24Log.setDebug("onStateExtrasDialog");

		// Waiting for Dialog
		setVariableWaiting(true);

		// Replaces any dialog reference held before, such as the kids-mode dialog.
		myDialog = new Dialog(this);
		myDialog.setContentView(R.layout.dialog_state_extras);

		myDialog.setTitle(getString(R.string.customize_device));

		TextView name = (TextView) myDialog.findViewById(R.id.TextFernbedienung);
		name.setText(channelName);

		Button buttonIcon = (Button) myDialog.findViewById(R.id.ButtonIcon);
		buttonIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Starts IconActivity, then clears waiting, cancels the dialog and calls onResume
				// so the list is rebuilt.
				onIconActivity(stateId, channelName);

				setVariableWaiting(false);
				myDialog.cancel();
				onResume();

			}
		});

		Button buttonInvert = (Button) myDialog.findViewById(R.id.ButtonInvert);
		buttonInvert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Stores the negation of the captured value. For example, a row built with invert
				// false writes true, and the rebuild from onResume creates a new row that captures
				// true for the next toggle.
				DataBaseHelperSDK11.updateStateInvert(
						getApplicationContext(), stateId,
						!invert);

				setVariableWaiting(false);
				myDialog.cancel();
				onResume();
			}
		});


		// Exit Button
		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		buttonExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Exit only clears the flag and cancels the dialog. No rebuild follows.
				setVariableWaiting(false);
				myDialog.cancel();
			}
		});

		// Close dialog after timeout
		myDialog = DialogHelper.autoClose(myDialog);

		// Show Dialog
		myDialog.show();


	}

	/**
	 * Build On Long Click for Icons
	 * 
	 * @param convertView
	 * @return the view with the listener
	 */
	private View creatOnLongClickListenerForIcons(View convertView,
			final String stateId, final String channelName) {
		// The icon chooser is reachable only while isLockIcon is false.
		if (!home24SharedPreferences.isLockIcon()) {
			convertView
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {

							onIconActivity(stateId, channelName);

							return true;
						}
					});
		}
		return convertView;
	}

	/* Device views */

	/**
	 * Build the HMSwitch view
	 * 
	 * HMSwitch hm
	 */
	@SuppressLint("InflateParams")
	private View buildHMSwitch(LayoutInflater inflater, final HMSwitch hm) {
		// Switch row: name, an empty description and a value text, with the icon resource id taken
		// from the model.
		Home24Log.setDebug("HMSwitch " + hm.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(R.layout.row_device,
				null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView.findViewById(R.id.RowDeviceIcon);
		// getIcon must hold an Integer resource id, or the cast throws during the build.
		iv.setImageResource((Integer) hm.getIcon());

		// TextView
		TextView name = (TextView) convertView.findViewById(R.id.RowDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		TextView desc = (TextView) convertView.findViewById(R.id.RowDeviceBez);
		desc.setText("");
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		TextView descV = (TextView) convertView
				.findViewById(R.id.RowDeviceValue);
		descV.setText(hm.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// on Click
		if (!home24SharedPreferences.isOnlyDisplayed() && hm.isOperate()) {
			// Registered only for operable rows outside display-only mode. checkOnClick still runs
			// at click time because it reads the display-only preference again at that moment.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (checkOnClick()) {

						// By default a send-request dialog opens for the model. With
						// isWithoutDevicesDialog set, the state is sent directly with the fixed
						// value "1" and the model's state value, and then the list is rebuilt.
						if (!home24SharedPreferences
								.isWithoutDevicesDialog()) {
							if (deviceDilogs == null) {
								deviceDilogs = new DeviceDialogs(Device.this,
										ccuConnection);
							}
							deviceDilogs.onSendRequestDialog(hm);

						} else {

							// Send channel state with send request
							displayMessage.setMessage(hm
									.getChannelName());
							deviceSendStateHelper.setDeviceState(hm
									.getStateType(), hm.getDeviceType(), hm
									.getStateId(), "1", hm.getStateValue());
							onResume();
						}
					}
				}
			});
		}

		// on Long Click
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.siSCHLIESSER) {
			// Rows of type siSCHLIESSER get the long press with the invert option. All other
			// switches get only the icon chooser.
			convertView = creatOnLongClickListenerForIconsAndInvert(
					convertView, hm.getStateId(), hm.getChannelName(),
					hm.isOperate(), hm.isInvert());
		} else {
			convertView = creatOnLongClickListenerForIcons(convertView,
					hm.getStateId(), hm.getChannelName());
		}

		return convertView;
	}

	/**
	 * Build the HMKlima view
	 * 
	 * The slider buttons for climate settings
	 * 
	 * HMKlima hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMKlima(LayoutInflater inflater, final HMKlima hm) {
		// Climate row: the description and the value texts both append their extra parts as HTML,
		// and createClimateButton adds the preset buttons and the slider.
		Home24Log.setDebug("HMKlima " + hm.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(
				R.layout.row_device_with_slider, null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowSliderDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.RowSliderDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		// TextView
		TextView name = (TextView) convertView
				.findViewById(R.id.RowSliderDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		TextView desc = (TextView) convertView
				.findViewById(R.id.RowSliderDeviceBez);

		// The extra part is added only when it is non-null and is joined with a line break. For
		// example, description "A" and extra "B" become "A<br>B", which fromHtml shows on two
		// lines.
		String html = hm.getDescription();
		if (hm.getExtraBez() != null) {
			html += "<br>" + hm.getExtraBez();
		}

		// fromHtml also interprets any markup contained in the model's strings.
		Spanned strHtml = Html.fromHtml(html);

		desc.setText(strHtml);
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		TextView descV = (TextView) convertView
				.findViewById(R.id.RowSliderDeviceValue);

		html = hm.getDescriptionValue();
		if (hm.getExtraValue() != null) {
			html += "<br>" + hm.getExtraValue();
		}

		strHtml = Html.fromHtml(html);

		descV.setText(strHtml);
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// Slider with Button's
		createClimateButton(convertView, hm);

		// on Long Click
		// creat on click listener for icons
		return creatOnLongClickListenerForIcons(convertView, hm.getStateId(),
				hm.getChannelName());
	}

	/**
	 * Build the HMTemperatur view
	 * 
	 * HMTemperatur hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMTemperatur(LayoutInflater inflater,
			final HMTemperatur hm) {
		Home24Log.setDebug("HMTemperatur " + hm.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(R.layout.row_temperatur,
				null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView.findViewById(R.id.RowDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		// TextView
		TextView name = (TextView) convertView.findViewById(R.id.RowDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// creat on long click listener for icons
		convertView = creatOnLongClickListenerForIcons(convertView,
				hm.getStateId(), hm.getChannelName());

		// Extra description and value
		if (!hm.getExtraBez().equals("")) {

			LinearLayout linearLayoutExtra = (LinearLayout) convertView
					.findViewById(R.id.linearLayoutExtra);
			// The extra block is made visible only when getExtraBez is non-empty. Otherwise it
			// keeps its visibility from the layout.
			linearLayoutExtra.setVisibility(View.VISIBLE);

			TextView extraBez = (TextView) convertView
					.findViewById(R.id.RowDeviceExtraBez);

			String html = hm.getExtraBez();

			Spanned strHtml = Html.fromHtml(html);


			extraBez.setText(strHtml);
			home24SharedPreferences.createTextSizeOfDeviceValues(extraBez);

			TextView extraBezValue = (TextView) convertView
					.findViewById(R.id.RowDeviceExtraValue);

			String htmlV = hm.getExtraValue();

			Spanned strHtmlV = Html.fromHtml(htmlV);

			extraBezValue.setText(strHtmlV);
			home24SharedPreferences.createTextSizeOfDeviceValues(extraBezValue);

		}
		return convertView;
	}

	/**
	 * Build HMKeyMatic view
	 * 
	 * HMKeyMatic hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMKeyMatic(LayoutInflater inflater,
			final HMKeyMatic hm) {
		// Key-operated lock row. A click opens the KeyMatic dialog instead of sending a state
		// directly.
		Home24Log.setDebug("HMKeyMatic " + hm.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(R.layout.row_device,
				null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView.findViewById(R.id.RowDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		// TextView
		TextView name = (TextView) convertView.findViewById(R.id.RowDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		TextView desc = (TextView) convertView.findViewById(R.id.RowDeviceBez);
		desc.setText("");

		TextView descV = (TextView) convertView
				.findViewById(R.id.RowDeviceValue);
		descV.setText(hm.getDescriptionValue());

		// on Click
		if (!home24SharedPreferences.isOnlyDisplayed() && hm.isOperate()) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (checkOnClick()) {
						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						// The dialog receives channel name, channel id, state type, device type
						// and state id.
						deviceDilogs.onKeyMaticDialog(hm
								.getChannelName(), hm.getChannelId(),
								hm.getStateType(), hm.getDeviceType(),
								hm.getStateId());

					}
				}
			});
		}

		// on Long Click
		return creatOnLongClickListenerForIcons(convertView, hm.getStateId(),
				hm.getChannelName());
	}

	/**
	 * Build the HMValues view
	 * 
	 * HMValues hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMValues(LayoutInflater inflater, final HMValues hm) {
		Home24Log.setDebug("HMValues " + hm.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(R.layout.row_device,
				null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView.findViewById(R.id.RowDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		// TextView
		TextView name = (TextView) convertView.findViewById(R.id.RowDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		TextView desc = (TextView) convertView.findViewById(R.id.RowDeviceBez);

		String html = hm.getDescription();
		if (hm.getExtraBez() != null) {
			html += "<br>" + hm.getExtraBez();
		}

		Spanned strHtml = Html.fromHtml(html);

		desc.setText(strHtml);
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		TextView descV = (TextView) convertView
				.findViewById(R.id.RowDeviceValue);

		String htmlV = hm.getDescriptionValue();
		if (hm.getExtraValue() != null) {
			htmlV += "<br>" + hm.getExtraValue();
		}

		Spanned strHtmlV = Html.fromHtml(htmlV);

		descV.setText(strHtmlV);
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// on Long Click
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.feFENSTER) {
			// Rows of type feFENSTER get the invert option on long press, the same as siSCHLIESSER
			// switches. Other value rows get only the icon chooser.
			convertView = creatOnLongClickListenerForIconsAndInvert(
					convertView, hm.getStateId(), hm.getChannelName(),
					hm.isOperate(), hm.isInvert());
		} else {
			convertView = creatOnLongClickListenerForIcons(convertView,
					hm.getStateId(), hm.getChannelName());
		}

		return convertView;
	}

	/**
	 * Build HMTorMatic view
	 * 
	 * HMTorMatic hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMTorMatic(LayoutInflater inflater,
			final HMTorMatic hm) {
		// The three buttons send fixed value pairs: close sends "3","3", open sends "1","1" and
		// ventilation sends "4","4". These listeners are set regardless of isOnlyDisplayed and
		// isOperate, and no onResume follows the send.
		Home24Log.setDebug("HMKey " + hm.getChannelName());

		RelativeLayout deviceRow = (RelativeLayout) inflater.inflate(
				R.layout.row_device_tormatic, null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowTorMaticDeviceLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.RowTorMaticDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		// TextView
		TextView name = (TextView) convertView
				.findViewById(R.id.RowTorMaticDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		TextView desc = (TextView) convertView
				.findViewById(R.id.RowTorMaticDeviceBez);
		desc.setText(hm.getDescription());

		TextView descV = (TextView) convertView
				.findViewById(R.id.RowTorMaticDeviceBezValue);
		descV.setText(hm.getDescriptionValue());

		// Buttons
		// on Click
		Button close = (Button) convertView
				.findViewById(R.id.RowTorMaticDeviceImageViewClosed);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(hm.getStateType(),
						hm.getDeviceType(), hm.getStateId(), "3", "3");
			}
		});

		Button open = (Button) convertView
				.findViewById(R.id.RowTorMaticDeviceImageViewOpen);
		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(hm.getStateType(),
						hm.getDeviceType(), hm.getStateId(), "1", "1");
			}
		});

		// Ventilation button
		Button ventilation = (Button) convertView
				.findViewById(R.id.RowTorMaticDeviceImageViewVentilation);

		// on Click
		ventilation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(hm.getStateType(),
						hm.getDeviceType(), hm.getStateId(), "4", "4");
			}
		});

		return convertView;
	}

	/**
	 * Enter Rgbw Color's
	 * 
	 * HMRgbwColor rgbwColor
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMRgbwColor(LayoutInflater inflater,
			final HMRgbwColor rgbwColor) {
		// Colour row. The value text is also parsed as an integer to choose the background colour.
		Home24Log.setDebug("HMValues " + rgbwColor.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(R.layout.row_device,
				null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView.findViewById(R.id.RowDeviceIcon);
		iv.setImageResource((Integer) rgbwColor.getIcon());

		// TextView
		// Name
		TextView name = (TextView) convertView.findViewById(R.id.RowDeviceName);
		name.setText(rgbwColor.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Description
		TextView desc = (TextView) convertView.findViewById(R.id.RowDeviceBez);
		desc.setText(rgbwColor.getDescription());
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		// Get RGB Color Value
		TextView descV = (TextView) convertView
				.findViewById(R.id.RowDeviceValue);
		descV.setText(rgbwColor.getDescriptionValue());
		// getDescriptionValue must hold an integer string, or parseInt throws
		// NumberFormatException while the list is built. Seven-colour models use
		// getRgbwColor7Leds, all others getRgbwColor.
		if (rgbwColor.isSevenColor()) {
			descV.setBackgroundColor(Helper.getRgbwColor7Leds(Integer
					.parseInt(rgbwColor.getDescriptionValue())));
		} else {
			descV.setBackgroundColor(Helper.getRgbwColor(Integer
					.parseInt(rgbwColor.getDescriptionValue())));
		}
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// on Click
		if (!home24SharedPreferences.isOnlyDisplayed()
				&& rgbwColor.isOperate()) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (checkOnClick()) {

						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						// The dialog receives the whole model.
						deviceDilogs.onRgbwColorDialog(rgbwColor);

					}
				}
			});
		}

		// on Long Click
		return creatOnLongClickListenerForIcons(convertView,
				rgbwColor.getStateId(), rgbwColor.getChannelName());
	}

	/**
	 * Set or Turn off Rgbw Programs
	 * 
	 * HMRgbwProgram rgbwProgram
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMRgbwProgram(LayoutInflater inflater,
			final HMRgbwProgram rgbwProgram) {
		// Program row for colour devices. Clicking opens onRgbwProgramDialog with the model.
		Home24Log.setDebug("HMRgbwProgram " + rgbwProgram.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(R.layout.row_device,
				null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView.findViewById(R.id.RowDeviceIcon);
		iv.setImageResource((Integer) rgbwProgram.getIcon());

		// TextView
		// Name
		TextView name = (TextView) convertView.findViewById(R.id.RowDeviceName);
		name.setText(rgbwProgram.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Description
		TextView desc = (TextView) convertView.findViewById(R.id.RowDeviceBez);
		desc.setText(rgbwProgram.getDescription());
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		// Program value
		TextView descV = (TextView) convertView
				.findViewById(R.id.RowDeviceValue);
		descV.setText(rgbwProgram.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// on Click
		if (!home24SharedPreferences.isOnlyDisplayed()
				&& rgbwProgram.isOperate()) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (checkOnClick()) {

						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						// Built in the same way as the colour dialog, with the model passed whole.
						deviceDilogs.onRgbwProgramDialog(rgbwProgram);

					}
				}
			});
		}

		// on Long Click
		return creatOnLongClickListenerForIcons(convertView,
				rgbwProgram.getStateId(), rgbwProgram.getChannelName());
	}

	/**
	 * Build VIRRgbwColor view
	 * 
	 * VIRRgbwColor hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildVIRRgbwColor(LayoutInflater inflater,
			final VIRRgbwColor hm) {
		// The value text is cleared, and its value is shown only as the background colour that
		// Helper.getColorFromString derives from it.
		Home24Log.setDebug("HMRgbwProgram " + hm.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(R.layout.row_device, null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView.findViewById(R.id.RowDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		// TextView
		// Name
		TextView name = (TextView) convertView.findViewById(R.id.RowDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Description
		TextView desc = (TextView) convertView.findViewById(R.id.RowDeviceBez);
		desc.setText(hm.getDescription());
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		// Get RGB Color Value
		TextView descV = (TextView) convertView
				.findViewById(R.id.RowDeviceValue);
		descV.setText("");
		descV.setBackgroundColor(Helper.getColorFromString(hm
				.getDescriptionValue()));
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// on Click
		if (!home24SharedPreferences.isOnlyDisplayed() && hm.isOperate()) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (checkOnClick()) {

						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						// The dialog receives the whole model.
						deviceDilogs.onVIRRgbwColorDialog(hm);

					}
				}
			});
		}

		// on Long Click
		return creatOnLongClickListenerForIcons(convertView, hm.getStateId(),
				hm.getChannelName());
	}

	/**
	 * Build View for VIRKelvin
	 * 
	 * VIRKelvin hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildVIRKelvin(LayoutInflater inflater, final VIRKelvin hm) {
		// Colour-temperature row. The value is shown as text, and a click opens onSliderVIRKelvin.
		Home24Log.setDebug("HMValues " + hm.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(R.layout.row_device, null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);
		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView.findViewById(R.id.RowDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		// TextView
		TextView name = (TextView) convertView.findViewById(R.id.RowDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		TextView desc = (TextView) convertView.findViewById(R.id.RowDeviceBez);
		desc.setText(hm.getDescription());
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		TextView descV = (TextView) convertView
				.findViewById(R.id.RowDeviceValue);
		descV.setText(hm.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// on Click
		if (!home24SharedPreferences.isOnlyDisplayed() && hm.isOperate()) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (checkOnClick()) {
						// Send slider channel state
						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						// Opens the slider dialog for the model instead of sending a fixed value.
						deviceDilogs.onSliderVIRKelvin(hm);

					}
				}
			});
		}

		// on Long Click
		return creatOnLongClickListenerForIcons(convertView, hm.getStateId(),
				hm.getChannelName());
	}

	/**
	 * Build HMWithSlider view
	 * 
	 * HMWithSlider hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMWithSlider(LayoutInflater inflater,
			final HMWithSlider hm) {
		// Level row with preset buttons and a slider button, both created by
		// createSlider100Button.
		Home24Log.setDebug("HMWithSlider " + hm.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(
				R.layout.row_device_with_slider, null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowSliderDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.RowSliderDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		TextView name = (TextView) convertView
				.findViewById(R.id.RowSliderDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		TextView desc = (TextView) convertView
				.findViewById(R.id.RowSliderDeviceBez);
		desc.setText(hm.getDescription());
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		TextView descV = (TextView) convertView
				.findViewById(R.id.RowSliderDeviceValue);
		descV.setText(hm.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// Slider with Button's
		createSlider100Button(convertView, hm);

		// on Long Click
		// creat on click listener for icons
		return creatOnLongClickListenerForIcons(convertView, hm.getStateId(),
				hm.getChannelName());
	}

	/**
	 * Build the HMKey view with short and long key buttons
	 * 
	 * HMKey hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMKey(LayoutInflater inflater, final HMKey hm) {
		// Key row. Which of the short and long buttons are visible depends on the device type and
		// the view-type preference, as decided in createKeyButton.
		Home24Log.setDebug("HMKey " + hm.getChannelName());
		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(
				R.layout.row_device_key_long_short, null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowKeyDeviceLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.RowKeyDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		TextView name = (TextView) convertView
				.findViewById(R.id.RowKeyDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Short and long key buttons
		createKeyButton(convertView, hm);

		// on Long Click
		// creat on click listener for icons
		return creatOnLongClickListenerForIcons(convertView, hm.getStateId(),
				hm.getChannelName());
	}

	/**
	 * Build HMProgramm view
	 * 
	 * HMProgramm hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMProgramm(LayoutInflater inflater, final HMProgramm hm) {
		// Program row with name, date and time and the active icon. The click listener is always
		// set, but checkOnClick and the checks inside still block it in display-only mode.
		Home24Log.setDebug("HMProgramm " + hm.getName());

		RelativeLayout programm;

		programm = (RelativeLayout) inflater.inflate(R.layout.row_program,
				null);
		// Background
		LinearLayout programRowll = (LinearLayout) programm
				.findViewById(R.id.RowProgramLayout);
		appBackground.setBackgroundItems(programRowll);

		View convertView = programm;

		// Name
		TextView name = (TextView) convertView
				.findViewById(R.id.ProgramTextView1);
		name.setText(hm.getName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Date and time
		TextView dateTime = (TextView) convertView
				.findViewById(R.id.ProgramTextView2);
		dateTime.setText(hm.getDateTime());

		ImageView iv = (ImageView) convertView
				.findViewById(R.id.ProgramImageView1);
		// getActiveIcon must hold an Integer resource id.
		iv.setImageResource((Integer) hm.getActiveIcon());

		// on Click
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkOnClick()) {

					// When isShowOnlyPrograms is set or the program is not operable, only the
					// display-only message appears.
					if (!home24SharedPreferences.isShowOnlyPrograms() && hm.isOperate()) {
						if (home24SharedPreferences.isWithoutProgDialog()) {
							// Without a dialog, a program in the "Favorite" list runs regardless
							// of its visibility. In other lists it runs only when hm.isVisible()
							// is true. With the dialog enabled, the dialog receives the program
							// name and ise id.
							if (userClick.equals("Favorite")) {
								// Start program
								ccuConnection.runProgram(hm.getIseId());

							} else {
								if (hm.isVisible()) {
									// Start program
									ccuConnection.runProgram(hm.getIseId());
								}
							}

						} else {
							// Start Dialog for the Program
							if (deviceDilogs == null) {
								deviceDilogs = new DeviceDialogs(Device.this,
										ccuConnection);
							}
							deviceDilogs.onRunProgramDialog(hm.getName(),
									hm.getIseId());

						}
					} else {
						displayMessage.setMessageIsOnlyShow();
					}
				}
			}
		});

		return convertView;

	}

	/**
	 * Build the view for an unknown device; a click sends a report mail
	 * 
	 * HMUnknown hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMUnknown(LayoutInflater inflater, final HMUnknown hm) {
		// Row for a model no builder recognises. A click sends its data through UnknownSendMail
		// instead of operating the device.
		Home24Log.setDebug("HMSwitch " + hm.getChannelName());

		RelativeLayout deviceRow;

		deviceRow = (RelativeLayout) inflater.inflate(R.layout.row_device,
				null);
		// Background
		LinearLayout deviceRowll = (LinearLayout) deviceRow
				.findViewById(R.id.RowDeviceLinearLayout);
		appBackground.setBackgroundItems(deviceRowll);

		View convertView = deviceRow;

		// ImageView
		ImageView iv = (ImageView) convertView.findViewById(R.id.RowDeviceIcon);
		iv.setImageResource((Integer) hm.getIcon());

		// TextView
		TextView name = (TextView) convertView.findViewById(R.id.RowDeviceName);
		name.setText(hm.getChannelName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Device not known
		TextView desc = (TextView) convertView.findViewById(R.id.RowDeviceBez);

		// final so the click listener can pass the same localized text to UnknownSendMail.
		final String  descS = getResources().getString(R.string.unknown);

		desc.setText(descS);

		// Empty value
		TextView descV = (TextView) convertView
				.findViewById(R.id.RowDeviceValue);
		descV.setText("");

		// on Click
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				UnknownSendMail unknownSendMail = new UnknownSendMail(
						getApplicationContext());

				// After the mail is sent the list is rebuilt, even though no device state was
				// changed.
				unknownSendMail.send(descS, hm);

				// Refresh the view
				onResume();
			}
		});

		return convertView;
	}

	/**
	 * Build View for HMSysVarBoolean Create View for the list
	 * 
	 * HMSysVarBoolean hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMSysVarBoolean(LayoutInflater inflater,
			final HMSysVarBoolean hm) {
		// Boolean system-variable row. Like the other system-variable rows, it uses the row_sysvar
		// layout and opens a dialog unless isShowOnlyVariables is set.
		Home24Log.setDebug("HMSysVarBoolean " + hm.getName());

		RelativeLayout sysVar;

		sysVar = (RelativeLayout) inflater
				.inflate(R.layout.row_sysvar, null);
		// Background
		LinearLayout sysVarRowll = (LinearLayout) sysVar
				.findViewById(R.id.SysVarLinearLayout);
		appBackground.setBackgroundItems(sysVarRowll);

		View convertView = sysVar;

		// TextVIew Name
		TextView name = (TextView) convertView
				.findViewById(R.id.SysVarTextViewName);
		name.setText(hm.getName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Date TextVIew
		TextView dateTime = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDateTime);
		dateTime.setText(hm.getDateTime());

		// TextView Description
		TextView desc = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDesc);
		desc.setText(hm.getDescription());
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		// TextView Description Value
		TextView descV = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDescValue);
		descV.setText(hm.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// ImageView
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.SysVarImageView1);
		iv.setImageResource((Integer) hm.getStateIcon());

		// on Click
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkOnClick()) {

					// isShowOnlyVariables turns a click into the display-only message for every
					// system-variable row.
					if (!home24SharedPreferences.isShowOnlyVariables()) {
						// Send channel state

						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						// The boolean value is passed as text, so true becomes "true" and false
						// becomes "false".
						deviceDilogs.onVariableDialog(hm.getName(), ""
								+ hm.isValue(), hm.getStateId());

					} else {
						displayMessage.setMessageIsOnlyShow();
					}

				}
			}
		});

		return convertView;

	}

	/**
	 * Build View for HMSysVarNumber Create View for the list
	 * 
	 * HMSysVarNumber hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMSysVarNumber(LayoutInflater inflater,
			final HMSysVarNumber hm) {
		Home24Log.setDebug("HMSysVarNumber " + hm.getName());

		RelativeLayout sysVar;

		sysVar = (RelativeLayout) inflater
				.inflate(R.layout.row_sysvar, null);
		// Background
		LinearLayout sysVarRowll = (LinearLayout) sysVar
				.findViewById(R.id.SysVarLinearLayout);
		appBackground.setBackgroundItems(sysVarRowll);

		View convertView = sysVar;

		// TextVIew Name
		TextView name = (TextView) convertView
				.findViewById(R.id.SysVarTextViewName);
		name.setText(hm.getName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Date TextVIew
		TextView dateTime = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDateTime);
		dateTime.setText(hm.getDateTime());

		// TextView Description
		TextView desc = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDesc);
		desc.setText(hm.getDescription());
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		// TextView Description Value
		TextView descV = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDescValue);
		descV.setText(hm.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// on Click
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkOnClick()) {

					if (!home24SharedPreferences.isShowOnlyVariables()) {
						// Send channel state

						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						// Number variables pass true as the last argument. Text variables, in
						// buildHMSysVarText, pass false to the same method.
						deviceDilogs.onVariableTextDialog(hm.getName(),
								hm.getValue(), hm.getStateId(), true);

					} else {
						displayMessage.setMessageIsOnlyShow();
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Build View for HMSysVarText Create View for the list
	 * 
	 * HMSysVarText hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMSysVarText(LayoutInflater inflater, final HMSysVarText hm) {
		Home24Log.setDebug("HMSysVarText " + hm.getName());

		RelativeLayout sysVar;

		sysVar = (RelativeLayout) inflater
				.inflate(R.layout.row_sysvar, null);
		// Background
		LinearLayout sysVarRowll = (LinearLayout) sysVar
				.findViewById(R.id.SysVarLinearLayout);
		appBackground.setBackgroundItems(sysVarRowll);

		View convertView = sysVar;

		// TextVIew Name
		TextView name = (TextView) convertView
				.findViewById(R.id.SysVarTextViewName);
		name.setText(hm.getName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Date TextVIew
		TextView dateTime = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDateTime);
		dateTime.setText(hm.getDateTime());

		// TextView Description
		TextView desc = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDesc);
		desc.setText(hm.getDescription());
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		// TextView Description Value
		TextView descV = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDescValue);
		descV.setText(hm.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// on Click
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkOnClick()) {

					if (!home24SharedPreferences.isShowOnlyVariables()) {
						// Send channel state

						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						// Same dialog as the number row, with false as the last argument.
						deviceDilogs.onVariableTextDialog(hm.getName(),
								hm.getValue(), hm.getStateId(), false);

					} else {
						displayMessage.setMessageIsOnlyShow();
					}
				}
			}
		});

		return convertView;

	}

	/**
	 * Build View for HMSysVarWert Create View for the list
	 * 
	 * HMSysVarWert hm
	 * 
	 */
	@SuppressLint("InflateParams")
	private View buildHMSysVarWert(LayoutInflater inflater, final HMSysVarWert hm) {
		Home24Log.setDebug("HMSysVarWert " + hm.getName());

		RelativeLayout sysVar;

		sysVar = (RelativeLayout) inflater
				.inflate(R.layout.row_sysvar, null);
		// Background
		LinearLayout sysVarRowll = (LinearLayout) sysVar
				.findViewById(R.id.SysVarLinearLayout);
		appBackground.setBackgroundItems(sysVarRowll);

		View convertView = sysVar;

		// TextVIew Name
		TextView name = (TextView) convertView
				.findViewById(R.id.SysVarTextViewName);
		name.setText(hm.getName());
		home24SharedPreferences.createTextSizeOfDeviceName(name);

		// Date TextVIew
		TextView dateTime = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDateTime);
		dateTime.setText(hm.getDateTime());

		// TextView Description
		TextView desc = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDesc);
		desc.setText(hm.getDescription());
		home24SharedPreferences.createTextSizeOfDeviceValues(desc);

		// TextView Description Value
		TextView descV = (TextView) convertView
				.findViewById(R.id.SysVarTextViewDescValue);
		descV.setText(hm.getDescriptionValue());
		home24SharedPreferences.createTextSizeOfDeviceValues(descV);

		// on Click
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkOnClick()) {

					if (!home24SharedPreferences.isShowOnlyVariables()) {
						// Send channel state

						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						// Only the name and state id are passed. The current value is not handed
						// to this dialog.
						deviceDilogs.onVariableWertDialog(hm.getName(),
								hm.getStateId());

					} else {
						displayMessage.setMessageIsOnlyShow();
					}
				}
			}
		});

		return convertView;

	}

	/* Device views end */

	/**
	 * Checks whether the views may be operated, otherwise shows the
	 * display-only message.
	 * 
	 * @return true if operating is allowed
	 */
	private boolean checkOnClick() {
		// Returns false and shows the display-only message when isOnlyDisplayed is set, and
		// returns true otherwise. Callers do nothing further when it returns false.
		Boolean ret = true;
		if (home24SharedPreferences.isOnlyDisplayed()) {
			ret = false;
			displayMessage.setMessageIsOnlyShow();
		}

		return ret;
	}

	/**
	 * Onclick, open the Icon Activity
	 */
	private void onIconActivity(String stateId, String channelName) {
		// IconActivity receives the state id and channel name as EXTRA_STATE_ID and EXTRA_NAME.
		Intent i = new Intent(this, IconActivity.class);
		i.putExtra("EXTRA_STATE_ID", stateId);
		i.putExtra("EXTRA_NAME", channelName);
		startActivity(i);
	}

	/**
	 * Create climate slider Button's
	 * 
	 * View & HMKlima hm
	 * 
	 * Create long Click
	 * 
	 * Create Button
	 * 
	 * OnClick position 12454 -> OnKlimaDialog()
	 * 
	 */
	private void createClimateButton(View convertView, final HMKlima hm) {
		// The three preset temperatures come from preferences as strings. They are used as button
		// labels, for example "21 °C", and as the value that is sent.
		String buttonValue1 = home24SharedPreferences.getClemateButton1();
		String buttonValue2 = home24SharedPreferences.getClemateButton2();
		String buttonValue3 = home24SharedPreferences.getClemateButton3();

		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.RowSliderDeviceLinearLayout);

		// The helper returns the same view it received, so the cast back to LinearLayout matches.
		// It adds the icon long press to the inner layout in addition to the row's own.
		final LinearLayout layout1 = (LinearLayout) creatOnLongClickListenerForIcons(
				layout, hm.getStateId(), hm.getChannelName());

		final Button buttonKlima1 = (Button) convertView
				.findViewById(R.id.RowSliderButton1);
		buttonKlima1.setText(buttonValue1 + " \u00b0C");

		final Button buttonKlima2 = (Button) convertView
				.findViewById(R.id.RowSliderButton2);
		buttonKlima2.setText(buttonValue2 + " \u00b0C");

		final Button buttonKlima3 = (Button) convertView
				.findViewById(R.id.RowSliderButton3);
		buttonKlima3.setText(buttonValue3 + " \u00b0C");

		ImageButton buttonSlider = (ImageButton) convertView
				.findViewById(R.id.RowSliderImageButtonSlider);

		// Buttons and Slider
		if (!home24SharedPreferences.isOnlyDisplayed() && hm.isOperate()) {

			// Final copies so the button listeners can capture the preset values.
			final String s1 = buttonValue1;
			final String s2 = buttonValue2;
			final String s3 = buttonValue3;

			// Click on the row opens the climate dialog
			layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (deviceDilogs == null) {
						deviceDilogs = new DeviceDialogs(Device.this,
								ccuConnection);
					}
					// The constant 12454 is passed to onKlimaDialog as it stands. The slider
					// button below passes the same value.
					deviceDilogs.onKlimaDialog(12454, hm);

				}
			});

			buttonKlima1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					displayMessage.setMessage(hm.getChannelName()
							+ " Soll " + s1 + " \u00b0C");
					// The setpoint is sent as the preset plus ".0", for example "21" becomes
					// "21.0", together with "1". onResume then rebuilds the list.
					deviceSendStateHelper.setDeviceState(hm.getStateType(),
							hm.getDeviceType(), hm.getStateId(), "1", s1
									+ ".0");
					onResume();
				}
			});
			buttonKlima2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					displayMessage.setMessage(hm.getChannelName()
							+ " Soll " + s2 + " \u00b0C");
					deviceSendStateHelper.setDeviceState(hm.getStateType(),
							hm.getDeviceType(), hm.getStateId(), "1", s2
									+ ".0");
					onResume();
				}
			});
			buttonKlima3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View convertView) {
					displayMessage.setMessage(hm.getChannelName()
							+ " Soll " + s3 + " \u00b0C");
					deviceSendStateHelper.setDeviceState(hm.getStateType(),
							hm.getDeviceType(), hm.getStateId(), "1", s3
									+ ".0");
					onResume();
				}
			});

			// Climate dialog
			buttonSlider.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (deviceDilogs == null) {
						deviceDilogs = new DeviceDialogs(Device.this,
								ccuConnection);
					}
					deviceDilogs.onKlimaDialog(12454, hm);

				}
			});
		} else {
			// In display-only mode or for non-operable models, the presets and slider button are
			// hidden and no row click is registered.
			buttonKlima1.setVisibility(View.GONE);
			buttonKlima2.setVisibility(View.GONE);
			buttonKlima3.setVisibility(View.GONE);
			buttonSlider.setVisibility(View.GONE);
		}
	}

	/**
	 * Create slider Button's 
	 * 
	 * View hm
	 * 
	 * Create long Click
	 * 
	 * Create Button
	 * 
	 */
	private void createSlider100Button(View convertView, final HMWithSlider hm) {
		String buttonValue1 = null;
		String buttonValue2 = null;
		String buttonValue3 = null;

		// Blinds
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.jaJALOUSIE) {
			// JALOUSIE devices use the window-blind presets. All other slider devices use the
			// generic slider presets.
			buttonValue1 = home24SharedPreferences
					.getWindowBlindsButton1();
			buttonValue2 = home24SharedPreferences
					.getWindowBlindsButton2();
			buttonValue3 = home24SharedPreferences
					.getWindowBlindsButton3();
		}

		// Level 100 %
		else {
			buttonValue1 = home24SharedPreferences.getSliderButton1();
			buttonValue2 = home24SharedPreferences.getSliderButton2();
			buttonValue3 = home24SharedPreferences.getSliderButton3();
		}

		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.RowSliderDeviceLinearLayout);

		final LinearLayout layout1 = (LinearLayout) creatOnLongClickListenerForIcons(
				layout, hm.getStateId(), hm.getChannelName());

		final Button button1 = (Button) convertView
				.findViewById(R.id.RowSliderButton1);
		// Labels show the preset followed by " %".
		button1.setText(buttonValue1 + " %");

		final Button button2 = (Button) convertView
				.findViewById(R.id.RowSliderButton2);
		button2.setText(buttonValue2 + " %");

		final Button button3 = (Button) convertView
				.findViewById(R.id.RowSliderButton3);
		button3.setText(buttonValue3 + " %");

		// Hide the preset buttons for slats and second level
		if (hm.getStateType().equals("LEVEL_SLATS")
				|| hm.getStateType().equals("LEVEL_2")) {
			// For LEVEL_SLATS and LEVEL_2 the presets are hidden. The operable branch below
			// attaches listeners without making them visible again, so only the row click and the
			// slider button remain usable.
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			button3.setVisibility(View.GONE);
		}

		ImageButton buttonSlider = (ImageButton) convertView
				.findViewById(R.id.RowSliderImageButtonSlider);

		// Buttons and Slider
		if (!home24SharedPreferences.isOnlyDisplayed() && hm.isOperate()) {

			// Click on the row opens the slider dialog
			layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (deviceDilogs == null) {
						deviceDilogs = new DeviceDialogs(Device.this,
								ccuConnection);
					}

					// Slider 100 Dialog
					deviceDilogs.onSlider100Dialog(hm);

				}
			});

			// The preset string is sent unchanged, for example "50", with "1", and the list is
			// rebuilt afterwards.
			final String s1 = buttonValue1;
			button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					displayMessage.setMessage(hm.getChannelName() + " "
							+ s1 + " %");
					deviceSendStateHelper.setDeviceState(hm.getStateType(),
							hm.getDeviceType(), hm.getStateId(), "1", s1);
					onResume();
				}
			});

			final String s2 = buttonValue2;
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					displayMessage.setMessage(hm.getChannelName() + " "
							+ s2 + " %");
					deviceSendStateHelper.setDeviceState(hm.getStateType(),
							hm.getDeviceType(), hm.getStateId(), "1", s2);
					onResume();
				}
			});

			final String s3 = buttonValue3;
			button3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View convertView) {

					displayMessage.setMessage(hm.getChannelName() + " "
							+ s3 + " %");
					deviceSendStateHelper.setDeviceState(hm.getStateType(),
							hm.getDeviceType(), hm.getStateId(), "1", s3);
					onResume();
				}
			});

			// Slider 100 Dialog
			buttonSlider.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (deviceDilogs == null) {
						deviceDilogs = new DeviceDialogs(Device.this,
								ccuConnection);
					}
					deviceDilogs.onSlider100Dialog(hm);

				}
			});
		} else {
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			button3.setVisibility(View.GONE);
			buttonSlider.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the short and long key buttons.
	 * 
	 * The state id holds the short and long ise id separated by "-".
	 * View type: long = 1, short = 2, short & long = 3
	 */
	private void createKeyButton(View convertView, final HMKey hm) {
		// The state id is split on "-". Exactly two parts give the short and long ise ids, so
		// "A-B" gives short "A" and long "B". Any other count leaves both as empty strings.
		String iseIdShortSplit = "";
		String iseIdLongSplit = "";

		// single ISE_ID
		String[] s = hm.getStateId().split(
				"-");

		Log.d("Home24", hm.getStateId());

		// With one part or more than two parts, iseIdShort and iseIdLong stay empty.
		if (s.length == 2) {
			iseIdShortSplit = s[0];
			iseIdLongSplit = s[1];
		}

		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.RowKeyDeviceLayout);

		final LinearLayout layout1 = (LinearLayout) creatOnLongClickListenerForIcons(
				layout, hm.getStateId(), hm.getChannelName());

		final String iseIdShort = iseIdShortSplit;
		final String iseIdLong = iseIdLongSplit;

		final Button buttonShort = (Button) convertView
				.findViewById(R.id.RowKeyButtonShort);



		buttonShort.setText(hm.getTextKeyShort());

		// LED status-display devices always show the short button. Other devices show it only for
		// view type "2" or "3".
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.ledLED_STATUSANZEIGE) {
			// button visibility
			buttonShort.setVisibility(View.VISIBLE);
		} else if (home24SharedPreferences.getFernbedienungsViewType().equals(
				"2")
				|| home24SharedPreferences.getFernbedienungsViewType()
						.equals("3")) {

			// button visibility
			buttonShort.setVisibility(View.VISIBLE);
		} else {
			buttonShort.setVisibility(View.GONE);
		}

		final Button buttonLong = (Button) convertView
				.findViewById(R.id.RowKeyButtonLong);
		buttonLong.setText(hm.getTextKeyLong());

		// LED status-display devices never show the long button. Other devices show it for view
		// type "1" or "3". Type "3" therefore shows both buttons.
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.ledLED_STATUSANZEIGE) {
			// button visibility
			buttonLong.setVisibility(View.GONE);
		} else if (home24SharedPreferences.getFernbedienungsViewType().equals(
				"1")
				|| home24SharedPreferences.getFernbedienungsViewType()
						.equals("3")) {

			// button visibility
			buttonLong.setVisibility(View.VISIBLE);
		} else {
			buttonLong.setVisibility(View.GONE);
		}

		// Display-only mode or a non-operable model hides both buttons, overriding the visibility
		// set above.
		if (!home24SharedPreferences.isOnlyDisplayed() && hm.isOperate()) {

			// On Click
			buttonShort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Without Dialog
					if (home24SharedPreferences.isWithoutProgDialog()) {
						// Without a dialog, a direct send uses "PRESS_SHORT" as the state type.
						// LED devices address the full state id and others address the split short
						// id. This branch follows isWithoutProgDialog, not the devices-dialog
						// preference.
						displayMessage.setMessage(hm.getChannelName()
								+ " "
								+ getString(R.string.keyshort));

						if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.ledLED_STATUSANZEIGE) {
							// LED status display
							deviceSendStateHelper.setDeviceState("PRESS_SHORT",
									hm.getDeviceType(), hm.getStateId(), "1",
									"1");
						} else {
							deviceSendStateHelper.setDeviceState("PRESS_SHORT",
									hm.getDeviceType(), iseIdShort, "1",
									"1");
						}

					} else {
						// With Dialog
						if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.ledLED_STATUSANZEIGE) {
							// LED status display
							if (deviceDilogs == null) {
								deviceDilogs = new DeviceDialogs(Device.this,
										ccuConnection);
							}
							// The constant 12455 is passed as it stands. The long button uses the
							// same value with the long ise id.
							deviceDilogs.onKeyDialog(12455,
									hm.getChannelName(), hm.getChannelId(),
									hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1",
									getString(R.string.keyshort));

						} else {
							if (deviceDilogs == null) {
								deviceDilogs = new DeviceDialogs(Device.this,
										ccuConnection);
							}
							deviceDilogs.onKeyDialog(12455,
									hm.getChannelName(), hm.getChannelId(),
									hm.getStateType(), hm.getDeviceType(), iseIdShort, "1",
									getString(R.string.keyshort));
						}
					}
				}
			});


			// On Long Click
			buttonShort.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					if (deviceDilogs == null) {
						deviceDilogs = new DeviceDialogs(Device.this,
								ccuConnection);
					}
					deviceDilogs.onKeyDialogChangeButtonText(
							hm.getChannelName(), iseIdShort,
							hm.getTextKeyShort());

					// Returning false leaves the long press unconsumed, so Android may still
					// deliver the button's click when the finger is released.
					return false;
				}
			});

			// On Click
			buttonLong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Without Dialog
					if (home24SharedPreferences.isWithoutProgDialog()) {
						displayMessage.setMessage(hm.getChannelName()
								+ " "
								+ getString(R.string.keylong));
						deviceSendStateHelper.setDeviceState("PRESS_LONG",
								hm.getDeviceType(), iseIdLong, "1", "1");
					}

					// With Dialog
					else {
						if (deviceDilogs == null) {
							deviceDilogs = new DeviceDialogs(Device.this,
									ccuConnection);
						}
						deviceDilogs.onKeyDialog(12455, hm.getChannelName(),
								hm.getChannelId(), hm.getStateType(), hm.getDeviceType(), iseIdLong, "1",
								getString(R.string.keylong));
					}
				}
			});

			// On Long Click
			buttonLong.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					if (deviceDilogs == null) {
						deviceDilogs = new DeviceDialogs(Device.this,
								ccuConnection);
					}
					deviceDilogs.onKeyDialogChangeButtonText(
							hm.getChannelName(), iseIdLong,
							hm.getTextKeyLong());

					// Same unconsumed long press as the short button.
					return false;
				}
			});

		} else {
			buttonShort.setVisibility(View.GONE);
			buttonLong.setVisibility(View.GONE);
		}

	}

	// Kids Mode dialog for exit
	private void onKidsModeDialog(final Context context) {
		// Kids Mode is enabled, so ask for the password
		myDialog = new Dialog(this);
		// Assigned to myDialog, so it replaces any state-extras dialog reference.
		myDialog.setContentView(R.layout.dialog_kidsmode);

		myDialog.setTitle(context.getResources().getString(
				R.string.prefKidsModusDeactivate));

		final EditText editText = (EditText) myDialog
				.findViewById(R.id.kidsModeEditText);

		Button buttonOk = (Button) myDialog.findViewById(R.id.KidsModeOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				final String pass = editText.getText().toString();

				// A correct password turns kids mode off and calls onResume to rebuild. A wrong
				// password cancels the dialog, shows passwordIncorrect and finishes the activity.
				// The exit button only closes the dialog.
				if (KidsMode.passwordIsCerrect(context, pass)) {
					// kids mode active false
					KidsMode.setActive(context, false);

					// dismiss possible dialogs
					myDialog.cancel();
					onResume();
				} else {
					// not ok
					myDialog.cancel();
					// display Message
					displayMessage.setMessage(context.getResources().getString(R.string.passwordIncorrect));
					// Close the activity
					finish();
				}
			}
		});

		Button buttonExit = (Button) myDialog.findViewById(R.id.KidsModeExit);
		buttonExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// dismiss possible dialogs
				myDialog.cancel();
			}
		});

		myDialog.show();
	}
	
	/**
	 * Back on Home Timer
	 */
	private void backOnHomeTimer() {
		// Runs only when kids mode is off and the configured delay exceeds 1000 ms. For example,
		// 1000 schedules nothing, while 30000 first finishes after 30 s and then repeats every 30
		// s.
		if (!KidsMode.isActive(getApplicationContext()) && home24SharedPreferences.getBackOnHomeTimer() > 1000) {
			try{
				// A previous timer is cancelled before a new one is created.
				if(myBackHomeTimer != null){
					myBackHomeTimer.cancel();
					myBackHomeHandler = null;
				}
				
				// The handler is created on the calling thread, which is the main thread when
				// called from onCreate. The timer task runs on the Timer thread and posts finish
				// back through this handler.
				myBackHomeHandler = new Handler();
				myBackHomeTimer = new Timer();
				myBackHomeTimer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						myBackHomeHandler.post(new Runnable() {

							@Override
							public void run() {
								Home24Log.setInfo("back to home screen");
								finish();
							}
						});
					}
				}, home24SharedPreferences.getBackOnHomeTimer(),
						home24SharedPreferences.getBackOnHomeTimer());
			
			} catch (Exception e) {
				// Scheduling errors are only printed. The activity then stays open without the
				// automatic return.
				e.printStackTrace();
			}
		}
	}
}
