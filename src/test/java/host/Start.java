/*
 * The program's start: StartUpActivity in Robolectric, its host, as a user meets it. It prints
 * what each screen shows, writes PNGs of them under target/screens/, and goes on as a user
 * would: the level list, the demo pack played to its end, the settings and a calibrated game,
 * and "My levels" downloaded from the level editor.
 * Run it with: mvn -q test -Dtest=Start
 * With the level editor's stand-in running (README), add -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT; without it the download fails as it would with no network.
 * -Dscreen=CLASS starts that screen instead, by an explicit intent, as the other versions' screens
 * are started: -Dextra.NAME=VALUE adds a string extra, -Dpack=ID adds that pack of the database as
 * the "levelPack" extra, and -Dfinished=N first stores N levels of it as finished.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.IOException;

import labyrinth.Labyrinth;
import labyrinth.game.GameActivity;
import labyrinth.game.GameView;
import labyrinth.game.LevelCompletedScreenActivity;
import labyrinth.game.LevelPackCompletedScreenActivity;
import labyrinth.screen.level.LevelPackInfo;
import labyrinth.screen.level.LevelScreenActivity;
import labyrinth.screen.settings.SettingsScreenActivity;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import se.cyreno.labyrinth.lite.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		if (System.getProperty("screen") != null) {
			startScreen(Class.forName(System.getProperty("screen")).asSubclass(Activity.class));
			return;
		}
		StartUpActivity main = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// This machine has no network: the game page fails as it would on a device.
		WebView web = main.findViewById(Labyrinth.res.id_web);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "No network", shadowOf(web).getLastLoadedUrl());
		show("main", main);

		Host.touch(main.findViewById(Labyrinth.res.id_btStart), 20, 20);
		ActivityController<LevelScreenActivity> levels = Host.levelList(main);
		showLevels(levels.get());

		// The demo pack, played to its end: each level's goal lies where its tilt rolls the ball.
		ActivityController<GameActivity> game = play(levels, 0);
		GameView board = game.get().findViewById(Labyrinth.res.id_labyrinth);
		float[][] tilts = {{1.5f, -1.5f}, {1.5f, 1.5f}, {-1.5f, -1.5f}};
		for (int level = 0; level < tilts.length; level++) {
			System.out.println("== level " + (level + 1) + ": tilt " + tilts[level][0] + ", " + tilts[level][1] + " ==");
			Host.tilt(tilts[level][0], tilts[level][1]);
			if (level == 0) {
				Thread.sleep(1500);
				System.out.println("(" + Host.save(Host.surface(board), "board") + ")");
			}
			Host.waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null, 20000);
			// The completed screens are translucent: the game under them pauses, it does not stop.
			game.pause();
			Activity done = level + 1 < tilts.length ? Host.follow(game.get(), LevelCompletedScreenActivity.class).get()
					: Host.follow(game.get(), LevelPackCompletedScreenActivity.class).get();
			show(done.getClass().getSimpleName(), done);
			Host.touch(done.getWindow().getDecorView(), 160, 240);
			if (!game.get().isFinishing()) {
				game.resume();
			}
		}
		back(levels, game);
		showLevels(levels.get());

		// Settings from the main menu; calibrated at a tilt, a game held at that tilt stays still.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.getItem(1));
		ActivityController<SettingsScreenActivity> settings = Host.follow(main, SettingsScreenActivity.class);
		((CheckBox) settings.get().findViewById(Labyrinth.res.id_chkVibrate)).performClick();
		((CheckBox) settings.get().findViewById(Labyrinth.res.id_chkSound)).performClick();
		Host.tilt(2, -1);
		Thread.sleep(500);
		settings.get().findViewById(Labyrinth.res.id_butCalibrate).performClick();
		show("settings", settings.get());
		System.out.println("stored: " + main.getSharedPreferences("LabyrinthSettings", 0).getAll());
		settings.pause().stop().destroy();
		ActivityController<GameActivity> calibrated = play(levels, 0);
		// Still held there: a device's sensor reports the tilt to the new game's listener.
		Host.tilt(2, -1);
		Thread.sleep(1500);
		Bitmap early = Host.surface(calibrated.get().findViewById(Labyrinth.res.id_labyrinth)).copy(Bitmap.Config.ARGB_8888, false);
		Thread.sleep(1500);
		System.out.println("== game held at the calibrated tilt 2, -1 ==\nball still from 1.5 s to 3 s: "
				+ early.sameAs(Host.surface(calibrated.get().findViewById(Labyrinth.res.id_labyrinth))));
		back(levels, calibrated);

		// "My levels": the level editor's dialog, then Download.
		((ListView) levels.get().findViewById(Labyrinth.res.id_levellistView)).performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " ==\n" + shadowOf(dialog).getMessage());
		dialog = Host.download(levels.get());
		if (dialog != null) {
			System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " ==");
		} else {
			showLevels(levels.get());
			ActivityController<GameActivity> mine = play(levels, 1);
			Thread.sleep(1500);
			System.out.println("== game on " + ((LevelPackInfo) levels.get().getLevelPackAdapter().getItem(1)).getName() + " ==\n("
					+ Host.save(Host.screen(mine.get()), "mylevels") + ")");
			back(levels, mine);
		}
	}

	private static void startScreen(Class<? extends Activity> screen) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("extra.")) {
				intent.putExtra(key.substring("extra.".length()), System.getProperty(key));
			}
		}
		String pack = System.getProperty("pack");
		if (pack != null) {
			intent.putExtra("levelPack", Host.pack(pack, Integer.getInteger("finished", 0)));
		}
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		Host.idleFor(2000);
		show(screen.getSimpleName(), activity);
		if (activity instanceof se.cyreno.labyrinth2.activities.GameActivity) {
			playToTheEnd(activity, pack);
		}
	}

	/** Plays a labyrinth2 game: the engine's stand-in puts each level's goal in a corner, and the tilt rolls the ball there. */
	private static void playToTheEnd(Activity game, String pack) throws IOException {
		float[][] tilts = {{1.5f, 1.5f}, {-1.5f, -1.5f}, {-1.5f, 1.5f}, {1.5f, -1.5f}};
		while (!game.isFinishing()) {
			int level = LevelsDB.getInstance().getCurrentLevel(pack);
			Host.tilt(tilts[level % 4][0], tilts[level % 4][1]);
			Host.idleFor(600);
			System.out.println("== level " + (level + 1) + ": tilt " + tilts[level % 4][0] + ", " + tilts[level % 4][1] + " ==\n("
					+ Host.save(Host.screen(game), "board" + (level + 1)) + ")");
			Host.waitFor(() -> game.isFinishing() || LevelsDB.getInstance().getCurrentLevel(pack) != level, 20000);
			System.out.println("finished in " + LevelsDB.getBestTime(pack, level) + " ms; levels finished: "
					+ LevelsDB.getInstance().getNbrLevelsFinished(pack) + " of " + LevelsDB.getInstance().getNbrLevels(pack));
		}
		System.out.println("== the game closed ==");
		if (shadowOf(game).getResultIntent() != null) {
			System.out.println("result: " + shadowOf(game).getResultIntent().getExtras());
		}
	}

	/** Taps the pack at the given place of the list and returns the game it starts. */
	private static ActivityController<GameActivity> play(ActivityController<LevelScreenActivity> levels, int position) {
		((ListView) levels.get().findViewById(Labyrinth.res.id_levellistView)).performItemClick(null, position, position);
		levels.pause();
		return Host.follow(levels.get(), GameActivity.class);
	}

	/** The game goes and the level list shows again. */
	private static void back(ActivityController<LevelScreenActivity> levels, ActivityController<GameActivity> game) {
		game.pause().stop().destroy();
		levels.stop().restart().start().resume();
		Host.idle();
	}

	private static void showLevels(LevelScreenActivity levels) throws IOException {
		Host.idle();
		System.out.println("== levels ==");
		for (int i = 0; i < levels.getLevelPackAdapter().getCount(); i++) {
			LevelPackInfo pack = (LevelPackInfo) levels.getLevelPackAdapter().getItem(i);
			System.out.println(pack.getName() + "\nBy: " + pack.getAuthor() + "\n  dots: " + pack.getNumLevels() + " levels, "
					+ pack.getNumCompleted() + " completed, current " + (pack.getCurrentLevel() + 1));
		}
	}

	private static void show(String name, Activity activity) throws IOException {
		Host.idle();
		System.out.println("== " + name + " ==");
		for (String text : Host.texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
		System.out.println("(" + Host.save(Host.screen(activity), name) + ")");
	}
}
