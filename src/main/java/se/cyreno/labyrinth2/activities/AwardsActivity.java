/*
 * Builds a screen that shows player statistics and lets the player pick a ball. In onCreate it
 * fills the awards list through AwardsAdapter, writes the award count, the time played split into
 * hours, minutes and seconds, and the distance rolled split into kilometres and metres, then marks
 * the stored ball choice. The choice is an int from 0 to 3 (steel, bronze, silver, gold) kept in
 * ZRegistry under "setting-ball-selected". Each click handler redraws the ball images and stores a
 * new index. Bronze, silver and gold are gated by AwardManager.isBallUnlocked with indices 0, 1
 * and 2, one below their selection value; steel needs no unlock.
 */
package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;

import labyrinth.screen.credits.CreditsScreenActivity;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.managers.AwardManager;
import se.cyreno.labyrinth2.managers.SoundManager;
import se.cyreno.labyrinth2.managers.StatisticsManager;

import unnamed.AwardsAdapter;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ViewIds;
import unnamed.AppInitializer;

public class AwardsActivity extends Activity 
{
	/**
	 * Adapter for list with awards.
	 */
	private AwardsAdapter awardsAdapter;
	
	/**
	 * Awards list.
	 */
	private ListView awardsList;
	
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which look views up in it.
		setContentView(LayoutIds.awards);
		
		if(!Build.MODEL.contains("Kindle"))
		{
			// Make full-screen.
			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Make sure that app is initialized.
		AppInitializer.initialize(getApplicationContext());
		
		// Make sure that I/O volume can be controlled.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Set up first awards list.
		awardsList = (ListView) findViewById(ViewIds.awardsList);
		awardsAdapter = new AwardsAdapter(this);
		awardsList.setAdapter(awardsAdapter);
		
		// Add statistics view text.
		TextView awardsCountView = (TextView) findViewById(ViewIds.awardsCountText);
		// The count is joined into the label as a plain number, with no formatting.
		awardsCountView.setText("Number of awards: " + StatisticsManager.getNbrAwards());
		
		TextView timePlayedView = (TextView) findViewById(ViewIds.timePlayedText);
		
		// The total is treated as seconds and split into minutes and hours by integer division.
		// For example, 3725 gives 62 minutes and 1 hour, and after the subtractions below the text
		// reads 1 h, 2 m, 5 s.
		int timePlayed = StatisticsManager.getTimePlayed();
		int timePlayMinutes = timePlayed / 60;
		int timePlayHours = timePlayMinutes / 60;
		String timePlayedText = "Time played: ";
		
		// Whole hours are subtracted from both seconds and minutes, so the later parts show only
		// the remainders.
		if(timePlayHours > 0)
		{
			timePlayedText += " " + timePlayHours + " h";
			timePlayed = timePlayed - timePlayHours * 60 * 60;
			timePlayMinutes = timePlayMinutes - timePlayHours * 60;
		}
		
		if(timePlayMinutes > 0)
		{
			timePlayedText += " " + timePlayMinutes + " m";
			timePlayed = timePlayed - timePlayMinutes * 60;
		}
		
		// Seconds are shown when non-zero, or when nothing else is shown.
		if(timePlayed > 0 || (timePlayHours <= 0 && timePlayMinutes <= 0))
		{
			// For exactly 3600 the hour and minute remainders are both 0 and no seconds are shown.
			// For a total of 0 only "0 s" is shown.
			timePlayedText += " " + timePlayed + " s";
		}
			
		timePlayedView.setText(timePlayedText);
		
		// Display distance text.
		TextView distanceView = (TextView) findViewById(ViewIds.distanceText);
		// The number instance follows the default locale's separators and keeps at most two
		// fraction digits for the metre part.
		NumberFormat decimalFormat = NumberFormat.getNumberInstance();
		decimalFormat.setMaximumFractionDigits(2);
		float ballDistance = StatisticsManager.getBallDistance();
		StringBuilder dist = new StringBuilder();
		// The test is strictly greater than, so exactly 1000 is shown in metres only. For example,
		// 2345.5 gives "2 km, " followed by the remaining 345.5 m.
		if(ballDistance > 1000F)
		{
			final int distKm = (int)(ballDistance / 1000f);
			dist.append(Integer.toString(distKm) + " km, ");
			ballDistance -= (distKm * 1000);
		}
		
		distanceView.setText("Distance rolled: " + dist.append(decimalFormat.format(ballDistance) + " m").toString());
		
		steelBallView = (ImageView) findViewById(ViewIds.steelBallButton);
		bronzeBallView = (ImageView) findViewById(ViewIds.bronzeBallButton);
		silverBallView = (ImageView) findViewById(ViewIds.silverBallButton);
		goldBallView = (ImageView) findViewById(ViewIds.goldBallButton);
		
		// A missing value defaults to 0, so steel counts as selected until another ball is chosen.
		int selBall = ZRegistry.getInstance().getIntValue("setting-ball-selected", 0);
		
		// Images are changed only for steel when selected and for unlocked balls; any other ball
		// keeps the image set in the layout.
		if(selBall == 0)
		{
			steelBallView.setImageResource(DrawableIds.steelBallSelected);
		}
		
		// Unlock index 0 matches selection value 1; the same offset applies to silver and gold
		// below.
		if(AwardManager.isBallUnlocked(0))
		{
			if(selBall == 1)
				bronzeBallView.setImageResource(DrawableIds.bronzeBallSelected);
			else
				bronzeBallView.setImageResource(DrawableIds.bronzeBall);
		}
		if(AwardManager.isBallUnlocked(1))
		{
			if(selBall == 2)
				silverBallView.setImageResource(DrawableIds.silverBallSelected);
			else
				silverBallView.setImageResource(DrawableIds.silverBall);
		}
		if(AwardManager.isBallUnlocked(2))
		{
			if(selBall == 3)
				goldBallView.setImageResource(DrawableIds.goldBallSelected);
			else
				goldBallView.setImageResource(DrawableIds.goldBall);
		}
		
	}
	
