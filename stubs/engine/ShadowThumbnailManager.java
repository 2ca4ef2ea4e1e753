/*
 * Stand-in for the engine's level thumbnails (see Engine): a level's thumbnail is a plain picture
 * of its number and its pack's name, drawn into the offscreen buffer current on the thread.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.managers.ThumbnailManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ThumbnailManager.class)
public class ShadowThumbnailManager {

	private volatile String packName = "";

	@Implementation
	protected void setupThumbnails(LevelPack levelPack, int width, int height) {
		packName = levelPack.getLevelName();
	}

	@Implementation
	protected void renderThumbnail(int id) {
		Bitmap picture = Engine.currentPBuffer();
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.HSVToColor(new float[] {(id * 47) % 360, 0.5f, 0.45f}));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(picture.getWidth() / 3f);
		canvas.drawText(Integer.toString(id + 1), picture.getWidth() / 2f, picture.getHeight() / 2f, paint);
		paint.setTextSize(picture.getWidth() / 10f);
		canvas.drawText(packName, picture.getWidth() / 2f, picture.getHeight() * 0.75f, paint);
	}
}
