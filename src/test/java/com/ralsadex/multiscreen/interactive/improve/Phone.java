/*
 * Drives the phone's side of the tests through Robolectric shadows and the app's static fields.
 * Call reset between tests, wifi before main is built, and startTv or connect before anything that
 * needs a TV. waitFor lets work posted by the app's threads run on the main looper.
 */
package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.TvStandIn;
import tcl.smart.connectapi.ConnectObj;
import tcl.smart.share.browse.shareActivity;

/** The phone's side of the tests: its Wi-Fi on this machine, its static state, and waiting. */
public class Phone {
	/** Points the Wi-Fi at this machine (127.0.0.1/32), or takes it away. */
	public static void wifi(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the first address octet in the low byte, so 0x0100007F reads as
		// 127.0.0.1. Zero means no address.
		dhcp.ipAddress = on ? 0x0100007F : 0;
		// An all-ones netmask limits the subnet to this single address.
		dhcp.netmask = 0xFFFFFFFF;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
						: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** The app keeps its connection in static fields: each test starts without one. */
	public static void reset() {
		// DeinitConnectObj is called on the old connection before the field is cleared.
		if (main.m_conobj != null)
			main.m_conobj.DeinitConnectObj();
		main.m_conobj = null;
		main.mShakeDetector = null;
		// Clearing the flag keeps main from treating an earlier share as pending. The shared path
		// and type are left as they were.
		shareActivity.g_iShareCall = 0;
	}

	/** A fresh phone with Wi-Fi, and the stand-in TV "Bedroom-55" of type RT49 running. */
	public static TvStandIn startTv() throws IOException {
		reset();
		wifi(true);
		TvStandIn tv = new TvStandIn("Bedroom-55", "RT49");
		tv.start();
		return tv;
	}

	/** Creates the connection as main does and connects it to the stand-in TV. */
	public static void connect(TvStandIn tv) {
		main.m_conobj = new ConnectObj(RuntimeEnvironment.getApplication());
		main.m_conobj.InitConnectObj();
		// The first search result must connect, so the TV has to be running and Wi-Fi on. An empty
		// search makes get(0) throw.
		assertTrue(main.m_conobj.ConnectDevice(main.m_conobj.SearchDevice().get(0)));
	}

	/** Runs the main looper until the condition holds; the app's worker threads post to it. */
	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}
}
