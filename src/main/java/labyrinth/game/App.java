/*
 * Runs one game session. It owns the Level, Renderer and SoundManager, advances the level once per
 * frame in App_Run, and returns a run-state code the caller uses to react to pauses, completed
 * levels and completed packs. The navigation methods keep Level.curLevel inside 0..iMaxLevelIdx,
 * reading the maximum lazily from GameInfo's current pack the first time it is needed. App_Init
 * must run before App_Ext_SetCurLevel and App_Ext_StartLevel, because it sets the level time, the
 * dimensions and the accelerometer.
 */
package labyrinth.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.View;

import labyrinth.game.sound.SoundManager;
import labyrinth.input.Acc;

public class App {

	//Constants
	private static final int BALL_FADE_IN_TIME = 1200;
	
	//The various states the game can be in
	protected static final int APP_RUNSTATE_NORMAL = 0;
	protected static final int APP_RUNSTATE_OUT_OF_TIME = 1;
	protected static final int APP_RUNSTATE_COMPLETED_LEVEL = 2;
	protected static final int APP_RUNSTATE_COMPLETED_LPACK = 3;
	protected static final int APP_RUNSTATE_PAUSED = 5;
	
	//The persistent instance of the class
	private static App singleInstance;
	
	//The current level
	private Level theLevel;
	
	//Classing doing the drawing
	private Renderer theRenderer;
	
	//Classes handling sound
	private SoundManager sm;
	
	//Context used for initialisation
	private Context theContext;
	
    /**
     * A single reused object. App_Run overwrites its fields when the end hole is reached, so a
     * reference from App_Ext_GetCompletedLevelInfo always shows the latest completion.
     */
    private CompletedLevelInfo completedLevelInfo;
    
    private Acc acc;
    
    /**
     * Set by App_Ext_StartLevel and cleared by the next App_Run, so the first frame of a level
     * moves nothing.
     */
    private boolean firstRenderLoop;
    
    /**
     * While true, App_Run still records iTime and then returns before moving the ball, so resuming
     * does not produce one large time step.
     */
    private volatile boolean paused;
    
    private static final boolean RENDERING_ENABLED = false;
    
    //App only supports 320x480 at the moment
	private static final int SCREEN_WIDTH  = 320;
	private static final int SCREEN_HEIGHT = 480;    
    
	/**
	 * Constructer that intialises the first level and the global GraphicsLoader 
	 * instance. Do keep in mind that all activities should use the Level instance of 
	 * this same class to make sure the GraphicsLoader bitmaps do not get corrupted.
	 * 
	 * @param c A context used to retrieve bitmaps and the like while rendering
	 * @param a 	The accelerometer controls used by the game
	 */
    public App(Context c, Acc a)
    {
    	// SoundManager is created first because the Level constructor takes it.
    	sm = new SoundManager(c);
    	theLevel = new Level(c, a, sm);
    	theRenderer = new Renderer(c);
    	GraphicsLoader.getInstance(c); 
    	theContext = c;
        completedLevelInfo = new CompletedLevelInfo();
    	acc = a;
    }
    
