package unnamed;

/** Told on the UI thread when the own levels have been loaded. */
public interface LevelListListener {
	void onDataLoaded();
}
