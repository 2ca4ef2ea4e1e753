/*
 * Shows the credits layout from Labyrinth.res and switches the window to full screen unless the
 * device model name contains "Kindle".
 */
package labyrinth.screen.credits;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import labyrinth.Labyrinth;

public class CreditsScreenActivity extends Activity 
{
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(Labyrinth.res.layout_credits);
		
		// This is a plain substring test on Build.MODEL.
		if(!Build.MODEL.contains("Kindle"))
		{
			// Make full-screen.
			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
}
