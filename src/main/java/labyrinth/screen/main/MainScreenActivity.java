/*
 * The main menu screen. It warns when there is no accelerometer and sets up the resources and
 * level loader that subclasses supply. It then shows a fullscreen layout with intro text, shows
 * the online game page in a WebView and seeds default preferences on the first run. A
 * WebViewController reports page loads and errors back, and on an error swapToOfflineView puts the
 * intro text in place of the page. The start button, a trackball press and the Start menu item all
 * open the level screen, and the menu also opens settings and credits.
 */
package labyrinth.screen.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Date;

import labyrinth.AbstractResources;
import labyrinth.Labyrinth;
import labyrinth.screen.credits.CreditsScreenActivity;
import labyrinth.screen.level.AbstractLevelLoader;
import labyrinth.screen.level.LevelScreenActivity;
import labyrinth.screen.settings.SettingsScreenActivity;

public abstract class MainScreenActivity extends Activity implements View.OnClickListener {
    private WebView webview;
    private WebViewController wvc;
    // Menu item ID's
    private static final int MENU_SETTINGS = Menu.FIRST + 1;
    private static final int MENU_CREDITS = Menu.FIRST + 2;
    private static final int MENU_START = Menu.FIRST + 3;
    /**
     * WebViewController keeps only this exact URL inside the view, so links on either page,
     * including the lite one, open in an external viewer.
     */
    static final String webViewURL = "http://games.example/Android/GamePage/Labyrinth.html";
    static final String webViewURLLITE = "http://games.example/Android/GamePageLite/Labyrinth.html";

    /**
     * Called in onCreate, and its init runs before the layout and view ids are read from
     * Labyrinth.res.
     */
    public abstract AbstractResources getRes();

    @Override
    protected void onResume() {
        // This runs on every resume, so coming back from another screen refreshes the page unless
        // it has only just loaded.
        enableWebView();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // If selected hardware not present, issue alert
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getSensors returns a bit mask of sensor types, and the accelerometer bit is tested on
        // its own.
        if ((sensorManager.getSensors() & SensorManager.SENSOR_ACCELEROMETER) != SensorManager.SENSOR_ACCELEROMETER) {
            // The alert only informs: OK just closes it, and setup goes on below either way.
            new AlertDialog.Builder(this).setTitle("Labyrinth").setMessage("No accelerometer found.")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
        getLevelLoader();
        getRes().init();
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The controller must exist before enableWebView, which reads its load state, and before
        // onResume, which calls it again.
        wvc = new WebViewController(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Labyrinth.res.layout_main);
        final TextView introText = (TextView) findViewById(Labyrinth.res.id_introText);
        // The lite and full builds differ only in the name shown in the greeting.
        if(getLevelLoader().isLite()){
            introText.setText("Welcome to Labyrinth Lite\n\nPlease hold your phone parallel to the floor and tilt it slightly to control the game.");
        }else{
            introText.setText("Welcome to Labyrinth\n\nPlease hold your phone parallel to the floor and tilt it slightly to control the game.");
        }
        enableWebView();
        final LabyrinthButton bt_start = (LabyrinthButton) findViewById(Labyrinth.res.id_btStart);
        bt_start.setBackgroundDrawable(getResources().getDrawable(Labyrinth.res.drawable_start_big));
        bt_start.setClickable(true);
        // The button forwards its release to onClick through this reference, since no click
        // listener is set on it.
        bt_start.setActivity(this);
        firstTime();
    }

    // Reloads the online game page unless it finished loading less than ten seconds ago.
    private void enableWebView(){
        // If no page has finished yet, or an error has cleared the flag, the reload always
        // happens. For example, a page finished at 1000 ms and checked at 8000 ms gives a 7000 ms
        // gap, so nothing reloads; checked at 12000 ms, it does reload.
        if(wvc.isPageLoaded()){
            Date date = new Date();
            if (date.getTime() - wvc.getTimeStamp().getTime() <  10000){
                return;
            }
        }
        webview = (WebView) findViewById(Labyrinth.res.id_web);
        webview.setWebViewClient(wvc);
        if(getLevelLoader().isLite()){
            webview.loadUrl(webViewURLLITE);
        }else{
            webview.loadUrl(webViewURL);
        }
        webview.setBackgroundColor(Color.BLACK);
        // While loading, the web view shows and the intro text hides; swapToOfflineView reverses
        // both.
        webview.setVisibility(View.VISIBLE);
        final TextView introText = (TextView) findViewById(Labyrinth.res.id_introText);
        introText.setVisibility(View.INVISIBLE);
    }

    public abstract AbstractLevelLoader getLevelLoader();

    /**
     * Called from WebViewController.onReceivedError when the page fails to load.
     */
    public void swapToOfflineView() {
        webview = (WebView) findViewById(Labyrinth.res.id_web);
        webview.setVisibility(View.INVISIBLE);
        final TextView introText = (TextView) findViewById(Labyrinth.res.id_introText);
        introText.setVisibility(View.VISIBLE);

    }


    private boolean firstTime() {
        SharedPreferences settings = getSharedPreferences(Labyrinth.PREF_SETTINGS_FILE, MODE_PRIVATE);
        // The key is set to true once the defaults are written, so a true value means the defaults
        // already exist.
        boolean hasRunBefore = settings.getBoolean("first_time", false);
        if (!hasRunBefore) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("first_time", true);
            // The defaults are the standard input mode, timer off, sound on and zero tilt offsets.
            // CalibrationView.calibrate later overwrites the offsets under the same keys.
            editor.putInt("input_mode", Labyrinth.INPUT_MODE_DEFAULT);
            editor.putBoolean("time", false);
            editor.putBoolean("sound", true);
            editor.putFloat("offsety", 0);
            editor.putFloat("offsetx", 0);
            editor.commit();
        }
        // Returns true only on the call that wrote the defaults.
        return !hasRunBefore;
    }

    /**
     * Start button and trackball click listener. Opens
     * the level screen.
     */
    public void onClick(View view) {
        final Intent intent = new Intent();
        intent.setClass(this, LevelScreenActivity.class);
        startActivity(intent);
    }

    /**
     * MENU *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final Context con = findViewById(Labyrinth.res.id_introText).getContext();
        MenuItem item = menu.add(0, MENU_START, 0, "Start");
        item.setIcon(con.getResources().getDrawable(Labyrinth.res.drawable_ico_start));
        item = menu.add(0, MENU_SETTINGS, 0, "Settings");
        item.setIcon(con.getResources().getDrawable(Labyrinth.res.drawable_ico_settings));
        item = menu.add(0, MENU_CREDITS, 0, "Credits");
        item.setIcon(con.getResources().getDrawable(Labyrinth.res.drawable_ico_credits));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Only the trackball press starts a level; release and motion events just pass to the
        // superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) onClick(null);
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemID = item.getItemId();
        final Intent intent = new Intent();
        // Each known item id opens its screen, and any other id only reaches the superclass.
        if (itemID == MENU_SETTINGS) {
            intent.setClass(this, SettingsScreenActivity.class);
            startActivity(intent);
        } else if (itemID == MENU_CREDITS) {
            intent.setClass(this, CreditsScreenActivity.class);
            startActivity(intent);
        } else if (itemID == MENU_START) {
            intent.setClass(this, LevelScreenActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

}
