package se.cyreno.labyrinth2.managers;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import se.cyreno.labyrinth2.levelpack.LevelPack;

import unnamed.ScreenMetrics;
import unnamed.ThumbnailRefreshTask;
import unnamed.ThumbnailLoadTask;
import unnamed.ThumbnailRenderTask;
import unnamed.Thumbnail;
import unnamed.ThumbnailListener;

/**
 * Manager that loads a list of thumbnails on background threads. This class also
 * creates a list that can be immediately used by the client. However, the contents
 * of the thumbnails are not loaded until later.
 */
public class ThumbnailManager
{
	/**
	 * Thumbnail width and height.
	 */
	private int						thumbWidth;
	private int						thumbHeight;

	/**
	 * Display metrics.
	 */
	private ScreenMetrics			metrics;

	/**
	 * Thumbnails.
	 */
	private ArrayList				thumbnails;

	/**
	 * Thumbnail load task and render task.
	 */
	private ThumbnailLoadTask		loadTask		= null;
	private ThumbnailRenderTask		renderTask		= null;

	/**
	 * Level pack instance.
	 */
	private LevelPack				levelPack		= null;

	/**
	 * Listener.
	 */
	private ThumbnailListener		listener;
	
	/**
	 * Context.
	 */
	private Context					context			= null;
	
	/**
	 * Refresh runnable.
	 */
	private Handler					handler			= new Handler();
	private Runnable				refreshRunnable	= new ThumbnailRefreshTask( this );

	/**
	 * Setup and cleanup.
	 */
	private native void setupThumbnails(LevelPack levelPack, int width, int height);

	private native void renderThumbnail(int id);

	private native void release();

	/**
	 * Constructor.
	 */
	public ThumbnailManager(Context context, LevelPack levelPack, int thumbAmount, ThumbnailListener listener)
	{
		this.context 	= context;
		this.listener 	= listener;
		this.metrics 	= new ScreenMetrics( context );
		// Default size is 160 by 240 density-independent pixels, e.g. 240 by 360 at density 1.5.
		this.thumbWidth = (int) (metrics.density * 160.0f);
		this.thumbHeight = (int) (metrics.density * 240.0f);
		// The list is filled with empty placeholders now so callers can use it at once; contents
		// load later.
		this.thumbnails = new ArrayList( thumbAmount );
		for (int i = 0; i < thumbAmount; i++)
			thumbnails.add( new Thumbnail( this ) );

		this.levelPack = levelPack;
	}

	/**
	 * Static accessors.
	 */
	public static ThumbnailListener getListener(ThumbnailManager manager)
	{
		return manager.listener;
	}

	public static void renderThumbnailFor(ThumbnailManager manager, int id)
	{
		manager.renderThumbnail( id );
	}

	public static void setupThumbnailsFor(ThumbnailManager manager, LevelPack levelPack, int width, int height)
	{
		manager.setupThumbnails( levelPack, width, height );
	}

	public static ArrayList getThumbnails(ThumbnailManager manager)
	{
		return manager.thumbnails;
	}

	public static int getThumbWidth(ThumbnailManager manager)
	{
		return manager.thumbWidth;
	}

	public static int getThumbHeight(ThumbnailManager manager)
	{
		return manager.thumbHeight;
	}

	public static LevelPack getLevelPack(ThumbnailManager manager)
	{
		return manager.levelPack;
	}

	public static Handler getHandler(ThumbnailManager manager)
	{
		return manager.handler;
	}

	public static Runnable getRefreshRunnable(ThumbnailManager manager)
	{
		return manager.refreshRunnable;
	}

	public static void releaseNatives(ThumbnailManager manager)
	{
		manager.release();
	}

	/**
	 * Starts loading the thumbnails and returns the list.
	 */
	public final ArrayList loadThumbnails(int levelsToSkip)
	{
		loadTask = new ThumbnailLoadTask( this, levelsToSkip );
		// Loading runs on its own thread; the returned list fills in as it loads.
		new Thread( loadTask ).start();

		return thumbnails;
	}

	/**
	 * Returns the state of the running task, true if there is none.
	 */
	public final boolean isLoading()
	{
		// Returns true when no task has been started yet, so callers treat "not started" as still
		// loading.
		if (loadTask != null)
			return loadTask.isLoading();
		else
			if (renderTask != null)
				return renderTask.isLoading();
			else
				return true;
	}

	/**
	 * Returns whether the render task is rendering.
	 */
	public final boolean isRendering()
	{
		if (renderTask != null)
		{
			return renderTask.isRendering();
		}
		else
			return false;
	}

	/**
	 * Starts or updates the render task.
	 * 
	 * @param refreshId	Id to render.
	 * @return	The first thumbnail.
	 */
	public final Thumbnail getThumbnail(int refreshId)
	{
		// Only one render thread is started; later calls just retarget it to the new ID.
		if (renderTask == null)
		{
			renderTask = new ThumbnailRenderTask( this, refreshId );
			new Thread( renderTask ).start();
		}
		else
			renderTask.setRefreshId( refreshId );

		// Always returns the first thumbnail, whatever refreshId is; throws if thumbAmount was 0.
		return (Thumbnail) thumbnails.get( 0 );
	}

	/**
	 * Stop tasks.
	 */
	public final void stopTasks()
	{
		// Tasks are told to stop, but the references stay set, so getThumbnail() will not start a
		// new render thread.
		if (loadTask != null)
			loadTask.stop();

		if (renderTask != null)
			renderTask.stop();
	}

	/**
	 * Sets new thumb size.
	 */
	public final void setThumbSize(int width, int height)
	{
		// Width and height are in density-independent units and are scaled like the defaults.
		this.thumbWidth = (int) (metrics.density * width);
		this.thumbHeight = (int) (metrics.density * height);
	}
}
