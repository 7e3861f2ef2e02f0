/*
 * Checks three things: DoubleLinked keeps both link directions consistent through deletions,
 * BrowseActivity.GetAllFilePath builds a name-sorted list of one media type from a folder, and
 * ConnectObj's play status follows a TvStandIn through play, pause, stop and the TV's player
 * exiting.
 */
package tcl.smart.share.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralsadex.multiscreen.interactive.improve.Phone;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TvStandIn;
import tcl.smart.connectapi.ConnectObj;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
	@After
	public void tearDown() {
		Phone.reset();
	}

	/**
	 * Reads the list forward through next, then backward through previou from the last node. Both
	 * passes must spell the same values, and the result ends with the node count, as in "abcde/5".
	 */
	private static String walk(DoubleLinked dl) {
		StringBuilder forward = new StringBuilder();
		Node last = null;
		for (Node n = dl.getHead(); n != null; n = n.next) {
			forward.append(n.value);
			last = n;
		}
		StringBuilder back = new StringBuilder();
		for (Node n = last; n != null; n = n.previou)
			back.insert(0, n.value);
		assertEquals(forward.toString(), back.toString());
		return forward + "/" + dl.getNodeNum();
	}

	@Test
	public void listKeepsOrderAndDeletesAnywhere() {
		DoubleLinked dl = new DoubleLinked();
		for (String s : new String[] { "a", "b", "c", "d", "e" })
			dl.addNode(s);
		assertEquals("abcde/5", walk(dl));
		assertEquals("c", dl.getNode("c").value);
		assertNull(dl.getNode("x"));
		Node c = dl.getNode("c");
		dl.deleteNode(c);
		assertEquals("abde/4", walk(dl));
		// A deleted node keeps its own next link, which here still points to d.
		assertEquals("d", c.next.value);
		dl.deleteNode(dl.getHead());
		assertEquals("bde/3", walk(dl));
		dl.deleteNode(dl.getNode("e"));
		assertEquals("bd/2", walk(dl));
	}

	@Test
	public void folderListKeepsItsTypeSortedByName() throws Exception {
		for (String name : new String[] { "Zed.MP3", "b.mp3", "a.ogg", "cover.jpg", "clip.mp4" })
			RemotePlayerTest.write("Album/" + name, 10);
		new File(Environment.getExternalStorageDirectory(), "Album/inner.mp3").mkdirs();
		String folder = new File(Environment.getExternalStorageDirectory(), "Album").getPath();
		// Extensions match regardless of case and .ogg counts as music. The JPEG, the MP4 and the
		// directory named inner.mp3 are skipped, and the rest sort a, b, Zed regardless of case,
		// giving three full paths.
		assertEquals(folder + "/a.ogg" + folder + "/b.mp3" + folder + "/Zed.MP3/3", walk(BrowseActivity.GetAllFilePath("music_folder", folder)));
		// An empty directory and a missing path both give null rather than an empty list.
		assertNull(BrowseActivity.GetAllFilePath("movie", folder + "/inner.mp3"));
		assertNull(BrowseActivity.GetAllFilePath("picture", folder + "/none"));
	}

	@Test
	public void playStatusFollowsTheTvState() throws Exception {
		TvStandIn tv = Phone.startTv();
		try {
			Phone.connect(tv);
			ConnectObj c = com.ralsadex.multiscreen.interactive.improve.main.m_conobj;
			// The status starts at 2, is 1 once SetPlayFile returns 0, becomes 4 after pausing and
			// returns to 2 after stopping. When the TV's player exits, the status stays 2 but
			// IsTvExit turns true.
			assertEquals(2, c.GetPlayStatus());
			File song = RemotePlayerTest.write("Music/x.mp3", 160000);
			assertEquals(0, c.SetPlayFile(song.getPath(), "music"));
			assertEquals(1, c.GetPlayStatus());
			c.SetPlayPause();
			assertEquals(4, c.GetPlayStatus());
			c.SetPlayStop();
			assertEquals(2, c.GetPlayStatus());
			assertFalse(c.IsTvExit());
			tv.exitPlayer();
			assertEquals(2, c.GetPlayStatus());
			assertTrue(c.IsTvExit());
		} finally {
			tv.stop();
		}
		// Once the TV is stopped, the same call gives a negative code rather than one of the play
		// states seen above.
		assertEquals(-2110, com.ralsadex.multiscreen.interactive.improve.main.m_conobj.GetPlayStatus());
	}
}
