package labyrinth.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import labyrinth.Labyrinth;

/**
 * Base 'class' for holes in the board
 */
public class Hole {

	/** debug/logging enabled */
	protected static boolean DEBUG = false;

	/** Hole center point */
	protected Point centre;

	/** Hole radius */
	protected int radius;
	
	/** Hole name */
	protected String name;

	private Bitmap holeImage;

	private Rect src;

	private Rect dest;

	private int width;

	private int height;

	/**
	 * Constructor
	 *
	 * @param context Application context used to load anything
	 * @param centre Hole center point
	 * @param name The hole name
	 */
	public Hole(Context context, Point centre, String name) {
		this.centre = centre; // Save hole location
		this.name = name;
		// The hole named h_end is the goal and is drawn with the goal image; every other hole uses
		// the normal hole image.
		if (name.compareTo("h_end") == 0) {
				holeImage = GraphicsLoader.getInstance(context).imgGoal;
		}
		else {
				holeImage = GraphicsLoader.getInstance(context).imgHole;
		}
		width = holeImage.getWidth();
		height = holeImage.getHeight();
		// The radius comes from the image width, e.g. a 32 px wide image gives radius 16; the
		// image height does not affect it.
		radius = width / 2; // Assume hole and image are round
		dest = new Rect(0,0,0,0);  // Rect describing to what part of screen we should
		src = new Rect(0,0,0,0); // draw source bitmap on
		if (DEBUG)
			Log.v(Labyrinth.TAG, "Creating hole " + name + " at x:" + centre.x
					+ " y:" + centre.y);
	}

	/**
	 * Paints the hole on canvas
	 *
	 * @param c Canvas object
	 */
	public void paint(Canvas c) {
		int x = (int) centre.x;
		// Board coordinates have y pointing up, screen coordinates have y pointing down, e.g.
		// centre.y 100 is drawn at screen y 380.
		int y = Labyrinth.SCREEN_HEIGHT - (int) centre.y;

		src.set(0, 0, width, height);
		// The image is scaled into a square of size 2*radius centred on the hole, so for an odd
		// width it is drawn one pixel narrower.
		dest.set(x - radius, y - radius, radius + x, radius + y);
		c.drawBitmap(holeImage, src, dest, null);

	}

}
