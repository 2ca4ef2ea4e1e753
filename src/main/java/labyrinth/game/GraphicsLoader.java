/*
 * Loads every board, ball, hole and calibration bitmap from the app's resources once and keeps
 * them in a single shared instance whose public fields other classes read directly. The vertical
 * box image is not loaded but made by rotating the horizontal one.
 */
package labyrinth.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import labyrinth.Labyrinth;

/**
 * Loads the bitmaps
 */

public class GraphicsLoader {

	/** Singleton object */
	private static GraphicsLoader gl = null;

	/** Application context */
	private Context context;

	/** Loaded graphics imgBitmap objects */
	public Bitmap imgBoxHor, imgBoxVert, imgBall, imgBall_d, imgBall_r,
			imgBall_dr, imgBallShadow, imgBallShadow_d, imgBallShadow_r,
			imgBallShadow_dr, imgHole, imgGoal, imgFallHole, imgBoard;

	public Bitmap imgCalibrateHor, imgCalibrateVert, imgCalibrateBubbleHor, imgCalibrateBubbleVert;


	/** Singleton <init> */
	private GraphicsLoader(Context context) {
		// LoadImage reads resources through this context, so it must be set before the first load
		// below.
		this.context = context; // save context

		this.imgBoxHor = LoadImage(Labyrinth.res.drawable_box_horiz);

		
		// Load horizontal box and rotate it to get the vertical one.
		Matrix matrix = new Matrix();

		// A -90 degree turn swaps the sides, so a horizontal box of, for example, 100x20 pixels
		// becomes a 20x100 vertical one.
		matrix.setRotate(-90);

		int width = imgBoxHor.getWidth();
		int height = imgBoxHor.getHeight();

		// Filtering is off; a quarter turn maps each pixel exactly, so no smoothing is needed.
		this.imgBoxVert = Bitmap.createBitmap(imgBoxHor, 0, 0, width, height, matrix, false); 
		
		this.imgBall = LoadImage(Labyrinth.res.drawable_ball);
		this.imgBall_d = LoadImage(Labyrinth.res.drawable_ball_d);
		this.imgBall_r = LoadImage(Labyrinth.res.drawable_ball_r);
		this.imgBall_dr = LoadImage(Labyrinth.res.drawable_ball_dr);
		this.imgBallShadow = LoadImage(Labyrinth.res.drawable_ball_shadow);
		this.imgBallShadow_d = LoadImage(Labyrinth.res.drawable_ball_shadow_d);
		this.imgBallShadow_r = LoadImage(Labyrinth.res.drawable_ball_shadow_r);
		this.imgBallShadow_dr = LoadImage(Labyrinth.res.drawable_ball_shadow_dr);
		this.imgHole = LoadImage(Labyrinth.res.drawable_hole);
		this.imgGoal = LoadImage(Labyrinth.res.drawable_goal);
		this.imgFallHole = LoadImage(Labyrinth.res.drawable_fall_hole_32x640px);
		this.imgBoard = LoadImage(Labyrinth.res.drawable_back);

		this.imgCalibrateHor = LoadImage(Labyrinth.res.drawable_level_back);
		this.imgCalibrateVert = LoadImage(Labyrinth.res.drawable_level_back_y);
		this.imgCalibrateBubbleHor = LoadImage(Labyrinth.res.drawable_level_bouble);
		this.imgCalibrateBubbleVert = LoadImage(Labyrinth.res.drawable_level_bouble_y);
	}

	/** Singleton creator */
	public static GraphicsLoader getInstance(Context context) {
		// Only the first call builds the images; any context passed on later calls is ignored.
		if (gl == null) {
			gl = new GraphicsLoader(context);
		}
		return gl;

	}

	/**
	 * Loads an image
	 *
	 * @return The bitmap imgBitmap
	 */
	private Bitmap LoadImage(int res) {
		
		// The cast requires each resource to be a plain bitmap drawable; any other drawable type
		// throws ClassCastException.
		BitmapDrawable bm = (BitmapDrawable) context.getResources().getDrawable(res);

		return bm.getBitmap();

	}

}
