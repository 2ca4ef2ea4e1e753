/*
 * Stand-in for the level editor's server, which can't be had here. It answers the three calls
 * that the app's DownloadLevel makes, from a folder that holds one subfolder per device id with
 * that device's packs (NAME.plist and NAME.zip):
 *   GET /levellist?deviceID=ID                  the device's zip names, as an XML list
 *   GET /plist?filename=NAME.plist&deviceID=ID  that file of the device
 *   GET /zip?filename=NAME.zip&deviceID=ID      that file of the device
 * A device with no packs, a file it doesn't have, and anything else get 404.
 * Run: java stubs/leveleditor/LevelEditorServer.java PORT FOLDER
 */
package leveleditor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LevelEditorServer {

	private final HttpServer server;
	private final File folder;

	/** Serves the folder on this machine's loopback address; port 0 takes a free one. */
	public LevelEditorServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String device = query.get("deviceID");
		File dir = device == null || device.contains("/") || device.startsWith(".") ? null : new File(folder, device);
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (dir != null && path.equals("/levellist")) {
			body = levelList(dir);
		} else if (dir != null && (path.equals("/plist") || path.equals("/zip"))) {
			String name = query.get("filename");
			File file = name == null || name.contains("/") ? null : new File(dir, name);
			if (file != null && file.getName().endsWith("." + path.substring(1)) && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** A "filename" text, then one more text node (the line break), then the zip's name. */
	private static byte[] levelList(File dir) {
		String[] zips = dir.list((d, name) -> name.endsWith(".zip"));
		if (zips == null || zips.length == 0) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<levels>\n");
		for (String zip : zips) {
			xml.append("<level>\n<key>filename</key>\n<string>").append(zip).append("</string>\n</level>\n");
		}
		return xml.append("</levels>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	public static void main(String[] args) throws IOException {
		LevelEditorServer server = new LevelEditorServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Level editor stand-in on 127.0.0.1:" + server.getPort() + ", serving " + new File(args[1]).getAbsolutePath());
	}
}
