/*
 * Asks the source for the whole pack list on the calling thread, then on the UI thread appends
 * every pack to the adapter, refreshes it and hides the progress bar; an IOException or
 * JSONException hides the bar and shows a message instead.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import labyrinth.screen.level.download.RemoteLevelScreenActivity;

/** Fills the remote list from the level server; runs on a worker thread. */
public class LevelDownloader {

	/**
	 * Must be set before loadLevels is called.
	 */
	public RemoteSource source;

	public void loadLevels(final RemoteLevelListAdapter adapter, final RemoteLevelScreenActivity activity) {
		try {
			final List<RemoteLevelPack> packs = source.listPacks();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (final RemoteLevelPack pack : packs) {
						adapter.addItem(pack);
					}
					adapter.notifyDataSetChanged();
					activity.hideProgressBar();
				}
			});
		} catch (IOException | JSONException e) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.hideProgressBar();
					activity.showMessage("Connection failed. The level packs could not be listed.");
				}
			});
		}
	}
}
