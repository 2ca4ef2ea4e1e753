package labyrinth.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import labyrinth.Labyrinth;
import labyrinth.input.Acc;
import labyrinth.input.AccReal;

/**
 * View of the game
 */
public class GameView extends SurfaceView implements View.OnKeyListener, SurfaceHolder.Callback {

	/**
	 * Minimum horizontal distance in pixels between touch down and touch up for the gesture to
	 * count as a swipe rather than a tap.
	 */
	private static final float TOUCH_TOLERANCE = 150f;

	private DrawThread dt;

	private GameActivity parentActivity;
	
	// will be used to access the levelPackInfo in preferences.
	private SharedPreferences levelPackSettings; 
	    
	// Intent used when we start new activities.
    private Intent intent;

    // last time the game loop ran.
	private long lastTime;

	/** Accelerometer interface object */
	private Acc acc;

	/** game app. data */
	private App app;

	private boolean levelPackDone;

	private boolean levelDone;

	/** Used with touch events on screen. */
    private float touchStartX;

	protected static boolean DEBUG = false;

    private SurfaceHolder holder;

    public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setFocusable(true); // make sure we get key events

		// Will be used to access the levelPackInfo in preferences.
		levelPackSettings = getContext()
		.getSharedPreferences(Labyrinth.PREF_LEVELPACK_FILE, Context.MODE_PRIVATE);

		
			lastTime = System.currentTimeMillis();
			
			acc = new AccReal();
	
			setOnKeyListener(this);
			
			// Get the game application.
			app = App.getInstance(context, acc);
			app.App_Init(lastTime);

			app.App_Ext_SetCurLevel(GameInfo.getStartingLevel());
			app.App_Ext_StartLevel(lastTime);
			
			levelPackDone = false;
			levelDone = false;
		
		holder = getHolder(); 
        holder.addCallback(this);
        dt = new DrawThread( holder, this);
	}

	/**
	 * Loop to be called every time to compute movement and other app. events.
	 * 
	 * @return true to redraw app., false to skip repaint
	 */
	private boolean doGameLoop()
	{
		long timeNow = System.currentTimeMillis();
		// Elapsed milliseconds since the previous loop, which the accelerometer uses to scale its
		// update; the first call measures from construction time.
		long dt = timeNow - lastTime;
		lastTime = timeNow;
		boolean result = true;

		acc.update(dt); // update accelerometer
		// The returned state drives the switch below.
		int state = app.App_Run(timeNow); // perform one step in game
		switch(state) {
			
			case App.APP_RUNSTATE_NORMAL: // level running
				levelDone = false;
				break;
				
			case App.APP_RUNSTATE_OUT_OF_TIME: // restart level
				app.App_Init(System.currentTimeMillis());
				app.App_Ext_StartLevel(System.currentTimeMillis());
				break;
				
			// The flag makes the completed screen and the save happen only once, even if App_Run
			// keeps returning it on later passes.
			case App.APP_RUNSTATE_COMPLETED_LPACK: // level pack completed
				result = false;
				parentActivity.finish();
				app.setPaused(true);
				if (levelPackDone == false) {
					levelPackDone = true;
					intent = new Intent();
					intent.setClass(getContext(), LevelPackCompletedScreenActivity.class);
					getContext().startActivity(intent);
					save();
				}
				break;
				
			// Pausing stops the draw thread from calling the loop again, and levelDone guards
			// against starting the screen twice; it is cleared only when a running state is seen.
			case App.APP_RUNSTATE_COMPLETED_LEVEL: // level completed
				result = false;
				app.setPaused(true);
				// Show completed - screen.
				app.redrawAll();
				if (levelDone == false) {
					levelDone = true;
					intent = new Intent();
					intent.setClass(getContext(), LevelCompletedScreenActivity.class);
					getContext().startActivity(intent);
					save();
				}
				break;
		};
		
		return result;

	}
	
	
	
	private void save()
	{
		// Marks the level after the current one as reached, so completing level n unlocks level
		// n+1.
		GameInfo.levelCompleted(app.App_Ext_GetCurLevel() + 1);
		// save completed levels info in the levelpackSettings.
		SharedPreferences.Editor editor = levelPackSettings.edit();
		editor.putInt(GameInfo.getId() + "completed", GameInfo.getNbrLevelsCompleted());
		// When the completed level was the last on disk, the stored current level wraps back to 0.
		if (app.App_Ext_GetCurLevel() + 1 < GameInfo.GetNbrLevelsOnDisk()) {
			editor.putInt(GameInfo.getId() + "current", app.App_Ext_GetCurLevel() + 1);
		} else {
			editor.putInt(GameInfo.getId() + "current", 0);
		}
		editor.commit();		
	}
	
	/**
	 * Saves the current level we're on.
	 */
	public void saveCurrent() {

		SharedPreferences.Editor editor = levelPackSettings.edit();
		// Save current level, if it is between 0-nbrLevels
		// (if we have a level, a level file).
		if ((app.App_Ext_GetCurLevel() < GameInfo.GetNbrLevelsOnDisk())
			&& (app.App_Ext_GetCurLevel() >= 0)) {
		editor.putInt(GameInfo.getId() + "current", app.App_Ext_GetCurLevel());
			editor.commit();		
	}
	}

	/**
	 * Sets the activity hosting this view
	 */
	public void setParentActivity(GameActivity activity) {
		this.parentActivity = activity;
	}
	/**
	 * Method to handle touch screen events
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.touchStart(x, y);
				break;
				
			case MotionEvent.ACTION_UP:
				
				this.touchEnd(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
		}
		return true;
	}

	
	/**
	 * Method to handle touch screen events
	 * 
	 * The movement is classified here: a horizontal swipe changes level,
	 * a tap presses the button.
	 */
	private void touchEnd(float x, float y) {
		// Only horizontal travel is measured; vertical movement is ignored.
		if (Math.abs(x - touchStartX) > TOUCH_TOLERANCE) {
			
			// Swipe left (x decreasing) goes to the next level.
			if (x - touchStartX > 0) {
				// swipe right: previous level
				PrevLevel();
			} else {
				NextLevel();
			}
		}
		else {
			// Any shorter movement counts as a tap.
			parentActivity.pressButton();
		}
	}

	private void touchStart(float x, float y) {
		touchStartX = x;
	}

	/**
	 * Method to handle keyboard events
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
        // Sets the flag on the old thread, then replaces it, so a thread started before is not the
        // one that will run.
        dt.setRunning(true);
        
        // A Thread cannot be started twice, so each new surface gets a fresh DrawThread.
        dt = new DrawThread( this.holder, this); 
        dt.start();
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        dt.setRunning(false);
        // Retries join until it completes, so the thread has stopped drawing before the surface
        // goes away.
        while (retry) {
            try {
            	dt.join();
                retry = false;
            } catch (InterruptedException e) {}
        }
    }
	
	public void closeDown() {
        // Clears the loop flag and wakes the thread, which ends its loop after the frame it is in.
        dt.mRun = false;
        dt.interrupt();
	}

	/** Called when the hosting activity is destroyed. */
	public void release() {
		app.App_Destroy();
	}

	public void setSettings(SharedPreferences sharedPreferences) {
	// app may not be set yet
	if (app != null) app.setSettings(sharedPreferences);
	
}

