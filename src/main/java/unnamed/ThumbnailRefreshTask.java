package unnamed;

import se.cyreno.labyrinth2.managers.ThumbnailManager;

/** Posted to the UI thread after each rendered thumbnail: tells the manager's listener. */
public class ThumbnailRefreshTask implements Runnable {

	private final ThumbnailManager manager;

	public ThumbnailRefreshTask(final ThumbnailManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		ThumbnailManager.getListener(manager).onThumbnailLoaded();
	}
}
