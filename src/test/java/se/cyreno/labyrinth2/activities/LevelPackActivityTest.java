/*
 * Robolectric tests of the pack list and of how shipped packs get into LevelsDB. shown lets the
 * list lay out and then returns its texts in order: a section header with its count, followed by
 * each pack's name and "By:" line. The first test follows progress as it moves a pack between
 * sections, switches the two tabs and opens the other screens. The others check that the shipped
 * packs are imported once, and that a zip holding folders is unpacked into place.
 */
package se.cyreno.labyrinth2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.Host;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import se.cyreno.labyrinth2.util.FileSystemUtil;
import unnamed.AppInitializer;
import unnamed.DrawableIds;
import unnamed.LevelsLoaderTask;
import unnamed.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelPackActivityTest {

	private static List<String> shown(LevelPackActivity packs) {
		// Gives the list 100 ms to bind its rows before their texts are read.
		Host.idleFor(100);
		return Host.texts(packs.findViewById(ViewIds.LEVEL_PACK_LIST));
	}

	@Test
	public void packsAreGroupedByProgressInTheirTabsAndTheButtonsOpenTheirScreens() {
		// Leaves the demo pack with one level finished. The later count of 1 in
		// theShippedPacksAreImportedOnce shows this.
		Host.pack("ZL100000.01", 1);
		ActivityController<LevelPackActivity> controller = Robolectric.buildActivity(LevelPackActivity.class).setup();
		LevelPackActivity packs = controller.get();
		// One finished level puts the demo pack under "In progress", and the untouched tutorial
		// goes under "Not started".
		assertEquals(List.of("In progress (1)", "Demo pack", "By: Labyrinth", "Not started (1)", "Tutorial", "By: Labyrinth", "Completed (0)"),
				shown(packs));

		// Progress made in a game shows when the list is back.
		LevelsDB.getInstance().setNbrLevelsFinished("ZL100000.01", 2);
		// Going through pause and resume rebuilds the list. With both of its 2 levels finished,
		// the demo pack moves to "Completed".
		controller.pause().resume();
		assertEquals(List.of("In progress (0)", "Not started (1)", "Tutorial", "By: Labyrinth", "Completed (1)", "Demo pack", "By: Labyrinth"),
				shown(packs));

		// Saves a third pack with a "ZS" id. The right tab lists it alone, while the left tab
		// keeps the two shipped packs.
		LevelsDB.getInstance().saveLevelPack(new LevelPack(null, "ZS000001.01", "From the web", "", "Tess", 1, 3,
				new String[] {"3000", "4000", "5000"}, false));
		packs.findViewById(ViewIds.TAB_RIGHT_ICON).performClick();
		assertEquals(List.of("In progress (0)", "Not started (1)", "From the web", "By: Tess", "Completed (0)"), shown(packs));
		// The tab icons change their art to mark which tab is active.
		assertEquals(DrawableIds.TAB_LEFT_INACTIVE, shadowOf(((ImageView) packs.findViewById(ViewIds.TAB_LEFT_ICON)).getDrawable()).getCreatedFromResId());
		assertEquals(DrawableIds.TAB_RIGHT_ACTIVE, shadowOf(((ImageView) packs.findViewById(ViewIds.TAB_RIGHT_ICON)).getDrawable()).getCreatedFromResId());
		packs.findViewById(ViewIds.TAB_LEFT_ICON).performClick();
		// Index 5 counts through "In progress (0)", "Not started (1)", "Tutorial", "By: Labyrinth"
		// and "Completed (1)" to reach the demo pack.
		assertEquals("Demo pack", shown(packs).get(5));

		packs.onAwardsClicked(null);
		Host.follow(packs, AwardsActivity.class);
		packs.onSettingsClicked(null);
		Host.follow(packs, SettingsActivity.class);
		packs.onMailUs(null);
		// The mail intent comes wrapped in a chooser, so the send intent is read from its
		// EXTRA_INTENT.
		Intent mail = shadowOf(packs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		controller.pause().stop().destroy();
	}

	@Test
	public void theShippedPacksAreImportedOnce() {
		Host.pack("ZL100000.01", 1);
		// The import records 2 official levels and 1 tutorial level in the registry. Level 1 of
		// the demo pack keeps its designer time of 4000.
		assertEquals(2, ZRegistry.getInstance().getIntValue("official-levels-count", 0));
		assertEquals(1, ZRegistry.getInstance().getIntValue("official-tutorial-count", 0));
		assertEquals(4000, LevelsDB.getDesignerTime("ZL100000.01", 1));

		// Running the loader a second time must neither reset the progress nor add to the counts.
		new LevelsLoaderTask(LevelsDB.getInstance()).run();
		assertEquals(1, LevelsDB.getInstance().getNbrLevelsFinished("ZL100000.01"));
		assertEquals(2, ZRegistry.getInstance().getIntValue("official-levels-count", 0));
	}

	@Test
	public void aPackZipWithFoldersIsUnpackedWhole() throws IOException {
		AppInitializer.initialize(RuntimeEnvironment.getApplication());
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "nested.zip")))) {
			// A directory entry comes first, then a file inside it, then a file at the root. The
			// extraction must make the folder and write both files.
			zip.putNextEntry(new ZipEntry("levels/"));
			zip.putNextEntry(new ZipEntry("levels/level0.txt"));
			zip.write("end\n".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("pack.json"));
			zip.write("{}".getBytes(StandardCharsets.UTF_8));
		}
		// Both names are resolved against the app's files directory, as the two checks that follow
		// show.
		FileSystemUtil.extractZipFile("nested.zip", "nested");
		assertTrue(new File(files, "nested/levels/level0.txt").isFile());
		assertTrue(new File(files, "nested/pack.json").isFile());
	}
}
