package unnamed;

import android.util.Log;

/** Debug messages of the labyrinth2 code. */
public final class DebugLog {

	public static void log(final String message) {
		Log.d("Labyrinth2", message);
	}
}
