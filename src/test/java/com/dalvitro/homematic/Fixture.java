package com.dalvitro.homematic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.dao.DAOHelper;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.homematic.util.ProVersionUtil;
import com.dalvitro.homematic.xml.XMLAPIUpdate;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ccu.CcuStandIn;

/**
 * What the tests share: the stand-in CCU as the active CCU, waiting for the app's background work,
 * the pro unlock, Wi-Fi, and reading the screens and the stand-in.
 */
public final class Fixture {

	private Fixture() {
	}

	/** Starts the stand-in CCU (HTTP on a free port, XML-RPC on these ports, 0 = free) and makes it the active CCU 1. */
	public static CcuStandIn startCcu(Context context, int wiredPort, int rfPort) throws Exception {
		CcuStandIn ccu = new CcuStandIn(0, wiredPort, rfPort, "127.0.0.1", new File("stubs/ccu/home"));
		ccu.start();
		new Home24SharedPreferences(context).setCcuConnection(new CcuModel(1, "CCU", "127.0.0.1:" + ccu.getHttpPort(),
				"", "", "", "", "", false, false));
		DAOHelper.CCU_ID = 1;
		return ccu;
	}

	/** Loads every list of the active CCU into the database, as the full update does. */
	public static void loadCcu(Context context) {
		CcuConnection connection = new CcuConnection(context, GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		connection.fetchCCUIp();
		XMLAPIUpdate update = new XMLAPIUpdate(context, connection);
		update.updateDevicelist();
		update.updateStatelist(false);
		update.updateRoomlist();
		update.updateFunctionlist();
		update.updateFavoritelist();
		update.updateProgramms(false);
		update.updateSysvarlist(false);
		update.close();
	}

	/** An attribute of the element with key="id" in one XML-API list of the stand-in CCU, "" when it has none. */
	public static String ccuAttr(CcuStandIn ccu, String list, String key, String id, String attr) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + ccu.getHttpPort() + "/addons/xmlapi/" + list + ".cgi").openStream()) {
			String xml = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			Matcher element = Pattern.compile("<[^<>]* " + key + "=\"" + id + "\"[^<>]*>").matcher(xml);
			assertTrue(key + "=" + id, element.find());
			Matcher value = Pattern.compile(" " + attr + "=\"([^\"]*)\"").matcher(element.group());
			return value.find() ? value.group(1) : "";
		}
	}

	/** Runs the main looper until the condition holds (the app works on its own threads and posts back); at most a minute. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Makes the app pro as the purchase does: the unlocker app is installed (test code only). */
	public static void unlockPro(Context context) {
		PackageInfo unlocker = new PackageInfo();
		unlocker.packageName = "com.dalvitro.homematic.unlocker";
		unlocker.applicationInfo = new ApplicationInfo();
		unlocker.applicationInfo.packageName = unlocker.packageName;
		shadowOf(context.getPackageManager()).installPackage(unlocker);
		ProVersionUtil.pruefPro(context);
	}

	/** The phone is on Wi-Fi (Robolectric starts on mobile data). */
	public static void wifi(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** The visible texts of a view, each followed by "|", line breaks as "," */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().replace("\n", ",") + "|";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
