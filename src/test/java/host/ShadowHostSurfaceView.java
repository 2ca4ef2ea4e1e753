/*
 * Host part: a SurfaceView's surface as a 320x480 display gives it. The surface is created when
 * the view is shown and destroyed when it goes, and lockCanvas waits a frame as a display would.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Replaces SurfaceView's surface for the run with this shadow's own Holder, so callbacks
 * registered on the view's holder see the surface created, changed and destroyed as the view is
 * attached, shown, hidden and detached.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {

	@RealObject private SurfaceView realView;
	/**
	 * One holder per view; its screen bitmap is what getScreen returns and what every lockCanvas
	 * draws into, so a test reads the last drawn frame there.
	 */
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** What the surface shows now. */
	public Bitmap getScreen() {
		return holder.screen;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		// A view attached to a window that is not visible gets no surface yet;
		// onWindowVisibilityChanged creates it once the window shows.
		holder.show(realView.getWindowVisibility() == View.VISIBLE);
	}

	@Implementation
	protected void onWindowVisibilityChanged(int visibility) {
		holder.show(visibility == View.VISIBLE);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		// The surface goes first, so callbacks get surfaceDestroyed before SurfaceView's own
		// detach code runs.
		holder.show(false);
		// The @Direct reflector calls SurfaceView's real onDetachedFromWindow, passing over this
		// shadow's version of it.
		reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onDetachedFromWindow();
	}

	private static class Holder implements SurfaceHolder {
		private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
		private final Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		/**
		 * Whether the surface exists now; it starts false, as no surface exists before the view is
		 * shown.
		 */
		private boolean created;

		void show(boolean shown) {
			// Attaching to a visible window and then a VISIBLE visibility change both call
			// show(true); the second returns here, so surfaceCreated runs once.
			if (shown == created) {
				return;
			}
			created = shown;
			for (Callback callback : callbacks) {
				if (shown) {
					callback.surfaceCreated(this);
					// Each callback gets created and then changed at the fixed 320x480 before the
					// next callback is told.
					callback.surfaceChanged(this, PixelFormat.RGBA_8888, 320, 480);
				} else {
					callback.surfaceDestroyed(this);
				}
			}
		}

		@Override public void addCallback(Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) {}
		@Override public void setFixedSize(int width, int height) {}
		@Override public void setSizeFromLayout() {}
		@Override public void setFormat(int format) {}
		@Override public void setKeepScreenOn(boolean screenOn) {}
		@Override public Canvas lockCanvas() { return lockCanvas(null); }
		@Override public void unlockCanvasAndPost(Canvas canvas) {}
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 480); }
		@Override public Surface getSurface() { return null; }

		@Override
		public Canvas lockCanvas(Rect dirty) {
			try {
				// The 16 ms wait paces a drawing loop to about 60 frames a second; an interrupt is
				// set again for the caller rather than dropped.
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Every call wraps the same bitmap, so what was drawn before stays and
			// unlockCanvasAndPost has nothing to post.
			return new Canvas(screen);
		}
	}
}
