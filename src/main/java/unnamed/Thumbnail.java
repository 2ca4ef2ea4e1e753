package unnamed;

import android.graphics.Bitmap;

import se.cyreno.labyrinth2.managers.ThumbnailManager;

/** One level's picture; null until a thumbnail task has rendered it. */
public class Thumbnail {

	private volatile Bitmap bitmap;

	public Thumbnail(final ThumbnailManager manager) {
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
