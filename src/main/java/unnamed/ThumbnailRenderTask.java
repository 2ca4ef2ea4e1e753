/*
 * Renders one thumbnail at a time on its own thread. The run loop waits on the task's monitor
 * until refreshId differs from renderedId. It then renders that level into the first Thumbnail,
 * records the level and posts the manager's refresh runnable. setRefreshId and stop wake it with
 * notifyAll, and isLoading stays true until the first render ends.
 */
package unnamed;

import se.cyreno.labyrinth2.managers.ThumbnailManager;

/**
 * Below API 11 thumbnails are rendered one at a time: this task keeps the first Thumbnail showing
 * the level last asked for, until it is stopped.
 */
public class ThumbnailRenderTask implements Runnable {

	private final ThumbnailManager manager;
	private int refreshId;
	private int renderedId = -1;
	private volatile boolean rendering = false;
	private volatile boolean stopped = false;

	public ThumbnailRenderTask(final ThumbnailManager manager, final int refreshId) {
		this.manager = manager;
		this.refreshId = refreshId;
	}

	public synchronized void setRefreshId(final int refreshId) {
		this.refreshId = refreshId;
		notifyAll();
	}

	@Override
	public void run() {
		final int width = ThumbnailManager.getThumbWidth(manager);
		final int height = ThumbnailManager.getThumbHeight(manager);
		ThumbnailManager.setupThumbnailsFor(manager, ThumbnailManager.getLevelPack(manager), width, height);
		while (!stopped) {
			final int level;
			synchronized (this) {
				// The loop guards against waking with nothing new, and an interrupt stops the
				// task.
				while (refreshId == renderedId && !stopped) {
					try {
						wait();
					} catch (InterruptedException e) {
						stopped = true;
					}
				}
				// Read under the lock, so a later setRefreshId starts another round. If 3 is set
				// while level 2 renders, renderedId then becomes 2, which differs from 3, so level
				// 3 renders without waiting.
				level = refreshId;
			}
			rendering = true;
			((Thumbnail) ThumbnailManager.getThumbnails(manager).get(0)).setBitmap(ThumbnailLoadTask.render(manager, level, width, height));
			renderedId = level;
			rendering = false;
			ThumbnailManager.getHandler(manager).post(ThumbnailManager.getRefreshRunnable(manager));
		}
		// Runs once, after the loop ends.
		ThumbnailManager.releaseNatives(manager);
	}

	public boolean isLoading() {
		return renderedId == -1;
	}

	public boolean isRendering() {
		return rendering;
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}
}
