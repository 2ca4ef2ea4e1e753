package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import se.cyreno.labyrinth2.activities.OurGamesInfoActivity;

/** Keeps the game's pages from the assets in the view; any other link opens in the app that shows it. */
public class OurGamesWebViewClient extends WebViewClient {

	private final OurGamesInfoActivity activity;

	public OurGamesWebViewClient(final OurGamesInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		if (url.startsWith("file:///android_asset/")) {
			return false;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
