/*
 * Stand-in for the engine's side of the labyrinth2 GameActivity (see Engine): its in-game menu,
 * which Back and Menu open, is a plain dialog with the choices the activity's callbacks give.
 * While it shows, the game waits.
 */
package engine;

import android.app.AlertDialog;

import se.cyreno.labyrinth2.activities.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {

	static final String[] MENU = {"Resume", "Settings", "Quit"};
	@RealObject private GameActivity activity;
	volatile boolean menuShown;

	@Implementation
	protected void showMenu() {
		menuShown = true;
		new AlertDialog.Builder(activity).setTitle("Paused").setItems(MENU, (dialog, which) -> {
			menuShown = false;
			if (which == 1) {
				activity.showSettings();
			} else if (which == 2) {
				activity.finish();
			}
		}).setOnCancelListener(dialog -> menuShown = false).show();
	}
}
