/*
 * Gathers the packs of the remote list that are not downloaded yet and downloads them one after
 * another on the thread that runs it, refreshing each pack's row on the UI thread as it finishes.
 * When all are done it tells the activity; at the first IOException it stops, closes dialog 1,
 * hides the progress bar and shows a message.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import labyrinth.screen.level.download.RemoteLevelScreenActivity;

/** Downloads every remote pack that is not here yet, on a worker thread, then tells the list. */
public class DownloadAllTask implements Runnable {

	/**
	 * Must be set before run, which calls download on it.
	 */
	public RemoteSource source;
	private final RemoteLevelScreenActivity activity;

	public DownloadAllTask(final RemoteLevelScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final RemoteLevelListAdapter adapter = RemoteLevelScreenActivity.adapterOf(activity);
		final List<RemoteLevelPack> missing = new ArrayList<RemoteLevelPack>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!((RemoteLevelPack) adapter.getItem(i)).downloaded) {
				missing.add((RemoteLevelPack) adapter.getItem(i));
			}
		}
		try {
			for (final RemoteLevelPack pack : missing) {
				source.download(pack);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.updateItem(pack);
						adapter.notifyDataSetChanged();
					}
				});
			}
			// Reached only when every download succeeded; packs finished before a failure keep
			// their updated rows.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.onAllLevelsDownloaded();
				}
			});
		} catch (IOException e) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.dismissDialog(1);
					activity.hideProgressBar();
					activity.showMessage("Connection failed. Not all level packs were downloaded.");
				}
			});
		}
	}
}
