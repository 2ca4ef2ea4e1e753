/*
 * Stand-in for the engine's game in the labyrinth2 SurfaceView (see Engine). A game is the pack it
 * is given, from its current level: each level a plain board with a ball that the tilt rolls and
 * a goal in one of its corners, drawn on the host's surface. Reaching the goal ends the level with
 * the time it took, written where the Java side reads it: the registry's TIME_<pack>_<level> when
 * it is the best, LevelsDB's levels finished and current level. After the pack's last level the
 * activity hears finishedLevelPack() and the game closes.
 */
package engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import host.ShadowHostGLSurfaceView;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.activities.GameActivity;
import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import se.cyreno.labyrinth2.managers.SoundManager;
import se.cyreno.labyrinth2.views.SurfaceView;

import unnamed.SoundId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(SurfaceView.class)
public class ShadowGameSurfaceView extends ShadowHostGLSurfaceView {

	static final float WIDTH = 320, HEIGHT = 480, BALL = 12, GOAL = 20;
	/** Pixels a second squared at a full tilt; a pixel of the board is 0.2 mm. */
	static final float PULL = 2000, METRES = 0.0002f;
	/** The goal of level n is in the corner GOALS[n % 4]: top right, bottom left, top left, bottom right. */
	static final float[][] GOALS = {{WIDTH - 24, 24}, {24, HEIGHT - 24}, {24, 24}, {WIDTH - 24, HEIGHT - 24}};

	@RealObject private SurfaceView view;
	private volatile LevelPack pack;
	private int level;
	private float x, y, vx, vy, millis;
	private long lastFrame;

	@Implementation
	protected void init(LevelPack levelPack, int viewState, int legacy) {
		pack = levelPack;
		start(LevelsDB.getInstance().getCurrentLevel(levelPack.getLevelId()));
	}

	@Implementation
	protected void destroy() {
		pack = null;
	}

	private void start(int level) {
		this.level = level;
		x = WIDTH / 2;
		y = HEIGHT / 2;
		vx = vy = millis = 0;
		lastFrame = System.nanoTime();
	}

	@Implementation
	protected void render() {
		LevelPack playing = pack;
		if (playing == null) {
			return;
		}
		long now = System.nanoTime();
		float seconds = Math.min(0.05f, (now - lastFrame) / 1e9f);
		lastFrame = now;
		GameActivity activity = (GameActivity) view.getContext();
		if (!((ShadowGameActivity) Shadow.extract(activity)).menuShown) {
			roll(seconds);
			if (Math.hypot(x - GOALS[level % 4][0], y - GOALS[level % 4][1]) < GOAL) {
				finishLevel(playing, activity);
			}
		}
		draw(playing);
	}

	private void roll(float seconds) {
		vx += Engine.tiltX * PULL * seconds;
		vy -= Engine.tiltY * PULL * seconds;
		vx *= 1 - seconds;
		vy *= 1 - seconds;
		float oldX = x, oldY = y;
		x += vx * seconds;
		y += vy * seconds;
		boolean hit = false;
		if (x < BALL || x > WIDTH - BALL) {
			x = Math.max(BALL, Math.min(WIDTH - BALL, x));
			hit = Math.abs(vx) > 40;
			vx = -vx / 2;
		}
		if (y < BALL || y > HEIGHT - BALL) {
			y = Math.max(BALL, Math.min(HEIGHT - BALL, y));
			hit |= Math.abs(vy) > 40;
			vy = -vy / 2;
		}
		if (hit) {
			SoundManager.getInstance().playSound(0, SoundId.SOUND_ID_OBJECT_WALL.ordinal(), 1, 1);
		}
		millis += seconds * 1000;
		Engine.played(seconds, (float) Math.hypot(x - oldX, y - oldY) * METRES);
	}

	private void finishLevel(LevelPack playing, GameActivity activity) {
		String id = playing.getLevelId();
		int time = (int) millis;
		int best = LevelsDB.getBestTime(id, level);
		if (best == 0 || time < best) {
			ZRegistry.getInstance().setIntValue("TIME_" + id + "_" + level, time);
		}
		if (LevelsDB.getInstance().getNbrLevelsFinished(id) < level + 1) {
			LevelsDB.getInstance().setNbrLevelsFinished(id, level + 1);
		}
		SoundManager.getInstance().playSound(0, SoundId.SOUND_ID_OBJECT_GOAL.ordinal(), 1, 1);
		Engine.count(Engine.LEVELS_FINISHED);
		if (level + 1 < playing.getNbrLevels()) {
			LevelsDB.getInstance().setCurrentLevel(id, level + 1);
			start(level + 1);
		} else {
			Engine.count(Engine.LEVELPACKS_PLAYED);
			pack = null;
			activity.runOnUiThread(() -> {
				activity.finishedLevelPack();
				activity.finish();
			});
		}
	}

	private void draw(LevelPack playing) {
		Canvas canvas = view.getHolder().lockCanvas();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawColor(0xff1e5e2e);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(GOALS[level % 4][0], GOALS[level % 4][1], GOAL + 2, paint);
		paint.setColor(Color.BLACK);
		canvas.drawCircle(GOALS[level % 4][0], GOALS[level % 4][1], GOAL, paint);
		paint.setColor(0xffc9ced6);
		canvas.drawCircle(x, y, BALL, paint);
		if (Engine.touchX >= 0) {
			// Touches come in the engine's units, whose y grows upward.
			paint.setColor(0x80ffffff);
			canvas.drawCircle(Engine.touchX, HEIGHT - Engine.touchY, 8, paint);
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(16);
		canvas.drawText(playing.getLevelName() + ": level " + (level + 1) + " of " + playing.getNbrLevels(), 60, 30, paint);
		view.getHolder().unlockCanvasAndPost(canvas);
	}
}
