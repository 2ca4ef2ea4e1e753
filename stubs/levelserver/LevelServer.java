/*
 * Stand-in for the level server of the other versions' screens, which can't be had here. It
 * serves what a folder holds:
 *   packs/ID.properties, ID.png      the catalogue's packs: the app's pack keys (lid lname aname dif
 *                                    nun rtg pst rev, optional thm rqv), "times" (the designer
 *                                    times in ms, comma-separated) and the statistics the lists
 *                                    are ordered by: dls (downloads), mpl (plays), date (yyyy-mm-dd)
 *   own/DEVICEID/ID.properties, .png a device's own packs, made in the level editor
 *   lite/NAME.plist, NAME.zip        the lite packs of the remote pack list
 * and answers:
 *   GET /list?lt=TYPE&start=N   a page (20) of the catalogue as a JSON array: all_esy, all_med and
 *                               all_hrd (by difficulty, by name), new (newest first), hot
 *                               (downloads a day), rnd (shuffled), rtg (rating), dls, mpl
 *   GET /pack?lid=ID            a pack as a JSON object, with its designer times
 *   GET /image?lid=ID           a pack's picture
 *   GET /own?deviceID=ID        the device's own packs as a JSON array
 *   GET /stats?lid=ID&plays=N   adds the plays to the pack's mpl
 *   GET /lite/list              the lite packs as a JSON array of file, id, name, author, levels
 *   GET /lite/NAME.plist|.zip   a lite pack's file
 * Anything else gets 404.
 * Run: java stubs/levelserver/LevelServer.java PORT FOLDER
 */
package levelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class LevelServer {

	static final int PAGE = 20;
	private static final String[] DIFFICULTIES = {"all_esy", "all_med", "all_hrd"};
	private final HttpServer server;
	private final File folder;

	/** Serves the folder on this machine's loopback address; port 0 takes a free one. */
	public LevelServer(int port, File folder) throws IOException {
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

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/list")) {
			body = list(query.getOrDefault("lt", ""), Integer.parseInt(query.getOrDefault("start", "0")));
		} else if (path.equals("/pack") && pack(query.get("lid")) != null) {
			body = json(pack(query.get("lid"))).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/image") && pack(query.get("lid")) != null) {
			File png = new File(pack(query.get("lid")).getPath().replace(".properties", ".png"));
			body = png.isFile() ? Files.readAllBytes(png.toPath()) : null;
		} else if (path.equals("/own") && safe(query.get("deviceID"))) {
			body = array(packs(new File(folder, "own/" + query.get("deviceID")))).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/stats") && pack(query.get("lid")) != null) {
			body = played(pack(query.get("lid")), Integer.parseInt(query.getOrDefault("plays", "0")));
		} else if (path.equals("/lite/list")) {
			body = liteList().getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/lite/") && safe(path.substring(6)) && new File(folder, path).isFile()) {
			body = Files.readAllBytes(new File(folder, path).toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private byte[] list(String type, int start) throws IOException {
		List<File> packs = packs(new File(folder, "packs"));
		int difficulty = Arrays.asList(DIFFICULTIES).indexOf(type);
		Comparator<File> order;
		if (difficulty >= 0) {
			packs.removeIf(pack -> Integer.parseInt(read(pack).getProperty("dif")) != difficulty);
			order = Comparator.comparing(pack -> read(pack).getProperty("lname"));
		} else if (type.equals("new")) {
			order = Comparator.comparing((File pack) -> read(pack).getProperty("date")).reversed();
		} else if (type.equals("hot")) {
			order = Comparator.comparingDouble((File pack) -> -number(pack, "dls")
					/ (ChronoUnit.DAYS.between(LocalDate.parse(read(pack).getProperty("date")), LocalDate.now()) + 1));
		} else if (type.equals("rnd")) {
			Collections.shuffle(packs);
			order = (a, b) -> 0;
		} else if (type.equals("rtg") || type.equals("dls") || type.equals("mpl")) {
			String key = type;
			order = Comparator.comparingDouble((File pack) -> -number(pack, key));
		} else {
			return null;
		}
		packs.sort(order);
		return array(packs.subList(Math.min(start, packs.size()), Math.min(start + PAGE, packs.size()))).getBytes(StandardCharsets.UTF_8);
	}

	private byte[] played(File pack, int plays) throws IOException {
		Properties properties = read(pack);
		properties.setProperty("mpl", Integer.toString(Integer.parseInt(properties.getProperty("mpl", "0")) + plays));
		try (Writer out = new FileWriter(pack, StandardCharsets.UTF_8)) {
			properties.store(out, null);
		}
		return new byte[0];
	}

	/** The lite packs: each NAME.zip with its NAME.plist, whose id, autor and name are read by position. */
	private String liteList() throws IOException {
		StringBuilder json = new StringBuilder("[");
		String[] zips = new File(folder, "lite").list((dir, name) -> name.endsWith(".zip"));
		for (String zip : zips == null ? new String[0] : zips) {
			String name = zip.substring(0, zip.length() - 4);
			File plist = new File(folder, "lite/" + name + ".plist");
			if (!plist.isFile()) {
				continue;
			}
			Map<String, String> values = new HashMap<>();
			Matcher pair = Pattern.compile("<key>(\\w+)</key>\\s*<string>([^<]*)</string>").matcher(Files.readString(plist.toPath()));
			while (pair.find()) {
				values.put(pair.group(1), pair.group(2));
			}
			int levels;
			try (ZipFile entries = new ZipFile(new File(folder, "lite/" + zip))) {
				levels = entries.size();
			}
			json.append(json.length() > 1 ? "," : "").append("{\"file\":").append(quote(name)).append(",\"id\":").append(quote(values.get("id")))
					.append(",\"name\":").append(quote(values.get("name"))).append(",\"author\":").append(quote(values.get("autor")))
					.append(",\"levels\":").append(levels).append("}");
		}
		return json.append("]").toString();
	}

	/** The pack of that id, in the catalogue or among the own packs, or null. */
	private File pack(String id) {
		if (!safe(id)) {
			return null;
		}
		File pack = new File(folder, "packs/" + id + ".properties");
		String[] devices = new File(folder, "own").list();
		for (int i = 0; !pack.isFile() && devices != null && i < devices.length; i++) {
			pack = new File(folder, "own/" + devices[i] + "/" + id + ".properties");
		}
		return pack.isFile() ? pack : null;
	}

	private static List<File> packs(File dir) {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".properties"));
		List<File> packs = new ArrayList<>();
		if (files != null) {
			Collections.addAll(packs, files);
			packs.sort(Comparator.comparing(File::getName));
		}
		return packs;
	}

	private static String array(List<File> packs) {
		StringBuilder json = new StringBuilder("[");
		for (File pack : packs) {
			json.append(json.length() > 1 ? "," : "").append(json(pack));
		}
		return json.append("]").toString();
	}

	/** A pack as the app reads it: its text keys quoted, its numbers as they are, its times an array. */
	private static String json(File pack) {
		Properties properties = read(pack);
		StringBuilder json = new StringBuilder("{");
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key);
			json.append(json.length() > 1 ? "," : "").append(quote(key)).append(':').append(key.equals("times") ? "[" + value + "]"
					: key.equals("lid") || key.equals("lname") || key.equals("aname") || key.equals("date") ? quote(value) : value);
		}
		return json.append("}").toString();
	}

	private static Properties read(File pack) {
		Properties properties = new Properties();
		try (Reader in = new FileReader(pack, StandardCharsets.UTF_8)) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties;
	}

	private static double number(File pack, String key) {
		return Double.parseDouble(read(pack).getProperty(key, "0"));
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static boolean safe(String name) {
		return name != null && !name.contains("/") && !name.contains("..") && !name.isEmpty();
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
		LevelServer server = new LevelServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Level server stand-in on 127.0.0.1:" + server.getPort() + ", serving " + new File(args[1]).getAbsolutePath());
	}
}
