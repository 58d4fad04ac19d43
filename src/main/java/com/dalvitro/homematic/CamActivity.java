/*
 * Shows one camera stream at a time, picked from a camera list loaded from the database. onResume
 * either finishes, when the EXIT extra was set, or runs buildView, which fills the list, wires row
 * clicks and opens the remembered or handed-over camera through showCam. showCam chooses a view by
 * codec: MjpegView for MJPEG, RtspView for RTSP URLs without ".sdp", RtspVideoView for ".sdp"
 * URLs, and BitmapView for anything else. removeCam stops and detaches whichever of the three view
 * fields is set. It runs before every showCam and on pause, destroy, back and menu actions, so a
 * new view never stacks on an old one.
 */
package com.dalvitro.homematic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalvitro.camera.BitmapView;
import com.dalvitro.camera.CamList;
import com.dalvitro.camera.CamModel;
import com.dalvitro.camera.CameraSettings;
import com.dalvitro.camera.MjpegView;
import com.dalvitro.camera.RtspVideoView;
import com.dalvitro.camera.RtspView;
import com.dalvitro.helper.FullScreen;
import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyActivityManager;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.preferences.CamSettings;
import com.dalvitro.homematic.preferences.UnlockSettings;
import com.dalvitro.homematic.util.AppBackground;
import com.dalvitro.homematic.util.Home24SharedPreferences;

public class CamActivity extends Activity {  
	
	/**
	 * Static, so shared by every instance and read again on each resume. When true, buildView
	 * opens cameras by handOverCamName instead of the clicked position, and a list click clears
	 * it.
	 */
	public static Boolean handOverCam = false;
	public static String handOverCamName = "";
	public static Boolean exit = false;
	
	/**
	 * Holds either an RtspView or a BitmapView; removeCam checks the runtime type so that only the
	 * RTSP view gets closed.
	 */
	private SurfaceView bitmapView;
	
	private AppBackground appBackground;
	
	private CamList camList;
	private CamModel selectedCam;
	
   	private LinearLayout camLinearLayout = null;
   	private ListView myListView = null;
	private ArrayAdapter<String> myAdapter = null;
	private MjpegView mjpegView = null;
	private VideoView videoView = null;
	/**
	 * Kept across resumes so that returning to the activity reopens the same camera; buildView
	 * resets it to 0 when the list has become shorter.
	 */
	private int clickPosition = 0;
	private ImageView camIcon = null;

