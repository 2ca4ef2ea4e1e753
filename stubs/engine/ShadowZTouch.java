/* Stand-in for the engine's side of ZTouch (see Engine): it keeps where the last touch was. */
package engine;

import se.cyreno.common.ZTouch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZTouch.class)
public class ShadowZTouch {

	@Implementation
	protected void Pressed(float x, float y) {
		touched(x, y);
	}

	@Implementation
	protected void Moved(float x, float y) {
		touched(x, y);
	}

	@Implementation
	protected void Released(float x, float y) {
		touched(x, y);
	}

	@Implementation
	protected void Cancelled(float x, float y) {
		touched(x, y);
	}

	private static void touched(float x, float y) {
		Engine.touchX = x;
		Engine.touchY = y;
	}
}
