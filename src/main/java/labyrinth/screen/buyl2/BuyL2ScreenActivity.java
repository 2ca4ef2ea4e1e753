/*
 * Shows an offer screen with a single LabyrinthButton. Pressing the button passes a fixed store
 * URL to ResourceIds.openUrl and closes the activity.
 */
package labyrinth.screen.buyl2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import labyrinth.screen.main.LabyrinthButton;

import unnamed.ButtonCallback;
import unnamed.ResourceIds;

public class BuyL2ScreenActivity extends Activity implements ButtonCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView( ResourceIds.getInstance( getApplicationContext() ).buyL2Layout );
		
		/*
		 *  Handle the button
		 */
		Context cx = getApplicationContext();		
		LabyrinthButton b = (LabyrinthButton) findViewById( ResourceIds.getInstance(cx).buyL2Button );
		// Registering this activity as callback routes the click to onLButtonClicked; the two
		// drawables are given as normal and pressed states.
		b.setCallback(this);
		b.setBackgroundDrawable( getResources().getDrawable( ResourceIds.getInstance(cx).buyL2ButtonNormal ) );
		b.setDrawables( ResourceIds.getInstance(cx).buyL2ButtonNormal, ResourceIds.getInstance(cx).buyL2ButtonPressed );
		b.setClickable(true);	
	}

	@Override
	public void onLButtonClicked(View v) {
		ResourceIds.openUrl(this, "market://details?id=com.example.labyrinth2.lite");
		
		// Finishing removes this screen from the back stack once the link is opened.
		finish();
	}
	
}