	private Home24SharedPreferences home24SharedPreferences;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT >= 9)
    		MyStrictMode.setStricteMode();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam);
		// Registers this instance in the App static field.
		App.cam = this;
		camList = new CamList();
		MyActionBar.setActionBar(this, true);
		home24SharedPreferences = new Home24SharedPreferences(this);
		appBackground = new AppBackground(getApplicationContext(), "com.dalvitro.homematic", home24SharedPreferences);
        // The three extras are read only here, when the activity is created; onResume then acts on
        // the stored values.
        exit = getIntent().getBooleanExtra("EXIT", false);
        handOverCam = getIntent().getBooleanExtra("handOverCam", false);
        handOverCamName = getIntent().getStringExtra("handOverCamName");
		camLinearLayout = (LinearLayout) findViewById(R.id.camLinearLayout2);
		camIcon = (ImageView) findViewById(R.id.camImageViewNoCam);
    }
    
    @Override 
    protected void onResume() { 
        super.onResume();
		MyActivityManager.setActive(CamActivity.class);
		LinearLayout ll = (LinearLayout) findViewById(R.id.camLinearLayout1);
		appBackground.setBackground(ll, false);
        FullScreen.setOverPreferences(this, this);
        Log.d("Home24 GongCam", "close "+exit);
        // With EXIT set, the activity closes on its first resume without loading any camera.
        if(exit) {
        	finish();
        } else {
        	buildView();
        }
    }
    
    @Override 
    protected void onDestroy() { 
        super.onDestroy();
        MyActivityManager.setUnactiv(CamActivity.class);
        removeCam();
        camLinearLayout.removeAllViews();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		MyActivityManager.setUnactiv(CamActivity.class);
		// Releases the stream every time the activity leaves the foreground; onResume rebuilds it
		// through buildView.
		removeCam();
		camLinearLayout.removeAllViews();
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Only the first back event of a key press stops the stream and finishes; auto-repeat
        // events of a held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			MyActivityManager.setUnactiv(CamActivity.class);
     		removeCam();
            finish();
     		return true;
        } 
         return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
		// The camera menu is inflated only when settings are unlocked; true is returned either
		// way.
		if(!UnlockSettings.isLocked(
				getApplicationContext()))
		        inflater.inflate(R.menu.cam_menu, menu);
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
		    removeCam();
        	finish();
        	break;
        case R.id.CamMenuPref:
		    // Stops the stream before the settings screen opens; on return, onResume reloads the
		    // cameras from the database, so edits take effect.
		    removeCam();
	        Intent i = new Intent(this, CamSettings.class);
			startActivity(i);
        	break;
        }
        return true;
    }
	
	private void buildView() {
		camIcon.setVisibility(View.GONE);
		DataBaseHelperSDK11.getCam(this, camList, "com.dalvitro.homematic");
		myListView = (ListView) findViewById(R.id.camListView1);
		try {
			// The adapter is created once over the name list; later resumes only call
			// notifyDataSetChanged on it.
			if(myAdapter == null) {
				myAdapter = new ArrayAdapter<String>(this, R.layout.cam_row, R.id.CamTextView1, camList.getStringNameList());
				myListView.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e("Home24",e.getMessage(), e);
		}
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickPosition = position;
				handOverCam = false;
	       		// Guards against a click on a row past the end of camList.
	       		if(camList.size() > clickPosition) {
				  selectedCam = camList.get(clickPosition);
				  showCam(selectedCam);
	       		}
			}
		});
		try {
			if(camList != null) {
				
				// Example: clickPosition 3 with only 2 cameras becomes 0. If get then throws
				// IndexOutOfBoundsException, for example on an empty list, the no-camera icon is
				// shown instead.
				if(camList.size() <= clickPosition) clickPosition = 0;

				// In hand-over mode every camera with the given name is opened, and the default
				// selection is skipped. Each showCam first removes the previous view, so only the
				// last match stays visible.
				if(handOverCam) {
					// Reset so that the next normal resume starts from the first camera.
					clickPosition = 0;
					for(CamModel gongCam : camList.camList) {
						if(handOverCamName.equals(gongCam.getName())) {
							showCam(gongCam);
						}
					}
					return;				
				}
				
				selectedCam = camList.get(clickPosition);
				showCam(selectedCam);
			} else {
				camIcon.setVisibility(View.VISIBLE);
			}
		} catch(IndexOutOfBoundsException e) {
			camIcon.setVisibility(View.VISIBLE);
		} catch(Exception e) {
			Log.e("Home24",e.getMessage(), e);
			camIcon.setVisibility(View.VISIBLE);
	      	// Any other failure is logged, and then the no-camera icon and the runningUpdate
	      	// message are shown.
	      	Toast.makeText(this,CamActivity.this.getString(R.string.runningUpdate),Toast.LENGTH_LONG).show();
		}
	}
	
	private void showCam(CamModel camModel) {
		// Always tears down the current view first, so switching cameras never leaves two streams
		// attached.
		removeCam();
		// Sets a static timeout field on CameraSettings before each view is built, so it applies
		// to every view that reads it.
		CameraSettings.CONNECT_TIMEOUT = 6000;
		// The model's codec is compared with the code the model gives for the name "MJPEG", then
		// for "RTSP"; any other codec is loaded as a still image.
		if(camModel.getCodec() == camModel.getCodec("MJPEG")) {
			Log.d("Home24","MJPEG "+camModel.getUrl());
		    mjpegView = new MjpegView(this);
		    mjpegView.setSource(getApplicationContext(), camModel.getUrl(), camModel.getUser(), camModel.getPass());
		    mjpegView.setDisplayMode(MjpegView.SIZE_BEST_FIT);
		    mjpegView.showFps(true);
		    if(mjpegView != null) {
			    camLinearLayout.addView(mjpegView);
		    } else {
				Log.d("Home24","MJPEG is null");
		    }
		} else if (camModel.getCodec() == camModel.getCodec("RTSP")) {
			Log.d("Home24","RTSP "+camModel.getUrl());
			// RTSP URLs containing ".sdp" go to RtspVideoView; all others go to an RtspView drawn
			// on a SurfaceView.
			if(!camModel.getUrl().contains(".sdp")) {
				bitmapView = new RtspView(this, camModel.getUrl(), camModel.getUser(), camModel.getPass());
				if(bitmapView != null) {
					Log.d("Home24","RTSP Start");
				    camLinearLayout.addView(bitmapView);
			    } else {
				    Log.d("Home24","RTSP is null");
				}
			} else {
				videoView = new RtspVideoView(this, camModel.getUrl(), camModel.getUser(), camModel.getPass());
				// Playback is started before the view is added to the layout, and the isPlaying
				// result is only logged.
				videoView.start();
				if(videoView.isPlaying()){
					Log.d("Home24","ja");
				} else {
					Log.d("Home24","nein");
				}
				if(videoView != null) {
					Log.d("Home24","RTSP SDP Start");
				    camLinearLayout.addView(videoView);
				} else {
				    Log.d("Home24","RTSP SDP is null");
				}
			}
		} else {
			Log.d("Home24","JPG "+camModel.getUrl());
			bitmapView = new BitmapView(this, camModel.getUrl(), camModel.getUser(), camModel.getPass());
			if(bitmapView != null) {
			    camLinearLayout.addView(bitmapView);
		    } else {
			    Log.d("Home24","JPG is null");
			}
		}
	}

	/**
	 * Each field is stopped, detached and set to null, so a second call, such as back followed by
	 * onPause, does nothing. Exceptions are logged rather than thrown, so the lifecycle callbacks
	 * that call this still complete.
	 */
	private void removeCam() {
		try {
	  	  if(mjpegView != null) {
			  mjpegView.stopPlayback();
			  camLinearLayout.removeView(mjpegView);
			  mjpegView = null;
		  }
		  if(bitmapView != null) {
			  if(bitmapView instanceof RtspView) {
				  ((RtspView) bitmapView).close();
			  }
			  camLinearLayout.removeView(bitmapView);
			  bitmapView = null;
		  }
		  if(videoView != null) {
			  videoView.stopPlayback();
			  camLinearLayout.removeView(videoView);
			  videoView = null;
		  }
		} catch (Exception e) {
			Log.e("Home24", "Remove Cam "+e);
		}
	}

}
