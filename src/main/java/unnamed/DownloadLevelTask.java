/*
 * Downloads one pack with the given source on the thread that runs it, then hands the pack to the
 * activity on the UI thread; on an IOException it closes dialog 2 instead and shows a message
 * naming the pack.
 */
package unnamed;

import java.io.IOException;

import labyrinth.screen.level.download.RemoteLevelScreenActivity;

/** Downloads one remote pack on a worker thread, then tells the list. */
public class DownloadLevelTask implements Runnable {

	private final RemoteLevelScreenActivity activity;
	private final RemoteLevelPack pack;
	private final RemoteSource source;

	public DownloadLevelTask(final RemoteLevelScreenActivity activity, final RemoteLevelPack pack, final RemoteSource source) {
		this.activity = activity;
		this.pack = pack;
		this.source = source;
	}

	@Override
	public void run() {
		try {
			source.download(pack);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.onLevelDownloaded(pack);
				}
			});
		} catch (IOException e) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.dismissDialog(2);
					activity.showMessage("Connection failed. " + pack.getName() + " was not downloaded.");
				}
			});
		}
	}
}
