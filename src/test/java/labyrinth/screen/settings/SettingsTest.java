/*
 * Opens the settings screen through the main menu. It checks that the two check boxes store their
 * state in the LabyrinthSettings preferences and that the calibration view draws from a simulated
 * tilt. It also checks that Calibrate stores that tilt as offsets and that no sensor listeners
 * remain once the screen is destroyed.
 */
package labyrinth.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.widget.CheckBox;

import host.Host;
import labyrinth.Labyrinth;
import se.cyreno.labyrinth.lite.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The settings screen as the main menu opens it. */
	private static ActivityController<SettingsScreenActivity> openSettings() {
		StartUpActivity main = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Index 1 of the main menu is Settings.
		main.onOptionsItemSelected(menu.getItem(1));
		return Host.follow(main, SettingsScreenActivity.class);
	}

	@Test
	public void boxesAreStoredAndCalibrateStoresThePresentTilt() throws Exception {
		ActivityController<SettingsScreenActivity> controller = openSettings();
		SettingsScreenActivity settingsScreen = controller.get();
		SharedPreferences settings = settingsScreen.getSharedPreferences("LabyrinthSettings", Context.MODE_PRIVATE);
		CheckBox vibrate = settingsScreen.findViewById(Labyrinth.res.id_chkVibrate);
		CheckBox sound = settingsScreen.findViewById(Labyrinth.res.id_chkSound);
		// Both boxes start checked from the first-run defaults, and one click each stores false.
		assertTrue(vibrate.isChecked());
		assertTrue(sound.isChecked());
		vibrate.performClick();
		sound.performClick();
		assertFalse(settings.getBoolean("vibrate", true));
		assertFalse(settings.getBoolean("sound", true));

		// The bubbles follow the tilt on the view's own surface.
		CalibrationView view = settingsScreen.findViewById(Labyrinth.res.id_cview);
		// Host.tilt applies a tilt of 2 and 1, and the 500 ms sleep gives the view time to redraw
		// from it.
		Host.tilt(2, 1);
		Thread.sleep(500);
		// The pixel at 150,10 is no longer black once the view has drawn from the tilt.
		assertNotEquals(Color.BLACK, Host.surface(view).getPixel(150, 10));
		settingsScreen.findViewById(Labyrinth.res.id_butCalibrate).performClick();
		// Calibrate stores x as 2 and y as -1, so for a tilt of 2, 1 the y offset has the opposite
		// sign.
		assertEquals(2, settings.getFloat("offsetx", 0), 0.001f);
		assertEquals(-1, settings.getFloat("offsety", 0), 0.001f);
		controller.pause().stop().destroy();
		SensorManager sensors = (SensorManager) settingsScreen.getSystemService(Context.SENSOR_SERVICE);
		// Destroying the screen must leave no listener registered with the sensor manager.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
