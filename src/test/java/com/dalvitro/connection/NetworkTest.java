package com.dalvitro.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalvitro.homematic.Fixture;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's own side: only a connected Wi-Fi counts, and its IPv4 address is written with dots.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void onlyConnectedWifiCountsAndGivesItsAddress() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Network network = new Network(context);

		// Robolectric starts on mobile data without a Wi-Fi address.
		assertFalse(MyConnectivityManager.pruefConnManager(context));
		// Without a Wi-Fi connection the local address falls back to the loopback address.
		assertEquals("127.0.0.1", network.fetchLocalIpAddress());

		Fixture.wifi(context);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		// The address set on the shadow WifiInfo is what fetchLocalIpAddress must later return in
		// dotted form.
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.178.42"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

		assertTrue(MyConnectivityManager.pruefConnManager(context));
		assertEquals("192.168.178.42", network.fetchLocalIpAddress());
	}
}
