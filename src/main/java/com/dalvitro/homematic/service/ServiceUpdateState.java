/*
 * A foreground service pulls system variables, programs and states from the CCU on a timer and
 * stores them in the local database. onCreate loads the CCU address and interval through
 * initialization. It starts runTimer only when the address is longer than seven characters, the
 * interval is above 1000 ms and the exit flag is off. Each tick runs one update on a new thread.
 * On success, the tick posts a notification update and two broadcasts to the main thread.
 */
package com.dalvitro.homematic.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.StatusMeldung;
import com.dalvitro.homematic.dao.DAOHelper;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.homematic.xml.Parser;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceUpdateState extends Service {
	public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.dalvitro.homematic.service.ServiceUpdateState";
	public static Timer myTimer;
	public static String ccuIp = "";
	public static Handler myHandler = null;
	private StatusMeldung meldung;

	private Context context;
	private Parser parser;
	private CcuConnection ccuConnection;

	Home24SharedPreferences home24SharedPreferences;
	/**
	 * The update thread writes this and the posted main-thread runnable reads it. It is reset to
	 * false at the start of each tick, so a failed tick sends no broadcasts.
	 */
	private boolean updateOK = false;
	/**
	 * Update interval in ms, used as both the timer's delay and its period. A value of 1000 makes
	 * the next tick stop the service.
	 */
	static long aktualTime = 0;
	private boolean onExit = false;
	private Thread updateThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void runForeground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // since android 8
			meldung.createForegroundServiceNotifi(getResources().getString(R.string.app_servicestate),"Service is running");
			startForeground(StatusMeldung.MELDUNG_ID, meldung.getMyNotification());
			
		}
	}
	
	@Override
	public void onCreate() {
		Log.i("Home24", "Start service ServiceUpdateState");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			MyStrictMode.setStricteMode();
		}
		super.onCreate();
		context = this;
		meldung = new StatusMeldung(context, "Home24", "com.dalvitro.homematic", Home24.class);
		runForeground();
		initialization();
		if (ccuIp.length() > 7 && aktualTime > 1000L && !onExit) {
			runTimer();
		}
	}

	/**
	 * Recreates the handler, and also the connection if stop cleared it, then reloads the address,
	 * CCU id, exit flag and interval. A tick calls this again when the stored interval has
	 * changed.
	 */
	private void initialization() {
		myHandler = new Handler(Looper.getMainLooper());
		
		if (home24SharedPreferences == null) {
			home24SharedPreferences = new Home24SharedPreferences(context);
		}
		if (ccuConnection == null) {
			ccuConnection = new CcuConnection(context, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}
		ccuIp = ccuConnection.fetchCCUIp();
		DAOHelper.CCU_ID = ccuConnection.getCCUId();
		onExit = home24SharedPreferences.isOnExit();
		aktualTime = home24SharedPreferences.getAktualTime();
		Log.i("Home24", "Start service ServiceUpdateState2");
	}
	
	/**
	 * scheduleAtFixedRate rejects a period of zero or less. The resulting IllegalArgumentException
	 * is caught below and logged, and no tick is scheduled.
	 */
	private void runTimer() {
		try {
			if (myTimer == null) {
				myTimer = new Timer();
			}
			
			myTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() { 
					if (updateThread != null && updateThread.isAlive()) return;	// the last update still runs: no second one beside it
					(updateThread = new Thread(new Runnable() {
						@Override
						public void run() {
							
							// Ticks do nothing while a manual update runs or the user is in the
							// preferences.
							if (!GlobalDataPool.runManualUpdateService && !GlobalDataPool.userIsInPreferences) {
								updateOK = false;
									Log.i("Home24", "start auto update "+ServiceUpdateState.aktualTime);
									if(ServiceUpdateState.aktualTime == 1000){
										Log.i("Home24", "stop auto update "+ServiceUpdateState.aktualTime);
										ServiceUpdateState.this.stopSelf(); return;
									} else {
										// Example: the stored interval changes from 60000 to 1000.
										// stop cancels this timer, initialization reads 1000, and
										// runTimer schedules a new timer at 1000 ms. Its next tick
										// reaches the check above and stops the service, while
										// this tick still goes on to update.
										if(ServiceUpdateState.aktualTime != home24SharedPreferences.getAktualTime()){
											Log.i("Home24", "restart auto update "+ServiceUpdateState.aktualTime);
											stop();
											initialization();
											runTimer();
										}
									}
									try {
										ServiceUpdateState.ccuIp = ccuConnection.fetchCCUIp();
										// updateState runs only when checkCCUTask reports success;
										// otherwise the error notification is shown.
										if (ccuConnection.checkCCUTask()) {
											meldung.createUpdateOnUpdate();
											updateState(ccuIp);
										}else {
											meldung.createUpdateError();
											updateOK = false;
										}
									} catch (NullPointerException e) {
										meldung.createUpdateError();
										updateOK = false;
									} catch (Exception e) {
										meldung.createUpdateError();
										updateOK = false;
									} finally {
										try {
											// Posting to the main looper runs the notification and
											// broadcasts on the UI thread. If stop has cleared
											// myHandler meanwhile, the exception is only logged.
											myHandler.post(new Runnable() {
												@Override
												public void run() {
													if (updateOK) {
														meldung.createUpdateFinally(true, false);
														GlobalDataPool.lastUpdateTime = meldung.getLastUpdateTime();

														Intent broadcastIntent = new Intent();
														broadcastIntent.setAction("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
														sendBroadcast(broadcastIntent);
														
														Intent broadcastIntentWidget = new Intent();
														broadcastIntentWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
														sendBroadcast(broadcastIntentWidget);
													}
												}
											});
										} catch (Exception e) {
											Log.e("Home24", e.getMessage(), e);
										}
									}
							}
						}// run
					})).start(); 
				} // Timer
			}, aktualTime, aktualTime);
		} catch (RuntimeException e) {
             Home24Log.setError(e);
	       } catch(Exception e) {
	    	   Home24Log.setError(e);
	       }
	}

	/**
	 * Cancelling the timer keeps new ticks from starting, but a tick thread that is already
	 * running still finishes.
	 */
	private void stop() {
		if (this.parser != null) {
			this.parser.close();
			this.parser = null;
		}
		if (this.ccuConnection != null) {
			this.ccuConnection = null;
		}
		if(myHandler != null){
			myHandler = null;
		}
		if (this.home24SharedPreferences != null) {
			this.home24SharedPreferences = null;
		}
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
		if (this.meldung != null) {
			this.meldung.clearMeldung();
		}
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	/**
	 * Reads the three lists in a fixed order through one parser and writes each to the database
	 * before the next. updateOK becomes true only if all three succeed. runUpdateService is set
	 * for the length of the run and is reset in finally, even on failure.
	 */
	private void updateState(String aktuellIP) {
		if ((!GlobalDataPool.runManualUpdateService) && !GlobalDataPool.userIsInPreferences) {
			GlobalDataPool.runUpdateService = true;
			Home24Log.setDebug("Set Run UpdateService: "+ GlobalDataPool.runUpdateService);
			try {
				if (this.parser == null) {
					this.parser = new Parser(context);
				}
				this.parser.setParser("sysvarlist", ccuConnection);
				DataBaseHelperSDK11.insertAndUpdateSysVar(ServiceUpdateState.this.context, true,
						this.parser.getXmlApiValuesList(), "Home24", "com.dalvitro.homematic", Home24.class);
				this.parser.setParser("programlist", ccuConnection);
				DataBaseHelperSDK11.insertAndUpdateProgram(ServiceUpdateState.this.context, true,
						this.parser.getXmlApiValuesList());
				this.parser.setParser("statelist", ccuConnection);
				DataBaseHelperSDK11.insertAndUpdateState(ServiceUpdateState.this.context, true,
						this.parser.getXmlApiValuesList());
				updateOK = true;
			} catch (Exception e2) {
				Home24Log.setError(e2);
				updateOK = false;
			}finally {
				GlobalDataPool.runUpdateService = false;
			}
		}
	}
}