public void setVibrator(Vibrator vb) {
	app.setVibrator(vb);
}

	public boolean isFirstLevel() {
		return (app.App_Ext_GetCurLevel() == 0);
	}

	public boolean isLastPlayableLevel() {
		// If we're at the max completed level for this level pack.
		// Or if we're at the last level ever, off course we have done all levels.
		return ((app.App_Ext_GetCurLevel() >= GameInfo.getNbrLevelsCompleted())
				|| (app.App_Ext_GetCurLevel() == app.App_Ext_FindMaxLevelsOnDisk()));
	}
	
	/**
	 * Go to the previous level. If at level 0, don't go further back
	 */
	public void PrevLevel() {
		// Ignored while paused so a level change cannot start during another change or a completed
		// screen.
		if ((app.App_Ext_GetCurLevel() > 0) && (!app.isPaused()))
		{
			// Paused during the switch so the draw thread skips its loop until the new level is
			// started and redrawn.
			app.setPaused(true);
			// Change level...
			if ( app.App_Ext_DecCurLevelNbr() ) 
				saveCurrent();
			app.App_Ext_StartLevel(System.currentTimeMillis());
			app.redrawAll();
			app.setPaused(false);
		}
		
	}

	
	
	/**
	 * Go to the next level. If we're at the max level,
	 * OR AT THE MOST LATEST AVAILABLE COMPLETED LEVEL, 
	 * don't go further
	 */
	public void NextLevel() {
		// Same bounds as isLastPlayableLevel: no moving past the highest completed level or the
		// last level on disk.
		if ((app.App_Ext_GetCurLevel() < GameInfo.getNbrLevelsCompleted())
			&& (app.App_Ext_GetCurLevel() < app.App_Ext_FindMaxLevelsOnDisk()) 
			&& (!app.isPaused()))
		{
			app.setPaused(true);
			// Change level...
			if (app.App_Ext_IncCurLevelNbr())
				saveCurrent();
			app.App_Ext_StartLevel(System.currentTimeMillis());
			app.redrawAll();
			app.setPaused(false);
		}
		
	}

	

    private class DrawThread extends Thread {
        /** Handle to the surface manager object we interact with */
        SurfaceHolder sHolder;
        private SurfaceView sv;
        private volatile boolean mRun;
 
        public DrawThread (SurfaceHolder sHolder, View v) {
        	sv = (SurfaceView) v;
        	this.sHolder = sHolder;
        	mRun = true;
        }
 
        public void setRunning(boolean b) {
        	mRun = b;
        }
        
        @Override
        public void run() {
            super.run();
            while (mRun) {
            	Canvas c = null;
            	
            	// While paused the loop spins without sleeping, drawing nothing.
            	if (app.isPaused())
            		continue;
            	
            	// Only this region is locked and redrawn each frame.
            	Rect dirtyRect = app.getDirtyRect(sv);

			try {
            	// Lock only the dirty part of the canvas
            	c = sHolder.lockCanvas(dirtyRect);

            	// Game step and paint run under the holder lock so they form one frame.
            	synchronized (sHolder) {
					boolean result = doGameLoop();
            		if (result == true)
            			app.paint(c, sv);
	
            	}
			} finally {
                // Do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) {
                    // The canvas is posted even when the loop asked to skip painting, so the lock
                    // is always released.
                    sHolder.unlockCanvasAndPost(c);
                }
	
            }
            }
        }
 
    }


}
