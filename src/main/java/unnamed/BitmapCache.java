package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import se.cyreno.labyrinth2.levelpack.LevelsDB;

/**
 * The pack manager of the online screens: it fetches each pack's picture from the level server
 * once and keeps it, and counts the user's own and completed packs.
 */
public class BitmapCache {

	private static BitmapCache instance = null;
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static BitmapCache initialize(final Context context) {
		return getInstance(context);
	}

	public static BitmapCache getInstance(final Context context) {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/** The pack's picture, or null when it has none; the server is asked the first time only. */
	public synchronized Bitmap getBitmap(final String levelId) {
		if (!bitmaps.containsKey(levelId)) {
			Bitmap bitmap = null;
			try {
				final byte[] png = RemoteSource.get("/image?lid=" + levelId);
				bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
			} catch (IOException e) {
				Log.w("BitmapCache", "No picture for " + levelId, e);
			}
			bitmaps.put(levelId, bitmap);
		}
		return bitmaps.get(levelId);
	}

	/** Shows the pack's picture in the view, or the placeholder when it has none. */
	public void showBitmap(final ImageView view, final String levelId) {
		final Bitmap picture = getBitmap(levelId);
		if (picture != null) {
			view.setImageBitmap(picture);
		} else {
			view.setImageResource(DrawableIds.PLACEHOLDER_THUMBNAIL);
		}
	}

	/** The user's own packs, published or not. */
	public int getCreatedCount() {
		return count(LevelsDB.getInstance().queryOwnUnpublished()) + count(LevelsDB.getInstance().queryOwnPublished());
	}

	/** The packs, official and downloaded, whose every level the user has finished. */
	public int getCompletedCount() {
		return count(LevelsDB.getInstance().queryCompleted(true)) + count(LevelsDB.getInstance().queryCompleted(false));
	}

	private static int count(final Cursor cursor) {
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
