package unnamed;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import se.cyreno.labyrinth2.activities.LevelPackInfoActivityBase;
import se.cyreno.labyrinth2.levelpack.LevelPack;

/**
 * Loads a pack that is not in the database from the level server (/pack: its keys and designer
 * times), then shows it in the pack info screen on the UI thread.
 */
public class LevelPackInfoLoader implements Runnable {

	private final LevelPackInfoActivityBase activity;

	public LevelPackInfoLoader(final LevelPackInfoActivityBase activity, final byte mode) {
		this.activity = activity;
	}

	@Override
	public void run() {
		LevelPack pack = null;
		try {
			final JSONObject json = new JSONObject(RemoteSource.getText("/pack?lid=" + activity.levelPack.getLevelId()));
			pack = new LevelPack(json);
			pack.setDesignerTimes(LevelsLoaderTask.times(json));
		} catch (IOException | JSONException e) {
			Log.w("LevelPackInfoLoader", "Can't load " + activity.levelPack.getLevelId(), e);
		}
		final LevelPack loaded = pack;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loaded != null) {
					LevelPackInfoActivityBase.setDownloadedLevelPack(activity, loaded);
					LevelPackInfoActivityBase.initView(activity);
				}
				LevelPackInfoActivityBase.clearLoaderThread(activity);
			}
		});
	}
}
