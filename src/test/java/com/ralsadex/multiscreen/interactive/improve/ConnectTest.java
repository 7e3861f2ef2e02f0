/*
 * Runs main, ConnectActivity and RcNewMain under Robolectric against a TvStandIn on the loopback
 * address. The tests check that a tapped TV becomes the connection, that a stopped TV or missing
 * Wi-Fi leaves none, that the remote sends the keys of the TV type, and that ApolloService matches
 * replies by packet number. Every test begins and ends with Phone.reset because the connection
 * lives in static fields, and tearDown stops whichever TV tv still holds.
 */
package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.nscreen.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.TvStandIn;
import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.IpMessageConst;
import tcl.smart.share.rc_new.RcNewMain;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	/**
	 * Holds the running TV, or null once a test has stopped it itself, so tearDown never stops the
	 * same TV twice.
	 */
	private TvStandIn tv;

	@Before
	public void setUp() {
		Phone.reset();
		Phone.wifi(true);
	}

	@After
	public void tearDown() throws Exception {
		if (tv != null)
			tv.stop();
		Phone.reset();
	}

	/** main, its Connect setup tile, and the connect screen once its search is done. */
	private ConnectActivity openConnect(main m) throws Exception {
		// Position 3 of the first grid is the Connect setup tile. The click only records the
		// started intent, and that intent is then used to build ConnectActivity.
		GridView grid = (GridView) ((ScrollLayout) m.findViewById(R.id.scr)).getChildAt(0);
		grid.performItemClick(null, 3, 0);
		Intent intent = shadowOf(m).getNextStartedActivity();
		final ConnectActivity c = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
		// The device list gets an adapter only when the search has finished, whether or not it
		// found a TV. Waiting for the adapter makes the later assertions see a completed search.
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) c.findViewById(R.id.dev_list)).getAdapter() != null;
			}
		}, 5000);
		return c;
	}

	@Test
	public void connectsToTheTvTapped() throws Exception {
		tv = Phone.startTv();
		main m = Robolectric.buildActivity(main.class).setup().get();
		ConnectActivity c = openConnect(m);
		ListView list = (ListView) c.findViewById(R.id.dev_list);
		// startTv runs one TV named "Bedroom-55", so the list holds exactly that name.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bedroom-55", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertTrue(c.isFinishing());
		// With a condition that is already true and no time allowed, this just idles the main
		// looper once, so posts from the connection reach main before its views are checked.
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		}, 0);
		assertEquals("Bedroom TV", ((TextView) m.findViewById(R.id.connect_name)).getText().toString());
		assertEquals(R.drawable.connected, shadowOf(((ImageView) m.findViewById(R.id.connect_icon)).getDrawable()).getCreatedFromResId());
		// The connected TV's type is saved in the "lastDev" preferences as the TV_TYPE ordinal,
		// here RT49. A freshly built main then reports the device as connected.
		assertEquals(ApolloService.TV_TYPE.RT49.ordinal(), m.getSharedPreferences("lastDev", 0).getInt("TvType", -1));
		main again = Robolectric.buildActivity(main.class).setup().get();
		assertEquals("Connected to  Bedroom-55", again.connect_text.getText().toString());
	}

	@Test
	public void tvThatStoppedLeavesThePhoneUnconnected() throws Exception {
		tv = Phone.startTv();
		main m = Robolectric.buildActivity(main.class).setup().get();
		ConnectActivity c = openConnect(m);
		// The TV is stopped after the search listed it, so the list still offers it but connecting
		// fails. The screen stays open, no DLNA connection is reported, and a toast asks for a
		// connection.
		tv.stop();
		tv = null;
		((ListView) c.findViewById(R.id.dev_list)).performItemClick(null, 0, 0);
		assertFalse(c.isFinishing());
		assertFalse(main.m_conobj.GetDlnaConnectStatus());
		assertEquals("The TV is not connected. Connect to a TV first.", ShadowToast.getTextOfLatestToast());

		// With no TV on the Wi-Fi the search says so, and without Wi-Fi nothing is searched.
		TextView tips = (TextView) openConnect(m).findViewById(R.id.connect_tips);
		assertEquals("No TV found", tips.getText().toString());
		Phone.wifi(false);
		// Built without an intent and with Wi-Fi off, the screen shows the Wi-Fi tip and never
		// sets an adapter, because no search was started.
		c = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		tips = (TextView) c.findViewById(R.id.connect_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertTrue(tips.getText().toString().startsWith("Wi-Fi is not connected"));
		assertNull(((ListView) c.findViewById(R.id.dev_list)).getAdapter());
	}

	/**
	 * Starts a TvStandIn named "Kitchen-32" of the given type and lets main run its setup.
	 * Phone.connect then replaces main.m_conobj with a connection to that TV, and RcNewMain's keys
	 * send through it.
	 */
	private RcNewMain controller(String type) throws Exception {
		tv = new TvStandIn("Kitchen-32", type);
		tv.start();
		Robolectric.buildActivity(main.class).setup();
		Phone.connect(tv);
		return Robolectric.buildActivity(RcNewMain.class).setup().get();
	}

	@Test
	public void remoteControlSendsKeysOfTheTvType() throws Exception {
		RcNewMain rc = controller("RT49");
		// An RT49 TV gets four tab pages and hidden mouse keys, while MS6328_F1 below gets five
		// pages and visible mouse keys.
		assertEquals(4, ((ScrollLayout) rc.findViewById(R.id.rc_scroll)).getChildCount());
		assertEquals(View.GONE, rc.findViewById(R.id.mouse_switch).getVisibility());
		rc.findViewById(R.id.rc_scroll).findViewWithTag("TR_KEY_VOL_UP").performClick();
		rc.findViewById(R.id.rc_scroll).findViewWithTag("TR_KEY_0").performClick();
		// The TV records keys in arrival order, so the two clicks must give exactly VOL_UP and
		// then 0.
		assertEquals(Arrays.asList(IpMessageConst.TR_KEY_VOL_UP, IpMessageConst.TR_KEY_0), tv.getKeys());
		tv.stop();

		// The first TV is stopped before tv is reassigned, so tearDown only has the second one
		// left to stop.
		rc = controller("MS6328_F1");
		assertEquals(5, ((ScrollLayout) rc.findViewById(R.id.rc_scroll)).getChildCount());
		assertEquals(View.VISIBLE, rc.findViewById(R.id.mouse_switch).getVisibility());
		rc.findViewById(R.id.mouse_switch).findViewWithTag("TR_KEY_MOUSELEFT").performClick();
		assertEquals(Arrays.asList(IpMessageConst.TR_KEY_MOUSELEFT), tv.getKeys());
	}

	@Test
	public void repliesAreMatchedByPacketNoAndReadWhole() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Binding the control port on loopback lets this socket receive what ApolloService sends
		// to 127.0.0.1.
		final DatagramSocket fake = new DatagramSocket(new InetSocketAddress(loopback, IpMessageConst.PORT_FOR_CONTROL));
		new Thread() {
			public void run() {
				try {
					DatagramPacket p = new DatagramPacket(new byte[512], 512);
					fake.receive(p);
					// The packet number is the second colon-separated field. For request number 7,
					// the socket answers "1:8:tv:h:149:wrong" first and "1:7:tv:h:149:a:b:c"
					// second.
					int no = Integer.parseInt(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split(":")[1]);
					for (String reply : new String[] { "1:" + (no + 1) + ":tv:h:149:wrong", "1:" + no + ":tv:h:149:a:b:c" }) {
						byte[] data = reply.getBytes(StandardCharsets.UTF_8);
						fake.send(new DatagramPacket(data, data.length, p.getSocketAddress()));
					}
				} catch (Exception e) {
				}
			}
		}.start();
		ApolloService apollo = new ApolloService("phone", "127.0.0.1");
		try {
			// The mismatched reply must be skipped, and everything after the fifth field of the
			// matching reply must be returned, colons included.
			assertEquals("a:b:c", apollo.SendRequest(loopback, IpMessageConst.KEY, "1"));
		} finally {
			apollo.Close();
			fake.close();
		}

		// Without Wi-Fi the search sends nothing: the TV hears no one.
		tv = Phone.startTv();
		Phone.wifi(false);
		Robolectric.buildActivity(main.class).setup();
		// With Wi-Fi off, SearchDevice returns an empty list. Once Wi-Fi is back on, the same
		// object finds the one running TV.
		assertTrue(main.m_conobj.SearchDevice().isEmpty());
		Phone.wifi(true);
		assertEquals(1, main.m_conobj.SearchDevice().size());
	}
}
