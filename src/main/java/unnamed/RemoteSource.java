package unnamed;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The level server, which the other versions' screens read: the catalogue (/list), a pack's
 * details (/pack) and picture (/image), a device's own packs (/own), play statistics (/stats) and
 * the remote list of lite packs (/lite). The code names the catalogue's paths and the pack keys;
 * the host and the other paths are written here, once.
 */
public class RemoteSource {

	public static final String SERVER = "http://levels.labyrinth.example";
	private final Context context;

	public RemoteSource(final Context context) {
		this.context = context;
	}

	/** The body of the server's answer to a GET of the path. */
	public static byte[] get(final String path) throws IOException {
		try (InputStream in = new URL(SERVER + path).openConnection().getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The same as text. */
	public static String getText(final String path) throws IOException {
		return new String(get(path), StandardCharsets.UTF_8);
	}

	/** The remote lite packs; one whose zip is already in the files counts as downloaded. */
	public List<RemoteLevelPack> listPacks() throws IOException, JSONException {
		final JSONArray array = new JSONArray(getText("/lite/list"));
		final List<RemoteLevelPack> packs = new ArrayList<RemoteLevelPack>();
		for (int i = 0; i < array.length(); i++) {
			final JSONObject json = array.getJSONObject(i);
			final RemoteLevelPack pack = new RemoteLevelPack(json.getString("id"), json.getString("name"), json.getString("author"),
					json.getInt("levels"), json.getString("file") + ".zip");
			pack.downloaded = context.getFileStreamPath(pack.getDir()).isFile();
			packs.add(pack);
		}
		return packs;
	}

	/** Saves the pack's NAME.plist and NAME.zip in the files, where the lite level list reads packs. */
	public void download(final RemoteLevelPack pack) throws IOException {
		final String plist = pack.getDir().replace(".zip", ".plist");
		for (final String file : new String[] { plist, pack.getDir() }) {
			final byte[] body = get("/lite/" + file);
			try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
				out.write(body);
			}
		}
	}
}
