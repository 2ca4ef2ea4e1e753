/*
 * Hosts an OpenGL surface that acts as its own renderer for a native game engine: each frame
 * dispatches queued touch events and calls the native render while holding
 * AppInitializer.nativeLock. Every native lifecycle call shares that lock and the
 * AppInitializer.nativeReady flag. onSurfaceCreated tears down any earlier native state, re-inits
 * it and marks it ready, while onPause and surfaceDestroyed destroy it and clear the flag. The
 * level pack and view state are only read when the surface is created, so setters called later
 * take effect on the next surface creation.
 */
package se.cyreno.labyrinth2.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import se.cyreno.common.ZFont;
import se.cyreno.common.ZTouch;
import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.managers.Accelerometer;
import se.cyreno.labyrinth2.util.FileSystemUtil;

import unnamed.TouchCoordinateConverter;
import unnamed.DebugLog;
import unnamed.AppInitializer;
import unnamed.SurfaceReadyTask;

public class SurfaceView extends GLSurfaceView
    implements TouchCoordinateConverter, GLSurfaceView.Renderer
{
    private Context context;
    private Accelerometer accelerometer = null;
    /**
     * Gates per-frame work in onDrawFrame; set by startRendering and cleared by onPause.
     */
    private boolean active = false;
    private boolean landscape = false;
    private boolean initialised = false;
    private ProgressDialog progressDialog = null;
    private Handler handler = new Handler();
    // Frames left to render before the progress dialog is dismissed
    private int dismissCountdown;
    private LevelPack levelPack;
    /**
     * Passed to native init; setLevelPack forces it to 2.
     */
    private int viewState;
    private ZFont font = new ZFont();
    private ZTouch touch = new ZTouch(this);

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setOnTouchListener(touch);
        setRenderer(this);
    }

    private native void init(LevelPack levelPack, int viewState, int legacyMode);

    private native void refreshTextures();

    private native void render();

    private native void resize(int width, int height);

    // Maps a touch x coordinate to the game's 320-wide space when landscape
    @Override
    public final float convertX(float x) {
        if (landscape) {
            // Scales from view pixels, e.g. width 640 and x 320 give 160.
            x = x / getWidth() * 320.0F;
        }
        return x;
    }

    public final void setLandscape() {
        landscape = true;
    }

    // Flips the touch y coordinate so that it grows upwards
    @Override
    public final float convertY(float y) {
        if (landscape) {
            // Scales to a 480-high space and flips, e.g. height 800 and y 200 give 480 - 120 =
            // 360; portrait only flips against the raw view height.
            y = 480.0F - y / getHeight() * 480.0F;
        } else {
            y = getHeight() - y;
        }
        return y;
    }

    public final void startRendering() {
        // onPause calls stopListening on this without a null check, so it relies on this method
        // having run first, which onResume does.
        if (accelerometer == null)
            accelerometer = Accelerometer.getInstance();
        accelerometer.startListening();
        active = true;
        // onPause switches back to rendering only on request.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public native void destroy();

    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // The unlocked check avoids taking the lock while idle; the flag is checked again
            // under the lock because onPause or surfaceDestroyed may clear it in between.
            if ((active) && (AppInitializer.nativeReady)) {
                FileSystemUtil.initDumpBufferForThisThread();

                AppInitializer.nativeLock.acquire();
                if (AppInitializer.nativeReady) {
                    touch.dispatchEvents();
                    render();
                }
                AppInitializer.nativeLock.release();

                // onSurfaceCreated sets the countdown to 1, so the first frame brings it to 0 and
                // dismisses the dialog; the next frame takes it to -1, where it stays, so dismiss
                // runs once per init.
                if (progressDialog != null) {
                    if (dismissCountdown >= 0) {
                        dismissCountdown -= 1;
                    }
                    if (dismissCountdown == 0) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                // Sleeping keeps the GL thread from spinning while rendering is inactive or native
                // state is not ready.
                Thread.sleep(5L);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        accelerometer.stopListening();
        active = false;
        // Stops continuous redraws; startRendering switches them back on.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        try {
            AppInitializer.nativeLock.acquire();
            if (AppInitializer.nativeReady) {
                // Native state is dropped here so that the next onSurfaceCreated rebuilds it from
                // scratch.
                destroy();
                DebugLog.log("post destroy in onPause");

                AppInitializer.nativeReady = false;
            }
            AppInitializer.nativeLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startRendering();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        try {
            AppInitializer.nativeLock.acquire();

            // Resize runs under the lock whether or not native state is ready.
            resize(width, height);

            AppInitializer.nativeLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        System.out.println(gl.glGetString(GL10.GL_VERSION));
        System.out.println(gl.glGetString(GL10.GL_EXTENSIONS));
        // Progress is reloaded before native init receives the level pack.
        if (levelPack != null)
            levelPack.reloadProgress();
        try {
            AppInitializer.nativeLock.acquire();

            Thread.yield();
            if (AppInitializer.nativeReady) {
                // Removes an earlier native instance when the surface is recreated without a prior
                // teardown.
                destroy();
            }
            Thread.yield();
            // The last argument is 0 on Honeycomb and above, 1 below.
            init(levelPack, viewState, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 0 : 1);
            // Arms the dialog dismissal for the first frame rendered after this init.
            dismissCountdown = 1;

            AppInitializer.nativeReady = true;
            // The handler was created with this view, so the task runs on that thread's looper
            // rather than on the GL thread.
            handler.post(new SurfaceReadyTask(this));
            AppInitializer.nativeLock.release();
        } catch (InterruptedException e) {
            destroy();
            e.printStackTrace();
        }
    }

    public void setLevelPack(LevelPack levelPack) {
        // A later setViewState call overrides this value.
        viewState = 2;
        this.levelPack = levelPack;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            AppInitializer.nativeLock.acquire();
            if (AppInitializer.nativeReady) {
                // Native state is destroyed before GLSurfaceView handles the surface loss itself.
                destroy();
                DebugLog.log("post destroy in surfaceDestroyed");

                AppInitializer.nativeReady = false;
            }
            AppInitializer.nativeLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.surfaceDestroyed(holder);
    }
}
