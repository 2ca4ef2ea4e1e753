/*
 * Draws the player's ball. It caches the ball, shadow and fall-hole bitmaps from GraphicsLoader,
 * and each paint either plays the fall-into-hole animation or draws the ball with its shadow at
 * the current position. App and Level set position, bVisible, disappearTime and the hole index.
 * Ball reads level.iTime, endHole and the hole list to choose what to draw. Every draw updates
 * dirtyRect, so the caller can redraw only the changed area.
 */
package labyrinth.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import labyrinth.Labyrinth;

public class Ball {
	
	protected static boolean DEBUG = false;
	
	/**
	 * Four variants of the shadow and of the ball; drawSubPixelAnimatedBall picks one from the
	 * fractional part of the position.
	 */
	private Bitmap ballShadowImage;
	private Bitmap ballShadowImage_d;
	private Bitmap ballShadowImage_r;
	private Bitmap ballShadowImage_dr;
	private Bitmap ballImage;
	private Bitmap ballImage_d;
	private Bitmap ballImage_r;
	private Bitmap ballImage_dr;
	/**
	 * A vertical strip of animation frames, each the size of the ball image.
	 */
	private Bitmap imgfallHole;
	
	//todo: this is a bit redudant. the gloader is holding the image data in any case (a bitmap is a Sprite in this system!)
	private int diameter;
	private int width;
	private int height;
	
	float radius;
	private int shadowOffset;

	Point position;

	boolean bVisible;

	/**
	 * The hole the ball fell into, or -1 once the ball reappears. Only setBallLockState writes it.
	 */
	private int disappearHoleIndex;
	
	long disappearTime;

	private Rect dirtyRect;
	
	private Level level;
	
	public boolean lockAcc;
	
	//Rects for speed up at paint
	private Rect src;
	private Rect dest;	
	
	public Ball(Context c, Level l)
	{
		ballImage = GraphicsLoader.getInstance(c).imgBall;
		ballImage_d = GraphicsLoader.getInstance(c).imgBall_d;
		ballImage_r = GraphicsLoader.getInstance(c).imgBall_r;
		ballImage_dr = GraphicsLoader.getInstance(c).imgBall_dr;
		
		ballShadowImage = GraphicsLoader.getInstance(c).imgBallShadow;
		ballShadowImage_d = GraphicsLoader.getInstance(c).imgBallShadow_d;
		ballShadowImage_r = GraphicsLoader.getInstance(c).imgBallShadow_r;
		ballShadowImage_dr = GraphicsLoader.getInstance(c).imgBallShadow_dr;
		
		imgfallHole = GraphicsLoader.getInstance(c).imgFallHole;
		
		//todo: too many calls to GraphicsLoader (speed/ init issue)
		
		diameter = ballImage.getWidth();
		// Width and height are both taken from the bitmap's width, so the ball is treated as
		// square.
		width = ballImage.getWidth();
		height = ballImage.getWidth();
		radius = diameter / 2.0f;
		position = new Point();
		// The shadow is drawn 4 px to the right of and below the ball.
		shadowOffset = 4; 
		bVisible = true;
		dirtyRect = new Rect();
		level = l;
		lockAcc = false;
		src = new Rect(0, 0, 0, 0);
		dest = new Rect(0, 0, 0, 0);
	}
	
	/**
	 * Only bHidden and the time-and-hole flag take effect here; pLevel and bLocked are not read.
	 */
	void setBallLockState(Level pLevel, boolean bLocked, boolean bHidden, boolean bSetTimeAndHole, long iTime, int holeNbr)
	{
		bVisible = !bHidden;
		if(bSetTimeAndHole)
		{
			disappearTime = iTime;
			disappearHoleIndex = holeNbr;
		}
	}
	
	public void paint(Canvas c) {
		drawFallHoleAnimation(c);
	}
	
