/*
 * Drives the buy screen's button with raw touch events and checks a full press cycle. On
 * ACTION_DOWN the background switches from the normal to the pressed drawable and the activity
 * keeps running. On ACTION_UP the normal drawable comes back, an ACTION_VIEW intent for the store
 * page is started and the screen finishes.
 */
package labyrinth.screen.buyl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import labyrinth.screen.main.LabyrinthButton;
import unnamed.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyL2ScreenTest {

	@Test
	public void theButtonShowsItsPressedImageAndItsReleaseOpensTheStorePageAndCloses() {
		BuyL2ScreenActivity buy = Robolectric.buildActivity(BuyL2ScreenActivity.class).setup().get();
		ResourceIds ids = ResourceIds.getInstance(buy);
		LabyrinthButton button = buy.findViewById(ids.buyL2Button);
		assertEquals(ids.buyL2ButtonNormal, shadowOf(button.getBackground()).getCreatedFromResId());

		long now = SystemClock.uptimeMillis();
		// The down and up events share one down time, so they form one gesture, and the up comes
		// 50 ms later.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		assertEquals(ids.buyL2ButtonPressed, shadowOf(button.getBackground()).getCreatedFromResId());
		// A press alone must not leave the screen; only the release acts.
		assertFalse(buy.isFinishing());

		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		assertEquals(ids.buyL2ButtonNormal, shadowOf(button.getBackground()).getCreatedFromResId());
		// getNextStartedActivity removes the intent it returns, so a later call would give the
		// next started intent or null.
		Intent store = shadowOf(buy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.labyrinth2.lite", store.getDataString());
		assertTrue(buy.isFinishing());
	}
}
