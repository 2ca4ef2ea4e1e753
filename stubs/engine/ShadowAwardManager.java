/*
 * Stand-in for the engine's award table (see Engine): each award counts a play statistic. The
 * bronze, silver and gold balls (0, 1, 2) are unlocked by the first, second and third award.
 */
package engine;

import se.cyreno.labyrinth2.managers.AwardManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AwardManager.class)
public class ShadowAwardManager {

	@Implementation
	protected static int[] getAwardArray() {
		int[] awards = new int[Engine.AWARDS.length];
		for (int i = 0; i < awards.length; i++) {
			awards[i] = i;
		}
		return awards;
	}

	@Implementation
	protected static String getAwardId(int i) {
		return Engine.AWARDS[i][0];
	}

	@Implementation
	protected static String getAwardName(int i) {
		return Engine.AWARDS[i][1];
	}

	@Implementation
	protected static String getAwardDesc(int i) {
		return Engine.AWARDS[i][2];
	}

	@Implementation
	protected static boolean isBallUnlocked(int i) {
		return getAwardAchieved(i);
	}

	@Implementation
	protected static boolean getAwardAchieved(int i) {
		return Engine.awardProgress(i) >= 1;
	}

	@Implementation
	protected static float getAwardProgress(int i) {
		return Engine.awardProgress(i);
	}
}
