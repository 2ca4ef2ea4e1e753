package unnamed;

/** Told on the UI thread when a catalogue list has loaded a page, or failed to. */
public interface DownloadListener {
	void onListLoaded();
}
