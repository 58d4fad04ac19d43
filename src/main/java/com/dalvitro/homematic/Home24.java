/*
 * The app's home screen. onCreate measures the display and sizes a left column for a clock or a
 * camera stream. It then checks for a first start or an updated version, starts a clock timer and
 * shows either a CCU selection dialog or an update on start. Each onResume reloads preferences,
 * prepares the CCU connection and helpers, and rebuilds the right side as columns of buttons taken
 * from HomeButtonList. It also registers a receiver that rebuilds the view on the
 * VIEW_UPDATE_RECEIVER broadcast and starts the background services. Button taps go to other
 * activities, device dialogs, state sends, program runs or variable changes. Almost every action
 * is refused with a message while GlobalDataPool.runUpdateService or runManualUpdateService is
 * true.
 */
package com.dalvitro.homematic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvitro.camera.BitmapView;
import com.dalvitro.camera.MjpegView;
import com.dalvitro.camera.RtspVideoView;
import com.dalvitro.camera.RtspView;
import com.dalvitro.connection.CcuConnection;
import com.dalvitro.helper.DisplayDimensions;
import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyActivityManager;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.helper.PermissionHelper23;
import com.dalvitro.helper.VersionsCode;
import com.dalvitro.helper.VersionsCode28;
import com.dalvitro.homematic.button.model.HomeButton;
import com.dalvitro.homematic.button.model.HomeButtonList;
import com.dalvitro.homematic.dao.DAOHelper;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.Convert;
import com.dalvitro.homematic.device.DeviceSendStateHelper;
import com.dalvitro.homematic.device.DeviceType;
import com.dalvitro.homematic.device.TestDevices;
import com.dalvitro.homematic.device.VariablenHelper;
import com.dalvitro.homematic.device.model.HMWithSlider;
import com.dalvitro.homematic.device.tempsqlmodel.TempSqlDevice;
import com.dalvitro.homematic.dialogs.DeviceDialogs;
import com.dalvitro.homematic.dialogs.HomeButtonDialog;
import com.dalvitro.homematic.dialogs.OnUpdate;
import com.dalvitro.homematic.dialogs.VersionsInfo;
import com.dalvitro.homematic.preferences.AddCcuActivity;
import com.dalvitro.homematic.preferences.Backup;
import com.dalvitro.homematic.preferences.ButtonPref;
import com.dalvitro.homematic.preferences.CamSettings;
import com.dalvitro.homematic.preferences.CcuSettings;
import com.dalvitro.homematic.preferences.KidsMode;
import com.dalvitro.homematic.preferences.Preferences;
import com.dalvitro.homematic.preferences.ProVersionActivity;
import com.dalvitro.homematic.preferences.UnlockSettings;
import com.dalvitro.homematic.preferences.XMLPref;
import com.dalvitro.homematic.service.ServiceGongCamServerHelper;
import com.dalvitro.homematic.service.ServiceUpdateStateHelper;
import com.dalvitro.homematic.service.ServiceXMLRPCServerHelper;
import com.dalvitro.homematic.util.AppBackground;
import com.dalvitro.homematic.util.Home24DisplayMessage;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.homematic.util.ProVersionUtil;
import com.dalvitro.homematic.xml.ProgramXMLParsing;
import com.dalvitro.homematic.xml.SystemNotificationXMLParsing;
import com.dalvitro.homematic.xml.SystemProtocolXMLParsing;
import com.dalvitro.homematic.xml.SysvarXMLParsing;
import com.dalvitro.util.Background;
import com.dalvitro.util.BackgroundSDK16;
import com.dalvitro.util.DialogHelper;
import com.dalvitro.util.IO;
import com.dalvitro.util.MyDateTime;
import com.dalvitro.xmlapi.model.SysVar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class Home24 extends Activity{

    /**
     * Set to true by checkFirstStart when no CCU IP and no MyHome id are stored on first start.
     * onResume reads it, shows dialog 451 once and clears it, and both buttons of that dialog
     * clear it again.
     */
    public static boolean ccuIpWahrLeer = false;
    public static String select;
    /**
     * Static copy of the view type preference, refreshed on every fetchPref.
     */
    public static String fernbedienung;
    /**
     * Static handle to the info TextView, reassigned by every setInfoText call.
     */
    public static TextView myInfo = null;
    public static ImageView myImageView = null;
    public static Intent progressBar = null;

    /**
     * Created lazily in onResume and set back to null in onPause and onDestroy, so every resume
     * registers a fresh receiver and no receiver is registered twice.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * True only between onResume and onPause or onDestroy. The broadcast receiver checks it so the
     * view is not rebuilt while the activity is not shown.
     */
    private boolean isUserOnView = false;

    private int displayWidth = 0;
    private int displayHeight = 0;
    /**
     * Number of columns the screen is split into: 2 by default, 3 when viewIsQuer is true. It
     * divides displayWidth for the left column, the camera and every button.
     */
    private int viewAnzahlWidth = 0;
    private int camWidth = 0;
    private int camHeight = 0;
    private boolean viewIsQuer = false;

    /**
     * Number of small-button slots in one column: 4 when viewIsQuer is true, otherwise 8.
     * buildView sets it before any createHomeButton call, which derives every button height from
     * it.
     */
    private int buttonVerticalCount = 0;

    private TableLayout mainTableLayoutLeft = null;
    private LinearLayout mainLayoutRight = null;
    /**
     * The column currently being filled. buildView and addNewHomeButtonLayout attach it to
     * mainLayoutRight and replace it with a new vertical column.
     */
    private LinearLayout buttonLayout = null;

    /**
     * At most one of these three camera views is created per createClockOrCam call. removeCam
     * stops and detaches whichever ones are non-null.
     */
    private SurfaceView bitmapView = null;
    private MjpegView mjpegView = null;
    private VideoView videoView = null;
    private LinearLayout camLinearLayout = null;
    private LinearLayout clockLinearLayout = null;
    private LinearLayout clock = null;

    private MyDateTime dateTime;
    private Timer clockTimer;
    /**
     * Created on the first tap that needs a slider or variable dialog, then reused. onDestroy
     * closes it.
     */
    private DeviceDialogs deviceDilogs = null;
    /**
     * Shared by the unlock, insert-DB and CCU selection dialogs, so it always refers to the one
     * opened last. onDestroy dismisses only that one.
     */
    private Dialog myDialog = null;

    /**
     * The camOnHome fields are loaded from preferences in fetchPref on every resume.
     * createClockOrCam and openCam read them.
     */
    private String camOnHomeUrl = "";
    private String camOnHomeUser = "";
    private String camOnHomePass = "";
    private String camOnHomeCodec = "";
    private String handOverCamName = "";

    private boolean camOnHomeIsActive = false;
    /**
     * When true, buttons get no long-click editor and the add-button menu entry only shows a
     * message.
     */
    private boolean lockHomeButtons = false;

    private DeviceSendStateHelper deviceSendStateHelper;
    private VariablenHelper variablen;
    private AppBackground appBackground;
    private Home24DisplayMessage displayMessage;
    private Home24SharedPreferences home24SharedPreferences;
    private IO io;
    private CcuConnection ccuConnection;

    private HomeButtonDialog homeButtonDialog = null;

    private VersionsInfo info = null;

    /**
     * The service helpers are built on the first startService call and reused on later calls.
     */
    private ServiceUpdateStateHelper updateStateHelper;
    private ServiceXMLRPCServerHelper xmlRpcServerHelper;
    private ServiceGongCamServerHelper gongCamServerHelper;

    //Dialog
    private CcuList ccuList;
    /**
     * Built on the first CCU selection dialog over ccuList's name list. Later calls only notify it
     * of changes.
     */
    private ArrayAdapter<String> myAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Strict mode is configured before super.onCreate, so its policies already apply to the
        // rest of the setup.
        MyStrictMode.setStricteMode();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_new);

        // Static reference other classes can use to reach this activity.
        App.home24 = this;

        // The action bar is skipped when GlobalDataPool.runJUnit is set.
        if (!GlobalDataPool.runJUnit) {
            MyActionBar.setActionBar(this, false);
        }

        //Init
        if(io == null) io = new IO(this,"com.dalvitro.homematic");
        // The preferences wrapper must exist before appBackground, checkFirstStart and
        // startDialogs, which all read it.
        home24SharedPreferences = new Home24SharedPreferences(this);
        appBackground = new AppBackground(getApplicationContext(),"com.dalvitro.homematic",home24SharedPreferences);
        displayMessage = new Home24DisplayMessage(this, "com.dalvitro.homematic");
        ccuList = new CcuList();

        DisplayDimensions dd = new DisplayDimensions(this,this);
        displayHeight = dd.getDisplayHeight();
        displayWidth = dd.getDisplayWidth();
        viewIsQuer = dd.isViewIsQuer();
        // Column sizing. With two columns on a 1080 px wide display, camWidth is 1080/2-5 = 535
        // and camHeight is (int)(535/1.3333) = 401. With three columns on a 1920 px display,
        // camWidth is 1920/3-20 = 620 and camHeight is 465.
        viewAnzahlWidth = 2;
        camWidth = displayWidth/viewAnzahlWidth -5;
        if(viewIsQuer){
            viewAnzahlWidth = 3;
            camWidth = displayWidth/viewAnzahlWidth -20;
        }
        camHeight = getCamHeight(camWidth);

        mainTableLayoutLeft = (TableLayout) findViewById(R.id.MainTableLayout3);
        // The left clock or camera column takes one column's width and the full display height.
        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(displayWidth/viewAnzahlWidth, displayHeight);
        mainTableLayoutLeft.setLayoutParams(leftParam);

        clockLinearLayout = (LinearLayout) findViewById(R.id.MainLinearLayoutClock);
        camLinearLayout = (LinearLayout) findViewById(R.id.MainLinearLayoutCam);

        showTestButtons();

        clock = (LinearLayout) findViewById(R.id.clock1);
        // The clock is a square a third of the display width, or a third of the height when
        // viewIsQuer is true. For example, 1080 wide gives 360 by 360.
        LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(displayWidth/3, displayWidth/3);
        if(viewIsQuer){
            clockParams = new LinearLayout.LayoutParams(displayHeight/3, displayHeight/3);
        }
        clock.setLayoutParams(clockParams);

        mainLayoutRight = (LinearLayout) findViewById(R.id.mainLinearLayout9);
        Log.d("Home24", "Main pix " + mainLayoutRight.getHeight());
        // Runs after home24SharedPreferences exists, because it reads and writes the stored app
        // version.
        checkFirstStart();

        setInfoText("");
        // Starts the 5 second clock refresh. onDestroy cancels it.
        runClockTimer();

        // Either the CCU selection dialog or the update on start runs here, never both at once.
        // Picking a CCU in the dialog runs the update afterwards.
        startDialogs();
    }

    /**
     * Shows the debug buttons only when the matching GlobalDataPool flags are set. Otherwise they
     * keep the visibility the layout gives them.
     */
    private void showTestButtons(){
        if(GlobalDataPool.SET_TEST_DEVICES){
            Button testDeviceButton = (Button) findViewById(R.id.TestDeviceCreate);
            testDeviceButton.setVisibility(View.VISIBLE);
        }
        if(GlobalDataPool.SET_TEST_SERVICE_START){
            Button but = (Button) findViewById(R.id.Service);
            but.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run first, because it reloads the camera settings, lockHomeButtons and the CCU
        // connection that buildView and the click handlers use.
        fetchPref();//die Einstellungen auslesen

        // Usually already created inside fetchPref, so the CCU IP is fetched a second time here
        // before the id is read.
        if(ccuConnection == null) {ccuConnection = new CcuConnection(getApplicationContext(), GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);}
        ccuConnection.fetchCCUIp();
        // The static CCU id is refreshed on every resume, before buildView runs its database
        // lookups.
        DAOHelper.CCU_ID = ccuConnection.getCCUId();

        // The helper is given the same action string that the receiver registered below filters
        // on.
        if(deviceSendStateHelper == null) deviceSendStateHelper = new DeviceSendStateHelper(getApplicationContext(), ccuConnection, "com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
        if(variablen == null) variablen = new VariablenHelper(getApplicationContext(), ccuConnection);

        MyActivityManager.setActive(Home24.class);

        //Background
        LinearLayout mainll = (LinearLayout) findViewById(R.id.MainLayout);
        appBackground.setBackground(mainll, false);

        //Display
        FullScreen.setOverPreferences(this,this);

        //Kidsmode
        if(KidsMode.isActive(getApplicationContext())){
            Intent myIntent = new Intent(this,Device.class);
            myIntent.putExtra("EXTRA_USER_SELECT",KidsMode.getFavorite(getApplicationContext()));
            myIntent.putExtra("EXTRA_USER_CLICK","Favorite");
            startActivity(myIntent);
        }
        //Change Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        // Consumes the flag set by checkFirstStart, so the XML-API update prompt appears only
        // once.
        if(ccuIpWahrLeer){
            onInsertDBDialog(451);
            ccuIpWahrLeer = false;
        }

        // Set before buildView and the receiver registration, so broadcasts that arrive from now
        // on rebuild the view.
        isUserOnView = true;

        buildView();

        try {
            IntentFilter intentFilter = new IntentFilter("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
            if(mReceiver == null) {
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Rebuilds only while the activity is shown and no update service runs. A
                        // broadcast received during an update is dropped, and the view is redrawn
                        // on the next broadcast or resume.
                        if (isUserOnView &&action.equals("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER") && !GlobalDataPool.runManualUpdateService && !GlobalDataPool.runUpdateService) {
                            Log.d("Home24 HomeView", action);
                            buildView();
                        }
                    }
                };
                registerReceiver(mReceiver, intentFilter);
            }
        } catch (Exception e) {Log.e("Home24",e.getMessage(),e);}

        //Service start
        if(!GlobalDataPool.SET_TEST_SERVICE_START) startService();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isUserOnView = false;

        // Camera streams are stopped on every pause. buildView creates them again on the next
        // resume.
        removeCam();

        MyActivityManager.setUnactiv(Home24.class);

        // Unregistered and set to null here so the next onResume registers a new receiver.
        if(mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy repeats the pause cleanup and also closes the clock, the dialogs and the
        // layouts.
        isUserOnView = false;
        MyActivityManager.setUnactiv(Home24.class);

        removeCam();

        // The timer is cancelled here so its thread stops posting UI updates after the activity is
        // gone.
        if(dateTime != null){dateTime.close(); dateTime = null;}
        if(clockTimer != null) {clockTimer.cancel(); clockTimer = null;}
        if(deviceDilogs != null) deviceDilogs.close();

        if(camLinearLayout != null) camLinearLayout.removeAllViews();
        if(homeButtonDialog != null) {homeButtonDialog.close(); homeButtonDialog = null;}
        if(myDialog != null) myDialog.dismiss();

        if(mainLayoutRight != null) mainLayoutRight.removeAllViews();

        if(mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // Dropping these references makes the next onCreate and onResume build new helpers and a
        // new connection.
        if(deviceSendStateHelper != null) deviceSendStateHelper = null;
        if(variablen != null) variablen = null;

        if(ccuConnection != null) ccuConnection = null;
    }

    /**
     * A Timer thread fires at once and then every 5000 ms. Each tick posts to the UI thread,
     * because the TextViews may only be changed there.
     */
    private void runClockTimer() {
        try {
            /* Aktualisiert Uhrzeit und Datum alle 5 Sekunden */
            dateTime = new MyDateTime();
            clockTimer = new Timer();
            clockTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final TextView time = (TextView) findViewById(R.id.Time);
                            final TextView date = (TextView) findViewById(R.id.Date);
                            // The views are looked up again on every tick. The update is skipped
                            // if either one is missing from the current layout.
                            if (time != null && date != null) {
                                dateTime.fetchDateTime();
                                time.setText(dateTime.getTime());
                                date.setText(dateTime.getDate());

                                int i = 0;
                                while (i >= 100) {
                                    Home24Log.setDebug(i + "");
                                    try {
                                        wait(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    dateTime.fetchDateTime();
                                    time.setText(dateTime.getTime());
                                    date.setText(dateTime.getDate());
                                }
                            }
                        }
                    });
                }
            }, 0, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole right side from scratch on every resume and on every accepted broadcast.
     * It first updates the clock visibility, the VPN button and the clock or camera, then loads
     * the buttons and packs them into columns.
     */
    private void buildView(){
        mainLayoutRight.removeAllViews();
        showClock();
        pruefVpn();
        createClockOrCam();

        buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);

        // If loading fails, userIsInPreferences is reset here, because the reset inside
        // addHomeButtonToButtonList is skipped when the call throws.
        try {
            addHomeButtonToButtonList();
        } catch (NullPointerException e1) {
            GlobalDataPool.userIsInPreferences = false;
            Log.e("Home24", e1.getMessage(), e1);
        } catch (Exception e1) {
            GlobalDataPool.userIsInPreferences = false;
            Log.e("Home24",e1.getMessage(),e1);
        }

        // Must be set before the loop, since createHomeButton divides the display height by this
        // count.
        if(viewIsQuer){
            buttonVerticalCount = 4;
        }else{
            buttonVerticalCount = 8;
        }

        // Counts the small-button slots used in the current column. A big button fills every slot,
        // a medium one fills half and a small one fills one.
        int buttonVerticalCounter = 0;
        try {
            if(HomeButtonList.getList().size() > 0) {
                for (HomeButton button : HomeButtonList.getList()) {
                    LinearLayout ll = new LinearLayout(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(5, 1, 5, 1);

                    // Any size other than "big" or "medium" is treated as small.
                    if (button.getSize().equals("big")) {
                        // A big button starts a new column unless the current one is empty.
                        // Setting the counter to the full count then forces the next button into a
                        // new column.
                        if (buttonVerticalCounter > 0) {
                            addNewHomeButtonLayout();
                        }
                        addNewHomeButton(button, ll, lp);
                        buttonVerticalCounter = buttonVerticalCount;

                    } else if (button.getSize().equals("medium")){
                        // A medium button fits only if at most half the slots are used. With 8
                        // slots and counter 4, 3 >= 4 is false, so it is added and the counter
                        // becomes 8. With counter 5, 4 >= 4 is true, so it goes to a new column
                        // and the counter becomes 4.
                        if (buttonVerticalCounter-1 >= buttonVerticalCount / 2) {
                            addNewHomeButtonLayout();
                            addNewHomeButton(button, ll, lp);
                            buttonVerticalCounter = buttonVerticalCount / 2;
                        } else {
                            addNewHomeButton(button, ll, lp);
                            buttonVerticalCounter = buttonVerticalCounter + buttonVerticalCount/2;
                        }
                    }else {
                        // A small button opens a new column once all slots are used. In the new
                        // column the counter restarts at 1, for this button.
                        if (buttonVerticalCounter >= buttonVerticalCount) {
                            addNewHomeButtonLayout();
                            addNewHomeButton(button, ll, lp);
                            buttonVerticalCounter = 1;
                        } else {
                            addNewHomeButton(button, ll, lp);
                            buttonVerticalCounter++;
                        }
                    }

                }
                // Attaches the last column, which no addNewHomeButtonLayout call has added yet.
                // With an empty list, no column is added at all.
                mainLayoutRight.addView(buttonLayout);
            }
        }catch (Exception e) {
            Log.e("Home24 Home",e.getMessage(),e);
        }
    }

    /**
     * Attaches the current column to mainLayoutRight and starts an empty one. The next
     * addNewHomeButton call fills the new column.
     */
    private void addNewHomeButtonLayout(){
        mainLayoutRight.addView(buttonLayout);
        buttonLayout = new LinearLayout(Home24.this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Each button sits in its own row layout. The row is added even when fetchHomeButton returns
     * null, leaving an empty row.
     */
    private void addNewHomeButton(HomeButton button, LinearLayout ll, LinearLayout.LayoutParams lp){
        Button b = fetchHomeButton(button);
        if(b != null){
            ll.addView(b, lp);
        }
        buttonLayout.addView(ll);
    }

    /**
     * userIsInPreferences is true only while the database fills HomeButtonList.
     */
    private void addHomeButtonToButtonList() throws NullPointerException{
        GlobalDataPool.userIsInPreferences = true;
        DataBaseHelperSDK11.addHomeButtonToButtonList(this);
        GlobalDataPool.userIsInPreferences = false;
    }

    /**
     * Types ending in "Actuators" and "Variables" need stored device or variable data. Every other
     * type gets a plain button.
     */
    private Button fetchHomeButton(HomeButton button){
        Button createdButton = null;

        // The button's URL is used as the datapoint ise id for the state-type, device-type and
        // value lookups.
        if(button.getType().endsWith("Actuators")){
            String valuefromDB = "0";
            String descriptionValueFromDB = null;
            final String stateTypefromDB = DataBaseHelperSDK11.getStateTypeFromDatatpointIseID(getApplicationContext(), button.getUrl());
            final String deviceTypefromDB = DataBaseHelperSDK11.getDeviceTypeFromDatatpointIseID(getApplicationContext(), button.getUrl());
            // Buttons with the state type PRESS_SHORT or PRESS_LONG keep the value "0", because no
            // stored value is read for them.
            if(!stateTypefromDB.equals("PRESS_SHORT") && !stateTypefromDB.equals("PRESS_LONG")){
                valuefromDB = DataBaseHelperSDK11.getDeviceValueFromDatatpointIseID(getApplicationContext(),button.getUrl());
            }
            // Temperature and humidity readings become a description text. For humidity, the value
            // is shortened by Convert.kuerzeValue with 3 and gets a "%" suffix.
            if(stateTypefromDB.equals("TEMPERATURE") || stateTypefromDB.equals("ACTUAL_TEMPERATURE")){
                descriptionValueFromDB = Convert.getValueTemperatur(valuefromDB);
            }else if(stateTypefromDB.equals("HUMIDITY") || stateTypefromDB.equals("ACTUAL_HUMIDITY")){
                descriptionValueFromDB = new StringBuilder().append(Convert.kuerzeValue(valuefromDB,3)).append("%").toString();
            }
            createdButton = createHomeButton(button, stateTypefromDB, deviceTypefromDB, valuefromDB, descriptionValueFromDB, null);

        }else if(button.getType().endsWith("Variables")){
            SysVar sysVarFromDB = DataBaseHelperSDK11.getSysVar(getApplicationContext(),button.getUrl());
            // If no system variable is stored for the URL, no Button is created and the row stays
            // empty.
            if(sysVarFromDB != null) createdButton = createHomeButton(button, null, null, sysVarFromDB.getValue(), null,sysVarFromDB);
        }else{
            createdButton = createHomeButton(button, null, null, null, null, null);
        }
        return createdButton;
    }

    /**
     * Size arithmetic. Portrait 1080x1920 with 2 columns and 8 slots gives width 530 and height
     * (1920-250)/8-10 = 198, so medium is 792 and big is 1584. Landscape 1920x1080 with 3 columns
     * and 4 slots gives width 630 and height (1080-200)/4-10 = 210.
     */
    private Button createHomeButton(final HomeButton button, final String stateType, final String deviceType, final String value, String descriptionValue, final SysVar sysVar){
        int buttonWidth = displayWidth/viewAnzahlWidth -10;
        int buttonHeight;
        if(viewIsQuer){
            buttonHeight = (displayHeight-200)/buttonVerticalCount -10;
        }else{
            buttonHeight = (displayHeight-250)/buttonVerticalCount -10;
        }

        //Button
        Button bt = new Button(this);
        bt.setShadowLayer( 0.03f, -2, 2, ContextCompat.getColor(this, R.color.shadow));

        // A background image is used only if its path is set, the file exists and IO.isImage
        // accepts it. In every other case the default drawable is used.
        if(!button.getBackgroundImage().equals("")){
            Home24Log.setDebug(button.getName()+"/"+button.getBackgroundImage()+"/"+button.getSize());
            File imgFile = new File(button.getBackgroundImage());
            if(imgFile.exists() && IO.isImage(imgFile.getAbsolutePath())){
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                // API 16 and later use BackgroundSDK16. Both helpers scale the bitmap to the
                // button's width and to its full height for its size, and the view they return
                // replaces bt.
                if(Build.VERSION.SDK_INT >= 16){
                    if(button.getSize().equals("big")){
                        bt = (Button) BackgroundSDK16.setBackground(this, bt, myBitmap, buttonWidth, (buttonVerticalCount * buttonHeight));
                    }else if(button.getSize().equals("medium")){
                        bt = (Button) BackgroundSDK16.setBackground(this, bt, myBitmap, buttonWidth, (buttonVerticalCount/2 * buttonHeight));
                    }else{
                        bt = (Button) BackgroundSDK16.setBackground(this, bt, myBitmap, buttonWidth, buttonHeight);
                    }
                }else{
                    if(button.getSize().equals("big")){
                        bt = (Button) Background.setBackground(this, bt, myBitmap, buttonWidth, (buttonVerticalCount * buttonHeight));
                    }else if(button.getSize().equals("medium")){
                        bt = (Button) Background.setBackground(this, bt, myBitmap, buttonWidth, (buttonVerticalCount/2 * buttonHeight));
                    }else{
                        bt = (Button) Background.setBackground(this, bt, myBitmap, buttonWidth, buttonHeight);
                    }
                }
            }else{
                bt.setBackgroundResource(R.drawable.button_bg_neu);
            }
        }else{
            bt.setBackgroundResource(R.drawable.button_bg_neu);
        }

        TextViewCompat.setTextAppearance(bt, R.style.Button);
        // The description text may be null, for example for buttons that are not temperature or
        // humidity buttons.
        bt.setText(button.createButtonText(descriptionValue));

        // Dimmer, jalousie, light switch and window actuators are shown in the active color unless
        // the value starts with "0.00", is "false" or "0", or is empty. For example, "0.50" is
        // active and "0.000" is not.
        if(button.getType().endsWith("Actuators") &&deviceType != null && stateType != null && (DeviceType.getType(deviceType, stateType) == DeviceType.Type.diDIMMER || DeviceType.getType(deviceType, stateType) == DeviceType.Type.jaJALOUSIE || DeviceType.getType(deviceType, stateType) == DeviceType.Type.liLICHTSCHALTER || DeviceType.getType(deviceType, stateType) == DeviceType.Type.feFENSTER)){
            Home24Log.setDebug("HomeButton " + deviceType + ", " + button.getId() + ", " +button.getUrl() + ", " + value);
            if(!value.startsWith("0.00") && !value.equalsIgnoreCase("false") && !value.equals("0") && !value.equals("")){
                bt.setTextColor(ContextCompat.getColor(this, R.color.button_active));
            }
        }

        if(button.getType().endsWith("Variables") && sysVar != null){
            // System variables with type "2" are colored by their value: "1" or "true" is active.
            // Types "20" and "4" show the raw value, and type "16" shows the matching value-list
            // entry.
            if(sysVar.getType().equals("2")){
                if(value.equals("1") || value.equals("true")){
                    bt.setTextColor(ContextCompat.getColor(this, R.color.variable_active));
                }else{
                    bt.setTextColor(ContextCompat.getColor(this, R.color.variable_no_active));
                }
            }else if(sysVar.getType().equals("20") || sysVar.getType().equals("4")){
                bt.setText(button.createButtonText(sysVar.getValue()));
            }else if(sysVar.getType().equals("16")){
                bt.setText(button.createButtonText(sysVar.getValueOfValueList()));
            }
        }

        // Minimum heights match the slot counts used by buildView, so a big button spans a whole
        // column and a medium one spans half.
        if(button.getSize().equals("big")){
            bt.setMinimumHeight(buttonVerticalCount*buttonHeight);
        }else if(button.getSize().equals("medium")){
            bt.setMinimumHeight((buttonVerticalCount/2)*buttonHeight);
        }else{
            bt.setMinimumHeight(buttonHeight);
        }

        bt.setMinimumWidth(buttonWidth);

        // The edit dialog opens on long click only when buttons are not locked. The handler
        // returns true so the long click does not also fire a click.
        if(!lockHomeButtons){
            bt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!GlobalDataPool.runUpdateService && !GlobalDataPool.runManualUpdateService) {
                        homeButtonDialog = new HomeButtonDialog(Home24.this, getApplicationContext());
                        homeButtonDialog.onHomeButtonChangeDialog(button);
                    } else {
                        displayMessage.setMessage(getString(R.string.runningUpdate));
                    }
                    return true;
                }
            });
        }


        // Dispatches on the button type. Exact names are checked first, then the suffix
        // "Actuators". Any type not matched opens Device with the button name and type as extras.
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!GlobalDataPool.runUpdateService && !GlobalDataPool.runManualUpdateService) {
                    if(button.getType().equals("Roomlist")){
                        Intent i = new Intent(Home24.this, Room.class);
                        startActivity(i);
                    } else if(button.getType().equals("Functionlist")){
                        Intent i = new Intent(Home24.this, Function.class);
                        startActivity(i);
                    } else if(button.getType().equals("Favoritelist")){
                        Intent i = new Intent(Home24.this, Favorite.class);
                        startActivity(i);
                    } else if(button.getType().equals("HTML")){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(button.getUrl()));
                        startActivity(browserIntent);
                    } else if(button.getType().equals("WebCam")){
                        openCam(v);
                    } else if(button.getType().equals("Device")){
                        openDevice(v);
                    } else if(button.getType().equals("CcuIp")){
                        openIp(v);
                    } else if(button.getType().equals("VPN")){
                        openVpn(v);
                    } else if(button.getType().equals("SYSTEM_NOTIFICATION")){
                        openSystemMessage(v);
                    } else if(button.getType().equals("SYSTEM_PROTOCOLS")){
                        openSystemProtocol(v);
                    } else if(button.getType().endsWith("Actuators")){
                        Log.d("Home24",button.getUrl() + ", " + stateType + ", " + deviceType + ", " + value);
                        // Dimmers and jalousies open a slider dialog. A TempSqlDevice is built
                        // from the button and the current value is converted by
                        // Convert.getFloatValueToIntString.
                        if(DeviceType.getType(deviceType, stateType) == DeviceType.Type.diDIMMER || DeviceType.getType(deviceType, stateType) == DeviceType.Type.jaJALOUSIE) {
                            if (deviceDilogs == null)
                                deviceDilogs = new DeviceDialogs(Home24.this, ccuConnection);
                            TempSqlDevice dev = new TempSqlDevice(button.getName(), "1", button.getUrl(), stateType, deviceType, "true", "", "", Convert.getFloatValueToIntString(value),false);
                            deviceDilogs.onSlider100Dialog(new HMWithSlider(dev, null, "", ""));
                        }else if (DeviceType.getType(deviceType, stateType) == DeviceType.Type.teTEMPERATURE_AND_HUMIDITY || DeviceType.getType(deviceType, stateType) == DeviceType.Type.klKLIMA || DeviceType.getType(deviceType, stateType) == DeviceType.Type.rtHEIZUNGSTELLER_NEU|| DeviceType.getType(deviceType, stateType) == DeviceType.Type.rtHEIZUNGSTELLER_HMIP || DeviceType.getType(deviceType, stateType) == DeviceType.Type.feFENSTER){
                            String function = DataBaseHelperSDK11.getFunctionFromDatatpointIseID(getApplicationContext(), button.getUrl());
                            Intent myIntent = new Intent(Home24.this, Device.class);
                            myIntent.putExtra("EXTRA_USER_SELECT", function);
                            myIntent.putExtra("EXTRA_USER_CLICK", "Function");
                            startActivity(myIntent);
                        }else{
                            // All other actuators send state "1" with the value read when the view
                            // was built.
                            deviceSendStateHelper.setDeviceState(stateType, deviceType, button.getUrl(), "1", value);
                        }
                    }else if(button.getType().equals("Program")){
                        Log.d("Home24 Home", "Program: " + button.getName() + " ID: " + button.getUrl());
                        try {
                            ccuConnection.runProgram(button.getUrl());
                        } catch (Exception e) {
                            Log.e("Home24 Home",e.getMessage(),e);
                        }
                    }else if(button.getType().equals("Variables")){
                        Log.d("Home24 Home", "Variable: " + button.getName() + " ID: " + button.getUrl());
                        // A type "2" variable is toggled: "1" or "true" sends "0", anything else
                        // sends "1". The value is the one captured when the view was built.
                        if(sysVar.getType().equals("2")){
                            try {
                                if(value.equals("1") || value.equals("true")){
                                    variablen.setVariableState(sysVar.getId() +"","0");
                                }else{
                                    variablen.setVariableState(sysVar.getId() +"","1");
                                }
                            } catch (Exception e) {
                                Log.e("Home24 Home",e.getMessage(),e);
                            }
                        }else if(sysVar.getType().equals("16")){
                            if (deviceDilogs == null)
                                deviceDilogs = new DeviceDialogs(Home24.this, ccuConnection);
                            deviceDilogs.onVariableWertDialog(sysVar.getName(), sysVar.getId() + "");
                        }else if(sysVar.getType().equals("4")){
                            if (deviceDilogs == null)
                                deviceDilogs = new DeviceDialogs(Home24.this, ccuConnection);
                            deviceDilogs.onVariableTextDialog(sysVar.getName(), sysVar.getValue(), sysVar.getId() + "",true);
                        }else if(sysVar.getType().equals("20")){
                            if (deviceDilogs == null)
                                deviceDilogs = new DeviceDialogs(Home24.this, ccuConnection);
                            deviceDilogs.onVariableTextDialog(sysVar.getName(), sysVar.getValue(), sysVar.getId() + "",false);
                        }
                    }else if(button.getType().equals("Apps")){
                        PackageManager pm = getPackageManager();
                        // The button URL is used as a package name. Nothing happens if the package
                        // has no launch intent.
                        Intent appStartIntent = pm.getLaunchIntentForPackage(button.getUrl());
                        if (appStartIntent != null) {
                            startActivity(appStartIntent);
                        }
                    }else if(button.getType().equals("DUMMY")){
                        // Platzhalter-Button ohne Aktion
                    }else if(button.getType().endsWith("EXIT")){
                        App.close(getApplicationContext(), home24SharedPreferences);
                    }else{
                        Intent myIntent = new Intent(Home24.this, Device.class);
                        myIntent.putExtra("EXTRA_USER_SELECT", button.getName());
                        myIntent.putExtra("EXTRA_USER_CLICK", button.getType());
                        startActivity(myIntent);
                    }
                }else{
                    displayMessage.setMessage(getString(R.string.runningUpdate));
                }
            }
        });
        return bt;
    }

    /**
     * Also stores the looked-up view in the static myInfo.
     */
    public void setInfoText(String text){
        myInfo = (TextView) findViewById(R.id.InfoText);
        myInfo.setText(text);
    }

    private void fetchPref(){
        // On API 23 and later, read access to external storage is requested if it is missing. The
        // request does not wait for the answer, and the preferences are read right away.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionHelper23 permissionHelper = new PermissionHelper23(this);
            if (!permissionHelper.checkReadExternalStorage()){
                permissionHelper.setReadExternalStorage(this);
            }
        }

        // The pro check runs before the preferences are refreshed.
        ProVersionUtil.pruefPro(getApplicationContext());
        home24SharedPreferences.refreshSharedPreferences();

        camOnHomeUrl = home24SharedPreferences.getCamOnHomeUrl();
        camOnHomeUser = home24SharedPreferences.getCamOnHomeUser();
        camOnHomePass = home24SharedPreferences.getCamOnHomePass();
        camOnHomeCodec = home24SharedPreferences.getCamOnHomeCodec();
        camOnHomeIsActive = home24SharedPreferences.isCamOnHomeIsActive();
        handOverCamName = home24SharedPreferences.getHandOverCamName();

        lockHomeButtons = home24SharedPreferences.isLockHomeButtons();

        // On the first resume the connection is created here, before onResume's own null check.
        if(ccuConnection == null) ccuConnection = new CcuConnection(getApplicationContext(),GlobalDataPool.CCU_INTERFACE,GlobalDataPool.CONNECT_TIMEOUT);
        ccuConnection.fetchCCUIp();

        fernbedienung = home24SharedPreferences.getFernbedienungsViewType();

        // Marks the app as not exiting each time preferences are loaded.
        App.setOnExit(home24SharedPreferences, false);
    }

    /**
     * Opens the update activity with EXTRA_UPDATE true, but only if the preference asks for an
     * update on app start and no update is running. aktualTime is only logged.
     */
    private void runUpdateOnAppStart(){
        //Check Update
        int aktualTime = home24SharedPreferences.getAktualTime();
        Boolean runUpdate = home24SharedPreferences.isRunUpdateOnAppStart();
        Log.d("Home24", "actual time = " + aktualTime);

        if (!GlobalDataPool.runUpdateService && !GlobalDataPool.runManualUpdateService && runUpdate){
            try {
                Intent i = new Intent(Home24.this, OnUpdate.class);
                i.putExtra("EXTRA_UPDATE",true);
                startActivity(i);
            } catch (Exception e) {
                Log.e("Home24 Home", "Exception UpdateDialog " + e);
            }
        }
    }

    public void checkFirstStart() {
        int versionCode =0;
        int lastVersion = 0;

        // A stored version of 0 means no version was ever saved, which counts as a first start.
        lastVersion = home24SharedPreferences.getAppVersion() ;
        try {
            PackageInfo myPackageInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
            // From API 28 the version code is read through VersionsCode28, otherwise through
            // VersionsCode. If the package lookup fails, versionCode stays 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = VersionsCode28.versionsCode(myPackageInfo);
            }else{
                versionCode = VersionsCode.versionsCode(myPackageInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Home24 Home",e.getMessage(),e);
        }

        Log.d("Home24 Home", lastVersion + " " + versionCode);

        if(lastVersion == 0) {
            home24SharedPreferences.setAppVersion(versionCode);

            String pruefeCcuIp = home24SharedPreferences.getCcuIp();
            String pruefeMH = home24SharedPreferences.getMyHomeId();
            // With neither a CCU IP nor a MyHome id stored, the CCU setup activity opens and the
            // flag makes onResume offer the XML-API update. Otherwise, only the version info
            // dialog is shown.
            if(pruefeCcuIp.length() == 0 && pruefeMH.length() == 0){
                ccuIpWahrLeer = true;
                Intent i = new Intent(this, AddCcuActivity.class);
                startActivity(i);
            }else{
                ccuIpWahrLeer = false;
                if (info == null) info = new VersionsInfo(this);
                info.showDialog();
            }
        }else if(lastVersion < versionCode) { //Print versions manager after updating
            home24SharedPreferences.setAppVersion(versionCode);
            if (info == null) info = new VersionsInfo(this);
            info.showDialog();
        }
    }

    public void showClock(){
        // Hides or shows the whole left column, camera included.
        if(!home24SharedPreferences.isShowClock()) {
            mainTableLayoutLeft.setVisibility(TableLayout.GONE);
        }else {
            mainTableLayoutLeft.setVisibility(TableLayout.VISIBLE);
        }
    }

    /**
     * removeCam runs before a new view is created, because buildView calls this on every resume
     * and broadcast. Without it, camera views would pile up and keep streaming.
     */
    public void createClockOrCam(){
        if(camOnHomeIsActive){
            LinearLayout.LayoutParams cameraViewParams = new LinearLayout.LayoutParams(camWidth, camHeight);
            camLinearLayout.setLayoutParams(cameraViewParams);

            clockLinearLayout.setVisibility(View.GONE);
            camLinearLayout.setVisibility(View.VISIBLE);

            removeCam();
            // MJPEG uses MjpegView. RTSP uses RtspVideoView, started at once, when the URL
            // contains ".sdp", and RtspView otherwise. Any other codec falls back to BitmapView.
            if(camOnHomeCodec.equals("MJPEG")){
                Log.d("Home24 Home", "mjpg");
                mjpegView = new MjpegView(this);
                mjpegView.setSource(this, camOnHomeUrl, camOnHomeUser, camOnHomePass);
                mjpegView.setDisplayMode(MjpegView.SIZE_BEST_FIT);
                mjpegView.showFps(true);
                if(mjpegView != null) camLinearLayout.addView(mjpegView);
            }else if(camOnHomeCodec.equals("RTSP")){
                if(!camOnHomeUrl.contains(".sdp")){
                    bitmapView = new RtspView(this, camOnHomeUrl, camOnHomeUser, camOnHomePass);
                    if(bitmapView != null) camLinearLayout.addView(bitmapView);
                }else{
                    videoView = new RtspVideoView(this, camOnHomeUrl, camOnHomeUser, camOnHomePass);
                    if(videoView != null) {
                        videoView.start();
                        camLinearLayout.addView(videoView);
                    }

                }
            }else{
                bitmapView = new BitmapView(this, camOnHomeUrl, camOnHomeUser, camOnHomePass);
                if(bitmapView != null) camLinearLayout.addView(bitmapView);
            }
        }else{
            clockLinearLayout.setVisibility(View.VISIBLE);
            camLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Errors from the CCU check are only logged.
     */
    public void openIp(View view){
            try {
                ccuConnection.checkCCU();
            }catch (Exception e){Log.e("Home24 Home", "CCU Connection " + e);}
    }

    public void onCreateTestDevice(View view){
        // Existing test devices are deleted before new ones are created.
        TestDevices testDevices = new TestDevices(this,ccuConnection);
        testDevices.deleteTestDevice();
        testDevices.setTestDevice();
    }

    /**
     * openDevice, openSystemMessage, openSystemProtocol and openCam refuse to open while an update
     * service runs, and show the running-update message instead.
     */
    public void openDevice(View view){
        if(!GlobalDataPool.runUpdateService && !GlobalDataPool.runManualUpdateService){
            Intent i = new Intent(this, DeviceList.class);
            startActivity(i);
        }else{
            displayMessage.setMessage(getString(R.string.runningUpdate));
        }
    }

    public void openSystemMessage(View view){
        if(!GlobalDataPool.runUpdateService && !GlobalDataPool.runManualUpdateService){
            Intent i = new Intent(this, SystemNotificationXMLParsing.class);
            startActivity(i);
        }else{
            displayMessage.setMessage(getString(R.string.runningUpdate));
        }
    }

    public void openSystemProtocol(View view){
        if(!GlobalDataPool.runUpdateService && !GlobalDataPool.runManualUpdateService){
            Intent i = new Intent(this, SystemProtocolXMLParsing.class);
            startActivity(i);
        }else{
            displayMessage.setMessage(getString(R.string.runningUpdate));
        }
    }

    public void openCam(View view){
        if(!GlobalDataPool.runUpdateService && !GlobalDataPool.runManualUpdateService){
            Intent i = new Intent(this, CamActivity.class);
            // When the home camera is active, its name is passed on so CamActivity can hand over
            // that camera.
            if(camOnHomeIsActive){
                i.putExtra("handOverCam",true);
                i.putExtra("handOverCamName",handOverCamName);
            }
            startActivity(i);
        }else{
            displayMessage.setMessage(getString(R.string.runningUpdate));
        }
    }

    @SuppressLint("InlinedApi")
	public void openClock(View view){
        try{
            // API 9 and later use the standard set-alarm action. Older versions target the stock
            // alarm clock class by name. A missing activity is only logged.
            if(Build.VERSION.SDK_INT>=9){
                Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
                startActivity(i);
            }else {
                Intent i = new Intent();
                i.setClassName("com.android.alarmclock", "com.android.alarmclock.AlarmClock");
                startActivity(i);
            }
        }catch(Exception e){
            Log.e("Home24 Home","ActivityNotFound: "+e);
        }
    }

    public void openVpn(View view){
        try{
            Intent i = new Intent();
            // Opens the system VPN settings through an action string. If no activity handles it,
            // the exception is logged.
            i.setAction("android.net.vpn.SETTINGS");
            startActivity(i);

        }catch(Exception e){
            Log.e("Home24 Home","ActivityNotFound: "+e);
        }
    }

    public void openService(View view){
        startService();
    }

    /**
     * Each call starts all three services again. The update-state service gets the current
     * ccuConnection.
     */
    private void startService(){
        if(updateStateHelper == null) updateStateHelper = new ServiceUpdateStateHelper(getApplicationContext());
        updateStateHelper.startUpdateState(ccuConnection);

        if(xmlRpcServerHelper == null) xmlRpcServerHelper = new ServiceXMLRPCServerHelper(getApplicationContext());
        xmlRpcServerHelper.startServiceRPCServer();

        if(gongCamServerHelper == null) gongCamServerHelper = new ServiceGongCamServerHelper(getApplicationContext());
        gongCamServerHelper.startService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Both callbacks rebuild the menu, so a change in the settings lock shows the next time
        // the menu opens.
        selectMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        selectMenu(menu);
        return true;
    }

    private void selectMenu(Menu menu){
        // The menu is cleared first, so inflating again does not duplicate its entries.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        if(UnlockSettings.isLocked(getApplicationContext())){
            inflater.inflate(R.menu.unlock_menu, menu);
        }else{
            inflater.inflate(R.menu.menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // While an update runs, every menu item only shows a message. The method always returns
        // true.
        if (!GlobalDataPool.runUpdateService && !GlobalDataPool.runManualUpdateService) {
            switch (item.getItemId()) {
                case R.id.unlockSettings:
                    onUnlockSettingsDialog(this);
                    break;
                case R.id.sysVarXml:
                    Intent i = new Intent(this, SysvarXMLParsing.class);
                    startActivity(i);
                    break;
                case R.id.programXml:
                    Intent i4 = new Intent(this, ProgramXMLParsing.class);
                    startActivity(i4);
                    break;
                // The stateXml entry opens OnUpdate with EXTRA_UPDATE true, while updateAll passes
                // false.
                case R.id.stateXml:
                    try {
                        Intent i5 = new Intent(Home24.this, OnUpdate.class);
                        i5.putExtra("EXTRA_UPDATE", true);
                        startActivity(i5);
                    } catch (Exception e) {
                        Log.e("Home24 Home", "Exception UpdateDialog " + e);
                    }
                    break;
                case R.id.exit:
                    App.close(getApplicationContext(), home24SharedPreferences);
                    break;
                case R.id.addButton:
                    if(lockHomeButtons){
                        displayMessage.setMessage(getResources().getString(R.string.prefLockHomeButtonInfoText));
                    }else{
                        homeButtonDialog = new HomeButtonDialog(this, getApplicationContext());
                        homeButtonDialog.onHomeButtonAddDialog(false, new HomeButton());
                    }
                    break;
                case R.id.preferences:
                    Intent i6 = new Intent(this, Preferences.class);
                    startActivity(i6);
                    break;
                case R.id.dataProtection:
                    Intent i7 = new Intent();
                    i7.setAction(android.content.Intent.ACTION_VIEW)
                            .setData(Uri.parse("http://vendor.example/index.php?page=sites/datenschutz_apps.php"));
                    startActivity(i7);
                    break;
                case R.id.updateAll:
                    Intent i2 = new Intent(this, OnUpdate.class);
                    i2.putExtra("EXTRA_UPDATE", false);
                    startActivity(i2);
                    break;
                case R.id.prefConnection:
                    Intent i8 = new Intent(this, CcuSettings.class);
                    startActivity(i8);
                    break;
                case R.id.prefButton:
                    Intent i9 = new Intent(this,ButtonPref.class);
                    startActivity(i9);
                    break;
                case R.id.prefUpdate:
                    Intent i11 = new Intent(this, XMLPref.class);
                    startActivity(i11);
                    break;
                case R.id.prefCam:
                    Intent i12 = new Intent(this, CamSettings.class);
                    startActivity(i12);
                    break;
                case R.id.devices:
                    Intent i13 = new Intent(this, DeviceList.class);
                    startActivity(i13);
                    break;
                case R.id.prefBackup:
                    Intent i99 = new Intent(this, Backup.class);
                    startActivity(i99);
                    break;
                case R.id.prefPro:
                    Intent i3 = new Intent(this, ProVersionActivity.class);
                    startActivity(i3);
                    break;
                case R.id.prefInfo:
                    if (info == null) info = new VersionsInfo(this);
                    info.showDialog();
                    break;
            }
        } else {
            Home24Log.setDebug("Run UpdateService: " + GlobalDataPool.runUpdateService + "Run manu Update: " + GlobalDataPool.runManualUpdateService);
            displayMessage.setMessage(getString(R.string.runningUpdate));
        }
        return true;
    }

    /**
     * The dialog closes whether or not the password is right. A correct one unlocks the settings,
     * a wrong one shows a message.
     */
    protected void onUnlockSettingsDialog(Context context) {
        myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.dialog_unlock_settings);
        myDialog.setTitle(getResources().getString(R.string.pref_unlock_settings_deactivate));

        final EditText editText = (EditText) myDialog.findViewById(R.id.unlockSettingsEditText);
        Button buttonOk = (Button) myDialog.findViewById(R.id.unlockSettingsOk);
        buttonOk.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = editText.getText().toString();
                if (UnlockSettings.passwordIsCerrect(context, pass)) {
                    UnlockSettings.setUnlocked(getApplicationContext());
                    myDialog.cancel();
                }else{
                    myDialog.cancel();
                    displayMessage.setMessage(context.getResources().getString(R.string.passwordIncorrect));
                }
            }
        });
        Button buttonExit = (Button) myDialog.findViewById(R.id.unlockSettingsExit);
        buttonExit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
            }
        });

        myDialog.show();
    }

    /**
     * Offers the XML-API update after first setup. OK starts OnUpdate with EXTRA_UPDATE false and
     * Exit only closes. Both clear ccuIpWahrLeer.
     */
    private void onInsertDBDialog(int id){
        myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.dialog_fernbedienung);
        myDialog.setTitle("XML-API-Update");

        TextView textView = (TextView) myDialog.findViewById(R.id.TextFernbedienung);
        textView.setText(R.string.attention);

        Button buttonOk = (Button) myDialog.findViewById(R.id.ButtonOK);
        buttonOk.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
                ccuIpWahrLeer = false;
                Intent i = new Intent(Home24.this, OnUpdate.class);
                i.putExtra("EXTRA_UPDATE", false);
                startActivity(i);
            }
        });
        Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
        buttonExit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
                ccuIpWahrLeer = false;
            }
        });
        myDialog.show();
    }

    /**
     * Shows the VPN button when the preference is set and hides it otherwise, then returns the
     * preference value.
     */
    public boolean pruefVpn(){
        boolean vpn = home24SharedPreferences.isShowVPN();
        Button vpnButton = (Button) findViewById(R.id.VPN);
        if(vpn){
            vpnButton.setVisibility(Button.VISIBLE);
            vpnButton.setText("VPN");
        }else{
            vpnButton.setVisibility(Button.GONE);
        }
        return vpn;
    }

    /**
     * RtspView streams are closed before removal, and the MJPEG and video views are stopped. The
     * fields keep their references. Any error is logged so that pausing still completes.
     */
    private void removeCam(){
        try{
            if(bitmapView != null){
                if(bitmapView instanceof RtspView)
                    ((RtspView) bitmapView).close();
                camLinearLayout.removeView(bitmapView);
            }
            if(mjpegView != null){
                mjpegView.stopPlayback();
                camLinearLayout.removeView(mjpegView);
            }
            if(videoView != null){
                videoView.stopPlayback();
                camLinearLayout.removeView(videoView);
            }
        }catch(Exception e){
            Log.e("Home24", "Remove Cam " + e);
        }
    }

    /**
     * Height for a 4:3 picture, for example 640 gives (int)(640/1.3333) = 480.
     */
    public static int getCamHeight(int width){return (int)(width/ 1.3333);}

    private void startDialogs(){
        if(home24SharedPreferences.isCcuSelectionOnStartDialog()){
            onCCUSelectionDialog(getApplicationContext());
        }else{
            runUpdateOnAppStart();
        }
    }

    //Dialog ---------------------------------------------------------------------------------------

    protected void onCCUSelectionDialog(Context context) {
        myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.dialog_ccu_select);
        myDialog.setTitle(getResources().getString(R.string.ccu_selection_dialog));

        // Fills ccuList from the database and stores the count the call returns in
        // GlobalDataPool.countCcu.
        GlobalDataPool.countCcu = DataBaseHelperSDK11.getCcu(this,ccuList);

        final ListView myListView = (ListView) myDialog.findViewById(R.id.ccuSelectDialogListView);
        try {
            if (myAdapter == null) {
                myAdapter = new ArrayAdapter<>(this, R.layout.ccu_row, R.id.RowCcuTextView, ccuList.getStringNameList());
                myListView.setAdapter(myAdapter);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            Log.e("Home24", "Device list is null " + e);
        }

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Picking a row stores that CCU as the connection and closes the dialog. onResume
                // is then called directly, so preferences, the connection and the view reload for
                // the new CCU before the update on start runs.
                CcuModel ccu = ccuList.getCcuList().get(position);
                home24SharedPreferences.setCcuConnection(ccu);
                myDialog.cancel();
                onResume();
                displayMessage.setMessage(new StringBuilder().append(getString(R.string.active)).append(" CCU: " ).append(ccu.getName()).toString());
                runUpdateOnAppStart();
            }
        });

        myDialog = DialogHelper.autoClose(myDialog);
        myDialog.show();
    }
}
