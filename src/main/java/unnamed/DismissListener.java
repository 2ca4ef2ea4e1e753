package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/** The OK of a message: closes it. */
public class DismissListener implements DialogInterface.OnClickListener {

	public DismissListener(final Activity activity) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
