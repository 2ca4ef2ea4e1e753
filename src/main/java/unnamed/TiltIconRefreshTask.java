package unnamed;

import se.cyreno.labyrinth2.views.TiltIcon;

/** Redraws the tilt icon about 30 times a second while it animates, and once more when it stops. */
public class TiltIconRefreshTask implements Runnable {

	private final TiltIcon icon;

	public TiltIconRefreshTask(final TiltIcon icon) {
		this.icon = icon;
	}

	@Override
	public void run() {
		icon.invalidate();
		if (TiltIcon.isAnimating(icon)) {
			icon.postDelayed(TiltIcon.getUpdateTask(icon), 33);
		}
	}
}
