/*
 * Full-screen screen shown after the last level of a pack, giving that level's time to two
 * decimals from the app's completed-level info; a tap anywhere on the root view closes it.
 */
package labyrinth.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DecimalFormat;

import labyrinth.Labyrinth;

public class LevelPackCompletedScreenActivity extends Activity implements OnClickListener{

    private App app;

    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	
    	// Remove the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        /* Fullscreen mode, or undo that with the clear of the flag, if you want
         * to show the title bar (chrome)
         */
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(Labyrinth.res.layout_packcompleted);
        
        View view = findViewById(Labyrinth.res.id_packcompleted);
        view.setOnClickListener(this);
        
        app = App.getInstance(null, null);
        
        CompletedLevelInfo info = app.App_Ext_GetCompletedLevelInfo();
        
        DecimalFormat dec = new DecimalFormat("0.00");

        TextView textV = (TextView)findViewById(Labyrinth.res.id_levelpackcompletedtext);
        // The time uses the same 0.00 pattern as the level-completed screen, so 7.5 shows as
        // "7.50".
        textV.setText("Congratulations!\n\nYou have completed this level pack.\nThe level took "+dec.format(info.completedTime)+"s. \n\n Tap the screen to continue.");
    }

	/**
	 * Unlike the level-completed screen, a tap neither unpauses the app nor starts another level.
	 */
	public void onClick(View v) {
		finish();
	}
}
