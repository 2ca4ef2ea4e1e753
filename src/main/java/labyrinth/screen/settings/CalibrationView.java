/*
 * A surface view for the settings screen that draws a horizontal and a vertical spirit-level
 * image, each with a bubble moved by the accelerometer. A draw thread runs from surfaceCreated
 * until surfaceDestroyed joins it. Each frame it reads AccReal, shifts the readings into x and y,
 * adds the stored offsets and draws the bubbles. calibrate turns the current reading into offsets
 * that centre both bubbles and saves them, and setOffset loads saved ones.
 */
package labyrinth.screen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import labyrinth.game.GraphicsLoader;
import labyrinth.input.AccReal;

public class CalibrationView extends SurfaceView implements SurfaceHolder.Callback{
    /**
     * x and y are the current values of the
     * accelerometer sensor.
     */
    private float x;
    private float y;
    /**
     * Containers for the canvas
     */
    private DrawThread dt;
    private SurfaceHolder holder;
    /**
     * Images used in this view
     */
    private Bitmap imgHor;
    private Bitmap imgVert;
    private Bitmap imgBubbleHor;
    private Bitmap imgBubbleVert;
    private int VertHeight;
    private int HorWidth;
    private int VertBubbleHeight;
    private int HorBubbleWidth;
    private float offsetY, offsetX;
    private long lastTime;
    private AccReal acc;

    /**
     * The bitmaps come from the shared GraphicsLoader, and their sizes are cached here for the
     * bubble scaling done in every frame.
     */
    public CalibrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		imgHor = GraphicsLoader.getInstance(context).imgCalibrateHor;
		imgVert = GraphicsLoader.getInstance(context).imgCalibrateVert;
		imgBubbleHor = GraphicsLoader.getInstance(context).imgCalibrateBubbleHor;
		imgBubbleVert = GraphicsLoader.getInstance(context).imgCalibrateBubbleVert;
		VertHeight = imgVert.getHeight();
		HorWidth = imgHor.getWidth();
		VertBubbleHeight = imgBubbleVert.getHeight();
		HorBubbleWidth = imgBubbleHor.getWidth();
		offsetX = 0;
		offsetY = 0;
		lastTime = System.currentTimeMillis();
		// Registered while the surface is shown: surfaceCreated and surfaceDestroyed.
		acc = new AccReal();
		holder = getHolder();
		holder.addCallback(this);
		dt = new DrawThread(holder, this);
	}

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //Empty by design, do nothing.
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        acc.Init(getContext());
        dt.setRunning(true);
        // A Thread can be started only once, so each new surface gets a fresh draw thread.
        dt = new DrawThread(holder, this);
        dt.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        acc.Release();
        // The loop is stopped and then joined, so surfaceDestroyed waits for the current frame to
        // finish. An interrupt just retries the join.
        dt.setRunning(false);
        while (retry) {
            try {
                dt.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    public void setOffset(float xVal, float yVal) {
        offsetX = xVal; offsetY = yVal;
    }

    public void calibrate(SharedPreferences settings) {
        // This makes x plus offsetX equal 10, the middle of the track. For example, x = 13 gives
        // offsetX = -3, and 13 - 3 = 10 places the bubble midway.
        offsetX = (x - 10) * -1;
        offsetY = (y - 10) * -1;
        final SharedPreferences.Editor editor = settings.edit();
        // The main screen's first-run defaults seed these same keys, and SettingsScreenActivity
        // reads them back.
        editor.putFloat("offsety",offsetY);
        editor.putFloat("offsetx",offsetX);
        editor.commit();
    }

    private class DrawThread extends Thread{
        private boolean mRun;
        SurfaceHolder sHolder;

        public DrawThread(SurfaceHolder sHolder, View v){
            this.sHolder = sHolder;
            mRun = true;
        }
        public void setRunning(boolean b){
            this.mRun = b;
        }

        @Override
        public void run() {
            super.run();
            while(mRun){
                Canvas c = null;
                try{
                    c = sHolder.lockCanvas();
                    synchronized (sHolder) {
                        final long now = System.currentTimeMillis();
        				// This local dt is the frame interval in milliseconds and hides the thread
        				// field of the same name; the first frame measures from construction.
        				final long dt = now - lastTime;
        				lastTime = now;
        				acc.update(dt);
                        // X is negated, and both values are shifted by 10, so a zero reading lands
                        // mid-track before the offsets are added.
                        y = acc.GetY() + 10f;
                        x = -acc.GetX() + 10f;
                        // Each constant turns one unit of the 0 to 20 span into pixels along the
                        // track, less the bubble's size. For example, a 220 pixel track with a 20
                        // pixel bubble gives 10 pixels per unit.
                        final float HorConst = (HorWidth - HorBubbleWidth)/20f;
                        final float VerConst = (VertHeight - VertBubbleHeight)/20f;
                        c.drawColor(Color.BLACK);
                        c.drawBitmap(imgVert, 140, 0, null);
                        c.drawBitmap(imgHor, 30, 260, null);
                        // The bubble starts at 32, two pixels inside the horizontal image drawn at
                        // 30.
                        c.drawBitmap(imgBubbleHor, 32f+(x+offsetX)*HorConst,260,null); 
                        c.drawBitmap(imgBubbleVert, 140f,(y+offsetY)*VerConst,null);
                    }
                }finally{
                    if (c != null) {
                        // The finally block posts the canvas even when drawing throws, but only if
                        // a canvas was locked.
                        sHolder.unlockCanvasAndPost(c);
                    }
                }

            }
        }
    }
}
