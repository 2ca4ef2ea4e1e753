/*
 * Draws one small square per level in a grid five columns wide. Completed levels are green, the
 * rest light gray, and the current level gets a red outline. The view is sized from the level
 * count and redrawn from the same three fields.
 */
package labyrinth.screen.level;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class LevelPackDotView extends View {

	private Paint pGreen, pGray, pRed;

	/**
	 * The side of each square in pixels. The squares sit PADDING pixels apart, which leaves a
	 * 2-pixel gap between them.
	 */
	private static final int SIZE = 5;

	private static final int PADDING = 7;

	private static final int NUM_ROWS = 2, NUM_COLS = 5;

	private int levels;
	private int completed;
	private int current;
	
	public LevelPackDotView(Context context,int nLevels, int nCompleted, int current) {
		super(context);
		levels=nLevels;
		completed=nCompleted;
		this.current=current;
		pGreen = new Paint();
		pGreen.setColor(Color.GREEN);
		pGray = new Paint();
		pGray.setColor(Color.LTGRAY);
		pRed = new Paint();
		pRed.setColor(Color.RED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 5 columns of 7 pixels hold the fifth square and its outline (4*7+5+1 = 34); the height is
		// at least 17 and grows by 7 for each row past two.
		setMeasuredDimension(NUM_COLS * PADDING, Math.max(17, (levels + NUM_COLS - 1) / NUM_COLS * PADDING));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < levels; i++) {
			// Example: level 7 sits in column 7 % 5 = 2 and row 7 / 5 = 1, so its square spans 14
			// to 19 horizontally and 7 to 12 vertically.
			int left = (i % NUM_COLS) * PADDING;
			int top = (i / NUM_COLS) * PADDING;
			int right = left + SIZE;
			int bottom = top + SIZE;

			// The first `completed` levels are painted green, so `completed` is a count taken from
			// the start of the pack.
			if (i < completed) {
				canvas.drawRect(left, top, right, bottom, pGreen);
			} else {
				canvas.drawRect(left, top, right, bottom, pGray);
			}
			// `current` is a zero-based index. A value outside 0 to levels-1 draws no outline at
			// all.
			if(i==current){
				canvas.drawLine(left, top, right, top+1, pRed);
				canvas.drawLine(left, bottom, right, bottom-1, pRed);
				canvas.drawLine(right, top, right-1, bottom, pRed);
				canvas.drawLine(left, top, left+1, bottom, pRed);
			}
		}
	}
	
	/**
	 * This method only stores the values and does not call invalidate or requestLayout. The view
	 * shows the new data the next time it is measured and drawn.
	 */
	public void setLevelData(int levels,int completed,int current){
		this.levels=levels;
		this.completed=completed;
		this.current=current;
	}
}
