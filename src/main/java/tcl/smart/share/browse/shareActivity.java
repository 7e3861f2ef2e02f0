/*
 * Takes one picture, song or movie sent from another app, turns its stream URI into a file path
 * and its MIME type into a media type, and stores both in static fields with the share flag set
 * before starting main. The activity always finishes, whether or not the share was accepted.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralsadex.multiscreen.interactive.improve.main;

/**
 * Takes a picture, song or movie shared from another app, hands it to main (g_iShareCall 1),
 * which connects and then plays it, and finishes.
 */
public class shareActivity extends Activity {
	public static int g_iShareCall = 0;
	public static String g_sSharePath = null;
	public static String g_sType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = GetPath((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
		String mime = intent.getType() == null ? "" : intent.getType();
		// Only the MIME prefix decides: "image/jpeg" gives "picture", stored as "picture_share". A
		// missing type becomes "" and, like "text/plain", gives null, so nothing is shared.
		String type = mime.startsWith("image/") ? "picture"
				: mime.startsWith("audio/") ? "music"
				: mime.startsWith("video/") ? "movie" : null;
		// The fields are set before startActivity so main can read them when it starts. Without a
		// path or a type they keep their previous values.
		if (path != null && type != null) {
			g_sSharePath = path;
			g_sType = type + "_share";
			g_iShareCall = 1;
			startActivity(new Intent(this, main.class));
		}
		finish();
	}

	private String GetPath(Uri uri) {
		if (uri == null)
			return null;
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		if (!"content".equals(uri.getScheme()))
			return null;
		// Only the DATA column is requested, so it is column 0 below. A null cursor or an empty
		// result yields null.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
