/*
 * Shows the settings list: sound effects and tilt perspective toggles, plus a calibrate button.
 * Both toggles are stored in ZRegistry as 1 (on) or 0 (off), and an unset key counts as on. Tilt
 * on starts the tilt icon animation and off stops it. The accelerometer listens only while the
 * activity is resumed, which is when calibration can be saved.
 */
package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ToggleButton;

import labyrinth.screen.credits.CreditsScreenActivity;
import se.cyreno.common.ZRegistry;
import se.cyreno.labyrinth2.managers.Accelerometer;
import se.cyreno.labyrinth2.managers.SoundManager;
import se.cyreno.labyrinth2.views.TiltIcon;

import unnamed.AppInitializer;
import unnamed.LayoutIds;
import unnamed.MailHelper;
import unnamed.SettingsListAdapter;
import unnamed.ViewIds;

public class SettingsActivity extends Activity {

	ListView settingsList;
	SettingsListAdapter settingsAdapter;
	TiltIcon tiltIcon;

	public void onButtonClick(final View target) {
		// Only the calibrate button is handled; clicks from other views routed here do nothing.
		if (target.getId() == ViewIds.CALIBRATE_BUTTON) {
			SoundManager.playMenuClick();
			Accelerometer.getInstance().saveCalibration();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.SETTINGS);

		if (!Build.MODEL.contains("Kindle")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		AppInitializer.initialize(getApplicationContext());

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		settingsList = (ListView) findViewById(ViewIds.SETTINGS_LIST);

		settingsAdapter = new SettingsListAdapter(this);
		settingsList.setAdapter(settingsAdapter);

		// Adapter row 2 holds the tilt controls and row 1 the sound toggle. They are fetched by
		// calling getView with no convertView.
		tiltIcon = (TiltIcon) settingsAdapter.getView(2, null, null).findViewById(
				ViewIds.TILT_ICON);

		final ToggleButton tiltToggle = (ToggleButton) settingsAdapter.getView(2, null, null)
				.findViewById(ViewIds.TILT_TOGGLE);
		// An unset key defaults to 1, so tilt perspective starts on and its icon animates.
		if (ZRegistry.getInstance().getIntValue("setting-acc-perspective", 1) == 1) {
			tiltToggle.setChecked(true);
			tiltIcon.startAnimation();
		} else {
			tiltToggle.setChecked(false);
		}

		final ToggleButton soundToggle = (ToggleButton) settingsAdapter.getView(1, null, null)
				.findViewById(ViewIds.SOUND_TOGGLE);
		if (ZRegistry.getInstance().getIntValue("setting-sound-effects", 1) == 1) {
			soundToggle.setChecked(true);
		} else {
			soundToggle.setChecked(false);
		}
	}

	public void onCreditsClicked(final View target) {
		SoundManager.playMenuClick();
		final Intent intent = new Intent(this, CreditsScreenActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onMailUs(final View target) {
		MailHelper.sendMail(this);
	}

	@Override
	protected void onPause() {
		// Listening stops before the pause is passed on, and onResume starts it again before
		// resuming.
		Accelerometer.getInstance().stopListening();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Accelerometer.getInstance().startListening();
		super.onResume();
	}

	public void onToggleSound(final View target) {
		// The new state is stored and applied to SoundManager before the click plays.
		if (((ToggleButton) target).isChecked()) {
			ZRegistry.getInstance().setIntValue("setting-sound-effects", 1);
			SoundManager.getInstance().enableSounds();
		} else {
			ZRegistry.getInstance().setIntValue("setting-sound-effects", 0);
			SoundManager.getInstance().disableSounds();
		}
		SoundManager.playMenuClick();
	}

	public void onToggleTilt(final View target) {
		// Here the click plays before the change, and the icon animation follows the new state.
		SoundManager.playMenuClick();
		if (((ToggleButton) target).isChecked()) {
			ZRegistry.getInstance().setIntValue("setting-acc-perspective", 1);
			tiltIcon.startAnimation();
		} else {
			ZRegistry.getInstance().setIntValue("setting-acc-perspective", 0);
			tiltIcon.stopAnimation();
		}
	}
}
