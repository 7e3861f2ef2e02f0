package tcl.smart.share.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.nscreen.R;
import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.Phone;
import com.ralsadex.multiscreen.interactive.improve.main;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.TvStandIn;
import tcl.smart.share.browse.music.SoundView;

@RunWith(RobolectricTestRunner.class)
public class RemotePlayerTest {
	private TvStandIn tv;
	private RemotePlayer player;

	@Before
	public void setUp() throws Exception {
		tv = Phone.startTv();
		Robolectric.buildActivity(main.class).setup();
		Phone.connect(tv);
	}

	@After
	public void tearDown() throws Exception {
		close(player);
		tv.stop();
		Phone.reset();
	}

	/** Backs out of the player and gives its threads time to end. */
	static void close(RemotePlayer player) throws Exception {
		if (!player.isFinishing())
			player.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		// The condition is never true, so this always idles the full 1000 ms, and waitFor swallows
		// the timeout.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, -1000);
	}

	static File write(String path, int bytes) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	static RemotePlayer play(String path, String type) {
		Intent intent = new Intent().putExtra("path", path).putExtra("type", type);
		return Robolectric.buildActivity(RemotePlayer.class, intent).setup().get();
	}

	/** Waits for the condition; a negative time just runs the looper that long. */
	static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		try {
			// An AssertionError is rethrown only for a positive millis; with zero or a negative
			// value the call returns without failing.
			Phone.waitFor(condition, Math.abs(millis));
		} catch (AssertionError e) {
			if (millis > 0)
				throw e;
		}
	}

	private void waitForFile(String name) throws Exception {
		waitForFile(tv, player, name);
	}

	/** Waits until the TV plays the file and the player shows its name. */
	static void waitForFile(final TvStandIn tv, final RemotePlayer player, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All three must hold at once; the leading slash keeps a name such as xa.jpg from
				// matching a.jpg.
				return tv.getUrl() != null && tv.getUrl().endsWith("/" + name) && tv.getState().equals("PLAYING")
						&& ((TextView) player.findViewById(R.id.titile)).getText().toString().equals(name);
			}
		}, 8000);
	}

	static void swipeLeft(RemotePlayer player) {
		View v = player.findViewById(R.id.mianlayout001);
		long t = SystemClock.uptimeMillis();
		// Pressing at x=200 and lifting at x=50 on the same row 100 ms later is a 150 px leftward
		// fling, which the tests expect to move to the next picture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	@Test
	public void picturesOfAFolderPlayInTurn() throws Exception {
		// The files are written out of order and include a text file, yet the player is expected
		// to start on a.jpg and step through b.png to c.jpg, in name order with pictures only.
		for (String name : new String[] { "c.jpg", "a.jpg", "b.png", "notes.txt" })
			write("Pictures/" + name, 100);
		player = play(new File(Environment.getExternalStorageDirectory(), "Pictures").getPath(), "picture_folder");
		waitForFile("a.jpg");
		player.findViewById(R.id.next).performClick();
		waitForFile("b.png");
		player.findViewById(R.id.last).performClick();
		waitForFile("a.jpg");
		swipeLeft(player);
		waitForFile("b.png");
		swipeLeft(player);
		waitForFile("c.jpg");
		player.findViewById(R.id.next).performClick();
		// Idling lets the toast posted by the click be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("This is the last picture.", ShadowToast.getTextOfLatestToast());

		player.findViewById(R.id.start).performClick();
		// A slide show started on the last picture is expected to wrap back to a.jpg within five
		// seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitForFile("a.jpg");
	}

	@Test
	public void musicPlaysPausesSeeksAndGoesOn() throws Exception {
		write("Music/y.mp3", 16000);
		final File song = write("Music/x.mp3", 160000);
		ActivityController<RemotePlayer> controller = Robolectric.buildActivity(RemotePlayer.class,
				new Intent().putExtra("path", song.getPath()).putExtra("type", "music")).setup();
		player = controller.get();
		waitForFile("x.mp3");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 160000 bytes / 16 = 10000 ms, shown as 00:10.
				return ((TextView) player.findViewById(R.id.time02)).getText().toString().equals("00:10");
			}
		}, 5000);

		// Turning the phone hands the change to the player, which builds its screen again.
		Configuration land = new Configuration(player.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		// waitForFile reads the title from the player's current views, so this checks the rebuilt
		// screen.
		waitForFile("x.mp3");
		assertEquals("File share", ((TextView) player.findViewById(R.id.mod_name)).getText().toString());
		assertEquals("Bedroom TV", ((TextView) player.findViewById(R.id.connect_name)).getText().toString());

		ImageButton button = (ImageButton) player.findViewById(R.id.start);
		// Each click toggles between play and pause; the test checks both the TV's state and the
		// drawable the button got.
		button.performClick();
		assertEquals("PAUSED_PLAYBACK", tv.getState());
		assertEquals(R.drawable.btn_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals("PLAYING", tv.getState());
		assertEquals(R.drawable.btn_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

		player.findViewById(R.id.vio).performClick();
		SoundView sound = (SoundView) shadowOf(player.getApplication()).getLatestPopupWindow().getContentView();
		java.lang.reflect.Field index = SoundView.class.getDeclaredField("mIndex");
		index.setAccessible(true);
		assertEquals(50 * 15 / 100, index.getInt(sound));
		sound.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		assertEquals(100, tv.getVolume());

		SeekBar seek = (SeekBar) player.findViewById(R.id.seekbar);
		seek.setProgress(90);
		// setProgress alone does not seek, so the listener's onStopTrackingTouch is called by hand
		// and the looper is idled to run it.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.m_conobj.GetPlayPosition() >= 9000);
		waitForFile("y.mp3");
	}

	@Test
	public void closesWhenTheTvLeavesItsPlayer() throws Exception {
		player = play(write("Movies/m.mp4", 16000).getPath(), "movie");
		waitForFile("m.mp4");
		tv.exitPlayer();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.isFinishing();
			}
		}, 5000);
	}

	private String errorDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A ProgressDialog may be the latest dialog while the player works, so the wait is
				// for the next other dialog.
				return ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
			}
		}, 5000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Clicking and idling runs the dialog's handler, whose started activity and finishing the
		// caller checks.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void errorsShowTheirDialogs() throws Exception {
		String song = write("Music/x.mp3", 1600).getPath();
		Phone.wifi(false);
		player = play(song, "music");
		assertTrue(errorDialog().startsWith("Wi-Fi is not connected"));
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());
		assertTrue(player.isFinishing());

		Phone.wifi(true);
		// tv.start later rebinds the same ports, which works because stop joined its threads.
		tv.stop();
		player = play(song, "music");
		assertEquals("The TV is not connected. Connect to a TV first.", errorDialog());
		assertEquals(ConnectActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		tv.start();

		File gone = write("Lone/gone.jpg", 100);
		gone.delete();
		player = play(gone.getPath(), "picture");
		assertEquals("The TV cannot play this file.", errorDialog());
		assertTrue(player.isFinishing());
	}

	@Test
	public void fileTheTvCannotFetchIsDropped() throws Exception {
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" })
			write("Trip/" + name, 100);
		player = play(new File(Environment.getExternalStorageDirectory(), "Trip").getPath(), "picture_folder");
		waitForFile("a.jpg");
		// b.jpg vanishes after the list was built, so the failed fetch is expected to skip to
		// c.jpg and drop b from the list, leaving 2 nodes.
		new File(Environment.getExternalStorageDirectory(), "Trip/b.jpg").delete();
		player.findViewById(R.id.next).performClick();
		waitForFile("c.jpg");
		assertEquals(2, RemotePlayer.m_dl.getNodeNum());
	}
}
