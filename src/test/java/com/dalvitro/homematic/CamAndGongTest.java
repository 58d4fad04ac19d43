package com.dalvitro.homematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.dalvitro.camera.BitmapView;
import com.dalvitro.camera.CamModel;
import com.dalvitro.camera.MjpegView;
import com.dalvitro.camera.RtspVideoView;
import com.dalvitro.camera.RtspView;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.service.ServiceGongCamServerHelper;
import com.dalvitro.homematic.service.ServiceGongCamera;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.camera.CameraStandIn;

/**
 * The camera screen on the stand-in camera, the view each codec gets, and the door gong on port 51003.
 */
@RunWith(RobolectricTestRunner.class)
public class CamAndGongTest {

	/** How the Robolectric canvas records a 320x240 frame drawn best fit into 400x300 */
	private static final String FRAME = "at (0,0) with height=300 and width=400";

	private Context ctx;
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		camera = new CameraStandIn(0, "admin", "secret");
		camera.start();
	}

	@After
	public void tearDown() {
		camera.stop();
	}

	/** The MJPEG camera shows the stand-in's frames; a tap on the list switches to the snapshot camera. */
	@Test
	public void camScreenShowsFramesAndSwitchesCameras() throws Exception {
		addCam("Garten", url("/video.mjpg"), "MJPEG", "secret");
		addCam("Einfahrt", url("/snapshot.jpg"), "JPEG", "secret");
		CamActivity screen = Robolectric.buildActivity(CamActivity.class).setup().get();
		LinearLayout stream = screen.findViewById(R.id.camLinearLayout2);

		assertTrue(stream.getChildAt(0) instanceof MjpegView);
		assertTrue(waitForDrawn(stream.getChildAt(0), "fps").contains(FRAME));

		shadowOf((ListView) screen.findViewById(R.id.camListView1)).performItemClick(1);
		assertEquals(1, stream.getChildCount());
		assertTrue(stream.getChildAt(0) instanceof BitmapView);
		assertTrue(waitForDrawn(stream.getChildAt(0), FRAME).contains(FRAME));
	}

	/** A tap on a row still shown for a camera deleted meanwhile changes nothing. */
	@Test
	public void tapOnTheRowOfADeletedCameraChangesNothing() throws Exception {
		addCam("Garten", url("/video.mjpg"), "MJPEG", "secret");
		addCam("Einfahrt", url("/snapshot.jpg"), "JPEG", "secret");
		ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.camListView1);
		DataBaseHelperSDK11.deleteCam(ctx, 2);
		controller.pause().resume();
		list.performItemClick(null, 1, 1);
		assertTrue(((LinearLayout) controller.get().findViewById(R.id.camLinearLayout2)).getChildAt(0) instanceof MjpegView);
		controller.pause().stop().destroy();
	}

	/** JPEG, MJPEG, RTSP and RTSP ".sdp" each get their view; a refused password is shown (JPEG and MJPEG); RTSP URLs reach the player. */
	@Test
	public void codecChoosesTheViewAndWrongPasswordShowsTheError() throws Exception {
		addCam("Tor", url("/snapshot.jpg"), "JPEG", "falsch");
		addCam("Garten", url("/video.mjpg"), "MJPEG", "falsch");
		addCam("Hof", "rtsp://127.0.0.1:8554/live", "RTSP", "secret");
		addCam("Hof SDP", "rtsp://127.0.0.1:8554/live.sdp", "RTSP", "secret");
		DataSource rtsp = DataSource.toDataSource("rtsp://admin:secret@127.0.0.1:8554/live");
		ShadowMediaPlayer.addMediaInfo(rtsp, new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		CamActivity screen = Robolectric.buildActivity(CamActivity.class).setup().get();
		LinearLayout stream = screen.findViewById(R.id.camLinearLayout2);
		ListView list = screen.findViewById(R.id.camListView1);

		assertTrue(stream.getChildAt(0) instanceof BitmapView);
		assertTrue(waitForDrawn(stream.getChildAt(0), "401").contains("Kamera Fehler: HTTP 401"));
		shadowOf(list).performItemClick(1);
		assertTrue(stream.getChildAt(0) instanceof MjpegView);
		assertTrue(waitForDrawn(stream.getChildAt(0), "401").contains("Kamera Fehler: HTTP 401"));
		shadowOf(list).performItemClick(2);
		assertTrue(stream.getChildAt(0) instanceof RtspView);
		assertEquals(rtsp, player[0].getDataSource());
		shadowOf(list).performItemClick(3);
		assertTrue(stream.getChildAt(0) instanceof RtspVideoView);
		assertEquals("rtsp://admin:secret@127.0.0.1:8554/live.sdp", shadowOf((VideoView) stream.getChildAt(0)).getVideoURIString());
		assertEquals(1, stream.getChildCount());
	}

	/** The camera marked for the home screen shows its frames there in place of the clock. */
	@Test
	public void homeScreenShowsTheChosenCamera() throws Exception {
		new CamSettingsUtil(ctx).saveCam(new CamModel(1, "Garten", url("/video.mjpg"), CamModel.Codec.MJPEG, "admin", "secret", true));
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ccuIp", "127.0.0.1:1").putInt("APP_VERSIONS_CODE", 1).commit();
		Home24 home = Robolectric.buildActivity(Home24.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.MainLinearLayoutClock).getVisibility());
		View panel = ((LinearLayout) home.findViewById(R.id.MainLinearLayoutCam)).getChildAt(0);
		assertTrue(waitForDrawn(panel, "fps").contains(FRAME));
	}

	/** Door gong: with the gong on, a request on 51003 opens CamActivity on the named camera; close and homescreen do theirs. */
	@Test
	public void gongOpensTheNamedCameraClosesAndGoesHome() throws Exception {
		addCam("Einfahrt", url("/snapshot.jpg"), "JPEG", "secret");
		addCam("Haustür", url("/video.mjpg"), "MJPEG", "secret");
		new CamSettingsUtil(ctx).setGongCam(true);
		Fixture.wifi(ctx);
		// the gong is ignored while a settings screen is open (a flag other tests may leave set)
		GlobalDataPool.userIsInPreferences = false;
		new ServiceGongCamServerHelper(ctx).startService();
		ServiceController<ServiceGongCamera> service = Robolectric.buildService(ServiceGongCamera.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();

		assertEquals("Request from Home24 GET /camname=Haust%C3%BCr HTTP/1.1", gong("GET /camname=Haust%C3%BCr HTTP/1.1"));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class, open).setup();
		LinearLayout stream = controller.get().findViewById(R.id.camLinearLayout2);
		assertTrue(stream.getChildAt(0) instanceof MjpegView);

		gong("GET /?camname=close HTTP/1.1");
		Intent close = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// singleTop: the running screen gets the intent between pause and resume
		controller.pause().newIntent(close).resume();
		assertTrue(controller.get().isFinishing());

		gong("GET /camname=homescreen HTTP/1.1");
		assertEquals(Home24.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// a caller that drops its connection before the request line ends only that connection
		try (Socket dropped = new Socket("127.0.0.1", 51003)) {
			dropped.setSoLinger(true, 0);	// closed with a reset
		}
		assertEquals("Request from Home24 GET / HTTP/1.1", gong("GET / HTTP/1.1"));

		// switched off, the service stops and soon no longer listens (its thread leaves accept); switched on again, it listens anew
		service.destroy();
		Fixture.waitFor(() -> !reachable());
		Robolectric.buildService(ServiceGongCamera.class).create();
		assertEquals("Request from Home24 GET /camname=homescreen HTTP/1.1", gong("GET /camname=homescreen HTTP/1.1"));
	}

	/** The name after "camname=" ends at "?" or "HTTP"; %20, %7C and the German letters are decoded. */
	@Test
	public void gongRequestNameIsCutAndDecoded() throws Exception {
		Method getCamName = ServiceGongCamera.class.getDeclaredMethod("getCamName", String.class);
		getCamName.setAccessible(true);
		assertEquals("Tür Süd", getCamName.invoke(null, "GET /camname=T%C3%BCr%20S%C3%BCd HTTP/1.1"));
		assertEquals("Hof|Straße", getCamName.invoke(null, "GET /camname=Hof%7CStra%C3%9Fe?x=1 HTTP/1.1"));
		assertEquals("Garten", getCamName.invoke(null, "GET /camname=Garten http/1.0"));
	}

	private String url(String path) {
		return "http://127.0.0.1:" + camera.getPort() + path;
	}

	/** Stores a camera as the camera dialog does. */
	private void addCam(String name, String url, String codec, String pass) {
		CamSettingsUtil util = new CamSettingsUtil(ctx);
		CamModel cam = util.createNewCam();
		cam.setName(name);
		cam.setUrl(url);
		cam.setCodec(codec);
		cam.setUser("admin");
		cam.setPass(pass);
		util.saveCam(cam);
	}

	/** Sends one request line to the gong service, returns its reply and lets the broadcast arrive. */
	private static String gong(String line) throws Exception {
		// the service's server thread may still be starting
		Fixture.waitFor(CamAndGongTest::reachable);
		try (Socket socket = new Socket("127.0.0.1", 51003)) {
			socket.setSoTimeout(10000);
			socket.getOutputStream().write((line + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			shadowOf(Looper.getMainLooper()).idle();
			return reply;
		}
	}

	private static boolean reachable() {
		try (Socket socket = new Socket("127.0.0.1", 51003)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** Draws the view until its drawing (bitmaps and texts) holds the wanted text; returns that drawing. */
	private static String waitForDrawn(View view, String wanted) throws Exception {
		String[] drawn = { "" };
		Fixture.waitFor(() -> {
			Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
			view.layout(0, 0, 400, 300);
			view.draw(canvas);
			ShadowCanvas shadow = shadowOf(canvas);
			StringBuilder text = new StringBuilder(shadow.getDescription());
			for (int t = 0; t < shadow.getTextHistoryCount(); t++)
				text.append('\n').append(shadow.getDrawnTextEvent(t).text);
			drawn[0] = text.toString();
			return drawn[0].contains(wanted);
		});
		return drawn[0];
	}
}
