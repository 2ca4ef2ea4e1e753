/*
 * The level server's stand-in for a test, started in-process on a fresh folder, with the JVM's
 * proxy settings pointing the app at it. Stopped, it leaves the settings pointing at a closed
 * port, as a server that can't be reached.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import levelserver.LevelServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

public class LevelServerRule extends ExternalResource {

	public final TemporaryFolder folder = new TemporaryFolder();
	private LevelServer server;

	@Override
	protected void before() throws IOException {
		folder.create();
		server = new LevelServer(0, folder.getRoot());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
	}

	@Override
	protected void after() {
		stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		folder.delete();
	}

	public void stop() {
		server.stop();
	}

	/**
	 * Writes a pack into the folder ("packs" or "own/DEVICEID"): two levels, easy, published, then
	 * the given keys and values over those.
	 */
	public File pack(String dir, String id, Object... keysAndValues) throws IOException {
		Map<String, Object> keys = new LinkedHashMap<>(Map.of("lid", id, "lname", id, "aname", "Tess", "dif", 0, "nun", 2, "rtg", 3.5,
				"pst", 1, "rev", 1, "times", "3000,4000", "date", "2026-12-01"));
		for (int i = 0; i < keysAndValues.length; i += 2) {
			keys.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		StringBuilder properties = new StringBuilder();
		keys.forEach((key, value) -> properties.append(key).append('=').append(value).append('\n'));
		File file = new File(folder.getRoot(), dir + "/" + id + ".properties");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), properties);
		return file;
	}
}
