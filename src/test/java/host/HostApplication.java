/*
 * The host's part of a run: what a device gives the app and Robolectric's stand-ins leave out.
 * Each test and each start is a fresh process on a device with an id, an accelerometer and
 * playable sounds.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import engine.Engine;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

public class HostApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// A new process: the game's singletons start empty.
		clear("labyrinth.Labyrinth", "res");
		clear("labyrinth.Labyrinth", "levelLoader");
		clear("labyrinth.game.App", "singleInstance");
		clear("labyrinth.game.GraphicsLoader", "gl");
		// The other versions' singletons, and the threads and engine of the last process.
		ShadowHostGLSurfaceView.endAll();
		endWorkers();
		clear("unnamed.AppInitializer", "initialized", false);
		clear("unnamed.AppInitializer", "nativeReady", false);
		clear("unnamed.AppInitializer", "fontBitmap");
		clear("unnamed.BitmapCache", "instance");
		clear("se.cyreno.common.ZRegistry", "instance");
		clear("se.cyreno.labyrinth2.managers.Accelerometer", "instance");
		clear("se.cyreno.labyrinth2.managers.SoundManager", "instance");
		clear("se.cyreno.labyrinth2.levelpack.LevelsDB", "instance");
		clear("se.cyreno.labyrinth2.levelpack.LevelsDB", "appContext");
		clear("se.cyreno.labyrinth2.util.FileSystemUtil", "filesDirPath");
		Engine.reset();
		// A device reads its id through the old System name too; Robolectric keeps the two apart.
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "3f2c8a91b7d04e65");
		Settings.System.putString(getContentResolver(), Settings.System.ANDROID_ID, "3f2c8a91b7d04e65");
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Robolectric's native runtime sets up its JNI references when a buffer first goes to native
		// code, which two threads at once (such as two thumbnail tasks) can break; a device's
		// runtime has them before the app starts.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		// A device has been up a while when an app starts; Robolectric's clock starts near zero.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
	}

	/** Waits for the worker threads of the last process (loaders, downloads) to end. */
	private static void endWorkers() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("unnamed.")) {
					try {
						thread.getKey().join(5000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					break;
				}
			}
		}
	}

	private static void clear(String className, String fieldName) {
		clear(className, fieldName, null);
	}

	private static void clear(String className, String fieldName, Object value) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
