package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Semaphore;

import labyrinth.Labyrinth;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth.lite.Res;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import se.cyreno.labyrinth2.managers.Accelerometer;
import se.cyreno.labyrinth2.managers.SoundManager;
import se.cyreno.labyrinth2.util.FileSystemUtil;

/**
 * Sets up what the labyrinth2 screens share, once per process; every screen calls initialize in
 * onCreate, on the UI thread (LevelsDB makes a Handler). The registry comes first, because the
 * accelerometer and the sound manager read it when they are made.
 */
public final class AppInitializer {

	/** True while the engine holds a loaded game; read by the GL thread and the UI thread. */
	public static volatile boolean nativeReady = false;
	/** Keeps engine calls of the GL thread and the UI thread apart. */
	public static final Semaphore nativeLock = new Semaphore(1);
	/** The bitmap that ZFont draws text into before it is uploaded as a texture. */
	public static Bitmap fontBitmap;

	private static boolean initialized = false;

	public static void initialize(final Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		ZRegistry.initialize(context);
		FileSystemUtil.initialize(context);
		LevelsDB.initialize(context);
		Accelerometer.initialize(context);
		SoundManager.getInstance().setContext(context);
		SoundManager.getInstance().loadSounds();
		fontBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ALPHA_8);
		// The shared credits screen reads the lite resource table, which the lite start sets up.
		if (Labyrinth.res == null) {
			Labyrinth.res = new Res();
			Labyrinth.res.init();
		}
		// Imports the packs that ship in the assets, once each.
		LevelsDB.getInstance().refreshAsync();
	}
}
