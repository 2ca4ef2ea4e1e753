/*
 * Runs a game session for the LevelPack passed in the launching intent under "levelPack". The pack
 * and a spinner dialog are handed to the game surface view. Startup, the in-game menu and teardown
 * go through the native methods init, showMenu and destroy_2. Pause and resume switch the surface
 * view, sounds and statistics on and off. On destroy, progress for packs that are neither
 * preloaded nor the player's own is saved on a background thread before the native teardown runs.
 */
package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.managers.SoundManager;
import se.cyreno.labyrinth2.managers.StatisticsManager;
import se.cyreno.labyrinth2.views.SurfaceView;

import unnamed.AppInitializer;
import unnamed.BackgroundSaveTask;
import unnamed.LayoutIds;
import unnamed.MailHelper;
import unnamed.ProgressCancelListener;
import unnamed.StringIds;
import unnamed.ViewIds;

public class GameActivity extends Activity {

	private LevelPack levelPack = null;
	SurfaceView gameView;
	private boolean menuKeyHeld;
	private ProgressDialog loadingDialog;

	@Override
	public void finish() {
		// Sounds stop before the activity closes. levelPack can still be null here if onCreate
		// never assigned it, so it is checked first.
		SoundManager.getInstance().stopAllSounds();
		if (levelPack != null) {
			levelPack.reloadProgress();
		}
		super.finish();
	}

	public void finishedLevelPack() {
	}

	@Override
	public void onBackPressed() {
		// Back never closes the activity directly; it opens the native menu, which decides what
		// happens next.
		showMenu();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppInitializer.initialize(getApplicationContext());
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final Bundle extras = getIntent().getExtras();
		levelPack = (LevelPack) extras.getParcelable("levelPack");
		// The native side is set up with this activity before any view exists.
		init(this);

		// Remove title bar
		if (!Build.MODEL.contains("Kindle")) {
			// requestWindowFeature has to run before setContentView, or Android refuses the
			// request, so the window setup must stay above the layout call.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Remove notification bar
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(LayoutIds.GAME);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(getString(StringIds.LOADING));
		loadingDialog.setOnCancelListener(new ProgressCancelListener(this));

		gameView = (SurfaceView) findViewById(ViewIds.GAME_VIEW);

		gameView.setKeepScreenOn(true);
		gameView.setLandscape();
		gameView.setLevelPack(levelPack);
		// The view only receives the dialog here; onResume is what shows it each time the activity
		// comes to the front.
		gameView.setProgressDialog(loadingDialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only downloaded packs get their stats loaded and saved. The save runs on a new thread so
		// onDestroy does not wait for it, and the native teardown follows straight after.
		if (!(levelPack.isPreloaded() || levelPack.isOwnLevel())) {
			levelPack.loadUserStats();
			new Thread(new BackgroundSaveTask(this, levelPack)).start();
		}
		destroy_2();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Key repeat sends more KEY_DOWN events while the menu key is held. The flag lets only
			// the first one open the menu until onKeyUp clears it. The menu key is always consumed
			// (true).
			if (menuKeyHeld == false) {
				showMenu();
				menuKeyHeld = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuKeyHeld = false; // ..and release it
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	public void onMailUs(final View target) {
		MailHelper.sendMail(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameView.setKeepScreenOn(false);
		gameView.onPause();
		// Sounds stop when the game leaves the foreground, matching finish().
		SoundManager.getInstance().stopAllSounds();

		// statistics
		StatisticsManager.saveStatistics();
		// Statistics are saved, then switched back on, which undoes the disable that onResume
		// applies for own levels.
		StatisticsManager.enableStatistics();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loading dialog appears on every resume, not only the first.
		loadingDialog.show();

		gameView.setKeepScreenOn(true);
		gameView.onResume();

		// Play on the player's own levels is kept out of statistics until the next pause.
		if (levelPack.isOwnLevel()) {
			StatisticsManager.disableStatistics();
		}
	}

	// Native Code >>>
	private native void init(Activity parent);

	private native void showMenu();

	private native void destroy_2();
	// end that.

	public void showAdPopup() {
	}

	public void showSettings() {
		final Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
