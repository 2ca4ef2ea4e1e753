package unnamed;

import android.content.Context;

/** The screen's density, which the labyrinth2 views scale their dp sizes by. */
public class DisplayMetrics {

	public float density;

	public DisplayMetrics(final Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}
}
