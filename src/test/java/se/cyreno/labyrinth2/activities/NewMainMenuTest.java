/*
 * Robolectric test of the slide-in main menu. drawn paints the menu view into a bitmap so that
 * frames can be compared pixel by pixel. The test checks where the buttons start and end as they
 * slide in, what a touch on a button and a touch on an empty spot do to the drawing, and that the
 * ball button shows the ball chosen in the registry.
 */
package se.cyreno.labyrinth2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageButton;

import host.Host;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.views.MainMenuButtonView;
import unnamed.AppInitializer;
import unnamed.DrawableIds;
import unnamed.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewMainMenuTest {

	private static Bitmap drawn(MainMenuButtonView menu) {
		// ARGB_8888 keeps alpha, so a fade changes the pixels that are compared.
		Bitmap bitmap = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
		menu.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void theButtonsSlideAndFadeInATouchShowsPressedArtAndTheBallButtonShowsTheSelectedBall() {
		AppInitializer.initialize(RuntimeEnvironment.getApplication());
		// Stored before the activity is built, so the ball button can pick this ball up when it is
		// created.
		ZRegistry.getInstance().setIntValue("setting-ball-selected", 2);
		NewMainMenuBase mainMenu = Robolectric.buildActivity(NewMainMenuBase.class).setup().get();
		MainMenuButtonView menu = mainMenu.findViewById(ViewIds.BALL_MENU);
		// Before any animation time has passed, the buttons sit at their hidden offset.
		assertEquals(MainMenuButtonView.getHiddenOffset(menu), MainMenuButtonView.getTranslateX(menu));
		Bitmap hidden = drawn(menu);

		// After 800 ms of animation the buttons have stopped at -70 and are drawn differently from
		// the hidden frame.
		Host.idleFor(800);
		assertEquals(-70, MainMenuButtonView.getTranslateX(menu));
		Bitmap shown = drawn(menu);
		assertFalse(shown.sameAs(hidden));

		// The middle of the second button, then a place with no button.
		Host.touch(menu, 131, 252);
		Bitmap pressed = drawn(menu);
		assertFalse(pressed.sameAs(shown));
		Host.touch(menu, 300, 460);
		// A touch that misses every button must leave the drawing just as it was.
		assertTrue(drawn(menu).sameAs(shown));

		ImageButton ball = mainMenu.findViewById(ViewIds.BALL_BUTTON);
		assertEquals(DrawableIds.BALL_2, shadowOf(ball.getDrawable()).getCreatedFromResId());
	}
}
