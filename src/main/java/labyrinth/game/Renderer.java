package labyrinth.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import labyrinth.Labyrinth;

/**
 * Draws the board, holes, ball and boxes of a level.
 */
public class Renderer {

	/* Whether the frame rate is measured. */
    private static final boolean FPS_DISPLAY = true;
    /**
     * Frame rate is recomputed once per 1000 ms.
     */
    private static final int FPS_UPDATE_INTERVAL = 1000;

	private Rect dirtyRect;
	private boolean redrawAll;
	private Rect tmpDirtyRect;
	private Rect tmpRect;

	private Bitmap shadowBuffer;
	private Canvas shadowCanvas;

    private Bitmap imgBoard;

	private float fps;
	private long fpsLastUpdate;
	private int fpsNbrOfFrames;

	public Renderer(Context context){

	    imgBoard = GraphicsLoader.getInstance(context).imgBoard;
		
		redrawAll = true;
		tmpDirtyRect = new Rect(0,0,0,0);
		tmpRect = new Rect();
	
		fpsLastUpdate = 0;
		fpsNbrOfFrames = 0;
	
		
	}
	
	/**
	 * shadowBuffer must exist, so setupCurrentLevel has to run first. Draw order: board and
	 * shadows, holes, ball, then boxes over the ball.
	 */
	public void paint (Canvas c, View v, Level lvl){
		synchronized (this) {
			c.drawBitmap(shadowBuffer, 0, 0, null);
			
			for (int i = 0; i < lvl.nbrHoles; i++){
				lvl.ppHoles[i].paint(c);
			}
			
			lvl.pBall.paint(c);
			
			for (int i = 0; i < lvl.nbrBoxes; i++){
				lvl.ppBoxes[i].paint(c);
			}
	
			if ( FPS_DISPLAY ){
			    long currTime = System.currentTimeMillis();
			    long dt = (currTime - fpsLastUpdate);
			        if ( dt >= FPS_UPDATE_INTERVAL ){
			            // For 30 frames over 1000 ms, fps is 30.
			            fps = (float) FPS_UPDATE_INTERVAL * fpsNbrOfFrames / dt;
			            fpsNbrOfFrames = 0;
			            fpsLastUpdate = currTime;
			        }
			    fpsNbrOfFrames++;
			}
		}
	}
	
	/**
	 * Will force a redraw of the entire screen.
	 * Needed when a new game is started.
	 */
	public void redrawAll()
	{
		redrawAll = true;
	}
	
	/**
	 * 
	 * @return A Rect with the current state of the game.
	 */
	public Rect invalidate(View v, Level lvl){
		
		if (redrawAll){
			redrawAll = false;
			dirtyRect = new Rect(lvl.pBall.getDirtyRect());
			return new Rect(0,0,Labyrinth.SCREEN_WIDTH,Labyrinth.SCREEN_HEIGHT);
		} else {
			//Union with previous invalidated block.

			Rect tmp = lvl.pBall.getDirtyRect();
			
			int x1 = Math.min(dirtyRect.left, tmp.left);
			int x2 = Math.max(dirtyRect.right, tmp.right);
			int y1 = Math.min(dirtyRect.top, tmp.top);
			int y2 = Math.max(dirtyRect.bottom, tmp.bottom);
			
			tmpRect.set(x1, y1, x2, y2);
			
			dirtyRect.set(tmp);
			
			return tmpRect;
		}
	}
	
	private void createWallShadows(Level lvl)
	{
	    int offsetx = 3, offsety = 4;
	    
        Paint p = new Paint();
        p.setFlags(Paint.FILTER_BITMAP_FLAG);
        p.setFilterBitmap(true);
        p.setMaskFilter(new BlurMaskFilter(6,BlurMaskFilter.Blur.NORMAL));
        p.setARGB(180,0,0,0);

        
        for ( int i=0; i<lvl.nbrBoxes; i++){
            int x1 = (int) lvl.ppBoxes[i].tl.x + offsetx;
            // Level y grows upward, so it is flipped against the screen height. The offset of
            // 3, 4 shifts the shadow right and down.
            int y1 = Labyrinth.SCREEN_HEIGHT-(int) lvl.ppBoxes[i].tl.y+offsety;
            int x2 = (int) lvl.ppBoxes[i].br.x + offsetx;
            int y2 = Labyrinth.SCREEN_HEIGHT-(int) lvl.ppBoxes[i].br.y  + offsety;
            shadowCanvas.drawRect(x1, y1, x2, y2, p);
        }
	}

	public void drawDirtyRects(Canvas c, View v, Level lvl){

		v.invalidate();
		
		if (dirtyRect == null){
			dirtyRect = new Rect(lvl.pBall.getDirtyRect());
		}
		
		tmpDirtyRect.set(dirtyRect);
		tmpDirtyRect.union(lvl.pBall.getDirtyRect());

		// Outlines the region that this frame redraws.
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		c.drawRect(tmpDirtyRect, p);

		dirtyRect.set(lvl.pBall.getDirtyRect());
	}
	

	/**
	 * Board and wall shadows are drawn once per level into an off-screen bitmap, which is then
	 * copied every frame.
	 */
	public void setupCurrentLevel(Level theLevel) {
		shadowBuffer = Bitmap.createBitmap(Labyrinth.SCREEN_WIDTH, Labyrinth.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		shadowCanvas = new Canvas (shadowBuffer);

		shadowCanvas.drawBitmap(imgBoard, 0f, 0f, null);
		createWallShadows(theLevel);
		
	}
	
	
}