    /**
     * Updates the level state, return a integer that reflects the current state
     * which can be used to trigger certain events
     * 
     * @param iTime The current time in milliseconds
     */
    public int App_Run(long iTime)
    {
    	//Check how much time has pass since the last call, estimate
    	//how much the positions should move that has not already been
    	//pre-calculated.
    	int iTimeDiff = (int) (iTime - theLevel.iTime);
    	// Elapsed time in units of 50 ms. For example, 25 ms since the last frame gives 0.5 and
    	// 100 ms gives 2.0.
    	float timeFactor = (float) (iTimeDiff) / 50.0f;
    	
    	//If this is  the first call, calculate no extra movement to
    	//avoid mts and resulting time errors
    	if(firstRenderLoop)
    	{
    		timeFactor = 0;
    		firstRenderLoop = false;
    	}
    	// Stored before the paused check so that, after a pause, the next time difference is
    	// measured from the last paused frame.
    	theLevel.iTime = iTime;

        if(paused)
        	return APP_RUNSTATE_PAUSED;
    	
        //The main function called to update the state of the level
        //events such as collisions and the like are also triggered
        //by this update function.
        int runState = APP_RUNSTATE_NORMAL;
    	// Returns the index of the hole the ball fell into this step, or -1 if it fell into none.
    	int holeNbr = theLevel.updatePosition(timeFactor);
    	
    	if(holeNbr != -1)
    	{
			theLevel.pBall.bVisible = false;
			// disappearTime drives both Ball's fall animation and the 1200 ms fade-in check below.
			theLevel.pBall.disappearTime = theLevel.iTime;
			
			theLevel.initBallState(true, true, true, holeNbr);
			
			//Vibrate a wee bit when the ball falls down a hole
			theLevel.vibrate(16);
			
			if(holeNbr == theLevel.endHole)
	       	{
				//The ball falls down the end hole and 'the level ends here'
					theLevel.sm.playPing();
					
					completedLevelInfo.iLevelNbr = theLevel.curLevel;
					// The time limit is kept in milliseconds and reported in seconds, so 60000
					// becomes 60.0.
					completedLevelInfo.maxTime = theLevel.iTimeLimit / 1000.0f;
					// Seconds since iStartTime. For example, starting at 3000 ms and finishing at
					// 15500 ms gives 12.5.
					completedLevelInfo.completedTime = (float) (theLevel.iTime - theLevel.iStartTime )/ 1000.0f;
				
						theRenderer.redrawAll(); //to force the background to be redrawn when the 
		        							//end of level dialog will be removed/moved
					
					if(theLevel.iMaxLevelIdx < 0)
						App_Ext_FindMaxLevelsOnDisk();
					
					// With curLevel 9 and iMaxLevelIdx 9, the next index is 10, which is past the
					// end, so the whole pack is reported complete.
					int iNextLevel = theLevel.curLevel + 1;
					if(iNextLevel > theLevel.iMaxLevelIdx)
					{
						return APP_RUNSTATE_COMPLETED_LPACK;
					}
					else
					{
						return APP_RUNSTATE_COMPLETED_LEVEL;
					}
	       	} // <-- hole was to be end hole
			else
			{			
				//Start time used to calculate how fast the level has been completed
				theLevel.iStartTime = theLevel.iTime;
			}
    	} // <-- hole found
	
    	// A hidden ball stays hidden until BALL_FADE_IN_TIME has passed since disappearTime. For
    	// example, a ball hidden at 5000 ms is shown again on the first frame with iTime of 6200
    	// or more. setBallLockState then makes it visible and resets its hole index to -1.
    	if(!theLevel.pBall.bVisible)
    	{
    		//ball has disappeared
    		theLevel.initBallState(true, !theLevel.pBall.bVisible, false, -1);
    			
    		if(iTime >= theLevel.pBall.disappearTime + BALL_FADE_IN_TIME)
    		{
    			//The initial diappearing animation has finished. Now make the ball reapper.
    			theLevel.pBall.setBallLockState(theLevel, false, false, true, theLevel.iTime, -1);
    		}
    	}
    	
    	return runState;
    }
    
//	 EXTERNAL LEVEL APP FUNCTIONS
	
	public void App_Ext_SetMaxLevel(int iMaxLevel)
	{
		// The count of levels minus one gives the last valid index. With 20 levels a request for
		// 25 is clamped to 19. A negative request is stored as is, and the lazy checks below then
		// replace it with the maximum on disk.
		int iMaxLevOnDisk = GameInfo.GetNbrLevelsOnDisk() - 1;
		if(iMaxLevel > iMaxLevOnDisk)
		{
			theLevel.iMaxLevelIdx = iMaxLevOnDisk;
		}
		else
		{
			theLevel.iMaxLevelIdx = iMaxLevel;
		}
	}
    
    public int App_Ext_FindMaxLevelsOnDisk()
    {
    	// A pack with no levels gives -1. That keeps the "not yet known" marker, so each later
    	// check queries again and App_Ext_SetCurLevel rejects every level.
    	theLevel.iMaxLevelIdx = GameInfo.GetNbrLevelsOnDisk() - 1;
    	return theLevel.iMaxLevelIdx;
    }
	
    public void App_Init(long iTime) 
    {	
    	// -1 means the maximum level is not known yet; the navigation methods fill it in from
    	// GameInfo when they first need it.
    	theLevel.iMaxLevelIdx = -1; //We have not yet loaded this information in 
    	  						//the current version and should do this in init if
    	  						//we are to do that!
		theLevel.iTime = iTime;
    	acc.Init(theContext);

        theLevel.width = SCREEN_WIDTH;
        theLevel.height = SCREEN_HEIGHT;

        // -1 means no level is loaded yet, so App_Ext_IncCurLevelNbr would move to level 0.
        theLevel.curLevel = -1;
        theLevel.lastTx = 0.0f;
        theLevel.lastTy = 0.0f;
        
        //Start unpaused
        paused = false;

        theLevel.initBallState(true, false, true, -1);
    }

