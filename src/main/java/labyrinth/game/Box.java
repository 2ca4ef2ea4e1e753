/*
 * A rectangular wall given by four corner points in game coordinates with y pointing up. It is
 * drawn by cropping a horizontal or vertical box texture to its size.
 */
package labyrinth.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import labyrinth.Labyrinth;

public class Box {

	protected static boolean DEBUG = false;

	protected Point tl;
	protected Point tr;
	protected Point br;
	protected Point bl;
	protected Point centre;
	protected String name;
	
	private Bitmap image;
	private Rect dest;
	private Rect src;
	
	public Box(Context c, Point tl, Point tr, Point bl, Point br, String name)
	{
		this.tl = tl;
		this.tr = tr;
		this.br = br;
		this.bl = bl;
		
		centre = new Point();
		centre.x = tl.x + (tr.x - tl.x) / 2.0f;
		centre.y = (tl.y + (bl.y - tl.y) / 2.0f);

		this.name = name;
		
		// With y pointing up, tl.y - bl.y is the height. A 200x20 box therefore gets the
		// horizontal texture, and a 20x200 box gets the vertical one.
		if((tr.x - tl.x) > (tl.y - bl.y))
		{
			image = GraphicsLoader.getInstance(c).imgBoxHor;
		}
		else
		{
			image = GraphicsLoader.getInstance(c).imgBoxVert;
		}
		
		dest = new Rect(0, 0, 0, 0);
		src = new Rect(0, 0, 0, 0);
		
		if(DEBUG)
			Log.v(Labyrinth.TAG, "Creating box " + name + " at x1:" + tl.x + " y1:" + tl.y + " x2:" + br.x + " y2:" + br.y);
	}
	
	public void paint(Canvas c) {
		int x1 = (int) tl.x;
		// Flipping y puts tl at the top of the screen, so y1 is less than y2.
		int y1 = Labyrinth.SCREEN_HEIGHT - (int) tl.y;
		int x2 = (int) br.x;
		int y2 = Labyrinth.SCREEN_HEIGHT - (int) br.y;
		dest.set(x1, y1, x2, y2);
		// The source is the top-left part of the texture with the same size as the box, so the
		// texture is cropped rather than stretched.
		src.set(0, 0, x2 - x1, y2 - y1);
		c.drawBitmap(image, src, dest, null);
	}
	
}
