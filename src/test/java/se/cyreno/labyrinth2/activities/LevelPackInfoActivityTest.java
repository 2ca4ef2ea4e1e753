/*
 * Robolectric tests of LevelPackInfoActivityBase, opened with a pack passed as its "levelPack"
 * extra. text and image read back a label and the resource an image was made from. onPrev and
 * onNext step through the levels, updating the name, icons, times and arrows and storing the
 * current level in LevelsDB. A pack that LevelsDB lacks is loaded from the server that
 * LevelServerRule runs, and it is not stored.
 */
package se.cyreno.labyrinth2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import host.Host;
import host.LevelServerRule;
import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import unnamed.DrawableIds;
import unnamed.ViewIds;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelPackInfoActivityTest {

	@Rule public LevelServerRule server = new LevelServerRule();

	/**
	 * With no extra, setup fails. The last test here relies on that.
	 */
	private static LevelPackInfoActivityBase open(LevelPack pack) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelPackInfoActivityBase.class).putExtra("levelPack", pack);
		return Robolectric.buildActivity(LevelPackInfoActivityBase.class, intent).setup().get();
	}

	private static String text(LevelPackInfoActivityBase info, int view) {
		return ((TextView) info.findViewById(view)).getText().toString();
	}

	private static int image(LevelPackInfoActivityBase info, int view) {
		// Returns the resource id the shown drawable was made from, so icons can be compared by
		// id.
		return shadowOf(((ImageView) info.findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aPackShowsLevelByLevelAndOnlyAPlayableLevelBecomesTheCurrentOne() {
		// The tutorial pack, with level 1 as its current level.
		LevelPackInfoActivityBase info = open(Host.pack("ZTUT000001.01", 1));
		assertEquals("Tutorial", text(info, ViewIds.LEVEL_NAME));
		assertEquals(DrawableIds.TUTORIAL_BADGE, image(info, ViewIds.DIFFICULTY_ICON));
		assertEquals("0 s", text(info, ViewIds.SCORE_TEXT));
		// Times show in seconds: 3000 ms is "3 s", and 2500 ms is "2.5 s".
		assertEquals("3 s", text(info, ViewIds.TIME_TEXT));
		// The engine renders the level's thumbnail in place of the placeholder.
		assertTrue(Host.waitFor(() -> image(info, ViewIds.THUMBNAIL) != DrawableIds.PLACEHOLDER_THUMBNAIL, 5000));

		// Stepping back from level 1 stores level 0 as current. The previous arrow then hides,
		// because no level comes before 0.
		info.onPrev(null);
		assertEquals(0, LevelsDB.getInstance().getCurrentLevel("ZTUT000001.01"));
		assertEquals("5 s", text(info, ViewIds.SCORE_TEXT));
		assertEquals("2.5 s", text(info, ViewIds.TIME_TEXT));
		assertEquals(View.INVISIBLE, info.findViewById(ViewIds.PREV_ARROW).getVisibility());
		// The first call moves to level 1. The second leaves it there, since no later level can be
		// played, and so the next arrow hides.
		info.onNext(null);
		info.onNext(null);
		assertEquals(1, LevelsDB.getInstance().getCurrentLevel("ZTUT000001.01"));
		assertEquals("3.5 s", text(info, ViewIds.TIME_TEXT));
		assertEquals(View.INVISIBLE, info.findViewById(ViewIds.NEXT_ARROW).getVisibility());
	}

	@Test
	public void aPackNotInTheDatabaseIsLoadedFromTheLevelServer() throws Exception {
		// The server's pack has 3 levels with times of 61500, 4000 and 5000 ms.
		server.pack("packs", "ZS000001.01", "lname", "From the web", "dif", 2, "nun", 3, "times", "61500,4000,5000");
		// The pack is built from a JSON entry like one from the server's listings. It has no
		// times, so the screen must fetch the details from the server.
		LevelPackInfoActivityBase info = open(new LevelPack(new JSONObject("{lid:'ZS000001.01',lname:'From the web',dif:2,nun:3,rtg:4,pst:1,rev:1}")));
		assertTrue(Host.waitFor(() -> text(info, ViewIds.LEVEL_NAME).equals("From the web"), 5000));
		// 61500 ms shows as 1 minute plus 1.5 seconds.
		assertEquals("1 m 1.5 s", text(info, ViewIds.TIME_TEXT));
		// Difficulty 2 gets the hard icon.
		assertEquals(DrawableIds.DIFFICULTY_HARD, image(info, ViewIds.DIFFICULTY_ICON));
		assertEquals(View.VISIBLE, info.findViewById(ViewIds.NEXT_ARROW).getVisibility());
		info.onNext(null);
		assertEquals("4 s", text(info, ViewIds.TIME_TEXT));
		// Looking at a pack does not save it to the database.
		assertFalse(LevelsDB.getInstance().levelExists("ZS000001.01"));
	}

	@Test
	public void withoutAPackTheScreenFailsAsItsCodeDoes() {
		assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(LevelPackInfoActivityBase.class).setup());
	}
}
