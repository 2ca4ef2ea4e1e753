/*
 * Lists games in a ListView fed by OurGamesAdapter. Tapping an entry named "labyrinth" or
 * "labyrinth2" opens that game's store page through a market URI. Any other name only plays the
 * click. Buttons open the credits screen or a mail composer with a prefilled subject and body for
 * telling a friend.
 */
package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import labyrinth.screen.credits.CreditsScreenActivity;
import se.cyreno.labyrinth2.managers.SoundManager;

import unnamed.AppInitializer;
import unnamed.LayoutIds;
import unnamed.MailHelper;
import unnamed.OurGamesAdapter;
import unnamed.StringIds;
import unnamed.ViewIds;

public class OurGamesActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView gamesList;
	private OurGamesAdapter gamesAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.OUR_GAMES);

		if (!Build.MODEL.contains("Kindle")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		AppInitializer.initialize(getApplicationContext());
		gamesList = (ListView) findViewById(ViewIds.GAMES_LIST);

		gamesAdapter = new OurGamesAdapter(getApplicationContext());
		gamesList.setAdapter(gamesAdapter);
		gamesList.setOnItemClickListener(this);

		// This is the opposite check to the fullscreen one above: the marked view is hidden only
		// on devices whose model name contains the checked text.
		if (Build.MODEL.contains("Kindle")) {
			final View hiddenView = findViewById(ViewIds.KINDLE_HIDDEN_VIEW);
			hiddenView.setVisibility(View.INVISIBLE);
		}
	}

	public void onCreditsClicked(final View target) {
		SoundManager.playMenuClick();
		final Intent intent = new Intent(this, CreditsScreenActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
		SoundManager.playMenuClick();
		final String gameName = gamesAdapter.getGameName(position);

		// Names are compared exactly, so any other spelling falls through with just the click
		// sound.
		if (gameName.equals("labyrinth")) {
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse("market://details?id=se.cyreno.labyrinth.full")));
		} else if (gameName.equals("labyrinth2")) {
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse("market://details?id=se.cyreno.labyrinth2")));
		}
	}

	public void onTellFriendClicked(final View target) {
		SoundManager.playMenuClick();
		final String emailSubject = getString(StringIds.TELL_FRIEND_SUBJECT);
		final String emailBody = getString(StringIds.TELL_FRIEND_BODY);
		MailHelper.sendMail(this, emailSubject, emailBody);
	}
}
