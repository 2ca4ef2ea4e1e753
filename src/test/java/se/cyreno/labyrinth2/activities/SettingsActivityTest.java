/*
 * Robolectric tests of SettingsActivity, which store and apply the calibration, sound and tilt
 * settings through ZRegistry, SoundManager, Accelerometer and TiltIcon. sounds reaches the
 * SoundManager's sound pool so that tests can see which sounds were played. The tests check that
 * calibration stores the present tilt, that the credits and mail buttons open their screens, that
 * a looping sound stopped while sound is off is not replayed, and that each toggle's value is
 * stored and then read back by a new instance.
 */
package se.cyreno.labyrinth2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.widget.TextView;
import android.widget.ToggleButton;

import host.Host;
import labyrinth.Labyrinth;
import labyrinth.screen.credits.CreditsScreenActivity;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.managers.Accelerometer;
import se.cyreno.labyrinth2.managers.SoundManager;
import se.cyreno.labyrinth2.views.TiltIcon;
import unnamed.SoundId;
import unnamed.SoundResources;
import unnamed.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private static ShadowSoundPool sounds() {
		// Reads SoundManager's private "soundPool" field by reflection. Its shadow records each
		// played sound resource.
		return shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
	}

	@Test
	public void calibrateStoresThePresentTiltAndCreditsAndMailOpen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Host.tilt(2, -1);
		settings.findViewById(ViewIds.CALIBRATE_BUTTON).performClick();
		// The stored calibration is the tilt divided by 9.82, so 2 becomes about 0.204 and -1
		// becomes about -0.102.
		assertEquals(2 / 9.82f, ZRegistry.getInstance().getFloatValue("AccCalX", 0), 0.001f);
		assertEquals(-1 / 9.82f, ZRegistry.getInstance().getFloatValue("AccCalY", 0), 0.001f);
		// Once calibrated, the present tilt reads as 0.
		assertEquals(0, Accelerometer.getInstance().getTiltX(), 0.001f);
		assertTrue(sounds().wasResourcePlayed(SoundResources.menuButtonClick));

		settings.onCreditsClicked(null);
		CreditsScreenActivity credits = Host.follow(settings, CreditsScreenActivity.class).get();
		assertTrue(((TextView) credits.findViewById(Labyrinth.res.id_creditview)).getText().toString().startsWith("Labyrinth Lite"));
		settings.onMailUs(null);
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@labyrinth.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void aLoopThatStopsWhileSoundIsOffStaysStopped() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ToggleButton sound = settings.findViewById(ViewIds.SOUND_TOGGLE);
		int fan = SoundId.SOUND_ID_OBJECT_FAN_SPIN.ordinal();
		// The engine starts an object's looping sound and stops it while sound is off.
		SoundManager.getInstance().playSound(7, fan, 1, 1);
		sound.performClick();
		// The loop is stopped while sound is off.
		SoundManager.getInstance().stopSound(7, fan);
		// Clears the played sounds, so the check below sees only what turning sound back on plays.
		sounds().clearPlayed();
		sound.performClick();
		// Turning sound back on must not restart the loop that was stopped.
		assertFalse(sounds().wasResourcePlayed(SoundResources.fanSpin));
	}

	@Test
	public void togglesAreStoredAppliedAndShownNextTime() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ToggleButton sound = settings.findViewById(ViewIds.SOUND_TOGGLE);
		ToggleButton tilt = settings.findViewById(ViewIds.TILT_TOGGLE);
		TiltIcon icon = settings.findViewById(ViewIds.TILT_ICON);
		// Both toggles start on, and the tilt icon animates while tilt is on.
		assertTrue(sound.isChecked());
		assertTrue(tilt.isChecked());
		assertTrue(TiltIcon.isAnimating(icon));

		sound.performClick();
		// The default here is 1, so reading 0 proves that a 0 was stored.
		assertEquals(0, ZRegistry.getInstance().getIntValue("setting-sound-effects", 1));
		// With sound off, the toggle's own click is silent.
		assertFalse(sounds().wasResourcePlayed(SoundResources.menuButtonClick));
		tilt.performClick();
		assertEquals(0, ZRegistry.getInstance().getIntValue("setting-acc-perspective", 1));
		assertFalse(TiltIcon.isAnimating(icon));

		// A new instance shows the values that were stored, which proves they persist.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((ToggleButton) again.findViewById(ViewIds.SOUND_TOGGLE)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(ViewIds.TILT_TOGGLE)).isChecked());
		((ToggleButton) again.findViewById(ViewIds.SOUND_TOGGLE)).performClick();
		// The default here is 0, so reading 1 proves that a 1 was stored. With sound back on, the
		// click is heard.
		assertEquals(1, ZRegistry.getInstance().getIntValue("setting-sound-effects", 0));
		assertTrue(sounds().wasResourcePlayed(SoundResources.menuButtonClick));
		((ToggleButton) again.findViewById(ViewIds.TILT_TOGGLE)).performClick();
		assertTrue(TiltIcon.isAnimating((TiltIcon) again.findViewById(ViewIds.TILT_ICON)));
	}
}
