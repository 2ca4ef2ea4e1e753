/*
 * Shows a bundled HTML page from the app's assets for the game named in the intent's "name" extra.
 * The page is shown in a WebView with JavaScript on and zoom off. The name is kept in a field, and
 * the static getGameName lets other classes read it.
 */
package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.LayoutIds;
import unnamed.OurGamesWebViewClient;
import unnamed.ViewIds;

public class OurGamesInfoActivity extends Activity {

	private WebView webView;
	private String gameName;

	public static String getGameName(final OurGamesInfoActivity activity) {
		return activity.gameName;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Build.MODEL.contains("Kindle")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(LayoutIds.OUR_GAMES_INFO);

		webView = (WebView) findViewById(ViewIds.WEB_VIEW);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		gameName = getIntent().getStringExtra("name");
		webView.loadUrl("file:///android_asset/ourgames/" + gameName + "/index.html");

		// The client is attached after loadUrl is called, so the page load starts before the
		// client is set.
		webView.setWebViewClient(new OurGamesWebViewClient(this));
	}

}
