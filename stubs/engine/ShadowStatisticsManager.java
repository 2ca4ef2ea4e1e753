/* Stand-in for the engine's play statistics (see Engine), kept in the registry. */
package engine;

import se.cyreno.labyrinth2.managers.StatisticsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(StatisticsManager.class)
public class ShadowStatisticsManager {

	@Implementation
	protected static void saveStatistics() {
		Engine.saveStatistics();
	}

	@Implementation
	protected static void enableStatistics() {
		Engine.setStatisticsEnabled(true);
	}

	@Implementation
	protected static void disableStatistics() {
		Engine.setStatisticsEnabled(false);
	}

	@Implementation
	protected static int getNbrAwards() {
		int awards = 0;
		for (int i = 0; i < Engine.AWARDS.length; i++) {
			awards += Engine.awardProgress(i) >= 1 ? 1 : 0;
		}
		return awards;
	}

	@Implementation
	protected static float getBallDistance() {
		return Engine.statistic(Engine.BALL_DISTANCE);
	}

	@Implementation
	protected static int getTimePlayed() {
		return (int) Engine.statistic(Engine.TIME_PLAYED);
	}

	@Implementation
	protected static int getLevelpacksPlayed() {
		return (int) Engine.statistic(Engine.LEVELPACKS_PLAYED);
	}
}
