/*
 * Exercises main under Robolectric without a TV: the home tiles and status bar, the Wi-Fi warning,
 * the screen each tile opens, and the YouTube tile's install check. It also covers the menu and
 * its results, exiting on back or a clear-top intent, shake delivery, page turning in
 * ScrollLayout, and the upgrade service's start and stop. Started activities are only recorded, so
 * the helpers idle the main looper before reading the next started intent.
 */
package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.nscreen.R;
import com.ralsadex.multiscreen.upgrade.UpgradeService;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import tcl.smart.share.browse.BrowseActivity;
import tcl.smart.share.rc_new.RcNewMain;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void setUp() {
		Phone.reset();
	}

	@After
	public void tearDown() {
		Phone.reset();
	}

	/**
	 * Wi-Fi is set before main is built because main checks it during setup and warns when it is
	 * off.
	 */
	private main start(boolean wifi) {
		Phone.wifi(wifi);
		return Robolectric.buildActivity(main.class).setup().get();
	}

	private static GridView grid(main m) {
		return (GridView) ((ScrollLayout) m.findViewById(R.id.scr)).getChildAt(0);
	}

	/**
	 * Idles the main looper first so that intents started from posted work are recorded. Returns
	 * null when nothing was started.
	 */
	private static Intent next(main m) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(m).getNextStartedActivity();
	}

	/**
	 * Clicks a button of the latest dialog, then idles the looper so whatever the click posted has
	 * run.
	 */
	private static void clickDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsWithTilesAndStatusBar() {
		main m = start(true);
		GridView grid = grid(m);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ItemText)).getText().toString());
		// This order fixes the positions other tests click: 0 is file share, 1 controller, 2
		// YouTube and 3 connect setup.
		assertEquals("[File share, Controller, YouTube, Connect setup]", labels.toString());
		assertEquals(1, ((android.view.ViewGroup) m.findViewById(R.id.layout_scr_bottom)).getChildCount());
		assertEquals("MultiScreen", ((TextView) m.findViewById(R.id.mod_name)).getText().toString());
		assertEquals(R.drawable.disconnected, shadowOf(((ImageView) m.findViewById(R.id.connect_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(2, m.container.getChildCount());
		assertEquals("No TV connected", m.connect_text.getText().toString());
		// With Wi-Fi on, setup shows no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutWifiWarnsAndOpensSettings() {
		main m = start(false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The positive button of the Wi-Fi warning opens the system Wi-Fi settings.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next(m).getAction());
		// YouTube without Wi-Fi warns the same way.
		grid(m).performItemClick(null, 2, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next(m).getAction());
	}

	@Test
	public void tilesOpenTheirScreens() {
		main m = start(true);
		// Index i is the tile position. The YouTube tile is null and skipped because it opens
		// another app or a dialog rather than one of these screens.
		Class<?>[] screens = { BrowseActivity.class, RcNewMain.class, null, ConnectActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] == null)
				continue;
			grid(m).performItemClick(null, i, 0);
			assertEquals(screens[i].getName(), next(m).getComponent().getClassName());
		}
	}

	@Test
	public void youtubeTileAsksForTheAppOrStartsIt() {
		main m = start(true);
		grid(m).performItemClick(null, 2, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With no YouTube package installed, the tile shows this dialog and starts nothing.
		assertEquals("YouTube is not installed and no app store can install it.", shadowOf(dialog).getMessage().toString());
		assertNull(next(m));

		// Installing the package with an activity that has a MAIN/LAUNCHER filter gives the
		// package manager a launch intent to resolve. The same click then starts an activity in
		// that package.
		PackageInfo info = new PackageInfo();
		info.packageName = m.youtube_package;
		shadowOf(m.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(m.youtube_package, m.youtube_package + ".Home");
		shadowOf(m.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(m.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		grid(m).performItemClick(null, 2, 0);
		assertEquals(m.youtube_package, next(m).getPackage());
	}

	@Test
	public void menuKeyOpensTranslucentMenu() {
		main m = start(true);
		m.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Intent menu = next(m);
		assertEquals(translucentButton.class.getName(), menu.getComponent().getClassName());

		translucentButton t = Robolectric.buildActivity(translucentButton.class, menu).setup().get();
		// menu_connect finishes the menu with a result code, and main turns that code into
		// starting ConnectActivity. A result code of 0 starts nothing.
		t.findViewById(R.id.menu_connect).performClick();
		assertTrue(t.isFinishing());
		shadowOf(m).receiveResult(menu, shadowOf(t).getResultCode(), null);
		assertEquals(ConnectActivity.class.getName(), next(m).getComponent().getClassName());

		shadowOf(m).receiveResult(menu, 0, null);
		assertNull(next(m));

		t = Robolectric.buildActivity(translucentButton.class, menu).setup().get();
		t.findViewById(R.id.menu_exit).performClick();
		final int result = shadowOf(t).getResultCode();
		final main finalM = m;
		// The code returned after menu_exit makes main call System.exit, which exitStatus traps so
		// the test can check for status 0.
		assertEquals(0, exitStatus(new Runnable() {
			public void run() {
				shadowOf(finalM).receiveResult(new Intent(finalM, translucentButton.class), result, null);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}));
	}

	/**
	 * Being unchecked, it can be thrown from checkExit, whose signature declares no checked
	 * exceptions, and it leaves System.exit before the JVM stops.
	 */
	static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	/** Runs r with System.exit trapped and returns the status it exited with. */
	static int exitStatus(Runnable r) {
		// Installs a manager whose checkExit throws Exit carrying the requested status, so
		// System.exit never ends the JVM. The empty checkPermission allows everything else,
		// including putting the old manager back in finally.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				throw new Exit(status);
			}

			public void checkPermission(Permission perm) {
			}
		});
		try {
			r.run();
		} catch (Exit e) {
			return e.status;
		} finally {
			System.setSecurityManager(old);
		}
		// Reached only when r returned without exiting. fail always throws; the return exists only
		// because the method must return a value on every path.
		fail("no exit");
		return -1;
	}

	@Test
	public void backAndClearTopRelaunchExit() {
		final ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		assertEquals(0, exitStatus(new Runnable() {
			public void run() {
				controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				shadowOf(Looper.getMainLooper()).idle();
			}
		}));
		assertEquals(0, exitStatus(new Runnable() {
			public void run() {
				// Delivering an intent with FLAG_ACTIVITY_CLEAR_TOP to the running main also exits
				// with status 0. The same controller is reused because the first exit was trapped.
				controller.newIntent(new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}));
	}

	@Test
	public void shakeReachesRegisteredListeners() {
		// The accelerometer is added before main is built so that main's ShakeDetector finds it.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(sensor);
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		final List<Boolean> shakes = new ArrayList<Boolean>();
		ShakeDetector.OnShakeListener listener = new ShakeDetector.OnShakeListener() {
			public void onShake(boolean direction) {
				shakes.add(direction);
			}
		};
		main.mShakeDetector.registerOnShakeListener(listener);
		// X readings of -20, 20 and 5, with gravity on z, must yield exactly two shakes: true,
		// then false.
		float[] xs = { -20, 20, 5 };
		for (float x : xs)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, 0, 9.8f }).build());
		assertEquals("[true, false]", shakes.toString());

		// An unregistered listener receives nothing, and after destroy the re-registered one gets
		// nothing either, so the count stays at 2.
		main.mShakeDetector.unregisterOnShakeListener(listener);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { -20, 0, 9.8f }).build());
		main.mShakeDetector.registerOnShakeListener(listener);
		controller.destroy();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { -20, 0, 9.8f }).build());
		assertEquals(2, shakes.size());
	}

	@Test
	public void dragTurnsThePageOnlyPastTheThreshold() {
		// main is built first so its static state exists before RcNewMain is created.
		start(true);
		RcNewMain rc = Robolectric.buildActivity(RcNewMain.class).setup().get();
		// Idling lets layout run, which gives the pages a width.
		shadowOf(Looper.getMainLooper()).idle();
		ScrollLayout pages = (ScrollLayout) rc.findViewById(R.id.rc_scroll);
		final List<Integer> turned = new ArrayList<Integer>();
		pages.setPageListener(new ScrollLayout.PageListener() {
			public void page(int page) {
				turned.add(page);
			}
		});
		int width = pages.getWidth();
		assertTrue(width > 0);
		// With a width of 480, this drag moves 48 px and stays on page 0. The next one moves 288
		// px and turns to page 1, calling the listener exactly once.
		drag(pages, width * 0.9f, width * 0.8f);
		assertEquals(0, pages.getCurScreen());
		drag(pages, width * 0.9f, width * 0.3f);
		assertEquals(1, pages.getCurScreen());
		assertEquals("[1]", turned.toString());
	}

	/**
	 * Sends down, move and up with one timestamp, at x = from, the midpoint and to, all at y 10.
	 * Moving toward a smaller x drags toward the next page.
	 */
	private static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float[] xs = { from, (from + to) / 2, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], xs[i], 10, 0));
	}

	@Test
	public void upgradeServiceStartsAndStops() {
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		// Building main starts UpgradeService and stops nothing. Pausing stops it through an
		// intent whose action is the service's class name, and the pause does not finish main.
		assertEquals(UpgradeService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		controller.pause();
		assertEquals("com.ralsadex.multiscreen.upgrade.UpgradeService", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		assertFalse(controller.get().isFinishing());
	}
}
