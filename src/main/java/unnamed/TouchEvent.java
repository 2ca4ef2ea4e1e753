package unnamed;

import se.cyreno.common.ZTouch;

/** A touch waiting in ZTouch's queue for the GL thread: where, and which MotionEvent action. */
public class TouchEvent {

	public final float x;
	public final float y;
	public final int action;

	public TouchEvent(final ZTouch owner, final float x, final float y, final int action) {
		this.x = x;
		this.y = y;
		this.action = action;
	}
}
