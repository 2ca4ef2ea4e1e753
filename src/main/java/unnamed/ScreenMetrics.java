package unnamed;

import android.content.Context;

/** The name ThumbnailManager gives DisplayMetrics. */
public class ScreenMetrics extends DisplayMetrics {

	public ScreenMetrics(final Context context) {
		super(context);
	}
}
