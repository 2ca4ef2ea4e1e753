/*
 * Checks the start screen. It loads a web page and shows a local intro text when that page fails.
 * It leads to the level list by button, trackball or menu, and to settings and credits by menu.
 * Separate tests check the warning shown on a device without an accelerometer, and that first-run
 * defaults are not written over on a later start.
 */
package labyrinth.screen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import host.Host;
import labyrinth.screen.credits.CreditsScreenActivity;
import labyrinth.screen.level.LevelScreenActivity;
import labyrinth.screen.settings.SettingsScreenActivity;
import se.cyreno.labyrinth.lite.R;
import se.cyreno.labyrinth.lite.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreenShowsIntroOfflineAndLeadsToLevelsSettingsAndCredits() {
		ActivityController<StartUpActivity> controller = Robolectric.buildActivity(StartUpActivity.class).setup();
		StartUpActivity main = controller.get();
		// A device with an accelerometer gets no dialog at startup.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		WebView web = main.findViewById(R.id.web);
		assertEquals("http://games.example/Android/GamePageLite/Labyrinth.html", shadowOf(web).getLastLoadedUrl());
		TextView intro = main.findViewById(R.id.introText);
		// The intro text stays hidden until the page reports a failure.
		assertEquals(View.INVISIBLE, intro.getVisibility());
		// Reporting an error for the page's own URL makes the intro text visible.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, intro.getVisibility());
		assertTrue(intro.getText().toString().startsWith("Welcome to Labyrinth Lite"));
		// Back on the screen, the page is asked for again in a visible web view.
		controller.pause().resume();
		assertEquals(View.VISIBLE, web.getVisibility());

		LabyrinthButton start = main.findViewById(R.id.btStart);
		assertEquals("Start", start.getText().toString());
		// Host.touch presses and releases the button at 20,20, which starts the level screen.
		Host.touch(start, 20, 20);
		assertEquals(LevelScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		long now = SystemClock.uptimeMillis();
		// A trackball press alone also starts the level list.
		main.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(LevelScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The menu holds exactly three items; SettingsTest relies on index 1 being Settings.
		assertEquals(3, menu.size());
		assertEquals("Start", menu.getItem(0).getTitle());
		assertEquals("Settings", menu.getItem(1).getTitle());
		assertEquals("Credits", menu.getItem(2).getTitle());
		main.onOptionsItemSelected(menu.getItem(1));
		assertEquals(SettingsScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(menu.getItem(2));
		// The credits screen started from the menu is built, and its text must not be empty.
		ActivityController<CreditsScreenActivity> credits = Host.follow(main, CreditsScreenActivity.class);
		assertNotNull(credits);
		assertTrue(((TextView) credits.get().findViewById(R.id.creditview)).getText().length() > 0);
	}

	@Test
	public void aPhoneWithoutAccelerometerIsTold() {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Removing the default accelerometer before the activity is built makes startup show the
		// "No accelerometer found." dialog.
		shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		Robolectric.buildActivity(StartUpActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("No accelerometer found.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void firstRunDefaultsAreWrittenOnce() {
		Robolectric.buildActivity(StartUpActivity.class).setup();
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("LabyrinthSettings", 0);
		// The first start writes first_time, sound on, and input_mode 2.
		assertTrue(settings.getBoolean("first_time", false));
		assertTrue(settings.getBoolean("sound", false));
		assertEquals(2, settings.getInt("input_mode", 0));
		// Turning sound off and starting again shows that the defaults are not written a second
		// time.
		settings.edit().putBoolean("sound", false).commit();
		Robolectric.buildActivity(StartUpActivity.class).setup();
		assertFalse(settings.getBoolean("sound", true));
	}
}
