/*
 * Forwards every message, whatever its content, to the level screen's notifyItemAdded on the
 * thread whose looper this handler belongs to.
 */
package labyrinth.screen.level;

import android.os.Handler;
import android.os.Message;

/**
 * The Class LoadingHandler.
 */
public class LoadingHandler extends Handler {
	
	/** The level screen. */
	private LevelScreenActivity levelScreen;
	
	public LoadingHandler(LevelScreenActivity levelScreen) {
		this.levelScreen = levelScreen;
	}

	@Override
	public void handleMessage(Message message) {
		levelScreen.notifyItemAdded();
	}
}
