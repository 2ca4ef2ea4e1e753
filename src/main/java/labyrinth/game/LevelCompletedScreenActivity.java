/*
 * Shows the time taken by the level just finished, read from the app's completed-level info, on a
 * full screen without a title bar. A tap unpauses the app, advances its level number, starts that
 * level timed from now and closes this screen. Back instead opens the level screen with CLEAR_TOP.
 * onPause and onStop both unpause the app.
 */
package labyrinth.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DecimalFormat;

import labyrinth.Labyrinth;
import labyrinth.screen.level.LevelScreenActivity;

public class LevelCompletedScreenActivity extends Activity implements OnClickListener {

    private App app;
    private View view;

    @Override
    protected void onPause() {
        app.setPaused(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        app.setPaused(false); 
        super.onStop();
    }
    
    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);

    	// Remove the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        /* Fullscreen mode, or undo that with the clear of the flag, if you want
         * to show the title bar (chrome)
         */
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Labyrinth.res.layout_levelcompleted);
        
        app = App.getInstance(null, null);
        
        view = findViewById(Labyrinth.res.id_levelcompleted);
        view.setOnClickListener(this);
        
        TextView text = (TextView) findViewById(Labyrinth.res.id_levelcompletedtext);
        
        CompletedLevelInfo info = app.App_Ext_GetCompletedLevelInfo();
        
        DecimalFormat dec = new DecimalFormat("0.00");
        
        // iLevelNbr counts from zero, so level 0 is shown as "level 1", and 12.3456 seconds is
        // shown as "12.35".
        text.setText("Congratulations!\nYou completed level " + (info.iLevelNbr+1) + ".\nIt took " + dec.format(info.completedTime) + "s.\n\n\n\nTap the screen for the next level");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	/* KEYCODE_BACK handling */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	/* Return to the level screen. */
        	Intent intent = new Intent();
        	intent.setClass(this, LevelScreenActivity.class); 
        	// If the level screen is already in the task, CLEAR_TOP closes the activities above
        	// it, this one included, rather than stacking a new copy.
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        } else {
        	return super.onKeyDown(keyCode, event);
        }
        return false;
    }
	@Override
	public void onClick(View v) {
        app.setPaused(false); 

        // increase current level
        app.App_Ext_IncCurLevelNbr();
        
        //start the next level
        app.App_Ext_StartLevel(System.currentTimeMillis());

        // Exit
		finish();
	}
}
