/*
 * A web view client that records when the game page finished loading and reports load errors to
 * the main screen, which then switches to its offline view. It opens every URL other than the full
 * game URL in an external activity.
 */
package labyrinth.screen.main;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Date;

public class WebViewController extends WebViewClient {

    private MainScreenActivity mainScreen;
    private boolean pageLoaded;
    private Date timeStamp;

    public Date getTimeStamp(){
        return timeStamp;
    }

    public WebViewController(MainScreenActivity mainScreenActivity){
        mainScreen = mainScreenActivity;
    }

    @Override
	public void onPageFinished(WebView view, String url) {
        pageLoaded = true;
        // enableWebView measures its ten second window from this time, which stays null until the
        // first page finishes.
        timeStamp = new Date();
		super.onPageFinished(view, url);
	}
	
	public boolean isPageLoaded() {
		return pageLoaded;
	}

    @Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Clearing the flag makes the next enableWebView reload no matter what the timestamp is.
		pageLoaded = false;
        mainScreen.swapToOfflineView();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the view load the game page itself.
        if(url.equals(MainScreenActivity.webViewURL))return false;
        final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mainScreen.startActivity(myIntent);
		return true;
	}

	}
