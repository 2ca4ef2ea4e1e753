/*
 * Checks downloading a custom pack from a local level editor server, which the app reaches through
 * the JVM's HTTP proxy properties. One test puts a plist and the demo zip in the folder named by
 * this device's id, then taps "My levels" and Download. It checks that the pack is saved, listed
 * and playable, and that it was fetched off the main thread. Another test tells a missing pack
 * from an unreachable server by return code and dialog title. The last pins the device id produced
 * for several Android ids.
 */
package labyrinth.screen.level.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Host;
import labyrinth.Labyrinth;
import labyrinth.game.GameActivity;
import labyrinth.game.GameInfo;
import labyrinth.screen.level.LevelPackInfo;
import labyrinth.screen.level.LevelScreenActivity;
import leveleditor.LevelEditorServer;
import se.cyreno.labyrinth.lite.StartUpActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads from the level editor's stand-in, which the JVM's proxy settings point the app at. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLevelTest {

	/**
	 * Served files live in a per-test temporary folder that JUnit deletes afterward.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private LevelEditorServer server;

	@After
	public void stopServer() {
		// The server can be null because a test never called serve, or because it stopped the
		// server itself.
		if (server != null) {
			server.stop();
		}
		// Clearing the proxy properties keeps later tests in the same JVM from being sent to a
		// port that no longer listens.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serve() throws IOException {
		// Port 0 lets the server take any free port, which is read back for the proxy port
		// property.
		server = new LevelEditorServer(0, folder.getRoot());
		// With these properties set, the app's plain HTTP requests go to the local server whatever
		// host their URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
	}

	private static LevelScreenActivity openLevels() {
		StartUpActivity main = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		main.onClick(null);
		return Host.levelList(main).get();
	}

	/** Taps "My levels", then the dialog's first button, and returns the dialog that follows. */
	private static AlertDialog download(LevelScreenActivity levels) {
		((ListView) levels.findViewById(Labyrinth.res.id_levellistView)).performItemClick(null, 1, 1);
		return Host.download(levels);
	}

	@Test
	public void aPackMadeForThisDeviceIsDownloadedListedAndPlayed() throws IOException {
		LevelScreenActivity levels = openLevels();
		// The server looks for packs in a folder named after the device id, so the folder uses the
		// same id the app will send.
		File packs = folder.newFolder(new DownloadLevel(levels).getDeviceID());
		Files.writeString(new File(packs, "Garden.plist").toPath(), "<plist><dict><key>id</key><string>garden</string>"
				+ "<key>autor</key><string>Tess</string><key>name</key><string>Garden</string></dict></plist>");
		// The demo zip from the app's assets supplies three playable levels.
		try (InputStream zip = levels.getAssets().open("Demo.zip")) {
			Files.copy(zip, new File(packs, "Garden.zip").toPath());
		}
		serve();
		// Which threads ask for the editor's files: the JVM asks the proxy selector for each request.
		List<Thread> asking = new CopyOnWriteArrayList<>();
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				asking.add(Thread.currentThread());
				// Delegates to the saved selector, so routing still follows the proxy properties
				// set by serve.
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// A null result means no further dialog followed the download.
			assertEquals(null, download(levels));
		} finally {
			// Restoring in finally keeps the recording selector from staying installed when the
			// download fails.
			ProxySelector.setDefault(system);
		}
		// This one download makes three requests, and none of them runs on the main looper's
		// thread.
		assertEquals(3, asking.size());
		assertFalse(asking.contains(Looper.getMainLooper().getThread()));
		// The pack is saved under the local name 0_CustomLevels_1, not under its served name
		// Garden.
		assertTrue(new File(levels.getFilesDir(), "0_CustomLevels_1.plist").isFile());
		assertTrue(new File(levels.getFilesDir(), "0_CustomLevels_1.zip").isFile());
		// The list still has two rows; the downloaded pack now fills the "My levels" row, with the
		// demo zip's three levels.
		assertEquals(2, levels.getLevelPackAdapter().getCount());
		LevelPackInfo mine = (LevelPackInfo) levels.getLevelPackAdapter().getItem(1);
		assertEquals("Garden", mine.getName());
		assertEquals("Tess", mine.getAuthor());
		assertEquals(3, mine.getNumLevels());

		((ListView) levels.findViewById(Labyrinth.res.id_levellistView)).performItemClick(null, 1, 1);
		// Now that "My levels" holds a pack, the same tap starts the game with the plist's id
		// "garden" instead of opening the create dialog.
		assertEquals(GameActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
		assertEquals("garden", GameInfo.getId());
	}

	@Test
	public void noPackAndNoServerAreToldApart() throws IOException {
		LevelScreenActivity levels = openLevels();
		serve();
		// Calling the downloader directly returns a status code, which sits beside the dialog the
		// same case shows through the UI.
		DownloadLevel downloader = new DownloadLevel(levels);
		// The server runs but has no folder for this device, which gives NOTFOUND_ERROR.
		assertEquals(DownloadLevel.NOTFOUND_ERROR, downloader.downloadLevelList());
		AlertDialog dialog = download(levels);
		assertEquals("No level found", shadowOf(dialog).getTitle().toString());
		assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		server.stop();
		server = null;
		// With the server stopped the connection fails, which gives NONETWORK_ERROR. Both cases
		// offer "Try again" but differ in title.
		assertEquals(DownloadLevel.NONETWORK_ERROR, downloader.downloadLevelList());
		dialog = download(levels);
		assertEquals("Connection failed", shadowOf(dialog).getTitle().toString());
		assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void theDeviceIdFoldsTheAndroidIdIntoEightCharacters() {
		Context context = RuntimeEnvironment.getApplication();
		// Each line pins the result for one Android id: two 16-digit values, a two-digit value,
		// and null, which gives "ANOID".
		assertEquals("AAAAAAA3", idFor(context, "0000000100000002"));
		assertEquals("A1Z141Z3", idFor(context, "ffffffff00000000"));
		assertEquals("AAAAAAAV", idFor(context, "1f"));
		assertEquals("ANOID", idFor(context, null));
	}

	private static String idFor(Context context, String androidId) {
		// A new DownloadLevel is built after each write, so it sees the id just stored in the
		// system settings.
		Settings.System.putString(context.getContentResolver(), Settings.System.ANDROID_ID, androidId);
		return new DownloadLevel(context).getDeviceID();
	}
}
