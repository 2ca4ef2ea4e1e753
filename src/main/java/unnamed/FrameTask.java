package unnamed;

import se.cyreno.labyrinth2.views.CalibrateIcon;

/** Redraws the bubble level about 30 times a second, so the bubble follows the tilt. */
public class FrameTask implements Runnable {

	private final CalibrateIcon icon;

	public FrameTask(final CalibrateIcon icon) {
		this.icon = icon;
	}

	@Override
	public void run() {
		icon.invalidate();
		icon.postDelayed(CalibrateIcon.getFrameTask(icon), 33);
	}
}
