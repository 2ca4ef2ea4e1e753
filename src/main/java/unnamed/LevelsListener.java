package unnamed;

/** Told on the UI thread when the pack database has changed. */
public interface LevelsListener {
	void onLevelsChanged();
}
