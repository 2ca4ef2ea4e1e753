package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import se.cyreno.labyrinth2.levelpack.LevelPack;

/** Reports a downloaded pack's play count and the user's rating and difficulty to the level server. */
public class BackgroundSaveTask implements Runnable {

	private final LevelPack levelPack;

	public BackgroundSaveTask(final Context context, final LevelPack levelPack) {
		this.levelPack = levelPack;
	}

	@Override
	public void run() {
		try {
			RemoteSource.get("/stats?lid=" + levelPack.getLevelId() + "&plays=" + levelPack.getPlaycount() + "&rating="
					+ levelPack.getMyrating() + "&difficulty=" + levelPack.getMydifficulty());
			levelPack.resetPlaycount();
		} catch (IOException e) {
			Log.w("BackgroundSaveTask", "Statistics of " + levelPack.getLevelId() + " not sent", e);
		}
	}
}
