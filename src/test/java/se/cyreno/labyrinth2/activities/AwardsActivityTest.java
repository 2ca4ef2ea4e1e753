/*
 * Tests the awards screen, which reads its numbers from the shared ZRegistry: the award list, the
 * statistics lines and the ball picker. One test seeds play time, distance and a selected ball,
 * then checks the formatted text, picks the steel ball and opens credits. Another shows that a
 * locked ball cannot be picked until a finished level wins the award that unlocks it, and that the
 * choice carries over to a new screen. The last draws a progress bar before any progress is set.
 */
package se.cyreno.labyrinth2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.ListView;

import host.Host;
import labyrinth.screen.credits.CreditsScreenActivity;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.views.ProgressBarView;
import unnamed.AppInitializer;
import unnamed.DrawableIds;
import unnamed.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AwardsActivityTest {

	private static int image(AwardsActivity awards, int view) {
		// Returns the resource id the button's drawable was loaded from, which tells selected,
		// plain and locked images apart.
		return shadowOf(((ImageView) awards.findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void awardsAndStatisticsShowTheSteelBallIsPickedAndCreditsOpen() {
		// Sets up the app's shared state before values are put in the registry.
		AppInitializer.initialize(RuntimeEnvironment.getApplication());
		// What the engine counted: an hour, two minutes and five seconds played, 2345.678 m rolled.
		ZRegistry.getInstance().setIntValue("stat-time-played", 3725);
		ZRegistry.getInstance().setFloatValue("stat-ball-distance", 2345.678f);
		// Ball index 3 is the gold ball, as its selected image below shows.
		ZRegistry.getInstance().setIntValue("setting-ball-selected", 3);
		AwardsActivity awards = Robolectric.buildActivity(AwardsActivity.class).setup().get();
		assertEquals(3, ((ListView) awards.findViewById(ViewIds.awardsList)).getAdapter().getCount());
		String shown = String.join("\n", Host.texts(awards.getWindow().getDecorView()));
		// With these values only Roller is marked achieved, which matches "Number of awards: 1"
		// below.
		assertTrue(shown, shown.contains("First goal\nFinish a level.\nPack done\nFinish every level of a pack.\nRoller (achieved)\n"));
		assertEquals(DrawableIds.goldBallSelected, image(awards, ViewIds.goldBallButton));
		// 3725 s splits into 3600 + 120 + 5, shown as 1 h 2 m 5 s. 2345.678 m shows as 2 km and
		// 345.68 m, rounded to two decimals.
		assertTrue(shown, shown.contains("Number of awards: 1\nTime played:  1 h 2 m 5 s\nDistance rolled: 2 km, 345.68 m"));

		awards.findViewById(ViewIds.steelBallButton).performClick();
		// Picking the steel ball stores index 0 and moves the selected image from gold to steel.
		assertEquals(0, ZRegistry.getInstance().getIntValue("setting-ball-selected", -1));
		assertEquals(DrawableIds.steelBallSelected, image(awards, ViewIds.steelBallButton));
		assertEquals(DrawableIds.goldBall, image(awards, ViewIds.goldBallButton));

		awards.onCreditsClicked(null);
		// Credits open in the same CreditsScreenActivity the main screen uses.
		Host.follow(awards, CreditsScreenActivity.class);
	}

	@Test
	public void onlyUnlockedBallsCanBePicked() {
		AwardsActivity awards = Robolectric.buildActivity(AwardsActivity.class).setup().get();
		// The locked bronze image is recorded, to check that a click on a locked ball leaves it
		// unchanged.
		int locked = image(awards, ViewIds.bronzeBallButton);
		awards.findViewById(ViewIds.bronzeBallButton).performClick();
		awards.findViewById(ViewIds.goldBallButton).performClick();
		// Neither click changes the stored selection, which stays 0 with the steel ball shown as
		// selected.
		assertEquals(0, ZRegistry.getInstance().getIntValue("setting-ball-selected", 0));
		assertEquals(locked, image(awards, ViewIds.bronzeBallButton));
		assertEquals(DrawableIds.steelBallSelected, image(awards, ViewIds.steelBallButton));

		// A finished level wins the first award, which unlocks the bronze ball.
		ZRegistry.getInstance().setIntValue("stat-levels-finished", 1);
		// The award is checked when the ball is clicked, so no new screen is needed after the
		// statistic is set.
		awards.findViewById(ViewIds.bronzeBallButton).performClick();
		assertEquals(1, ZRegistry.getInstance().getIntValue("setting-ball-selected", 0));
		assertEquals(DrawableIds.bronzeBallSelected, image(awards, ViewIds.bronzeBallButton));
		assertEquals(DrawableIds.steelBall, image(awards, ViewIds.steelBallButton));
		// A new screen reads the choice back from the registry.
		AwardsActivity again = Robolectric.buildActivity(AwardsActivity.class).setup().get();
		assertEquals(DrawableIds.bronzeBallSelected, image(again, ViewIds.bronzeBallButton));
	}

	@Test
	public void aProgressBarCanBeDrawnBeforeItsProgressIsSet() {
		ProgressBarView bar = new ProgressBarView(RuntimeEnvironment.getApplication(), null);
		// Layout gives the bar a 200 by 20 size so draw has real bounds; the test passes as long
		// as drawing throws nothing.
		bar.layout(0, 0, 200, 20);
		bar.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
	}
}
