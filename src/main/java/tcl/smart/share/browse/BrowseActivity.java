/*
 * onCreate wires three type buttons to ShowFiles. ShowFiles walks external storage recursively
 * through FindFiles, keeps files whose extension fits the type, sorts them by name and shows the
 * names. m_type and m_files remember what is shown, for the click handlers. Playing only starts
 * RemotePlayer with a path and a type. The static helpers build play lists for one path or a whole
 * folder and read thumbnails from media files.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.nscreen.R;
import com.ralsadex.multiscreen.interactive.improve.main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The File share screen: lists the phone's pictures, music or movies found under external
 * storage. A tap plays the file on the TV, a long press its whole folder.
 */
public class BrowseActivity extends Activity {
	private static final String[] PICTURE_EXT = { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };
	private static final String[] MUSIC_EXT = { ".mp3", ".wav", ".ogg", ".aac", ".m4a", ".flac", ".wma" };
	private static final String[] MOVIE_EXT = { ".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".ts" };

	/**
	 * Case-insensitive, so Beach.jpg sorts before cat.jpg.
	 */
	private static final Comparator<File> BY_NAME = new Comparator<File>() {
		public int compare(File a, File b) {
			return a.getName().compareToIgnoreCase(b.getName());
		}
	};

	private String m_type;
	private List<File> m_files = new ArrayList<File>();
	private ListView m_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse);
		main.AddConnectStatusBar(this, R.string.app_name_fileshare);
		main.fresh_connect_status(this);
		m_list = (ListView) findViewById(R.id.file_list);
		SetTypeButton(R.id.btn_pictures, "picture");
		SetTypeButton(R.id.btn_music, "music");
		SetTypeButton(R.id.btn_movies, "movie");
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes m_files because the adapter's names come from that list in its
				// sorted order.
				Play(m_files.get(position).getPath(), m_type);
			}
		});
		m_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Sends the file's folder with the type suffixed, for example music_folder, which
				// the substring type checks still match.
				Play(m_files.get(position).getParent(), m_type + "_folder");
				return true;
			}
		});
		// Pictures are shown first when the screen opens.
		ShowFiles("picture");
	}

	private void SetTypeButton(int id, final String type) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowFiles(type);
			}
		});
	}

	private void ShowFiles(String type) {
		m_type = type;
		// A fresh list on each call replaces the one the click handlers read.
		m_files = new ArrayList<File>();
		FindFiles(Environment.getExternalStorageDirectory(), type, m_files);
		Collections.sort(m_files, BY_NAME);
		List<String> names = new ArrayList<String>();
		for (File file : m_files)
			names.add(file.getName());
		m_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		findViewById(R.id.no_files).setVisibility(m_files.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private static void FindFiles(File dir, String type, List<File> found) {
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable folder, which is then skipped.
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				FindFiles(file, type, found);
			else if (IsFileOfType(type, file.getName()))
				found.add(file);
		}
	}

	private void Play(String path, String type) {
		Intent intent = new Intent(this, RemotePlayer.class);
		intent.putExtra("path", path);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/** type holds "picture", "music" or "movie", as RemotePlayer's types do. */
	private static boolean IsFileOfType(String type, String name) {
		// Using contains lets the _folder types match too. An unknown type gets no extensions, so
		// nothing matches.
		String[] exts = type.contains("picture") ? PICTURE_EXT
				: type.contains("music") ? MUSIC_EXT
				: type.contains("movie") ? MOVIE_EXT : new String[0];
		// Locale.US keeps lower-casing the same in every device language, so .JPG matches .jpg.
		String lower = name.toLowerCase(Locale.US);
		for (String ext : exts) {
			if (lower.endsWith(ext))
				return true;
		}
		return false;
	}

	/** The folder's files of that type, sorted by name, as a play list; null when there are none. */
	public static DoubleLinked GetAllFilePath(String type, String folder) {
		// Only the folder's own files are listed, not its subfolders, unlike FindFiles.
		File[] files = new File(folder).listFiles();
		if (files == null)
			return null;
		Arrays.sort(files, BY_NAME);
		DoubleLinked dl = new DoubleLinked();
		for (File file : files) {
			if (file.isFile() && IsFileOfType(type, file.getName()))
				dl.addNode(file.getPath());
		}
		// Returns null instead of an empty list when no file fits.
		return dl.getNodeNum() == 0 ? null : dl;
	}

	public static DoubleLinked GetOneFilePath(String path) {
		DoubleLinked dl = new DoubleLinked();
		dl.addNode(path);
		return dl;
	}

	/** A frame of the movie, or null when none can be read. */
	public static Bitmap getVideoPreview(Context context, String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			// The retriever is released on every path, including after a failure.
			Release(retriever);
		}
	}

	/** The album art inside the music file, or null when it has none. */
	public static Bitmap getArtAlbum(Context context, String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			byte[] art = retriever.getEmbeddedPicture();
			return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
		} catch (RuntimeException e) {
			return null;
		} finally {
			Release(retriever);
		}
	}

	/**
	 * A failure to release is ignored, so it cannot replace the result already chosen.
	 */
	private static void Release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception e) {
		}
	}
}
