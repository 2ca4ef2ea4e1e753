/*
 * Robolectric tests of the "our games" list and its info page. Clicking a row starts a view intent
 * for that game's store page. The tell-a-friend button sends a mail through a chooser, and credits
 * opens CreditsScreenActivity. The info page loads the named game's page from the app's assets.
 * Its WebView client keeps asset pages inside the WebView and hands store links to other
 * activities.
 */
package se.cyreno.labyrinth2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import host.Host;
import labyrinth.screen.credits.CreditsScreenActivity;
import unnamed.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OurGamesActivityTest {

	@Test
	public void aGameOpensItsStorePageAFriendIsToldAndCreditsOpen() {
		OurGamesActivity games = Robolectric.buildActivity(OurGamesActivity.class).setup().get();
		// The fourth text on the screen is the first game's title.
		assertEquals("Labyrinth 2", Host.texts(games.getWindow().getDecorView()).get(3));
		ListView list = games.findViewById(ViewIds.GAMES_LIST);
		// The row's position, here 1, is what picks which game's store page opens.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent store = shadowOf(games).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=se.cyreno.labyrinth2", store.getDataString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("market://details?id=se.cyreno.labyrinth.full", shadowOf(games).getNextStartedActivity().getDataString());

		games.onTellFriendClicked(null);
		// The send intent arrives inside a chooser, so it is read from EXTRA_INTENT.
		Intent mail = shadowOf(games).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("A tilt maze game", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tilt the phone"));
		games.onCreditsClicked(null);
		Host.follow(games, CreditsScreenActivity.class);
	}

	@Test
	public void theInfoPageShowsTheGamesPageAndOpensOtherLinksOutside() {
		// The "name" extra selects the game's folder under the ourgames assets.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OurGamesInfoActivity.class).putExtra("name", "labyrinth2");
		OurGamesInfoActivity info = Robolectric.buildActivity(OurGamesInfoActivity.class, intent).setup().get();
		WebView web = info.findViewById(ViewIds.WEB_VIEW);
		assertEquals("file:///android_asset/ourgames/labyrinth2/index.html", shadowOf(web).getLastLoadedUrl());
		// Returning false lets the WebView load an asset page itself, so no activity is started.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/ourgames/labyrinth/index.html"));
		assertNull(shadowOf(info).getNextStartedActivity());
		// Returning true means the link is handled outside the WebView, by starting an activity
		// for its URI.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=se.cyreno.labyrinth2"));
		assertEquals("market://details?id=se.cyreno.labyrinth2", shadowOf(info).getNextStartedActivity().getDataString());
	}
}
