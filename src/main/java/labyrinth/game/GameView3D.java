/*
 * Hosts the game on a SurfaceView and chooses a 3D or 2D renderer from the "threeD" preference.
 * startGame re-reads that preference, fills the object from GameState.getInstance with timings and
 * level counts from LevelRegistry, builds the matching renderer and starts a GameRenderThread3D.
 * Surface, focus, pause and resume events then go to that thread. A swipe on this view changes the
 * level directly, moving back or forward and persisting the new index through saveLevel. A short
 * touch calls the parent activity.
 */
package labyrinth.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import labyrinth.Labyrinth;

import unnamed.GameState;
import unnamed.LevelRegistry;
import unnamed.GameRenderThread3D;
import unnamed.Renderer3D;
import unnamed.Renderer2D;
import unnamed.Renderer;
import unnamed.Level;

public class GameView3D extends SurfaceView implements SurfaceHolder.Callback, View.OnKeyListener
{
	private Context context;
    private SurfaceHolder holder;
    /**
     * Starts true; the class only reads and writes it through the static isActive and setActive
     * accessors.
     */
    private boolean active = true;
    private Renderer renderer;
    private GameRenderThread3D gameThread = null;
    private GameActivity parentActivity;
    
    /**
     * X position of the last ACTION_DOWN, compared against the X position at ACTION_UP.
     */
    private float touchStartX;
    
    /**
     * Holds 1 for the 3D renderer or 2 for the 2D renderer, set by loadMode.
     */
    private int mode;

    public GameView3D(Context context)
    {
    	super(context);
    	this.context = context;
    	init();
    }

    public GameView3D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

    /**
     * Static accessors give code outside the view access to its private fields, mode included.
     */
    public static Context contextOf(GameView3D gameView3D)
    {
    	return gameView3D.context;
    }

    public static void setActive(GameView3D gameView3D, boolean active)
    {
    	gameView3D.active = active;
    }

    public static GameActivity getParentActivity(GameView3D gameView3D)
    {
    	return gameView3D.parentActivity;
    }

    public static int getMode(GameView3D gameView3D)
    {
    	return gameView3D.mode;
    }

    public static boolean isActive(GameView3D gameView3D)
    {
    	return gameView3D.active;
    }

    public static SurfaceHolder getSurfaceHolder(GameView3D gameView3D)
    {
    	return gameView3D.holder;
    }

    private void init()
    {
    	// The mode is read at construction so getMode has a value before startGame runs.
    	loadMode();

    	setFocusable(true);
    	setOnKeyListener(this);

    	holder = getHolder();
    	holder.addCallback(this);
    }
    
    // Mode 1 renders in 3D, mode 2 in 2D
    private void loadMode()
    {
    	// A missing "threeD" entry counts as true, so the default is mode 1.
    	SharedPreferences prefs = getContext().getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, Context.MODE_PRIVATE);
    	
