/*
 * Host part: a GLSurfaceView's GL thread, which Robolectric can't run (it has no EGL). Once the
 * surface is created, a thread of its own calls the renderer's onSurfaceCreated and
 * onSurfaceChanged, then onDrawFrame once a display frame while the view is not paused:
 * continuously, or when asked in "when dirty" mode. Pausing loses the GL context as it does on a
 * device, so the surface is created again on resume. The thread ends when the surface goes. The
 * GL10 it hands over draws nothing; the view's surface is the host's (ShadowHostSurfaceView).
 */
package host;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowHostGLSurfaceView extends ShadowHostSurfaceView {

	/** GL threads of this process; a new process (HostApplication) ends those of the last one. */
	private static final List<ShadowHostGLSurfaceView> running = new CopyOnWriteArrayList<>();
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getReturnType() == String.class ? "host" : method.getReturnType() == int.class ? 0
					: method.getReturnType() == boolean.class ? false : null);

	private GLSurfaceView.Renderer renderer;
	private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private volatile boolean paused;
	private volatile boolean requested = true;
	private volatile boolean contextLost = true;
	private volatile Thread thread;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
		requested = true;
	}

	@Implementation
	protected void onPause() {
		paused = true;
		contextLost = true;
	}

	@Implementation
	protected void onResume() {
		paused = false;
		requested = true;
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		contextLost = true;
		thread = new Thread(this::loop, "GLThread (host)");
		thread.setDaemon(true);
		running.add(this);
		thread.start();
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
		end();
	}

	private void end() {
		Thread gl = thread;
		thread = null;
		running.remove(this);
		if (gl != null && gl != Thread.currentThread()) {
			try {
				gl.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Ends the GL threads of the last process. */
	static void endAll() {
		for (ShadowHostGLSurfaceView view : running) {
			view.end();
		}
	}

	private void loop() {
		while (thread == Thread.currentThread()) {
			if (!paused) {
				if (contextLost) {
					contextLost = false;
					renderer.onSurfaceCreated(GL, null);
					renderer.onSurfaceChanged(GL, 320, 480);
				}
				if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || requested) {
					requested = false;
					renderer.onDrawFrame(GL);
				}
			}
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
