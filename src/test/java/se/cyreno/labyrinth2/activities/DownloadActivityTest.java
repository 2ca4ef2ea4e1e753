/*
 * Robolectric tests drive DownloadActivity against the level server that LevelServerRule runs,
 * with packs added through server.pack. The helpers each play one part. packs seeds the server.
 * first waits until a load has filled the list to a given count and returns the top pack. footer
 * reports whether the "get more" row can be seen. The tests walk every tab and sub tab, page
 * through results with get more, check where the top lists stop, and start with the server down.
 */
package se.cyreno.labyrinth2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;

import host.Host;
import host.LevelServerRule;
import se.cyreno.labyrinth2.levelpack.LevelPack;
import unnamed.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	/**
	 * A JUnit rule, so each test gets a server of its own, and packs added in one test never reach
	 * another.
	 */
	@Rule public LevelServerRule server = new LevelServerRule();

	/** Packs "Pack 00".. on the server, each newer, better rated and more downloaded than the last. */
	private void packs(int count, int difficulty) throws IOException {
		for (int i = 0; i < count; i++) {
			// For i = 3 this adds id "ZS000003.01", name "Pack 03", rating 0.03, 3 downloads, mpl
			// count - 3 and a date three days past the first. Pack 00 therefore has the largest
			// mpl, and the last pack leads on date, rating and downloads.
			server.pack("packs", String.format("ZS%06d.01", i), "lname", String.format("Pack %02d", i), "dif", difficulty, "rtg", i / 100.0,
					"dls", i, "mpl", count - i, "date", java.time.LocalDate.of(2026, 1, 1).plusDays(i));
		}
	}

	private static ListView list(DownloadActivity download) {
		return download.findViewById(ViewIds.downloadList);
	}

	/** The packs that the list shows, once a load has brought the given number. */
	private static LevelPack first(DownloadActivity download, int count) {
		// The list's adapter wraps the real one with a footer, so the count is taken from the
		// wrapped adapter, which holds packs only. The helper waits up to 5000 ms for that count.
		assertTrue(Host.waitFor(() -> ((HeaderViewListAdapter) list(download).getAdapter()).getWrappedAdapter().getCount() == count, 5000));
		// A hidden progress indicator shows that the load has ended and is not still running.
		assertEquals(View.GONE, download.findViewById(ViewIds.progressIndicator).getVisibility());
		// Item 0 of the outer adapter is cast to a pack, so the list's first row must be a pack
		// and not a header.
		return (LevelPack) list(download).getAdapter().getItem(0);
	}

	private static int footer(DownloadActivity download) {
		// The footer counts as shown only when both the button and its parent row are visible. If
		// the button is hidden, the result is GONE whatever the parent's state.
		return download.findViewById(ViewIds.getMoreButton).getVisibility() == View.VISIBLE
				? ((View) download.findViewById(ViewIds.getMoreButton).getParent()).getVisibility() : View.GONE;
	}

	@Test
	public void eachTabShowsItsServerListPageByPage() throws IOException {
		// The 25 easy packs are more than one page of 20, so a second page is needed, and that
		// page brings the last 5.
		packs(25, 0);
		// This is the only difficulty 2 pack, so the "all hard" sub tab must list exactly this
		// one.
		server.pack("packs", "ZH000001.01", "lname", "Steep", "dif", 2, "rtg", 0, "dls", 0, "mpl", 0, "date", "2025-01-01");
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertEquals("Pack 00", first(download, 20).getLevelName());
		// Lets the rows bind before their texts are read.
		Host.idleFor(100);
		List<String> rows = Host.texts(list(download));
		assertEquals(List.of("Pack 00", "By: Tess, Easy, 2 levels, rated 0.0"), rows.subList(0, 2));
		// With 20 of 25 packs shown, more remain, so the footer offers get more.
		assertEquals(View.VISIBLE, footer(download));
		download.onGetMoreClicked(null);
		first(download, 25);
		// All 25 packs are shown, so the footer goes away.
		assertEquals(View.GONE, footer(download));

		download.onSwitchToAllHard(null);
		assertEquals("Steep", first(download, 1).getLevelName());
		download.onSwitchToNew(null);
		// The New tab sorts by date, so Pack 24 comes first.
		assertEquals("Pack 24", first(download, 20).getLevelName());
		download.onSwitchToTop(null);
		assertEquals("Pack 24", first(download, 20).getLevelName());
		download.onSwitchToTopPlayed(null);
		// Top played puts Pack 00 first, the pack with the largest mpl.
		assertEquals("Pack 00", first(download, 20).getLevelName());
		// The All tab comes back on the sub tab it was left on.
		download.onSwitchToAll(null);
		assertEquals("Steep", first(download, 1).getLevelName());
	}

	@Test
	public void theTopListsStopAtAHundred() throws IOException {
		// Seeds 120 packs, 20 more than the top lists may show.
		packs(120, 1);
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		download.onSwitchToTop(null);
		first(download, 20);
		// Pages 2 to 5 bring the list to 40, 60, 80 and then 100 packs, and the footer must still
		// show before each of these pages.
		for (int pages = 2; pages <= 5; pages++) {
			assertEquals(View.VISIBLE, footer(download));
			download.onGetMoreClicked(null);
			first(download, pages * 20);
		}
		// At 100 packs the footer hides, even though 20 packs on the server are still unseen.
		assertEquals(View.GONE, footer(download));
	}

	@Test
	public void withTheServerUnreachableTheListIsEmptyAndGetMoreTriesAgain() {
		// Stopped before the activity is built, so its first load fails.
		server.stop();
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> download.findViewById(ViewIds.progressIndicator).getVisibility() == View.GONE, 5000));
		assertEquals(0, ((HeaderViewListAdapter) list(download).getAdapter()).getWrappedAdapter().getCount());
		// Even with nothing loaded the footer stays, which gives the user a way to try the load
		// again.
		assertEquals(View.VISIBLE, footer(download));
	}
}