    	boolean threeD = prefs.getBoolean("threeD", true);
    	if(threeD)
    		mode = 1;
    	else
    		mode = 2;
    }

    public final void startGame() {
    	// Re-read on every start, so a preference changed since construction takes effect here.
    	loadMode();
    	
    	GameState gameState = GameState.getInstance(context);
    	
    	long startTime = System.currentTimeMillis();
    	
    	gameState.setStartTime(startTime);
    	long prevTime = System.currentTimeMillis();
    	gameState.setCurrentLevelIndex(LevelRegistry.getCurrentLevelIndex());
    	gameState.setLevelCount( LevelRegistry.currentPack.levelCount );
    	gameState.setLevelStartTime(prevTime);
    	
    	// Any earlier thread is asked to exit before a new one replaces it.
    	if( gameThread != null ) {
    		gameThread.requestExit();
    		gameThread = null;
    	}
    	
    	GameState gs = GameState.getInstance(context);
    	    
    	// Setup renderer
    	if( mode == 1 ) {
    		// Mode 1 uses a GPU surface with Renderer3D; any other mode uses a hardware surface
    		// with Renderer2D.
    		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    		renderer = new Renderer3D( context );
    	} else {
    		holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
    		renderer = new Renderer2D( context );
    	}
    	
    	// Publishing the renderer on GameState lets other code reach the one the thread draws
    	// with.
    	gs.renderer = renderer;
    	this.renderer.setLevel(gs.level);
    	
    	// The thread starts only after the renderer has its level.
    	gameThread = new GameRenderThread3D(this, this.renderer);
    	gameThread.start();
    }
      
    /**
     * Input is paused before rendering, so no touches are applied while the thread is held.
     */
    public final void pauseGame()
    {
    	GameState gs = GameState.getInstance(context);
    	gs.input.pause();
    	
    	gameThread.pauseRendering();
    }
    
    public final void resumeGame()
    {
    	GameState gs = GameState.getInstance(context);
    	gs.input.resume();

    	gameThread.resumeRendering();
    }
    
    /**
     * Releases the renderer and stops GameState; the render thread is stopped only in
     * onDetachedFromWindow.
     */
    public final void endGame()
    {
    	renderer.release();
    	
    	GameState gs = GameState.getInstance(context);
    	gs.stop();
    }
    
    public final void pauseInput()
    {
    	GameState gs = GameState.getInstance(context);
    	gs.input.pause();
    }
    
    public final void resumeInput()
    {
    	GameState gs = GameState.getInstance(context);
    	gs.input.resume();
    }

    protected void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    	// Requires startGame to have run, since gameThread is null before then.
    	gameThread.requestExit();
    	gameThread = null;
    }	

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent)
    {           
    	// Returning false leaves every key to the default handling.
    	return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	final float X = event.getX();
    	final float Y = event.getY();
    	
    	switch(event.getAction())
    	{
	    	case MotionEvent.ACTION_UP:
	    		// Example: down at x=400, up at x=200 gives dX=-200, beyond the 150 threshold and
	    		// negative, so it is a forward swipe.
	    		final float dX = X - touchStartX;
	    		final float swpThr = 150.f;
	    		
	    		if( Math.abs(dX) > swpThr ) {
	    			if( dX > 0 ) {
	    				// Swipe right: go back one level
	    				GameState gs = GameState.getInstance(context);
	    				// Index 0 has no previous level, and a swipe during a switch already in
	    				// progress is ignored.
	    				if( gs.getCurrentLevelIndex() > 0 && !gs.switchingLevel ) {
	    					// Raised while the level changes and lowered afterwards, so GameState
	    					// readers see a switch in progress.
	    					gs.switchingLevel = true;
	    					
	    					// If the level is already marked completed, nothing changes beyond
	    					// toggling switchingLevel.
	    					if( !gs.level.completed ) {
	    						gs.level.completed = true;
	    						// The index is persisted only when previousLevel reports success;
	    						// the level restarts with a new start time either way.
	    						if( gs.previousLevel() )
	    							saveLevel();
	    						
	    						gs.setLevelStartTime( System.currentTimeMillis() );
	    						gs.startLevel();
	    					}
	    					gs.switchingLevel = false;
	    				}
	    			} else {
	    				// Swipe left: go forward one level
	    				GameState gs = GameState.getInstance(context);
	    				// Example: with 10 levels, index 9 fails 9 < 9, so the last level cannot
	    				// move forward; the index must also be below the available count.
	    				if( gs.getCurrentLevelIndex() < LevelRegistry.getAvailableLevelCount() && gs.getCurrentLevelIndex() < gs.getLevelCount() - 1 && !gs.switchingLevel ) { 
	    					gs.switchingLevel = true;
	    					
	    					if( !gs.level.completed ) {
	    						gs.level.completed = true;
	    						// The index is saved only when nextLevel reports success; the
	    						// timer reset and startLevel happen regardless.
	    						if( gs.nextLevel() )
	    							saveLevel();
	    						gs.setLevelStartTime( System.currentTimeMillis() );
	    						gs.startLevel();
	    					}
	    					gs.switchingLevel = false;
	    				}
	    			}
	    		} else {
	    			// Requires setParentActivity to have been called first.
	    			parentActivity.onScreenTapped();
	    		}
	    		break;
	    	case MotionEvent.ACTION_DOWN:
	    		touchStartX = X;
	    		break;
	    	default:
	    		break;	
    	}
    	
    	// Consuming ACTION_DOWN is what makes the matching ACTION_UP reach this method.
    	return true;
    }

    /**
     * Stores the current index in the level-pack preferences under the pack name plus "current"; a
     * pack named P uses key "Pcurrent".
     */
    private void saveLevel()
    {

    	GameState gs = GameState.getInstance(context);
    	SharedPreferences pms = getContext().getSharedPreferences(Labyrinth.PREF_LEVELPACK_FILE, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pms.edit();
    	
    	// An index outside 0 to levelCount-1 writes nothing; the in-memory pack position and the
    	// stored value are updated together.
    	if( gs.getCurrentLevelIndex() < LevelRegistry.currentPack.levelCount && gs.getCurrentLevelIndex() >= 0 ) {
    		LevelRegistry.currentPack.currentLevel = gs.getCurrentLevelIndex();

    		editor.putInt(LevelRegistry.currentPack.name + "current", gs.getCurrentLevelIndex());
    		// commit writes synchronously on the touch thread before the swipe handling continues.
    		editor.commit();
    	}
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{		
		super.onWindowFocusChanged(hasFocus);
		// Forwarded to the thread, like the surface callbacks below; all need startGame to have
		// run.
		gameThread.onWindowFocusChanged(hasFocus);
	}
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    	gameThread.onSurfaceChanged(width, height);
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    	gameThread.onSurfaceCreated();
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    	gameThread.onSurfaceDestroyed();
    }
    
	public void setParentActivity(GameActivity gameActivity)
	{
		parentActivity = gameActivity;
	}
	
	public void setCurrentLevel(Level level2)
	{
		// Points the renderer at the level GameState holds; needs the renderer created by
		// startGame.
		renderer.setLevel( GameState.getInstance(context).level );
	}

	public void setSettings(SharedPreferences x)
	{
		GameState s = GameState.getInstance(context);
		// Settings are applied only when GameState.getInstance returns an object.
		if( s != null )
			s.applySettings(x);
	}

	public void setVibrator(Vibrator vibrator)
	{
		GameState s = GameState.getInstance(context);
		s.setVibrator(vibrator);
	}
}
