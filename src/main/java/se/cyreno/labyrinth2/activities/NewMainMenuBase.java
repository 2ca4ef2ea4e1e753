/*
 * Shows the main menu, with the layout chosen by screen width in dp. A ball menu view is sized to
 * the display and animated in. On every resume its bitmaps are reloaded and the ball button image
 * is set from the stored "setting-ball-selected" value. onStop recycles the bitmaps, which is why
 * onResume must reload them before animating.
 */
package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;

import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.views.MainMenuButtonView;

import unnamed.AppInitializer;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ViewIds;

public class NewMainMenuBase extends Activity {

	protected MainMenuButtonView ballMenuView;
	private ImageButton ballButton;
	private boolean wideScreen = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Build.MODEL.contains("Kindle")) {
			// Remove notification bar
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();

		// Example: 1080 px at density 2.0 is 540 dp, which is over 480, so the wide layout and the
		// wide ball images are used.
		final float screenDpWidth = display.getWidth() / getResources().getDisplayMetrics().density;

		if (screenDpWidth > 480) {
			wideScreen = true;
			setContentView(LayoutIds.MAIN_MENU_WIDE);
		} else {
			wideScreen = false;
			setContentView(LayoutIds.MAIN_MENU);
		}

		AppInitializer.initialize(getApplicationContext());
		ballMenuView = (MainMenuButtonView) findViewById(ViewIds.BALL_MENU);
		// The menu view gets the display size in pixels, not dp.
		ballMenuView.setSize(display.getWidth(), display.getHeight());
		ballButton = ((ImageButton) findViewById(ViewIds.BALL_BUTTON));
		ballMenuView.startShowAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Bitmaps recycled in onStop are loaded again here before the show animation runs.
		ballMenuView.loadButtonBitmaps();
		ballMenuView.clearPressedStates();
		ballMenuView.startShowAnimation();

		// ball button
		final int selectedBallType = ZRegistry.getInstance().getIntValue("setting-ball-selected", 0);

		// Stored values 0 to 3 pick a ball image, in a wide or normal variant. Any other value
		// leaves the button image as it was.
		switch (selectedBallType) {
		case 0:
			if (wideScreen) {
				ballButton.setImageResource(DrawableIds.BALL_0_WIDE);
			} else {
				ballButton.setImageResource(DrawableIds.BALL_0);
			}
			break;
		case 1:
			if (wideScreen) {
				ballButton.setImageResource(DrawableIds.BALL_1_WIDE);
			} else {
				ballButton.setImageResource(DrawableIds.BALL_1);
			}
			break;
		case 2:
			if (wideScreen) {
				ballButton.setImageResource(DrawableIds.BALL_2_WIDE);
			} else {
				ballButton.setImageResource(DrawableIds.BALL_2);
			}
			break;
		case 3:
			if (wideScreen) {
				ballButton.setImageResource(DrawableIds.BALL_3_WIDE);
			} else {
				ballButton.setImageResource(DrawableIds.BALL_3);
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		// Bitmaps are released before the stop is passed on. They stay released until the next
		// onResume.
		ballMenuView.recycleBitmaps();
		super.onStop();
	}
}
