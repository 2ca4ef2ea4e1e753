/*
 * Drives App directly without any view or draw thread: frame() adds 20 ms to a private clock and
 * calls App_Run with it, so each test runs a known number of simulated frames and reads the ball
 * and level state between them. Setup copies Demo.zip from the assets into the app's files, makes
 * it the current pack, records each MediaPlayer created in creation order, and starts level 1 at
 * time 1000. Tilt comes from the host's accelerometer through AccReal, and sound and vibration are
 * checked on Robolectric's shadows.
 */
package labyrinth.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import labyrinth.Labyrinth;
import labyrinth.input.AccReal;
import labyrinth.screen.level.LevelPackInfo;
import labyrinth.screen.settings.SettingsScreenActivity;
import se.cyreno.labyrinth.lite.Res;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules a level is played by, through App as GameView runs it, one 20 ms frame at a time. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

	/**
	 * Filled in creation order; the tests pick a sound by its index, so they depend on the order
	 * App creates its players in.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private Vibrator vibrator;
	private App app;
	private Level level;
	/**
	 * Simulated milliseconds handed to App; only frame() moves it on, 20 at a time.
	 */
	private long time = 1000;

	@Before
	public void loadDemoPack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Labyrinth.res is static, and a new process starts with it cleared, so it is set and
		// initialised here first.
		Labyrinth.res = new Res();
		Labyrinth.res.init();
		// The pack is read from the app's files under this name, so the asset is copied there
		// first.
		try (InputStream in = context.getAssets().open("Demo.zip"); OutputStream out = context.openFileOutput("Demo.zip", 0)) {
			in.transferTo(out);
		}
		// The demo pack with 3 levels and 0 completed, naming the copied file.
		GameInfo.setCurrentLevelPack(new LevelPackInfo("Demo", "Demo levels", "Labyrinth", 3, 0, 0, "Demo.zip"));
		// Registered before App is created, so every player App makes is recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		app = App.getInstance(context, new AccReal());
		// App keeps its Level in a private field; the tests read the ball and step the level
		// through it.
		java.lang.reflect.Field field = App.class.getDeclaredField("theLevel");
		field.setAccessible(true);
		level = (Level) field.get(app);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibrator and settings are handed over before App_Init.
		app.setVibrator(vibrator);
		app.setSettings(context.getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, 0));
		app.App_Init(time);
		// Index 0 exists in the pack and must be accepted before the level starts at the current
		// time.
		assertTrue(app.App_Ext_SetCurLevel(0));
		app.App_Ext_StartLevel(time);
	}

	private int frame() {
		time += 20;
		return app.App_Run(time);
	}

	private boolean playing(int first, int count) {
		// Checks count players starting at index first; first 3 and count 9 cover the nine wall
		// sounds.
		for (int i = first; i < first + count; i++) {
			if (players.get(i).isPlaying()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void wallsStopTheBallAndAHardHitVibratesAndSounds() {
		// Level 3: straight down from the start onto the wall across the board (y 230 to 240).
		assertTrue(app.App_Ext_SetCurLevel(2));
		app.App_Ext_StartLevel(time);
		// A strong tilt along y drives the ball into the wall.
		Host.tilt(0, -3);
		for (int i = 0; i < 300; i++) {
			frame();
			// In each of the 300 frames the ball's centre stays at least a radius past y 240, with
			// 0.01 for rounding, so it never enters the wall.
			assertTrue("y " + level.pBall.position.y, level.pBall.position.y >= 240 + level.pBall.radius - 0.01f);
		}
		// After 6 simulated seconds it rests against the wall, within 0.5.
		assertEquals(240 + level.pBall.radius, level.pBall.position.y, 0.5f);
		// Either still vibrating or a duration has been recorded, since a short vibration may
		// already have ended.
		assertTrue(shadowOf(vibrator).isVibrating() || shadowOf(vibrator).getMilliseconds() > 0);
		// Players: ball, hole, ping, then three each of light, medium and hard wall sounds.
		assertTrue(playing(3, 9));
	}

	@Test
	public void aHoleSwallowsTheBallAndItComesBackAtTheStart() {
		Host.tilt(0, -1.5f);
		int frames = 0;
		// Runs until the ball is hidden and at least 60 frames have passed, and fails after 400
		// frames (8 s).
		while (level.pBall.bVisible || frames < 60) {
			frame();
			assertTrue(++frames < 400);
		}
		// Player 1 is the hole sound.
		assertTrue(players.get(1).isPlaying());
		Host.tilt(0, 0);
		// With no tilt, 70 frames (1.4 s) bring the ball back visible at its start, 40, 440.
		for (int i = 0; i < 70; i++) {
			frame();
		}
		assertTrue(level.pBall.bVisible);
		assertEquals(40, level.pBall.position.x, 0.01f);
		assertEquals(440, level.pBall.position.y, 0.01f);
	}

	@Test
	public void theGoalEndsTheLevelWithItsTimeAndTheLastOneThePack() {
		long start = time;
		Host.tilt(1.5f, -1.5f);
		int state;
		// Frames run until App reports any state other than normal, within 20 simulated seconds.
		while ((state = frame()) == App.APP_RUNSTATE_NORMAL) {
			assertTrue(time - start < 20000);
		}
		assertEquals(App.APP_RUNSTATE_COMPLETED_LEVEL, state);
		// Player 2 is the goal sound.
		assertTrue(players.get(2).isPlaying());
		assertEquals(0, app.App_Ext_GetCompletedLevelInfo().iLevelNbr);
		// The completed time is in seconds by the frames' clock: for example 150 frames from 1000
		// ms end at 4000, which is 3.0 s.
		assertEquals((time - start) / 1000f, app.App_Ext_GetCompletedLevelInfo().completedTime, 0.0001f);

		// Indices outside 0 to 2 are refused, and the current level stays at 0.
		assertFalse(app.App_Ext_SetCurLevel(3));
		assertFalse(app.App_Ext_SetCurLevel(-1));
		assertEquals(0, app.App_Ext_GetCurLevel());
		assertTrue(app.App_Ext_SetCurLevel(2));
		app.App_Ext_StartLevel(time);
		// On the last level there is no next level to move to.
		assertFalse(app.App_Ext_IncCurLevelNbr());
		Host.tilt(-1.5f, -1.5f);
		while ((state = frame()) == App.APP_RUNSTATE_NORMAL) {
			assertTrue(time - start < 40000);
		}
		// The last level's goal reports the whole pack as completed, not just the level.
		assertEquals(App.APP_RUNSTATE_COMPLETED_LPACK, state);
	}

	@Test
	public void aCalibratedTiltLeavesTheBallAtRest() throws Exception {
		ActivityController<SettingsScreenActivity> settings = Robolectric.buildActivity(SettingsScreenActivity.class).setup();
		Host.tilt(2, -1);
		// The tilt is given time to reach the sensor's listeners before Calibrate stores it.
		Thread.sleep(500);
		settings.get().findViewById(Labyrinth.res.id_butCalibrate).performClick();
		settings.pause().stop().destroy();
		// App reads the settings again, so the stored calibration applies.
		app.setSettings(RuntimeEnvironment.getApplication().getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, 0));
		level.initBallState(false, false, false, -1);
		for (int i = 0; i < 100; i++) {
			// A hundred steps at the calibrated tilt leave the ball exactly where it started.
			level.updatePosition(1);
		}
		assertEquals(40, level.pBall.position.x, 0.01f);
		assertEquals(440, level.pBall.position.y, 0.01f);
	}

	@Test
	public void aPackWhoseFileIsGoneIsRefused() {
		// Once the copied pack file is gone, even the valid index 1 is refused.
		RuntimeEnvironment.getApplication().deleteFile("Demo.zip");
		assertFalse(app.App_Ext_SetCurLevel(1));
	}

	@Test
	public void theRegionAFrameRedrawsIsOutlined() {
		Context context = RuntimeEnvironment.getApplication();
		View view = new View(context);
		// A paint comes first, so the frame has something to redraw; drawDirtyRects must then mark
		// an empty bitmap.
		app.paint(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)), view);
		Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		new Renderer(context).drawDirtyRects(new Canvas(screen), view, level);
		assertFalse(screen.sameAs(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void progressIsNeverLowered() {
		// Two levels completed: completing level 1 keeps 2, level 3 raises it to 3, and 4, beyond
		// the pack's 3 levels, leaves it at 3.
		GameInfo.setCurrentLevelPack(new LevelPackInfo("Demo", "Demo levels", "Labyrinth", 3, 2, 0, "Demo.zip"));
		GameInfo.levelCompleted(1);
		assertEquals(2, GameInfo.getNbrLevelsCompleted());
		GameInfo.levelCompleted(3);
		assertEquals(3, GameInfo.getNbrLevelsCompleted());
		GameInfo.levelCompleted(4);
		assertEquals(3, GameInfo.getNbrLevelsCompleted());
	}
}
