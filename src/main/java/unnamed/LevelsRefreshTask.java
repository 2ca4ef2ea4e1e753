package unnamed;

import se.cyreno.labyrinth2.levelpack.LevelsDB;

/** Posted to the UI thread when the loader is done: tells the database's listener, if any. */
public class LevelsRefreshTask implements Runnable {

	private final LevelsDB levelsDB;

	public LevelsRefreshTask(final LevelsDB levelsDB) {
		this.levelsDB = levelsDB;
	}

	@Override
	public void run() {
		final LevelsListener listener = LevelsDB.getListener(levelsDB);
		if (listener != null) {
			listener.onLevelsChanged();
		}
	}
}
