/*
 * The host's hands and eyes, shared by the start and the tests: tilt the device, touch a view,
 * follow a started activity, and read or save what a screen shows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import labyrinth.screen.level.LevelPackAdapter;
import labyrinth.screen.level.LevelScreenActivity;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import unnamed.AppInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

public final class Host {

	private Host() {
	}

	/** Holds the device at a tilt; the game reads it as (x, y). */
	public static void tilt(float x, float y) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The legacy listener gets each value with its sign flipped.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {-x, -y, -9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** A finger down and up at (x, y) in the view. */
	public static void touch(View view, float x, float y) {
		touch(view, x, y, x, y);
	}

	/** A finger down at (x1, y1), up at (x2, y2). */
	public static void touch(View view, float x1, float y1, float x2, float y2) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/** The activity that the given one started last, created and shown, or null. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			return null;
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The level list that the given activity started, once its loader has listed both packs. */
	public static ActivityController<LevelScreenActivity> levelList(Activity from) {
		ActivityController<LevelScreenActivity> levels = follow(from, LevelScreenActivity.class);
		if (levels == null || !waitFor(() -> levels.get().getLevelPackAdapter().getCount() == 2, 10000)) {
			throw new AssertionError("the level list did not open with its packs");
		}
		return levels;
	}

	/**
	 * Presses Download in the level editor's dialog and waits for the download's own thread: the
	 * dialog that follows, or null once the list shows the downloaded pack.
	 */
	public static AlertDialog download(LevelScreenActivity levels) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LevelPackAdapter shown = levels.getLevelPackAdapter();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog || levels.getLevelPackAdapter() != shown, 10000);
		return ShadowAlertDialog.getLatestAlertDialog() == dialog ? null : ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass, on the main looper's clock too, while the screen's threads go on. */
	public static void idleFor(long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * The labyrinth2 pack of that id from the pack database, once the shipped packs are imported,
	 * after storing its first levels as finished, each with a best time.
	 */
	public static LevelPack pack(String id, int finished) {
		AppInitializer.initialize(RuntimeEnvironment.getApplication());
		String[] shipped;
		try {
			shipped = RuntimeEnvironment.getApplication().getAssets().list("levelpacks");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		if (!waitFor(() -> Arrays.stream(shipped).allMatch(zip -> LevelsDB.isZipImported(LevelsDB.getInstance(), "levelpacks/" + zip)), 10000)
				|| !LevelsDB.getInstance().levelExists(id)) {
			throw new AssertionError("no pack " + id);
		}
		for (int level = 0; level < finished; level++) {
			ZRegistry.getInstance().setIntValue("TIME_" + id + "_" + level, 5000 + 1000 * level);
		}
		LevelsDB.getInstance().setNbrLevelsFinished(id, finished);
		LevelsDB.getInstance().setCurrentLevel(id, Math.min(finished, LevelsDB.getInstance().getNbrLevels(id) - 1));
		return LevelsDB.getInstance().getLevelPack(id);
	}

	/** Runs the main looper until the condition holds, at most the given time. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		idle();
		return true;
	}

	/** The texts of the visible text views (buttons and check boxes too), in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** What the surface of a SurfaceView shows. */
	public static Bitmap surface(SurfaceView view) {
		return ((ShadowHostSurfaceView) Shadow.extract(view)).getScreen();
	}

	/** The activity's window drawn into a bitmap, with what its surfaces show in their places. */
	public static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		drawSurfaces(root, canvas);
		return bitmap;
	}

	private static void drawSurfaces(View view, Canvas canvas) {
		if (view instanceof SurfaceView && view.isShown()) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			canvas.save();
			canvas.clipRect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
			canvas.drawBitmap(surface((SurfaceView) view), at[0], at[1], null);
			canvas.restore();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
			}
		}
	}

	/** Writes the bitmap as target/screens/NAME.png and returns the file. */
	public static File save(Bitmap bitmap, String name) throws IOException {
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