	/**
	 * Called when user clicks on the credits button.
	 * 
	 * @param v The view.
	 */
	public void onCreditsClicked(View v)
	{
		SoundManager.playMenuClick();
		
		// The credits screen is started on top of this activity, which stays underneath it.
		Intent creditsIntent = new Intent(this, CreditsScreenActivity.class);
		startActivity(creditsIntent);
	}
	
	/**
	 * Called when user clicks on the gold ball.
	 * 
	 * @param v The view.
	 */
	public void onGoldBallClicked(View v)
	{
		// A click on a locked gold ball is ignored entirely, with no sound and no change to the
		// stored value.
		if(AwardManager.isBallUnlocked(2))
		{
			SoundManager.playMenuClick();
			
			steelBallView.setImageResource(DrawableIds.steelBall);
			bronzeBallView.setImageResource(DrawableIds.bronzeBall);
			silverBallView.setImageResource(DrawableIds.silverBall);
			goldBallView.setImageResource(DrawableIds.goldBallSelected);
			
			ZRegistry.getInstance().setIntValue("setting-ball-selected", 3);
		}
	}
	
	/**
	 * Called when user clicks on the silver ball.
	 * 
	 * @param v The view.
	 */
	public void onSilverBallClicked(View v)
	{
		if(AwardManager.isBallUnlocked(1))
		{
			SoundManager.playMenuClick();
			
			steelBallView.setImageResource(DrawableIds.steelBall);
			bronzeBallView.setImageResource(DrawableIds.bronzeBall);
			silverBallView.setImageResource(DrawableIds.silverBallSelected);
			
			// A locked gold ball keeps its current image; only an unlocked one is reset to the
			// unselected look.
			if(AwardManager.isBallUnlocked(2))
				goldBallView.setImageResource(DrawableIds.goldBall);
			
			ZRegistry.getInstance().setIntValue("setting-ball-selected", 2);
		}
	}
	
	/**
	 * Called when user clicks on the bronze ball.
	 * 
	 * @param v The view.
	 */
	public void onBronzeBallClicked(View v)
	{
		if(AwardManager.isBallUnlocked(0))
		{
			SoundManager.playMenuClick();
			
			steelBallView.setImageResource(DrawableIds.steelBall);
			bronzeBallView.setImageResource(DrawableIds.bronzeBallSelected);
			
			if(AwardManager.isBallUnlocked(1))
				silverBallView.setImageResource(DrawableIds.silverBall);
			
			if(AwardManager.isBallUnlocked(2))
				goldBallView.setImageResource(DrawableIds.goldBall);
			
			ZRegistry.getInstance().setIntValue("setting-ball-selected", 1);
		}
	}
	
	/**
	 * Called when user clicks on the steel ball.
	 * 
	 * @param v The view.
	 */
	public void onSteelBallClicked(View v)
	{
		// Steel is always selectable. Only unlocked balls are switched back to their unselected
		// images.
		SoundManager.playMenuClick();
		steelBallView.setImageResource(DrawableIds.steelBallSelected);
		
		if(AwardManager.isBallUnlocked(0))
			bronzeBallView.setImageResource(DrawableIds.bronzeBall);
		
		if(AwardManager.isBallUnlocked(1))
			silverBallView.setImageResource(DrawableIds.silverBall);
		
		if(AwardManager.isBallUnlocked(2))
			goldBallView.setImageResource(DrawableIds.goldBall);
		
		ZRegistry.getInstance().setIntValue("setting-ball-selected", 0);
	}
	
	/**
	 * These fields are assigned in onCreate, and the click handlers dereference them without
	 * checks.
	 */
	private ImageView steelBallView, bronzeBallView, silverBallView, goldBallView;
}
