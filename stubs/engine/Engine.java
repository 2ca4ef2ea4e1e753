/*
 * Stand-in for the labyrinth2 native engine, which can't be had here. Robolectric shadows of the
 * engine's native methods (the Shadow* classes beside this one, named in robolectric.properties)
 * call into it. It keeps what the Java side reads back and calls the Java callbacks the code has;
 * it rebuilds none of the engine's levels, physics, GL drawing or menus. It holds the tilt and the
 * last touch the Java side hands over, the play statistics and a short award table (both in the
 * registry), and, per thread as a GL context is, the offscreen picture that thumbnails render into.
 */
package engine;

import android.graphics.Bitmap;

import se.cyreno.common.ZRegistry;

public final class Engine {

	static final String TIME_PLAYED = "stat-time-played";
	static final String BALL_DISTANCE = "stat-ball-distance";
	static final String LEVELS_FINISHED = "stat-levels-finished";
	static final String LEVELPACKS_PLAYED = "stat-levelpacks-played";

	/** Awards: id, name, what it takes, the statistic it counts, and how much of it. */
	static final String[][] AWARDS = {
		{"first-goal", "First goal", "Finish a level.", LEVELS_FINISHED, "1"},
		{"pack-done", "Pack done", "Finish every level of a pack.", LEVELPACKS_PLAYED, "1"},
		{"roller", "Roller", "Roll the ball 10 m.", BALL_DISTANCE, "10"}};

	/** The tilt, as Accelerometer hands it over (x right, y up), and the last touch in engine units. */
	public static volatile float tiltX, tiltY;
	public static volatile float touchX = -1, touchY = -1;

	private static boolean statisticsEnabled = true;
	private static float secondsPlayed, metresRolled;
	private static final ThreadLocal<Bitmap> pbuffer = new ThreadLocal<>();

	private Engine() {
	}

	/** A new process: nothing played, nothing touched. */
	public static synchronized void reset() {
		tiltX = tiltY = 0;
		touchX = touchY = -1;
		statisticsEnabled = true;
		secondsPlayed = metresRolled = 0;
	}

	static synchronized void played(float seconds, float metres) {
		if (statisticsEnabled) {
			secondsPlayed += seconds;
			metresRolled += metres;
		}
	}

	static synchronized void setStatisticsEnabled(boolean enabled) {
		statisticsEnabled = enabled;
	}

	/** Adds what was played since the last save to the registry's statistics. */
	static synchronized void saveStatistics() {
		ZRegistry registry = ZRegistry.getInstance();
		int seconds = (int) secondsPlayed;
		registry.setIntValue(TIME_PLAYED, registry.getIntValue(TIME_PLAYED, 0) + seconds);
		registry.setFloatValue(BALL_DISTANCE, registry.getFloatValue(BALL_DISTANCE, 0) + metresRolled);
		secondsPlayed -= seconds;
		metresRolled = 0;
	}

	static void count(String statistic) {
		if (statisticsEnabled) {
			ZRegistry.getInstance().setIntValue(statistic, ZRegistry.getInstance().getIntValue(statistic, 0) + 1);
		}
	}

	static float statistic(String key) {
		return key.equals(BALL_DISTANCE) ? ZRegistry.getInstance().getFloatValue(key, 0) : ZRegistry.getInstance().getIntValue(key, 0);
	}

	static float awardProgress(int award) {
		return Math.min(1, statistic(AWARDS[award][3]) / Float.parseFloat(AWARDS[award][4]));
	}

	static void makePBufferCurrent(Bitmap picture) {
		pbuffer.set(picture);
	}

	static Bitmap currentPBuffer() {
		return pbuffer.get();
	}
}
