/*
 * Tests the screen that lists packs on a level server and downloads them into the app's files.
 * LevelServerRule provides the server and its folder, and litePack adds plist and zip files under
 * the folder's lite directory. One test downloads one pack by a tap and the rest through a menu
 * item. It then checks the files, the downloaded flags, and that reopening the list still marks
 * the packs. The other test stops the server first and expects a connection-failed message.
 */
package labyrinth.screen.level.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import host.Host;
import host.LevelServerRule;
import unnamed.RemoteLevelListAdapter;
import unnamed.RemoteLevelPack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteLevelScreenTest {

	/**
	 * The rule gives each test its own server and folder.
	 */
	@Rule public LevelServerRule server = new LevelServerRule();

	/** A lite pack on the server: its plist and, for levels, the demo pack's zip. */
	private void litePack(String file, String name) throws IOException {
		// Packs for this build are served from the lite subfolder. mkdirs leaves an existing
		// folder alone, so a second pack can share it.
		File lite = new File(server.folder.getRoot(), "lite");
		lite.mkdirs();
		// The id is the file name in lower case, for example Garden gives garden.
		Files.writeString(new File(lite, file + ".plist").toPath(), "<plist><dict><key>id</key><string>" + file.toLowerCase()
				+ "</string><key>autor</key><string>Tess</string><key>name</key><string>" + name + "</string></dict></plist>");
		try (InputStream zip = RuntimeEnvironment.getApplication().getAssets().open("Demo.zip")) {
			Files.copy(zip, new File(lite, file + ".zip").toPath());
		}
	}

	private static RemoteLevelScreenActivity open(int packs) {
		RemoteLevelScreenActivity remote = Robolectric.buildActivity(RemoteLevelScreenActivity.class).setup().get();
		// The list fills in the background, so this polls for up to 5000 ms until the adapter
		// holds the expected number of packs.
		assertTrue(Host.waitFor(() -> remote.getAdapter().getCount() == packs, 5000));
		return remote;
	}

	private static String message() {
		// Reads the message of the newest dialog shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aTapDownloadsAPackAndDownloadAllTheOthers() throws IOException {
		litePack("Garden", "Garden of holes");
		litePack("Meadow", "Meadow");
		RemoteLevelScreenActivity remote = open(2);
		RemoteLevelListAdapter packs = remote.getAdapter();
		RemoteLevelPack garden = (RemoteLevelPack) packs.getItem(0);
		assertEquals("Garden of holes", garden.getName());
		assertEquals("Tess", garden.getAuthor());
		// The three levels come from the demo zip served as this pack's levels.
		assertEquals(3, garden.getNumLevels());

		// Position 0 is Garden. The tap shows a progress dialog, and the wait below holds until
		// the pack's downloaded flag is set and that dialog is closed.
		remote.onItemClick(null, null, 0, 0);
		assertEquals("Downloading level...", message());
		assertTrue(Host.waitFor(() -> garden.downloaded && !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		File files = remote.getFilesDir();
		assertTrue(new File(files, "Garden.plist").isFile());
		assertTrue(new File(files, "Garden.zip").isFile());
		// Only the tapped pack is saved; Meadow has no files yet.
		assertFalse(new File(files, "Meadow.zip").isFile());

		// Menu item id 2 starts the download of all packs, and its final message begins "All
		// levels downloaded.".
		remote.onOptionsItemSelected(new RoboMenuItem(2));
		assertTrue(Host.waitFor(() -> message().startsWith("All levels downloaded."), 5000));
		assertTrue(new File(files, "Meadow.plist").isFile());
		assertTrue(((RemoteLevelPack) packs.getItem(1)).downloaded);
		// Another tap shows the single-level dialog again, and its download closes it.
		remote.onItemClick(null, null, 0, 0);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Downloading level...", message());
		assertTrue(Host.waitFor(() -> !again.isShowing(), 5000));

		// The packs here count as downloaded when the list is opened again.
		assertTrue(((RemoteLevelPack) open(2).getAdapter().getItem(1)).downloaded);
	}

	@Test
	public void anUnreachableServerIsSaid() {
		// With the server stopped before the screen starts, listing the packs fails.
		server.stop();
		Robolectric.buildActivity(RemoteLevelScreenActivity.class).setup();
		// No list can arrive, so the wait is for the error dialog instead.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("Connection failed. The level packs could not be listed.", message());
	}
}