	private void drawFallHoleAnimation(Canvas c)
	{		
		// The animation plays only for a hidden ball that fell into a hole other than the end
		// hole. In every other case, including a hidden ball whose index is -1, the normal ball
		// path runs.
		if(!bVisible && disappearHoleIndex >=0 && disappearHoleIndex != level.endHole)
		{
		    //Draw the frame of the fall animation matching the time since the ball disappeared, over the hole
		    int fallHoleCurFrame = (int) ((level.iTime - disappearTime) / 16);
		    src.set(0, height * fallHoleCurFrame, width, (height * fallHoleCurFrame + height));
		    int holeRadius = level.ppHoles[disappearHoleIndex].radius;
		    Point center = level.ppHoles[disappearHoleIndex].centre;
		    // Game y points up, so screen y is SCREEN_HEIGHT minus y. A hole at (100, 400) with
		    // radius 16 maps to the rectangle (84, 64) to (116, 96).
		    dest.set((int) center.x - holeRadius, Labyrinth.SCREEN_HEIGHT - ((int) center.y + holeRadius),
		    		((int) center.x + holeRadius), (Labyrinth.SCREEN_HEIGHT - ((int) center.y - holeRadius)));
		    dirtyRect.set(dest);
		    c.drawBitmap(imgfallHole, src, dest, null);
		}
		else
		{
		    drawSubPixelAnimatedBall(c);
		}
	}
	
	private void drawSubPixelAnimatedBall(Canvas c)
	{
	    //Draw the ball shadow at an offset..

		int x1 = (int) (position.x - (width / 2));
	    int y1 = Labyrinth.SCREEN_HEIGHT - (int) (position.y + (height / 2));
	    int x2 = (int) (position.x + (width / 2));
	    int y2 = Labyrinth.SCREEN_HEIGHT - (int) (position.y - (height / 2));
	    
	    // The fraction comes from taking the position modulo its integer part, so 12.7 gives 0.7.
	    // Below 1.0 the divisor is 0, the float result is NaN, every comparison fails, and the
	    // base images are used.
	    float subPixelDistX = (position.x % ((int)position.x));
		float subPixelDistY = (position.y % ((int)position.y));
						
		// Both fractions above 0.5 use the _r images, and both below 0.5 use _d. x above and y
		// below 0.5 uses _dr. Anything else, including an exact 0.5, uses the base images.
		if(subPixelDistX >0.5f && subPixelDistY >0.5f)
		{
		    paint(x1, y1, x2, y2, ballImage_r, ballShadowImage_r, c);
		    
		}
		else if(subPixelDistX < 0.5f && subPixelDistY < 0.5f)
		{
		    paint(x1, y1, x2, y2, ballImage_d, ballShadowImage_d, c);
		}
		else if(subPixelDistX > 0.5f && subPixelDistY < 0.5f)
		{
		    paint(x1, y1, x2, y2, ballImage_dr, ballShadowImage_dr, c);
		}
		else
		{
			paint(x1, y1, x2, y2, ballImage, ballShadowImage, c);
		}	
			
		//FIXME: optimize me
		dirtyRect.set(x1 - 5, y1 - 5, shadowOffset + x2 + 5, shadowOffset + y2 + 5);
		
		if(DEBUG) {
			Log.v(Labyrinth.TAG, "Ball position is x:" + position.x + " y:" + position.y);
		}
	}

	
    private void paint(int x1, int y1, int x2, int y2, Bitmap ball, Bitmap shadow, Canvas c) {
    	src.set(0, 0, width, height);
    	dest.set(shadowOffset + x1, shadowOffset + y1, shadowOffset + x2, shadowOffset + y2);
    	// The shadow is drawn first so the ball covers it.
    	c.drawBitmap(shadow, src, dest, null);
    	
    	src.set(0, 0, width, height);
    	dest.set(x1, y1, x2, y2);
    	c.drawBitmap(ball, src, dest, null);
	}

    public Rect getDirtyRect() {
		return dirtyRect;
	}

}
