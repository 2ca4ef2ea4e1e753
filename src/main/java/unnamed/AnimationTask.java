package unnamed;

import android.os.SystemClock;

import se.cyreno.labyrinth2.views.MainMenuButtonView;

/**
 * One step of the menu buttons' show animation: over 250 ms they slide from the hidden offset to
 * their resting place and fade from alpha 25 to 255, then the animation ends.
 */
public class AnimationTask implements Runnable {

	private static final int DURATION = 250;
	private final MainMenuButtonView view;

	public AnimationTask(final MainMenuButtonView view) {
		this.view = view;
	}

	@Override
	public void run() {
		final float t = Math.max(0, Math.min(1, (SystemClock.uptimeMillis() - MainMenuButtonView.getAnimStartTime(view)) / (float) DURATION));
		final float shown = MainMenuButtonView.getInterpolator(view).getInterpolation(t);
		MainMenuButtonView.setTranslateX(view, MainMenuButtonView.getHiddenOffset(view) + (int) (MainMenuButtonView.getSlideRange(view) * shown));
		MainMenuButtonView.setButtonAlpha(view, 25 + (int) (230 * shown));
		view.invalidate();
		if (t < 1) {
			view.postDelayed(MainMenuButtonView.getAnimationTask(view), 16);
		} else {
			MainMenuButtonView.stopAnimation(view);
		}
	}
}
