/*
 * A single list row laid out at fixed pixel offsets: the pack name, a "By:" author line below it,
 * and the level dot grid to the right. The adapter builds a row once and refills recycled rows
 * through updateView, which changes the texts and the grid data in place.
 */
package labyrinth.screen.level;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public class LevelPackRowView extends AbsoluteLayout {
	private TextView nameText;
	private TextView authorText;
	private LevelPackDotView lpdv;
	
	public LevelPackRowView(Context context, String name, String author,int numLevels, int numCompleted, int currentLevel) {
		super(context);
		// 70 pixels leaves room below the author line, which starts at y = 38.
		setMinimumHeight(70);
		
		nameText = new TextView(context);
		nameText.setText(name);
		nameText.setTextSize(20);
		LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10,12);
		addView(nameText, params1);
		

		authorText = new TextView(context);
		authorText.setText("By: " + author);
		authorText.setTextSize(12);
		LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20,38);
		addView(authorText, params2);
		
		lpdv = new LevelPackDotView(context,numLevels,numCompleted, currentLevel);
		// The dot grid is placed at x = 260, y = 25, to the right of both text lines.
		LayoutParams params3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 260,25);
		addView(lpdv, params3);
	
	}
	
	public void updateView(String name, String author,int numLevels, int numCompleted, int currentLevel){
		nameText.setText(name);
		authorText.setText("By: " + author);
		// The grid receives the new counts through setLevelData, and no new dot view is created.
		lpdv.setLevelData(numLevels, numCompleted, currentLevel);
	}
	
	/**
	 * Gives callers access to the row's dot grid view.
	 */
	public LevelPackDotView getLevelPackDotView(){
		return lpdv;
	}
}
