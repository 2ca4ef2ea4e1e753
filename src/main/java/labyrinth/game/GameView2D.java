/*
 * Hosts the 2D game on a SurfaceView and turns horizontal swipes into flags that other code polls.
 * startGame fills the GameState object returned by GameState.getInstance with start times and
 * level counts from LevelRegistry, builds a Renderer2D with loaded level data, and starts a
 * GameRenderThread. Surface, focus, pause and resume events are then forwarded to that thread, so
 * startGame must run before them. A swipe sets leftSwipePending or rightSwipePending for polling
 * through the static accessors, and a short touch calls back into the parent activity.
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

import unnamed.GameState;
import unnamed.GameRenderThread;
import unnamed.LevelRegistry;
import unnamed.Level;
import unnamed.LevelLoader;
import unnamed.Renderer;
import unnamed.Renderer2D;
import unnamed.ResourceIds;

public class GameView2D extends SurfaceView implements SurfaceHolder.Callback, View.OnKeyListener
{
	private Context context;
	private SurfaceHolder holder;
	/**
	 * Starts true; the class only reads and writes it through the static isActive and setActive
	 * accessors.
	 */
	private boolean active = true;
	private Renderer renderer;
	private GameRenderThread gameThread = null;
	private GameActivity parentActivity;
	
	/**
	 * X position of the last ACTION_DOWN, kept so ACTION_UP can measure how far the finger
	 * travelled.
	 */
	private float touchStartX;
	
	/**
	 * Volatile because they are set on the touch thread and may be read and cleared by another
	 * thread through the static accessors.
	 */
	private volatile boolean leftSwipePending;
	private volatile boolean rightSwipePending;
	
	/**
	 * Static accessors give code outside the view access to its private state, given a reference
	 * to the view.
	 */
	public static Context contextOf(GameView2D gameView2D)
	{
		return gameView2D.context;
	}

	public static void setActive(GameView2D gameView2D, boolean active)
	{
		gameView2D.active = active;
	}

	public static GameActivity getParentActivity(GameView2D gameView2D)
	{
		return gameView2D.parentActivity;
	}

	public static boolean isActive(GameView2D gameView2D)
	{
		return gameView2D.active;
	}

	public static SurfaceHolder getSurfaceHolder(GameView2D gameView2D)
	{
		return gameView2D.holder;
	}
	
	/**
	 * A pending swipe stays set until clearLeftSwipe or clearRightSwipe is called; nothing in this
	 * class clears it.
	 */
	public static boolean isLeftSwipePending(GameView2D gameView2D)
	{
		return gameView2D.leftSwipePending;
	}
	
	public static void clearLeftSwipe(GameView2D gameView2D)
	{
		gameView2D.leftSwipePending = false;
	}
	
	public static boolean isRightSwipePending(GameView2D gameView2D)
	{
		return gameView2D.rightSwipePending;
	}
	
	public static void clearRightSwipe(GameView2D gameView2D)
	{
		gameView2D.rightSwipePending = false;
	}

	public GameView2D(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public GameView2D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}
	
	/**
	 * Focusable so key events reach onKey, and registered as the holder's callback so the surface
	 * lifecycle methods below are invoked.
	 */
	private void init()
	{
		setFocusable(true);
		setOnKeyListener(this);
		
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * Needs the holder from init and LevelRegistry.currentPack set; calling it again replaces the
	 * renderer and render thread.
	 */
	public final void startGame() {
	
		GameState game = GameState.getInstance(context);
		
		long startTime = System.currentTimeMillis();
		
		game.setStartTime(startTime);
		// Read separately from startTime, so the level start can be a few milliseconds later than
		// the game start.
		long prevTime = System.currentTimeMillis();
		game.setCurrentLevelIndex(LevelRegistry.getCurrentLevelIndex());
		game.setLevelCount( LevelRegistry.currentPack.levelCount );
		game.setLevelStartTime( prevTime );
	
		// Asks any thread from an earlier start to exit before a new one is created, so only the
		// newest thread holds this view.
		if( gameThread != null ) {
			gameThread.requestExit();
			gameThread = null;
		}
		
		GameState gameState = GameState.getInstance(context);
			
		// Setup renderer
		holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		renderer = new Renderer2D( context );
		
		Renderer2D r2d = ((Renderer2D)this.renderer);
		int displayWidth = ResourceIds.displayWidth;
		int displayHeight = ResourceIds.displayHeight;
		// Level data is loaded into the renderer before it is given a level or handed to the
		// render thread.
		r2d.levelData = LevelLoader.getInstance(r2d.context).load();
		
		// Publishing the renderer on GameState lets other code reach the same renderer the thread
		// draws with.
		gameState.renderer = this.renderer;
		this.renderer.setLevel( gameState.level );
	
		// The thread is started only after the renderer is fully set up, and input is resumed
		// last.
		gameThread = new GameRenderThread( this, this.renderer );
		gameThread.start();
		
		game.input.resume();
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
	 * Releases the renderer and stops GameState but leaves the render thread; it is stopped in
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
		// Stops the render thread when the view leaves the window; requires startGame to have run,
		// as gameThread is null before that.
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
				// Example: down at x=100, up at x=300 gives dX=200 > 150, a right swipe; up at
				// x=60 gives dX=-40, a tap.
				final float dX = X - touchStartX;
				final float swpThr = 150.f;
				
				// A long horizontal move is a swipe, anything else is a tap
				if( Math.abs(dX) > swpThr ) {
					// While GameState reports a level switch, the swipe is dropped rather than
					// queued.
					if( !GameState.getInstance(context).switchingLevel ) {
						if( dX > 0 )
							rightSwipePending = true;
						else
							leftSwipePending = true;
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
		
		// Consuming every event, ACTION_DOWN included, is what makes the matching ACTION_UP arrive
		// here.
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Forwarded like the surface callbacks below, which all need the thread created by
		// startGame.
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
		// Points the renderer at the level GameState currently holds; needs startGame to have
		// created the renderer.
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
