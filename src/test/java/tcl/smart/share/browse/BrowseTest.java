/*
 * Drives BrowseActivity, shareActivity and main against a running TvStandIn. The tests cover
 * listing music and playing one file or its whole folder, the notice for an empty list, and a
 * shared picture that goes through ConnectActivity before RemotePlayer shows it. Files are written
 * by RemotePlayerTest.write under external storage, and tearDown stops the TV and resets the
 * phone's static state.
 */
package tcl.smart.share.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.my.nscreen.R;
import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.Phone;
import com.ralsadex.multiscreen.interactive.improve.ScrollLayout;
import com.ralsadex.multiscreen.interactive.improve.main;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		tv = Phone.startTv();
	}

	@After
	public void tearDown() throws Exception {
		tv.stop();
		Phone.reset();
	}

	/**
	 * Checks that the intent targets RemotePlayer before building the player from it.
	 */
	private RemotePlayer startPlayer(Intent intent) {
		assertEquals(RemotePlayer.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RemotePlayer.class, intent).setup().get();
	}

	@Test
	public void musicListPlaysAFileOrItsFolder() throws Exception {
		// The files are written out of name order and with a JPEG alongside, so the list proves
		// both the sort by name and the filter by type.
		RemotePlayerTest.write("Music/b.mp3", 16000);
		RemotePlayerTest.write("Music/a.mp3", 16000);
		RemotePlayerTest.write("Music/cover.jpg", 100);
		main m = Robolectric.buildActivity(main.class).setup().get();
		Phone.connect(tv);
		((GridView) ((ScrollLayout) m.findViewById(R.id.scr)).getChildAt(0)).performItemClick(null, 0, 0);
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		browse.findViewById(R.id.btn_music).performClick();
		ListView list = (ListView) browse.findViewById(R.id.file_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("a.mp3", list.getAdapter().getItem(0));
		assertEquals("b.mp3", list.getAdapter().getItem(1));

		// Tapping position 1 plays b.mp3 on its own.
		list.performItemClick(null, 1, 0);
		RemotePlayer player = startPlayer(shadowOf(browse).getNextStartedActivity());
		RemotePlayerTest.waitForFile(tv, player, "b.mp3");
		RemotePlayerTest.close(player);

		// A long press on the same item starts the player with type "music_folder". The player
		// then begins with a.mp3, the first file of the sorted folder.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		Intent folder = shadowOf(browse).getNextStartedActivity();
		assertEquals("music_folder", folder.getStringExtra("type"));
		player = startPlayer(folder);
		RemotePlayerTest.waitForFile(tv, player, "a.mp3");
		RemotePlayerTest.close(player);
	}

	@Test
	public void noFilesOfATypeSaysSo() throws Exception {
		RemotePlayerTest.write("Music/a.mp3", 1600);
		Robolectric.buildActivity(main.class).setup();
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
		// The storage holds only music, so the movie list is empty and the no_files notice shows.
		// Switching to music hides the notice, and nothing is played.
		browse.findViewById(R.id.btn_movies).performClick();
		assertEquals(View.VISIBLE, browse.findViewById(R.id.no_files).getVisibility());
		ListView list = (ListView) browse.findViewById(R.id.file_list);
		assertEquals(0, list.getAdapter().getCount());
		browse.findViewById(R.id.btn_music).performClick();
		assertEquals(View.GONE, browse.findViewById(R.id.no_files).getVisibility());
		assertNull(shadowOf(browse).getNextStartedActivity());
	}

	@Test
	public void sharedPictureConnectsThenPlays() throws Exception {
		File shared = RemotePlayerTest.write("DCIM/b.jpg", 100);
		RemotePlayerTest.write("DCIM/a.jpg", 100);
		// A file URI with an image/jpeg type, so shareActivity takes the path straight from the
		// URI and records a picture share.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
		shareActivity share = Robolectric.buildActivity(shareActivity.class, send).setup().get();
		Intent toMain = shadowOf(share).getNextStartedActivity();
		assertEquals(main.class.getName(), toMain.getComponent().getClassName());

		// main, started with a share pending and no connection, starts ConnectActivity within 100
		// ms of looper time.
		ActivityController<main> controller = Robolectric.buildActivity(main.class, toMain).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent connect = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
		final ConnectActivity c = Robolectric.buildActivity(ConnectActivity.class, connect).setup().get();
		final ListView devs = (ListView) c.findViewById(R.id.dev_list);
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return devs.getAdapter() != null;
			}
		}, 5000);
		// Picking the only TV connects. Pausing and resuming main then makes it start RemotePlayer
		// for the shared file.
		devs.performItemClick(null, 0, 0);
		controller.pause().resume();

		RemotePlayer player = startPlayer(shadowOf(controller.get()).getNextStartedActivity());
		// The player starts on b.jpg, the file that was shared, even though a.jpg sorts first in
		// the folder.
		RemotePlayerTest.waitForFile(tv, player, "b.jpg");
		RemotePlayerTest.swipeLeft(player);
		RemotePlayerTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, -300);
		RemotePlayerTest.waitForFile(tv, player, "b.jpg");
		RemotePlayerTest.close(player);
	}
}
