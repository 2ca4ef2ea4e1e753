/*
 * Plays the demo pack through the real screens, from the start screen through the level list into
 * GameActivity, moving the ball by tilting the host's accelerometer and waiting for the game's own
 * thread to act. Each test first stores progress in the "LabyrinthLevelpacks" preferences as
 * Democompleted and Democurrent, and then checks what the game writes back there, which screen it
 * starts next, and whether it holds the wake lock and sensor listeners. Screens the game starts
 * are built with Host.follow, as nothing starts them by itself.
 */
package labyrinth.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;
import labyrinth.Labyrinth;
import labyrinth.screen.level.LevelScreenActivity;
import se.cyreno.labyrinth.lite.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** The demo pack from the start, with the given progress stored as the game stores it. */
	private static ActivityController<GameActivity> play(int completed, int current) {
		// Progress is written after the start screen exists but before the level list is built, so
		// the list and the game both read it.
		StartUpActivity main = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		main.getSharedPreferences("LabyrinthLevelpacks", 0).edit().putInt("Democompleted", completed).putInt("Democurrent", current).commit();
		// The start screen's click handler is called directly with no view, in place of a tap on
		// its start button.
		main.onClick(null);
		LevelScreenActivity levels = Host.levelList(main).get();
		((ListView) levels.findViewById(Labyrinth.res.id_levellistView)).performItemClick(null, 0, 0);
		return Host.follow(levels, GameActivity.class);
	}

	private static SharedPreferences progress() {
		// Read afresh on each call, because the game writes progress from its own thread while the
		// tests poll it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("LabyrinthLevelpacks", 0);
	}

	@Test
	public void aTiltRollsTheBallIntoTheGoalAndTheLevelIsCompleted() {
		ActivityController<GameActivity> game = play(0, 0);
		// The running game holds a wake lock; once the game stops, the same lock is checked to be
		// released.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// This tilt rolls level 1's ball into its goal.
		Host.tilt(1.5f, -1.5f);
		// The draw thread starts the completed screen, then saves the progress.
		assertTrue(Host.waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null
				&& progress().getInt("Democompleted", -1) == 1, 20000));
		// One of three levels is done, so current moves to the second level, index 1.
		assertEquals(1, progress().getInt("Democurrent", -1));

		// Paused, not stopped, before the completed screen is followed, as a screen laid over the
		// game would leave it.
		game.pause();
		LevelCompletedScreenActivity done = Host.follow(game.get(), LevelCompletedScreenActivity.class).get();
		String text = ((TextView) done.findViewById(Labyrinth.res.id_levelcompletedtext)).getText().toString();
		// The time is shown as seconds with two decimals, such as 3.46s; (?s) lets the final .*
		// run over the remaining lines.
		assertTrue(text, text.matches("(?s)Congratulations!\nYou completed level 1\\.\nIt took \\d+\\.\\d\\ds\\..*"));
		// Back on the completed screen starts the level list.
		done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(done).getNextStartedActivity();
		assertEquals(LevelScreenActivity.class.getName(), back.getComponent().getClassName());
		// A tap in the middle finishes the completed screen; the resumed game is then on level 2,
		// no longer the first.
		Host.touch(done.getWindow().getDecorView(), 160, 240);
		assertTrue(done.isFinishing());
		game.resume();
		GameView view = game.get().findViewById(Labyrinth.res.id_labyrinth);
		assertFalse(view.isFirstLevel());

		// Stopping releases the wake lock, and destroying leaves no sensor listener registered.
		game.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.destroy();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void theLastLevelCompletesThePack() {
		// Two levels done and current on index 2, the last of the three.
		ActivityController<GameActivity> game = play(2, 2);
		Host.tilt(-1.5f, -1.5f);
		assertTrue(Host.waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null
				&& progress().getInt("Democompleted", -1) == 3, 20000));
		assertTrue(game.get().isFinishing());
		// Completing the last level sets completed to 3, sets current back to 0 and finishes the
		// game.
		assertEquals(0, progress().getInt("Democurrent", -1));
		LevelPackCompletedScreenActivity done = Host.follow(game.get(), LevelPackCompletedScreenActivity.class).get();
		String text = ((TextView) done.findViewById(Labyrinth.res.id_levelpackcompletedtext)).getText().toString();
		assertTrue(text, text.contains("You have completed this level pack.\nThe level took "));
		Host.touch(done.getWindow().getDecorView(), 160, 240);
		assertTrue(done.isFinishing());
		game.pause().stop().destroy();
	}

	@Test
	public void swipesAndMenuMoveOnlyWithinTheLevelsReached() {
		// On level 1 with level 2 reached, so Next is allowed and Previous is not.
		ActivityController<GameActivity> game = play(1, 0);
		GameActivity activity = game.get();
		GameView view = activity.findViewById(Labyrinth.res.id_labyrinth);
		Host.touch(view, 160, 200); // a tap opens the menu
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("[Settings, Level Select, Previous, Next]", titles(menu));
		assertFalse(menu.getItem(2).isEnabled());
		assertTrue(menu.getItem(3).isEnabled());

		Host.touch(view, 100, 200, 300, 200); // rightward: previous, but this is the first level
		assertTrue(view.isFirstLevel());
		Host.touch(view, 300, 200, 100, 200); // leftward: next, level 2 has been reached
		assertFalse(view.isFirstLevel());
		// Moving on also stores the new current level.
		assertEquals(1, progress().getInt("Democurrent", -1));
		Host.touch(view, 300, 200, 100, 200); // level 3 has not been reached
		assertTrue(view.isLastPlayableLevel());
		// A refused move stores nothing: current stays 1.
		assertEquals(1, progress().getInt("Democurrent", -1));
		// Another tap; now on level 2, the last one reached, Previous is enabled and Next is not.
		Host.touch(view, 160, 200);
		assertTrue(menu.getItem(2).isEnabled());
		assertFalse(menu.getItem(3).isEnabled());
		// Previous goes back to level 1, and Level Select finishes the game.
		activity.onOptionsItemSelected(menu.getItem(2));
		assertTrue(view.isFirstLevel());
		activity.onOptionsItemSelected(menu.getItem(1));
		assertTrue(activity.isFinishing());
		game.pause().stop().destroy();
	}

	private static String titles(Menu menu) {
		// Joins the item titles as "[A, B]" so a single assertion checks their order.
		StringBuilder titles = new StringBuilder("[");
		for (int i = 0; i < menu.size(); i++) {
			titles.append(i > 0 ? ", " : "").append(menu.getItem(i).getTitle());
		}
		return titles.append("]").toString();
	}
}
