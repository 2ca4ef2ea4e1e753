package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import unnamed.LayoutIds;

/**
 * Static credits screen.
 */
public class CreditsActivity extends Activity 
{
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Layout is set before the window flags here, unlike the other activities. Both orders are
		// used in this package.
		setContentView(LayoutIds.credits);
		
		if(!Build.MODEL.contains("Kindle"))
		{
			// Make full-screen.
			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
}
