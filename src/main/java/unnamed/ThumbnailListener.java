package unnamed;

/** Told on the UI thread when a thumbnail has been rendered. */
public interface ThumbnailListener {
	void onThumbnailLoaded();
}
