package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Resources of the lite family's other screens (the buy screen, the remote pack list), pinned in
 * res/values/public.xml as the lite ones are.
 */
public final class ResourceIds {

	private static ResourceIds instance = null;

	public final int buyL2Layout = 0x7f03001c;
	public final int buyL2Button = 0x7f07005e;
	public final int buyL2ButtonNormal = 0x7f020079;
	public final int buyL2ButtonPressed = 0x7f02007a;
	public final int remoteListBackground = 0x7f02007b;
	public final int downloadAllIcon = 0x7f02007c;

	public static ResourceIds getInstance(final Context context) {
		if (instance == null) {
			instance = new ResourceIds();
		}
		return instance;
	}

	/** Opens the address in the app that shows it, such as the store for a market link. */
	public static void openUrl(final Activity activity, final String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
