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
