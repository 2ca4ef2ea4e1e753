package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/** Back while the game loads cancels the loading dialog and leaves the game. */
public class ProgressCancelListener implements DialogInterface.OnCancelListener {

	private final Activity activity;

	public ProgressCancelListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}
