/*
 * Robolectric tests play the demo pack "ZL100000.01" in GameActivity and L2DemoActivity, with the
 * ball rolled by Host.tilt and level progress read back from LevelsDB. start hands the pack to an
 * activity as its "levelPack" extra. playBothLevels tilts the ball into each goal in turn, and
 * menu opens the "Paused" dialog with the back key. The tests cover how touches reach the engine,
 * the records kept when a pack ends, the result the demo returns, the menu's choices, how a best
 * time is kept, and text drawn centred for the engine.
 */
package se.cyreno.labyrinth2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import engine.Engine;
import host.Host;
import se.cyreno.common.ZFont;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.demo.L2DemoActivity;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import unnamed.AppInitializer;
import unnamed.TextAlignment;
import unnamed.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The labyrinth2 game on the engine's stand-in, which puts level 1's goal top right and level 2's bottom left. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * Every test here plays this pack.
	 */
	private static final String DEMO = "ZL100000.01";

	private static <T extends GameActivity> ActivityController<T> start(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("levelPack", Host.pack(DEMO, 0));
		// setup() runs create, start and resume, so the activity is on screen when start returns.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Rolls the ball into level 1's goal, then level 2's. */
	private static void playBothLevels(Activity game) {
		// A positive x and y tilt, with x to the right and y up as the engine takes it, rolls the
		// ball toward level 1's goal.
		Host.tilt(1.5f, 1.5f);
		// The current level turns to 1 only once level 0's goal is reached. The wait allows up to
		// 15 s for the rolling.
		assertTrue(Host.waitFor(() -> LevelsDB.getInstance().getCurrentLevel(DEMO) == 1, 15000));
		assertEquals(1, LevelsDB.getInstance().getNbrLevelsFinished(DEMO));
		Host.tilt(-1.5f, -1.5f);
		// Finishing the last level ends the activity, so isFinishing is the sign that the pack is
		// done.
		assertTrue(Host.waitFor(game::isFinishing, 15000));
	}

	private static AlertDialog menu(GameActivity game) {
		game.onBackPressed();
		// The pause menu is taken as the newest alert dialog, and its title confirms it is the
		// right one.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Paused", shadowOf(menu).getTitle());
		return menu;
	}

	@Test
	public void aPackIsPlayedToItsEndWithTheTiltAndTouchesReachTheEngine() {
		ActivityController<GameActivity> controller = start(GameActivity.class);
		GameActivity game = controller.get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Waits for the loading dialog to close before any touch or tilt is sent.
		assertTrue(Host.waitFor(() -> !loading.isShowing(), 5000));

		// This touch is in view pixels, measured from the view's top left.
		Host.touch(game.findViewById(ViewIds.GAME_VIEW), 160, 120);
		assertTrue(Host.waitFor(() -> Engine.touchX == 160, 2000));
		// X passes through unchanged, while y is flipped and scaled onto 480 engine units. For a
		// view 480 px high, a touch at y 120 becomes 480 - 120 = 360.
		assertEquals(480 - 120 * 480f / game.findViewById(ViewIds.GAME_VIEW).getHeight(), Engine.touchY, 0.01f);

		playBothLevels(game);
		assertEquals(2, LevelsDB.getInstance().getNbrLevelsFinished(DEMO));
		// Finishing a level stores a best time for it, so both levels now have one.
		assertTrue(LevelsDB.getBestTime(DEMO, 0) > 0);
		assertTrue(LevelsDB.getBestTime(DEMO, 1) > 0);
		controller.pause().stop().destroy();
	}

	@Test
	public void theDemoReturnsItsPacksProgressToItsCaller() {
		L2DemoActivity demo = start(L2DemoActivity.class).get();
		// Item 1 opens settings in GameActivity. In the demo it must start no activity.
		shadowOf(menu(demo)).clickOnItem(1);
		assertNull(shadowOf(demo).getNextStartedActivity());

		playBothLevels(demo);
		assertEquals(Activity.RESULT_OK, shadowOf(demo).getResultCode());
		Bundle result = shadowOf(demo).getResultIntent().getExtras();
		assertEquals(2, result.getInt("nbrLevels"));
		// "current" is 1, the index of the last level, because both levels were played.
		assertEquals(1, result.getInt("current"));
		assertEquals(2, result.getInt("finished"));
		assertTrue(result.getBoolean("levelpackComplete"));
	}

	@Test
	public void backAndMenuOpenTheInGameMenuWhoseChoicesGoOnOpenSettingsAndQuit() {
		GameActivity game = start(GameActivity.class).get();
		AlertDialog menu = menu(game);
		// The menu's choices are Resume, then settings, then quit.
		assertEquals("Resume", shadowOf(menu).getItems()[0]);
		shadowOf(menu).clickOnItem(0);
		assertFalse(game.isFinishing());

		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing menu a second time while the menu is open must not build another dialog, so the
		// latest dialog is still the same one.
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(second == ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(second).clickOnItem(1);
		// Checks that choice 1 started SettingsActivity.
		Host.follow(game, SettingsActivity.class);

		game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// Choice 2 quits, which ends the game.
		shadowOf(menu(game)).clickOnItem(2);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aLevelsBestTimeIsKeptAndTheGameNeedsAPack() {
		Host.pack(DEMO, 0);
		// A stored best of 1 ms is beaten by no real run, so finishing level 0 must leave it as it
		// is.
		ZRegistry.getInstance().setIntValue("TIME_" + DEMO + "_0", 1);
		start(GameActivity.class);
		Host.tilt(1.5f, 1.5f);
		assertTrue(Host.waitFor(() -> LevelsDB.getInstance().getCurrentLevel(DEMO) == 1, 15000));
		assertEquals(1, LevelsDB.getBestTime(DEMO, 0));

		// With no "levelPack" extra, setup fails with a NullPointerException.
		assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(GameActivity.class).setup());
	}

	@Test
	public void centredTextForTheEngineIsDrawnWhole() {
		// Initializing the app makes AppInitializer.fontBitmap available to receive the rendered
		// text.
		AppInitializer.initialize(RuntimeEnvironment.getApplication());
		ZFont font = new ZFont();
		// Draws "Resume" centred in a 400 by 64 box on a 512 by 512 texture. textWidth and
		// textHeight then give the size of the text.
		font.renderTextToTexture("Resume", "sans-serif", 32, TextAlignment.TEXT_ALIGNMENT_CENTER.ordinal(), 400, 64, 0, 512, 512);
		// The right half of the text's box has ink, as the left half has.
		Bitmap text = AppInitializer.fontBitmap;
		boolean ink = false;
		// Scans only the right half of the text's columns. Any pixel there with alpha above 0
		// counts as ink.
		for (int x = font.textWidth / 2; x < font.textWidth; x++) {
			for (int y = 0; y < font.textHeight; y++) {
				ink |= Color.alpha(text.getPixel(x, y)) != 0;
			}
		}
		assertTrue(ink);
	}
}
