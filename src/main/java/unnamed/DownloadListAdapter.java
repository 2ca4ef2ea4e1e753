/*
 * Keeps a growing list of catalogue packs. load fetches one page as JSON off the UI thread, caches
 * each pack's picture, and posts the results to the main looper, where they are appended, the list
 * is refreshed and the listener is told. The loading flag, set in load and cleared in the posted
 * runnable, stops a second load from starting until the first has posted.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import se.cyreno.labyrinth2.levelpack.LevelPack;

/**
 * One list of the level server's catalogue, such as "/list?lt=new". Each load asks for the next
 * page of PAGE_SIZE packs (start=the number already here) on a worker thread; a page that comes
 * back full means the server may have more.
 */
public class DownloadListAdapter extends BaseAdapter {

	static final int PAGE_SIZE = 20;
	private static final String[] DIFFICULTIES = { "Easy", "Medium", "Hard" };
	private final Context context;
	private final BitmapCache bitmapCache;
	private final String path;
	private final DownloadListener listener;
	private final List<LevelPack> packs = new ArrayList<LevelPack>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean more = true;
	private boolean loading = false;

	public DownloadListAdapter(final Context context, final BitmapCache bitmapCache, final String path, final DownloadListener listener,
			final boolean cacheEnabled) {
		this.context = context;
		this.bitmapCache = bitmapCache;
		this.path = path;
		this.listener = listener;
	}

	public void load() {
		if (loading) {
			return;
		}
		loading = true;
		// The offset is the count already in the list, so a second load after one full page asks
		// for start=20.
		final String page = path + "&start=" + packs.size();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<LevelPack> loaded = new ArrayList<LevelPack>();
				boolean answered = false;
				try {
					final JSONArray array = new JSONArray(RemoteSource.getText(page));
					for (int i = 0; i < array.length(); i++) {
						final LevelPack pack = new LevelPack(array.getJSONObject(i));
						// Fetching the picture here, on the worker thread, fills the cache, so
						// getView's showBitmap finds it without a network call.
						bitmapCache.getBitmap(pack.getLevelId());
						loaded.add(pack);
					}
					answered = true;
				} catch (IOException | JSONException e) {
					Log.w("DownloadListAdapter", "Can't load " + page, e);
				}
				// After a failure, loaded may still hold the packs parsed before the error; they
				// are appended anyway, but more keeps its earlier value.
				final boolean ok = answered;
				handler.post(new Runnable() {
					@Override
					public void run() {
						packs.addAll(loaded);
						if (ok) {
							// A page of exactly 20 packs leaves more true; a page of 7 sets it
							// false.
							more = loaded.size() == PAGE_SIZE;
						}
						loading = false;
						notifyDataSetChanged();
						listener.onListLoaded();
					}
				});
			}
		}).start();
	}

	/** True while the last page came back full, or failed (then "get more" tries again). */
	public boolean hasMore() {
		return more;
	}

	@Override
	public int getCount() {
		return packs.size();
	}

	@Override
	public Object getItem(final int position) {
		return packs.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions; since pages are only ever appended, a pack keeps its id.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutIds.DOWNLOAD_ROW, parent, false);
		final LevelPack pack = packs.get(position);
		bitmapCache.showBitmap((ImageView) row.findViewById(ViewIds.ROW_ICON), pack.getLevelId());
		((TextView) row.findViewById(ViewIds.ROW_TITLE)).setText(pack.getLevelName());
		((TextView) row.findViewById(ViewIds.ROW_TEXT)).setText("By: " + pack.getAuthorName() + ", " + DIFFICULTIES[pack.getDifficulty()] + ", "
				+ pack.getNbrLevels() + " levels, rated " + pack.getRating());
		return row;
	}
}
