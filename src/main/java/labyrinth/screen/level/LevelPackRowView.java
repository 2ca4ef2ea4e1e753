package labyrinth.screen.level;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

/**
 * One list row: pack name, author line and progress dots, placed at fixed pixel positions.
 */
public class LevelPackRowView extends AbsoluteLayout {
	private TextView text1;
	private TextView text2;
	private LevelPackDotView lpdv;
	
	public LevelPackRowView(Context context, String name, String author,int numLevels, int numCompleted, int currentLevel) {
		super(context);
		// The minimum height leaves room for the name at y=12 and the author line at y=38.
		setMinimumHeight(70);
		
		text1 = new TextView(context);
		text1.setText(name);
		text1.setTextSize(20);
		LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10,12);
		addView(text1, params1);
		

		text2 = new TextView(context);
		text2.setText("By: " + author);
		text2.setTextSize(12);
		LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20,38);
		addView(text2, params2);
		
		lpdv = new LevelPackDotView(context,numLevels,numCompleted, currentLevel);
		// Dots are drawn at x=260 to the right of the text, so long names may overlap them.
		LayoutParams params3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 260,25);
		addView(lpdv, params3);
	
	}
	
	/**
	 * Refills a recycled row with another pack's data without creating new child views.
	 */
	public void updateView(String name, String author,int numLevels, int numCompleted, int currentLevel){
		text1.setText(name);
		text2.setText("By: " + author);
		lpdv.setLevelData(numLevels, numCompleted, currentLevel);
	}
	
	public LevelPackDotView getLevelPackDotView(){
		return lpdv;
	}
}
