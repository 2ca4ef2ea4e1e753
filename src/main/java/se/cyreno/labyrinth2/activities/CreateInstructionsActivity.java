/*
 * Shows a three-page instructions screen within one layout. Each page switch shows one page
 * container and its button row, hides the other two of each, and swaps the shared image. onNext1
 * and onPrev2 lead to the instruction page, onNext2 to the stats page and onPrev1 back to the
 * first page. The created and completed counts come from the BitmapCache singleton. They are read
 * in onCreate and read again each time the instruction page is shown.
 */
package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import se.cyreno.labyrinth2.managers.SoundManager;

import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.BitmapCache;
import unnamed.AppInitializer;

public class CreateInstructionsActivity extends Activity
{
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(!Build.MODEL.contains("Kindle"))
		{
			// Make full-screen.
			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		}
		// onCreate never calls showFirstPage, so which page is visible at start is decided by the
		// layout itself.
		setContentView(LayoutIds.createInstructions);
		AppInitializer.initialize(getApplicationContext());
		
		BitmapCache packManager = BitmapCache.getInstance(this.getApplicationContext());
		
		TextView createdCountText = (TextView) findViewById(ViewIds.createdCountText);
		// The count is appended after a space to the resource label.
		createdCountText.setText(getString(StringIds.createdCount) + " " + packManager.getCreatedCount());
	    
		TextView completedCountText = (TextView) findViewById(ViewIds.completedCountText);
		completedCountText.setText(getString(StringIds.completedCount) + " " + packManager.getCompletedCount());
	}
	
	/**
	 * Called when user clicks on the view button.
	 * 
	 * @param view The view.
	 */
	public void onViewLvls(View view)
	{
		SoundManager.playMenuClick();
		// finish only closes this screen, so the user returns to the activity that started it.
		// CreateActivity reloads its levels in onResume.
		finish();
	}
	
	/**
	 * Called when user clicks on the continue button.
	 * 
	 * @param view The view.
	 */
	public void onNext1(View view)
	{
		SoundManager.playMenuClick();
		showInstructions();
	}
	
	/**
	 * Called when user clicks on the continue button.
	 * 
	 * @param view The view.
	 */
	public void onNext2(View view)
	{
		SoundManager.playMenuClick();
		showStats();
	}
	
	/**
	 * Called when user clicks on the back button.
	 * 
	 * @param view The view.
	 */
	public void onPrev2(View view)
	{
		SoundManager.playMenuClick();
		showInstructions();
	}
	
	/**
	 * Called when user clicks on the back button.
	 * 
	 * @param view The view.
	 */
	public void onPrev1(View view)
	{
		SoundManager.playMenuClick();
		showFirstPage();
	}
	
	/**
	 * Show instructions.
	 */
	private void showInstructions()
	{
		TextView instructionsText1 = (TextView) findViewById(ViewIds.instructionsText1);
		TextView instructionsText2 = (TextView) findViewById(ViewIds.instructionsText2);
		
		BitmapCache packManager = BitmapCache.getInstance(this.getApplicationContext());
		
		// The resource is used as a format string whose argument is the current count.
		// Html.fromHtml then renders any markup it contains.
		String txt1 = getResources().getString(StringIds.instructions1, packManager.getCreatedCount());
		String txt2 = getResources().getString(StringIds.instructions2, packManager.getCompletedCount());
		
		instructionsText1.setText(Html.fromHtml(txt1));
		instructionsText2.setText(Html.fromHtml(txt2));
		// The second text must be made visible here because showFirstPage hides it.
		instructionsText2.setVisibility(View.VISIBLE);
		
		ImageView imageView = (ImageView) findViewById(ViewIds.instructionsImage);
		imageView.setImageResource(DrawableIds.instructionsImage2);
		// All six views are set explicitly, so the result does not depend on which page was
		// showing before.
		findViewById(ViewIds.page1).setVisibility(View.GONE);
		findViewById(ViewIds.page2).setVisibility(View.VISIBLE);
		findViewById(ViewIds.page3).setVisibility(View.GONE);
		findViewById(ViewIds.page1Buttons).setVisibility(View.GONE);
		findViewById(ViewIds.page2Buttons).setVisibility(View.VISIBLE);
		findViewById(ViewIds.page3Buttons).setVisibility(View.GONE);
	}
	
	/**
	 * Show statistics.
	 */
	private void showStats()
	{
		// The stats page does not touch the instruction texts; it only switches containers, button
		// rows and the image.
		ImageView imageView = (ImageView) findViewById(ViewIds.instructionsImage);
		imageView.setImageResource(DrawableIds.instructionsImage3);
		findViewById(ViewIds.page1).setVisibility(View.GONE);
		findViewById(ViewIds.page2).setVisibility(View.GONE);
		findViewById(ViewIds.page3).setVisibility(View.VISIBLE);
		findViewById(ViewIds.page1Buttons).setVisibility(View.GONE);
		findViewById(ViewIds.page2Buttons).setVisibility(View.GONE);
		findViewById(ViewIds.page3Buttons).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Show the first page.
	 */
	private void showFirstPage()
	{
		ImageView imageView = (ImageView) findViewById(ViewIds.instructionsImage);
		imageView.setImageResource(DrawableIds.instructionsImage1);
		findViewById(ViewIds.page1).setVisibility(View.VISIBLE);
		findViewById(ViewIds.page2).setVisibility(View.GONE);
		findViewById(ViewIds.page3).setVisibility(View.GONE);
		findViewById(ViewIds.page1Buttons).setVisibility(View.VISIBLE);
		findViewById(ViewIds.page2Buttons).setVisibility(View.GONE);
		findViewById(ViewIds.page3Buttons).setVisibility(View.GONE);
		
		// The second text view is hidden on the first page only; showInstructions shows it again.
		TextView instructionsText2 = (TextView) findViewById(ViewIds.instructionsText2);
		// This undoes the VISIBLE set in showInstructions when the user goes back from page 2.
		instructionsText2.setVisibility(View.GONE);
	}
}
