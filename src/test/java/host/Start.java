/*
 * The program's start: StartUpActivity in Robolectric, its host, as a user meets it. It prints
 * what each screen shows and writes PNGs of them under target/screens/, then goes on as a user
 * would: the level list, the demo pack played to its end.
 * Run it with: mvn -q test -Dtest=Start
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.IOException;

import labyrinth.Labyrinth;
import labyrinth.game.GameActivity;
import labyrinth.game.GameView;
import labyrinth.game.LevelCompletedScreenActivity;
import labyrinth.game.LevelPackCompletedScreenActivity;
import labyrinth.screen.level.LevelPackInfo;
import labyrinth.screen.level.LevelScreenActivity;
import se.cyreno.labyrinth.lite.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StartUpActivity main = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// This machine has no network: the game page fails as it would on a device.
		WebView web = main.findViewById(Labyrinth.res.id_web);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "No network", shadowOf(web).getLastLoadedUrl());
		show("main", main, true);

		Host.touch(main.findViewById(Labyrinth.res.id_btStart), 20, 20);
		LevelScreenActivity levels = Host.follow(main, LevelScreenActivity.class).get();
		Host.waitFor(() -> levels.getLevelPackAdapter().getCount() == 2, 10000);
		showLevels(levels);

		// The demo pack, played to its end: each level's goal lies where its tilt rolls the ball.
		((ListView) levels.findViewById(Labyrinth.res.id_levellistView)).performItemClick(null, 0, 0);
		ActivityController<GameActivity> game = Host.follow(levels, GameActivity.class);
		GameView board = game.get().findViewById(Labyrinth.res.id_labyrinth);
		float[][] tilts = {{1.5f, -1.5f}, {1.5f, 1.5f}, {-1.5f, -1.5f}};
		for (int level = 0; level < tilts.length; level++) {
			System.out.println("== level " + (level + 1) + ": tilt " + tilts[level][0] + ", " + tilts[level][1] + " ==");
			Host.tilt(tilts[level][0], tilts[level][1]);
			if (level == 0) {
				Thread.sleep(1600);
				System.out.println("(" + Host.save(Host.surface(board), "board") + ")");
			}
			Host.waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null, 20000);
			// The completed screens are translucent: the game under them pauses, it does not stop.
			game.pause();
			Activity done = level + 1 < tilts.length ? Host.follow(game.get(), LevelCompletedScreenActivity.class).get()
					: Host.follow(game.get(), LevelPackCompletedScreenActivity.class).get();
			show(done.getClass().getSimpleName(), done, true);
			Host.touch(done.getWindow().getDecorView(), 160, 240);
			if (!game.get().isFinishing()) {
				game.resume();
			}
		}
		game.pause().stop().destroy();
		showLevels(levels);
	}

	private static void showLevels(LevelScreenActivity levels) throws IOException {
		show("levels", levels, false);
		for (int i = 0; i < levels.getLevelPackAdapter().getCount(); i++) {
			LevelPackInfo pack = (LevelPackInfo) levels.getLevelPackAdapter().getItem(i);
			System.out.println(pack.getName() + " dots: " + pack.getNumLevels() + " levels, " + pack.getNumCompleted()
					+ " completed, current " + (pack.getCurrentLevel() + 1));
		}
	}

	private static void show(String name, Activity activity, boolean png) throws IOException {
		Host.idle();
		System.out.println("== " + name + " ==");
		for (String text : Host.texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
		if (png) {
			System.out.println("(" + Host.save(Host.screen(activity), name) + ")");
		}
	}
}
