/*
 * Exercises the level-pack list that the start screen opens. Opening it writes the bundled demo
 * pack into the app's files directory and lists it first, with "My levels" second. Tapping the
 * demo starts the game with its id, and progress written to the pack preferences shows after a
 * stop and restart. Tapping "My levels", or the menu's create item, opens the create-level dialog.
 * A second test feeds hand-made plist and zip files to the level loader to pin how it pairs keys
 * with values, caps the level count and stores that count.
 */
package labyrinth.screen.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import host.Host;
import labyrinth.Labyrinth;
import labyrinth.game.GameActivity;
import labyrinth.game.GameInfo;
import labyrinth.screen.settings.SettingsScreenActivity;
import se.cyreno.labyrinth.lite.StartUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {

	/**
	 * A fresh start activity is built before each test, and openLevels clicks through it to reach
	 * the list.
	 */
	private StartUpActivity main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(StartUpActivity.class).setup().get();
	}

	private ActivityController<LevelScreenActivity> openLevels() {
		// A null view is passed, and the start activity still opens the level list.
		main.onClick(null);
		// The returned controller is what the first test later drives through pause, stop and
		// restart.
		return Host.levelList(main);
	}

	private static LevelPackInfo pack(LevelScreenActivity levels, int position) {
		// The adapter hands items back as Object, hence the cast. In these tests position 0 is the
		// demo pack and position 1 is "My levels".
		return (LevelPackInfo) levels.getLevelPackAdapter().getItem(position);
	}

	@Test
	public void listShowsDemoPackAndMyLevelsAndOpensTheGameOrTheEditorDialog() {
		ActivityController<LevelScreenActivity> controller = openLevels();
		LevelScreenActivity levels = controller.get();
		// Opening the list alone places both demo files in the files directory.
		assertTrue(new File(levels.getFilesDir(), "Demo.zip").isFile());
		assertTrue(new File(levels.getFilesDir(), "Demo.plist").isFile());

		LevelPackRowView row = (LevelPackRowView) levels.getLevelPackAdapter().getView(0, null, null);
		// Host.texts gathers the row's strings in order: the pack name, then the author line.
		assertEquals("[Demo levels, By: Labyrinth]", Host.texts(row).toString());
		LevelPackInfo demo = pack(levels, 0);
		// A fresh install reports the demo's three levels, none completed, and current level 0.
		assertEquals(3, demo.getNumLevels());
		assertEquals(0, demo.getNumCompleted());
		assertEquals(0, demo.getCurrentLevel());
		assertEquals("My levels", pack(levels, 1).getName());

		ListView list = levels.findViewById(Labyrinth.res.id_levellistView);
		// Position 0 is the demo pack; the tap starts GameActivity and sets GameInfo's id to the
		// pack id "Demo".
		list.performItemClick(null, 0, 0);
		assertEquals(GameActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Demo", GameInfo.getId());

		// The game stores progress; back on the list the dots show it.
		levels.getSharedPreferences("LabyrinthLevelpacks", 0).edit().putInt("Democompleted", 2).putInt("Democurrent", 2).commit();
		// The new values only show after the screen goes through stop and restart and the main
		// looper is idled.
		controller.pause().stop().restart().start().resume();
		Host.idle();
		// The progress keys are the pack id plus a suffix, Democompleted and Democurrent, and both
		// read back as 2.
		assertEquals(2, pack(levels, 0).getNumCompleted());
		assertEquals(2, pack(levels, 0).getCurrentLevel());

		// Position 1, "My levels", has no downloaded pack, so the tap opens the Create Level
		// dialog showing the device id, with Download and Cancel buttons.
		list.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Create Level", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("This is your id: "));
		assertEquals("Download", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		RoboMenu menu = new RoboMenu(levels);
		// Settings comes first in the options menu and the create item second.
		levels.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.getItem(0).getTitle());
		assertEquals("Create your own level", menu.getItem(1).getTitle());
		levels.onOptionsItemSelected(menu.getItem(0));
		assertEquals(SettingsScreenActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
		levels.onOptionsItemSelected(menu.getItem(1));
		// The menu item builds a new dialog instead of reshowing the one from the list tap, which
		// the reference comparison checks.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals("Create Level", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void packFilesAreReadByTheLoaderRules() throws Exception {
		LevelScreenActivity levels = openLevels().get();
		// The loader is a static field of Labyrinth, called here directly on files the test
		// writes.
		AbstractLevelLoader loader = Labyrinth.levelLoader;
		SharedPreferences settings = levels.getSharedPreferences("LabyrinthLevelpacks", 0);
		File dir = levels.getFilesDir();

		// Values follow their keys by position, whatever the keys' order.
		File plist = new File(dir, "Big.plist");
		// The keys come in the order name, id, autor, so each value must be paired with the key
		// just before it.
		write(plist, "<plist><dict><key>name</key><string>Big pack</string><key>id</key><string>big</string>"
				+ "<key>autor</key><string>Ann</string></dict></plist>");
		// Twelve zip entries are more than the lite cap allows, so the loader reports 10, not 12.
		zip(new File(dir, "Big.zip"), 12);
		LevelPackInfo big = loader.parseLevelPack(plist, settings, DocumentBuilderFactory.newInstance().newDocumentBuilder());
		assertEquals("big", big.getId());
		assertEquals("Big pack", big.getName());
		assertEquals("Ann", big.getAuthor());
		assertEquals("Big.zip", big.getDir());
		// The lite build caps a pack at 10 levels, and the count is kept in the preferences.
		assertEquals(10, big.getNumLevels());
		// The capped count is cached under the pack id plus "numberoflevels", here
		// "bignumberoflevels".
		assertEquals(10, settings.getInt("bignumberoflevels", -1));
		settings.edit().putInt("bignumberoflevels", 4).commit();
		// Once that count is cached, it wins over the zip: after storing 4, a fresh parse reports
		// 4 even though the zip still holds 12 entries.
		assertEquals(4, loader.parseLevelPack(plist, settings, DocumentBuilderFactory.newInstance().newDocumentBuilder()).getNumLevels());

		// A zip passed in place of a plist gives null, even with a null document builder.
		assertNull(loader.parseLevelPack(new File(dir, "Big.zip"), settings, null));
		// Without a downloaded pack, "My levels" has no levels and no zip.
		LevelPackInfo mine = pack(levels, 1);
		assertEquals(0, mine.getNumLevels());
		// A null dir means no zip backs "My levels".
		assertNull(mine.getDir());
	}

	/**
	 * Writes the whole text as UTF-8 bytes and replaces any earlier file of that name.
	 */
	private static void write(File file, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	/**
	 * Builds a zip with the given number of entries, named level0.txt upward, each holding one
	 * short line. The level count the loader reports follows this entry count.
	 */
	private static void zip(File file, int levels) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < levels; i++) {
				out.putNextEntry(new ZipEntry("level" + i + ".txt"));
				out.write("end\n".getBytes("UTF-8"));
				out.closeEntry();
			}
		}
	}
}
