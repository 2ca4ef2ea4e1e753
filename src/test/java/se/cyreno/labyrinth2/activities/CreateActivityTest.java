/*
 * Tests the screen that lists the player's own level packs from the server's own/<device id>
 * folder. The first test serves two packs and waits for the "Last updated" status. It then checks
 * the grouping into Not published and Published, that tapping info or an item starts nothing, and
 * that refresh fetches a third pack while keeping progress stored in LevelsDB. The second test
 * opens the walkthrough from New, pages through its three pages and back, and lets View levels
 * close it.
 */
package se.cyreno.labyrinth2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import host.Host;
import host.LevelServerRule;
import labyrinth.screen.level.download.DownloadLevel;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import unnamed.DrawableIds;
import unnamed.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {

	@Rule public LevelServerRule server = new LevelServerRule();

	private static String status(CreateActivity create) {
		// The status turns to "Last updated: ..." once a fetch is done, which both tests poll for.
		return ((TextView) create.findViewById(ViewIds.statusText)).getText().toString();
	}

	private static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theOwnPacksShowInTheirGroupsAndRefreshBringsNewOnes() throws IOException {
		// The folder is own/ plus the same device id the app computes, so the app finds these
		// packs.
		String own = "own/" + new DownloadLevel(RuntimeEnvironment.getApplication()).getDeviceID();
		// The last argument sets the group: 0 lands under "Not published" and 1 under "Published",
		// as the list below shows.
		server.pack(own, "ZO000001.01", "lname", "My first", "pst", 0);
		server.pack(own, "ZO000002.01", "lname", "My best", "pst", 1);
		CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> status(create).startsWith("Last updated: "), 5000));
		// Idling 100 ms lets the list finish filling after the status changes.
		Host.idleFor(100);
		assertEquals(List.of("Not published (1)", "My first", "Info", "Published (1)", "My best", "Info"),
				Host.texts(create.findViewById(ViewIds.levelList)));
		// Fetched packs are also stored in LevelsDB under their ids.
		assertTrue(LevelsDB.getInstance().getLevelPack("ZO000002.01") != null);

		// The info and item taps build the pack's extras and start nothing, as the code has it.
		View row = (View) create.findViewById(ViewIds.itemImage).getParent();
		create.onInfoClicked(((ViewGroup) row).getChildAt(2));
		create.onItemClicked(row);
		assertNull(shadowOf(create).getNextStartedActivity());

		// A third pack appears on the server, and local progress is set before the refresh.
		server.pack(own, "ZO000003.01", "lname", "My newest", "pst", 0);
		LevelsDB.getInstance().setNbrLevelsFinished("ZO000002.01", 1);
		create.onRefresh(null);
		// The refresh button shows its down image until the fetch ends, then its up image.
		assertEquals(DrawableIds.refreshButtonDown, image(create.findViewById(ViewIds.refreshButton)));
		assertTrue(Host.waitFor(() -> image(create.findViewById(ViewIds.refreshButton)) == DrawableIds.refreshButtonUp, 5000));
		Host.idleFor(100);
		assertEquals("Not published (2)", Host.texts(create.findViewById(ViewIds.levelList)).get(0));
		// Refresh keeps the progress stored for a pack it already had.
		assertEquals(1, LevelsDB.getInstance().getNbrLevelsFinished("ZO000002.01"));
	}

	@Test
	public void newOpensTheWalkthroughWhoseButtonsPageAndCloseIt() throws IOException {
		// This call serves one published pack, so the walkthrough counts one pack made.
		server.pack("own/" + new DownloadLevel(RuntimeEnvironment.getApplication()).getDeviceID(), "ZO000001.01", "pst", 1);
		CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> status(create).startsWith("Last updated: "), 5000));
		create.onNew(null);
		// New shows its pressed image and starts the walkthrough.
		assertEquals(DrawableIds.newButtonDown, image(create.findViewById(ViewIds.newButton)));
		CreateInstructionsActivity walkthrough = Host.follow(create, CreateInstructionsActivity.class).get();
		View root = walkthrough.getWindow().getDecorView();
		assertEquals(List.of("Make level packs of your own in the level editor on the web, then play them here.", "View levels", "Next"),
				Host.texts(root));
		walkthrough.onNext1(null);
		assertEquals(List.of("Design: build a level pack in the level editor on the web. You have made 1 so far.",
				"Play: publish it, refresh this list and play it here. You have completed 0 level packs.", "Back", "Next"), Host.texts(root));
		walkthrough.onNext2(null);
		assertEquals(List.of("Level packs you have made: 1", "Level packs you have completed: 0", "Back", "View levels"), Host.texts(root));
		walkthrough.onPrev2(null);
		walkthrough.onPrev1(null);
		// Back on the first page, View levels is again the second string; after Next, Back is the
		// third.
		assertEquals("View levels", Host.texts(root).get(1));
		walkthrough.onNext1(null);
		assertEquals("Back", Host.texts(root).get(2));
		walkthrough.onViewLvls(null);
		// View levels finishes the walkthrough.
		assertTrue(walkthrough.isFinishing());
	}
}