    private void GL_Init(Level l)
    {
    }

    void App_Destroy()
    {
    	// App_Init registers the accelerometer again for the next game.
    	acc.Release();
    }

	int  App_Ext_GetCurLevel()
	{
		return theLevel.curLevel;
	}

	public boolean App_Ext_SetCurLevel(int iNextLevel)
	{
		if(theLevel.iMaxLevelIdx < 0)
		{
			App_Ext_FindMaxLevelsOnDisk();
		}
		
		// An out-of-range index is rejected and curLevel is left unchanged.
		if(iNextLevel < 0  || iNextLevel > theLevel.iMaxLevelIdx)
		{
			return false;
		}
		else
		{
			theLevel.curLevel = iNextLevel;
		}
		
		//So the ball cannot be moved (only rotated)
		theLevel.pBall.bVisible = false;
		// Hiding the ball with the current time makes App_Run show it again 1200 ms later.
		theLevel.pBall.disappearTime = theLevel.iTime;
		theLevel.initBallState(true, false, true, -1);
		
		// If the requested level fails to load, level 0 is tried instead, and false is returned
		// only when that also fails.
		if(!theLevel.LoadLevel(theLevel.curLevel))
		{
			theLevel.curLevel = 0;
			if(!theLevel.LoadLevel(theLevel.curLevel))
			{
				return false;
			}
		}
		theRenderer.setupCurrentLevel(theLevel);
				
		return true;
	}

    boolean App_Ext_IncCurLevelNbr()
    { 
    	if(theLevel.iMaxLevelIdx < 0)
		{
			App_Ext_FindMaxLevelsOnDisk();
		}
    	// With curLevel 3 and iMaxLevelIdx 3 this returns false and leaves curLevel alone.
    	int iNextLevel = theLevel.curLevel + 1;
    	
    	if(iNextLevel <= theLevel.iMaxLevelIdx)
    	{
            //Assume this level has not been completed!
    	    	theLevel.curLevel = iNextLevel;
    	    	return App_Ext_SetCurLevel(theLevel.curLevel);
    	}
        return false;
    }

    boolean App_Ext_DecCurLevelNbr()
    { 
    	
    	if(theLevel.iMaxLevelIdx < 0)
		{
			App_Ext_FindMaxLevelsOnDisk();
		}
    	
    	int iNextLevel = theLevel.curLevel - 1;
    	
    	// Only the lower bound is checked here; App_Ext_SetCurLevel checks the upper bound again.
    	if(iNextLevel >= 0)
    	{
    	    theLevel.curLevel = iNextLevel;
            return App_Ext_SetCurLevel(theLevel.curLevel);
        }
        return false;
    }

	public void App_Ext_StartLevel(long iTime)
    {
       // Resets the level clock and puts the ball back in its starting state before play begins.
       theLevel.SetStartTime(iTime);       
       theLevel.initBallState(true, false, true, -1);
       
       //So the first frame has 0 time diff
       firstRenderLoop = true;
    }

    public CompletedLevelInfo App_Ext_GetCompletedLevelInfo() {
    	return completedLevelInfo;
	}


	public void paint(Canvas c, View v) {
		theRenderer.paint(c, v, theLevel);		
	}


	public Rect getDirtyRect(View v) {
		return theRenderer.invalidate(v, theLevel);		
	}
	
	/**
	 * Lazy singleton. The arguments are used only on the first call, and later calls return the
	 * existing instance whatever context they pass.
	 */
	public static App getInstance(Context c, Acc a)
	{
		if (singleInstance == null)
			singleInstance = new App(c, a);
		return singleInstance;
	}


	public void invalidate(View mainview) {
		theRenderer.invalidate(mainview, theLevel);		
	}
	
	public void redrawAll() {
		theRenderer.redrawAll();		
	}

	public void setPaused(boolean b) {
		paused = b;
	}

	public void setSettings(SharedPreferences sp) {
		// Accelerometer offsets default to 0. Vibration and sound default to on when the
		// preference is missing. The calibration view stores offsetx in its own frame, where x
		// is negated, so the game negates it back.
		theLevel.setAccOffsets(-sp.getFloat("offsetx", 0.0f), sp.getFloat("offsety", 0.0f));
		theLevel.setVibrationEnabled(sp.getBoolean("vibrate", true));
		sm.setSoundEnabled(sp.getBoolean("sound", true));	
	}

	public boolean isPaused() {
		return paused;
	}

	public void setVibrator(Vibrator v) {
		theLevel.setVibrator(v);
	}

}
