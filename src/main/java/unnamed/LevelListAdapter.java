package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import labyrinth.screen.level.download.DownloadLevel;
import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.levelpack.LevelsDB;

/**
 * The user's own packs, made in the level editor: a load asks the level server for this device's
 * packs (the device id of the level editor's download), saves them as own packs, and lists the
 * database's own packs in two groups, not published and published. Each row carries a Bundle with
 * the pack's "lvlId" as its tag and its picture's.
 */
public class LevelListAdapter extends PackGroupsAdapter {

	private final BitmapCache bitmapCache;
	private final LevelListListener listener;
	private final Map<String, LevelPack> packs = new HashMap<String, LevelPack>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean loading = false;

	public LevelListAdapter(final Context context, final BitmapCache bitmapCache, final LevelListListener listener) {
		super(context, "Not published", "Published");
		this.bitmapCache = bitmapCache;
		this.listener = listener;
		notifyDataSetChanged();
	}

	public void load() {
		if (loading) {
			return;
		}
		loading = true;
		final String deviceId = new DownloadLevel(context).getDeviceID();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<LevelPack> own = new ArrayList<LevelPack>();
				try {
					final JSONArray array = new JSONArray(RemoteSource.getText("/own?deviceID=" + deviceId));
					for (int i = 0; i < array.length(); i++) {
						final JSONObject json = array.getJSONObject(i);
						final LevelPack pack = new LevelPack(json);
						pack.setDesignerTimes(LevelsLoaderTask.times(json));
						pack.markAsOwnLevel();
						bitmapCache.getBitmap(pack.getLevelId());
						own.add(pack);
					}
				} catch (IOException | JSONException e) {
					Log.w("LevelListAdapter", "Can't load the own levels", e);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (final LevelPack pack : own) {
							LevelsDB.getInstance().saveLevelPack(pack);
							packs.put(pack.getLevelId(), pack);
						}
						loading = false;
						notifyDataSetChanged();
						listener.onDataLoaded();
					}
				});
			}
		}).start();
	}

	public void reload() {
		load();
	}

	/** The server sends a device's own packs in one answer. */
	public boolean hasMore() {
		return false;
	}

	/** A pack that the last load brought, or null. */
	public LevelPack getLevelPack(final String levelId) {
		return packs.get(levelId);
	}

	@Override
	protected Cursor query(final int group) {
		return group == 0 ? LevelsDB.getInstance().queryOwnUnpublished() : LevelsDB.getInstance().queryOwnPublished();
	}

	@Override
	public View getChildView(final int group, final int child, final boolean last, final View convertView, final ViewGroup parent) {
		final View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutIds.CREATE_ROW, parent, false);
		final Cursor cursor = row(group, child);
		final Bundle tag = new Bundle();
		tag.putString("lvlId", cursor.getString(0));
		row.setTag(tag);
		final ImageView image = (ImageView) row.findViewById(ViewIds.itemImage);
		image.setTag(tag);
		bitmapCache.showBitmap(image, cursor.getString(0));
		((TextView) row.findViewById(ViewIds.ROW_TITLE)).setText(cursor.getString(1));
		return row;
	}
}
