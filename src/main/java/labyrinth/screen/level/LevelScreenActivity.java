/*
 * Shows the list of level packs and either starts a game for a tapped pack or, when the pack's
 * directory is absent from app storage, offers to download user-made levels. onCreate sets up the
 * list, the adapter and a LoadingHandler, then starts a low-priority thread. That thread's run
 * loads pack data through the shared level loader and messages the handler, which refreshes the
 * list on the UI thread. Downloads run on their own threads through DownloadLevel and report back
 * with runOnUiThread. selectedPosition links onItemClick to onResume, so the progress of the pack
 * just played is copied back from GameInfo when the game returns.
 */
package labyrinth.screen.level;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

import labyrinth.Labyrinth;
import labyrinth.game.GameActivity;
import labyrinth.game.GameInfo;
import labyrinth.screen.credits.CreditsScreenActivity;
import labyrinth.screen.level.download.DownloadLevel;
import labyrinth.screen.settings.SettingsScreenActivity;

/**
 * Class controlling level screen showing all available levels for play. Also manages 'create your own level'
 *
 */
public class LevelScreenActivity extends Activity implements Runnable, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Menu item ids offset from Menu.FIRST; onOptionsItemSelected matches on these values.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST + 1;
	private static final int MENU_CREDITS = Menu.FIRST + 2;
	private static final int MENU_LEVELEDITOR = Menu.FIRST + 3;

	private File filePath;
	private ListView levelListView;
	private LoadingHandler handler;
	private LevelPackAdapter levelPackAdapter;
	private AbstractLevelLoader levelLoader;
	/**
	 * Replaced before each download popup because ShowDownloadPopup reads its device id;
	 * downloadLevel then uses the same instance, so it must be set before either runs.
	 */
	private DownloadLevel downloader;

	/**
	 * Index of the pack last started, or -1 until a game has been launched from this screen;
	 * onResume syncs progress only when it is not -1.
	 */
	private int selectedPosition;

	public LoadingHandler getHandler() {
		return handler;
	}

	public LevelPackAdapter getLevelPackAdapter() {
		return levelPackAdapter;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Copies the level reached and the completed count from GameInfo into the pack that was
		// played, before the list is rebuilt.
		if (selectedPosition != -1) {
			LevelPackInfo levelPack = (LevelPackInfo) levelPackAdapter.getItem(selectedPosition);
			levelPack.setCurrentLevel(GameInfo.getCurrentLevel());
			levelPack.setNumCompleted(GameInfo.getNbrLevelsCompleted());
			//Create a new adapter and set it again to force a new layout and views.
			levelPackAdapter = new LevelPackAdapter(this, null);
			levelListView.setAdapter(levelPackAdapter);
			// Reloads pack data on the UI thread once the new adapter is set.
			levelLoader.getData();
			levelPackAdapter.notifyDataSetChanged();
			levelListView.invalidate();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Labyrinth.res.layout_levellist);
		filePath = getFilesDir();

		levelLoader = Labyrinth.levelLoader;
		// Registers this activity with the shared loader before any getData call, here or on the
		// worker thread.
		levelLoader.setLevelScreenAdapter(this);

		// -1 means no pack has been started yet, so the first onResume skips the progress sync.
		selectedPosition = -1;
		// Set a black background
		findViewById(Labyrinth.res.id_listview).setBackgroundColor(Color.BLACK);

		levelListView = (ListView) findViewById(Labyrinth.res.id_levellistView);
		levelListView.setBackgroundColor(Color.BLACK);
		levelListView.setOnItemClickListener(this);

		// Set title
		setTitle("Tap level pack to play");

		// Full screen
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setupAnimations();

		// Created on the UI thread, so messages sent from the worker thread are handled there; it
		// must exist before the thread starts because run sends to it.
		handler = new LoadingHandler(this);
		levelPackAdapter = new LevelPackAdapter(this, null);
		levelListView.setAdapter(levelPackAdapter);
		// Loads pack data off the UI thread at the lowest priority so the screen can appear first.
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Each list row fades in from alpha 0 to 1 while sliding down from one row-height above its
	 * place, both over 100 ms. The 0.5 delay starts each row half an animation duration after the
	 * previous one, so rows begin 50 ms apart.
	 */
	private void setupAnimations() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		levelListView.setLayoutAnimation(controller);
	}

	/**
	 * Body of the loading thread: getData runs on this worker thread, and the empty message then
	 * makes LoadingHandler call notifyItemAdded on the UI thread.
	 */
	public void run() {
		levelLoader.getData();
		handler.sendEmptyMessage(0);
	}

	public void notifyItemAdded() {
		// Reached on the UI thread from LoadingHandler, so the list redraws with the loaded data.
		levelPackAdapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) { // If the levels are downloaded, start Labyrinth.
		LevelPackInfo levelPack = (LevelPackInfo) levelPackAdapter.getItem(position);
		System.out.println(this.filePath + "/" + levelPack.getDir());
		// A pack counts as available only if its directory exists under the app's files directory;
		// otherwise the download dialog is shown instead of starting a game.
		if (!new File(this.filePath + "/" + levelPack.getDir()).exists()) {

			downloader = new DownloadLevel(this.getBaseContext());
			ShowDownloadPopup("Create Level", "Download");
		} else {
			// Start game
			selectedPosition = position;
			// GameInfo carries the chosen pack to GameActivity; selectedPosition is set first so
			// onResume can write progress back when the game ends.
			GameInfo.setCurrentLevelPack(levelPack);
			Intent intent = new Intent();
			intent.setClass(this, GameActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Runs on a worker thread started by the dialog button. It chains three requests, each only
	 * after the previous one returned OK: the level list, which sets the file name to fetch, then
	 * the plist, then the zip. A failure at any step leaves a non-OK code in result for the error
	 * popup below.
	 */
	public void downloadLevel() {
		int result = downloader.downloadLevelList();
		if (result == DownloadLevel.OK) {
			result = downloader.downloadPList();
			if (result == DownloadLevel.OK) {
				result = downloader.downloadZip();
				if (result == DownloadLevel.OK) {
					// After a full download, the pack's progress keys are reset to -1, each
					// prefixed with the id read from the saved plist; id "7" gives "7current",
					// "7numberoflevels" and "7completed".
					SharedPreferences settings = getSharedPreferences(Labyrinth.PREF_LEVELPACK_FILE, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					String id = downloader.GetIDFromLevelPack(this.filePath + "/" + DownloadLevel.DOWNLOADEDPLISTFILE);
					editor.putInt(id + "current", -1);
					editor.putInt(id + "numberoflevels", -1);
					editor.putInt(id + "completed", -1);
					editor.commit();
					// Adapter and view changes must happen on the UI thread because this method
					// runs on a worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							// Create a new adapter and set it again to force a new layout and views.
							levelPackAdapter = new LevelPackAdapter(LevelScreenActivity.this, null);
							levelListView.setAdapter(levelPackAdapter);
							levelLoader.getData();
							levelPackAdapter.notifyDataSetChanged();
							levelListView.invalidate();
						}
					});
				}
			}
		}
		if (result != DownloadLevel.OK) {
			// NOTFOUND_ERROR gives "No level found"; NONETWORK_ERROR or any other code gives
			// "Connection failed". The popup then offers the same download again.
			final String title = DownloadLevel.NOTFOUND_ERROR == result ? "No level found" : "Connection failed";
			runOnUiThread(new Runnable() {
				public void run() {
					ShowDownloadPopup(title, "Try again");
				}
			});
		}
	}

	public void onClick(View v) {
		downloader = new DownloadLevel(this.getBaseContext());// need a context to call getDeviceID.
		ShowDownloadPopup("Create Level", "Download");
	}

	/**
	 * Shared by first-time and retry downloads; the message shows the current downloader's device
	 * id, so downloader must be set before this is called.
	 */
	private void ShowDownloadPopup(String title, String buttonText) {
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(
						"Go to http://edit.leveleditor.example on your computer and create or edit your levels. \nThis is your id: " + downloader.getDeviceID()
								+ " \nWhen done, press download to get the levels.").setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The download runs on its own thread; downloadLevel shows its result on the UI thread.
						new Thread(new Runnable() {
							public void run() {
								downloadLevel();
							}
						}).start();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// User clicked Cancel. do nothing
					}
				}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Icons are loaded through the resources of the list view's context.
		Context con = this.levelListView.getContext();
		MenuItem item = menu.add(0, LevelScreenActivity.MENU_SETTINGS, 0, "Settings");
		item.setIcon(con.getResources().getDrawable(Labyrinth.res.drawable_ico_settings));
		item = menu.add(0, LevelScreenActivity.MENU_LEVELEDITOR, 0, "Create your own level");
		item.setIcon(con.getResources().getDrawable(Labyrinth.res.drawable_ico_create_level));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		Intent intent = new Intent();
		if (itemID == LevelScreenActivity.MENU_SETTINGS) {
			intent.setClass(this, SettingsScreenActivity.class);
			startActivity(intent);
		} else if (itemID == LevelScreenActivity.MENU_CREDITS) {
			// Go to credits screen.
			intent.setClass(this, CreditsScreenActivity.class);
			startActivity(intent);
		} else if (itemID == LevelScreenActivity.MENU_LEVELEDITOR) {
			downloader = new DownloadLevel(this.getBaseContext());// need a context to call getDeviceID.
			ShowDownloadPopup("Create Level", "Download");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Delegates to the shared loader, which defines what the result means.
	 */
	public boolean CapLevels() {
		return levelLoader.CapLevels();
	}
}
