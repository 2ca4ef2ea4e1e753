package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

import se.cyreno.common.ZPBuffer;
import se.cyreno.labyrinth2.managers.ThumbnailManager;

/**
 * Renders the pack's thumbnails, the given level first: the engine draws each level into an
 * offscreen buffer, whose picture goes into that level's Thumbnail. Thumbnails that another task
 * has already rendered are skipped. A stopped task counts as still loading, so it is started again.
 */
public class ThumbnailLoadTask implements Runnable {

	private final ThumbnailManager manager;
	private final int firstLevel;
	private volatile boolean loading = true;
	private volatile boolean stopped = false;

	public ThumbnailLoadTask(final ThumbnailManager manager, final int firstLevel) {
		this.manager = manager;
		this.firstLevel = firstLevel;
	}

	@Override
	public void run() {
		final int width = ThumbnailManager.getThumbWidth(manager);
		final int height = ThumbnailManager.getThumbHeight(manager);
		final ArrayList thumbnails = ThumbnailManager.getThumbnails(manager);
		ThumbnailManager.setupThumbnailsFor(manager, ThumbnailManager.getLevelPack(manager), width, height);
		for (int i = 0; i < thumbnails.size() && !stopped; i++) {
			final int level = (firstLevel + i) % thumbnails.size();
			final Thumbnail thumbnail = (Thumbnail) thumbnails.get(level);
			if (thumbnail.getBitmap() == null) {
				thumbnail.setBitmap(render(manager, level, width, height));
				ThumbnailManager.getHandler(manager).post(ThumbnailManager.getRefreshRunnable(manager));
			}
		}
		ThumbnailManager.releaseNatives(manager);
		loading = stopped;
	}

	/** The level drawn by the engine; the buffer is read back turned a quarter, so it is made on its side. */
	static Bitmap render(final ThumbnailManager manager, final int level, final int width, final int height) {
		final ZPBuffer buffer = new ZPBuffer(height, width, () -> ThumbnailManager.renderThumbnailFor(manager, level));
		final Bitmap bitmap = buffer.getBitmap();
		buffer.destroy();
		return bitmap;
	}

	public boolean isLoading() {
		return loading;
	}

	public void stop() {
		stopped = true;
	}
}
