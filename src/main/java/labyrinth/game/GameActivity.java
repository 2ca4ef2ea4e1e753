/*
 * A full-screen activity that hosts the GameView. It passes the settings and the vibrator to the
 * view, keeps the screen on with a wake lock, and offers an options menu for settings, level
 * select and previous or next level. The previous and next items are enabled or disabled from the
 * view's level position each time the menu is shown, including when pressButton opens it from
 * code.
 */
package labyrinth.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import labyrinth.Labyrinth;
import labyrinth.screen.credits.CreditsScreenActivity;
import labyrinth.screen.settings.SettingsScreenActivity;

public class GameActivity extends Activity {

	private static final int MENU_SETTINGS = 2;
	private static final int MENU_CREDITS = 3;
	private static final int MENU_NEXT = 4;
	private static final int MENU_PREV = 5;
	private static final int MENU_HOME = 6;
	
	private GameView gameView;
	
	/**
	 * Kept so enabledOptionButtons can update them; both are null until onCreateOptionsMenu runs,
	 * and the method skips them until then.
	 */
	private MenuItem itemPrev;	// Used so we can disable the next/prev button when it's not allowed to it.
	private MenuItem itemNext;
	
	private Vibrator vb;
	
	/**
	 * Acquired in onCreate and released in onStop or onDestroy. onResume acquires a fresh lock
	 * when the old one is no longer held.
	 */
	private PowerManager.WakeLock wl;

	@Override
	protected void onResume() {
		super.onResume();
		// Settings are applied again on resume, so changes made in SettingsScreenActivity take
		// effect when play continues.
		gameView.setSettings(getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, MODE_PRIVATE));
		if (wl != null && !wl.isHeld()) {
			wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "My Tag");
			wl.acquire();
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gameView.release();
		// Relies on onCreate having created the lock.
		if (wl.isHeld())
			wl.release();
	}	
	
	public void pressButton() {
		// Builds a menu-key event and opens the options-menu panel, after refreshing the enabled
		// state of the previous and next items.
		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		enabledOptionButtons();
		getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL, menuKey);
	}
	
	private void enabledOptionButtons() {
		if (itemNext != null) {
			// Next is disabled on the last playable level, and Previous on the first level.
			if (gameView.isLastPlayableLevel()) {
				itemNext.setEnabled(false);
			} else {
				itemNext.setEnabled(true);
			}		
		}
		if (itemPrev != null) {
			if (gameView.isFirstLevel()) {
				itemPrev.setEnabled(false);
			} else {
				itemPrev.setEnabled(true);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		// The view is shut down whenever the activity stops, and the lock is released so the
		// screen can turn off.
		gameView.closeDown();
		if (wl.isHeld())
			wl.release();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		// Labyrinth.res must already be initialised, because the layout and view ids come from it.
		setContentView(Labyrinth.res.layout_labyrinth);
		gameView = (GameView) findViewById(Labyrinth.res.id_labyrinth);
		gameView.setParentActivity(this);
		gameView.setSettings(getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, MODE_PRIVATE));
		
		vb = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		gameView.setVibrator(vb);
		// The screen is kept on and bright while playing, woken when the lock is acquired, and
		// left on briefly after release.
		wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "My Tag");
		wl.acquire();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Context con = gameView.getContext();
		MenuItem item = menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
		item.setIcon(con.getResources().getDrawable(Labyrinth.res.drawable_ico_settings));
		item = menu.add(Menu.NONE, MENU_HOME, Menu.NONE, "Level Select");
		item.setIcon(con.getResources().getDrawable(Labyrinth.res.drawable_ico_level_select));
		itemPrev = menu.add(Menu.NONE, MENU_PREV, Menu.NONE, "Previous");
		itemPrev.setIcon(con.getResources().getDrawable(Labyrinth.res.drawable_ico_previous));
		itemNext = menu.add(Menu.NONE, MENU_NEXT, Menu.NONE, "Next");
		itemNext.setIcon(con.getResources().getDrawable(Labyrinth.res.drawable_ico_next));
		// The enabled state is set as soon as the items exist.
		enabledOptionButtons();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		Intent i = new Intent();
		if (itemID == MENU_SETTINGS) {
			i.setClass(this, SettingsScreenActivity.class);
			startActivity(i);	
		} else if (itemID == MENU_CREDITS) {
			i.setClass(this, CreditsScreenActivity.class);
			startActivity(i);
		} else if (itemID == MENU_NEXT) {
			gameView.NextLevel();
		} else if (itemID == MENU_PREV) {
			gameView.PrevLevel();
		} else if (itemID == MENU_HOME) {
			// Level Select finishes this activity and returns to the screen that started it.
			finish();			
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			enabledOptionButtons();
		}		
		return super.onKeyDown(keyCode, event);
	}	
	

}
