/*
 * The program's start: StartUpActivity in Robolectric, its host, as a user meets it. It prints
 * what each screen shows and writes PNGs of them under target/screens/.
 * Run it with: mvn -q test -Dtest=Start
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;

import labyrinth.Labyrinth;
import labyrinth.screen.level.LevelPackInfo;
import labyrinth.screen.level.LevelScreenActivity;
import se.cyreno.labyrinth.lite.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws IOException {
		StartUpActivity main = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// This machine has no network: the game page fails as it would on a device.
		WebView web = main.findViewById(Labyrinth.res.id_web);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "No network", shadowOf(web).getLastLoadedUrl());
		show("main", main);

		Host.touch(main.findViewById(Labyrinth.res.id_btStart), 20, 20);
		LevelScreenActivity levels = Host.follow(main, LevelScreenActivity.class).get();
		Host.waitFor(() -> levels.getLevelPackAdapter().getCount() == 2, 10000);
		show("levels", levels);
		for (int i = 0; i < levels.getLevelPackAdapter().getCount(); i++) {
			LevelPackInfo pack = (LevelPackInfo) levels.getLevelPackAdapter().getItem(i);
			System.out.println(pack.getName() + " dots: " + pack.getNumLevels() + " levels, " + pack.getNumCompleted()
					+ " completed, current " + (pack.getCurrentLevel() + 1));
		}

	}

	private static void show(String name, Activity activity) throws IOException {
		// Layout animations start on the first frame and end after a while.
		Host.idle();
		System.out.println("== " + name + " ==");
		for (String text : Host.texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
		System.out.println("(" + Host.save(Host.screen(activity), name) + ")");
	}
}
