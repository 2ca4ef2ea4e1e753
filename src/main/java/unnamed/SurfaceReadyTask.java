package unnamed;

import se.cyreno.labyrinth2.views.SurfaceView;

/** Run on the UI thread once the engine has loaded the game: asks for the first frame. */
public class SurfaceReadyTask implements Runnable {

	private final SurfaceView view;

	public SurfaceReadyTask(final SurfaceView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.requestRender();
	}
}
