package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import se.cyreno.labyrinth2.util.FileSystemUtil;

/**
 * Imports the packs that ship in the assets, each once: assets/levelpacks/ID.zip is copied to the
 * files, unpacked into levelpacks/ID/, and its pack.json (the server's pack keys lid, lname, dif,
 * nun and aname, and the designer times in ms as "times") is saved as a preloaded pack. Then the
 * database's listener is told on the UI thread.
 */
public class LevelsLoaderTask implements Runnable {

	static final String ASSET_FOLDER = "levelpacks";
	private final LevelsDB levelsDB;

	public LevelsLoaderTask(final LevelsDB levelsDB) {
		this.levelsDB = levelsDB;
	}

	@Override
	public void run() {
		final Context context = LevelsDB.getContext();
		for (final Object asset : FileSystemUtil.listAssetFiles(context, ASSET_FOLDER)) {
			final String zip = (String) asset;
			if (!zip.endsWith(".zip") || LevelsDB.isZipImported(levelsDB, zip)) {
				continue;
			}
			final String folder = zip.substring(0, zip.length() - ".zip".length());
			FileSystemUtil.copyAssetToFiles(context, zip);
			FileSystemUtil.extractZipFile(zip, folder);
			try {
				final JSONObject json = new JSONObject(new String(Files.readAllBytes(
						new File(FileSystemUtil.getFilesDirPath(), folder + "/pack.json").toPath()), StandardCharsets.UTF_8));
				levelsDB.saveLevelPack(new LevelPack(folder, json.getString("lid"), json.getString("lname"), "", json.optString("aname"),
						json.getInt("dif"), json.getInt("nun"), times(json), true));
				LevelsDB.markZipImported(levelsDB, zip);
			} catch (IOException | JSONException e) {
				Log.e("LevelsLoaderTask", "Pack " + zip + " can't be read", e);
			}
		}
		LevelsDB.getHandler(levelsDB).post(LevelsDB.getRefreshRunnable(levelsDB));
	}

	/** The designer times of a pack's JSON, as the strings that LevelPack keeps. */
	static String[] times(final JSONObject json) throws JSONException {
		final JSONArray array = json.getJSONArray("times");
		final String[] times = new String[array.length()];
		for (int i = 0; i < times.length; i++) {
			times[i] = array.getString(i);
		}
		return times;
	}
}
