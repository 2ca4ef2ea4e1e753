/*
 * The settings screen ties the vibrate and sound check boxes to preferences and shows the
 * calibration view with its stored offsets. The calibrate button asks that view to save the
 * current tilt as the new offsets. Each change to a check box is written at once to the shared
 * settings file.
 */
package labyrinth.screen.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import labyrinth.Labyrinth;

public class SettingsScreenActivity extends Activity implements OnClickListener {
    private CalibrationView calView;
    /**
     * Each change commits at once, so the value is saved even if the screen is left right away.
     */
    private CompoundButton.OnCheckedChangeListener vibrateListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences settings = getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("vibrate", isChecked);
            editor.commit();
        }
    };
    private CompoundButton.OnCheckedChangeListener soundListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences settings = getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("sound", isChecked);
            editor.commit();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Labyrinth.res.layout_settings);
        Button butCalibrate ;
        butCalibrate = (Button) findViewById(Labyrinth.res.id_butCalibrate);
        butCalibrate.setOnClickListener(this);
        CheckBox chkVibrate ;
        chkVibrate = (CheckBox) findViewById(Labyrinth.res.id_chkVibrate);
        // The listeners are attached before the saved states are restored below, so a restore that
        // changes a box writes the same value back.
        chkVibrate.setOnCheckedChangeListener(vibrateListener);
        CheckBox chkSound;
        chkSound = (CheckBox) findViewById(Labyrinth.res.id_chkSound);
        chkSound.setOnCheckedChangeListener(soundListener);
        calView = (CalibrationView) findViewById( Labyrinth.res.id_cview);
        SharedPreferences settings = getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, MODE_PRIVATE);
        // vibrate and sound are true when absent; the main screen's first-run defaults seed sound
        // but not vibrate.
        chkVibrate.setChecked(settings.getBoolean("vibrate", true));
        chkSound.setChecked(settings.getBoolean("sound", true));
        // The bubbles start from the last saved calibration rather than from zero.
        calView.setOffset(settings.getFloat("offsetx", 0f), settings.getFloat("offsety", 0f));
    }

    public void onClick(View v) {
        SharedPreferences settings = getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, MODE_PRIVATE);
        // Calibration uses whatever reading the draw thread last computed.
        calView.calibrate(settings);
    }

}
