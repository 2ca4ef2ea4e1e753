/*
 * Shows one level pack a level at a time: a thumbnail, best time, designer time, difficulty badge,
 * progress dots and prev/next arrows. A pack whose id is not in LevelsDB is treated as downloaded.
 * For those, a loader thread starts and the screen stays mostly empty until downloadedLevelPack is
 * set and initView fills it. Other packs are read directly from LevelsDB in onCreate. onNext and
 * onPrev move currentLevel, and updateLevel syncs views, saved selection and the play/locked
 * state. Thumbnails come from a ThumbnailManager, which reports back through onThumbnailLoaded.
 */
package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import se.cyreno.labyrinth2.levelpack.LevelPack;
import se.cyreno.labyrinth2.levelpack.LevelsDB;
import se.cyreno.labyrinth2.managers.SoundManager;
import se.cyreno.labyrinth2.managers.ThumbnailManager;
import se.cyreno.labyrinth2.views.LevelDotsView;

import unnamed.AppInitializer;
import unnamed.BitmapCache;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.LevelPackInfoLoader;
import unnamed.Thumbnail;
import unnamed.ThumbnailListener;
import unnamed.ViewIds;

public class LevelPackInfoActivityBase extends Activity implements ThumbnailListener {

	public BitmapCache bitmapCache;
	private ImageView difficultyView;
	/**
	 * currentLevel is a zero-based index. finishedCount decides which levels are unlocked, and
	 * levelCount bounds onNext.
	 */
	protected int currentLevel;
	protected int finishedCount;
	protected int levelCount;
	public LevelPack levelPack;
	protected String levelPackId;
	private ImageView prevArrow;
	private ImageView nextArrow;
	protected ImageButton playButton = null;
	protected View lockedView = null;
	private TextView scoreView;
	private TextView timeView;

	private ImageView thumbnailView;
	private ThumbnailManager thumbnailManager;
	private ArrayList thumbnails;
	private LevelDotsView levelDots;
	/**
	 * Set in onCreate: true when LevelsDB has no entry for levelPackId.
	 */
	private boolean downloaded;
	private LevelPack downloadedLevelPack;

	private Thread loaderThread = null;

	/**
	 * Builds the time as minutes plus seconds with at most two decimals. Example: 75500 ms gives
	 * 75.5 s, then 1 minute, leaving 15.5, so the result is "1 m 15.5 s" in an English locale.
	 */
	private static String formatTime(final int milliseconds) {
		final StringBuilder sb = new StringBuilder();
		final NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		float time = ((float) milliseconds) / 1000.0f;
		int minutes = (int) (time / 60.0f);
		// Under a minute the minute part is left out, e.g. 42000 ms gives "42 s".
		if (minutes > 0) {
			sb.append(Integer.toString(minutes) + " m ");
			time -= minutes * 60;
		}
		sb.append(nf.format(time) + " s");
		return sb.toString();
	}

	public static void clearLoaderThread(final LevelPackInfoActivityBase activity) {
		activity.loaderThread = null;
	}
	
	public static void setDownloadedLevelPack(final LevelPackInfoActivityBase activity, final LevelPack downloadedLevelPack) {
		activity.downloadedLevelPack = downloadedLevelPack;
	}
	
	boolean legacyMode = false;

	Thumbnail currentThumbnail = null;

	/**
	 * Below Honeycomb thumbnails load one at a time; otherwise the whole list for the pack loads at
	 * once.
	 */
	private void loadThumbnail() {
		if (legacyMode) {
			currentThumbnail = thumbnailManager.getThumbnail(currentLevel);
		} else {
			thumbnails = thumbnailManager.loadThumbnails(currentLevel);
		}
	}

	/**
	 * Fills the screen for a downloaded pack. downloadedLevelPack and the views found in onCreate
	 * must already be set. It touches views, so it has to run on the UI thread. currentLevel and
	 * finishedCount reset to 0, so only level 0 counts as unlocked in updateLevel.
	 */
	public static void initView(final LevelPackInfoActivityBase activity) {
		activity.currentLevel = 0;
		activity.levelCount = activity.downloadedLevelPack.getNbrLevels();
		activity.finishedCount = 0;

		activity.thumbnailManager = new ThumbnailManager(activity, activity.downloadedLevelPack,
				(activity.downloadedLevelPack.getNbrLevels()), activity);
		// Uses the thumbnail size picked from screen width in onCreate.
		activity.thumbnailManager.setThumbSize(activity.thumbWidth, activity.thumbHeight);

		((TextView) activity.findViewById(ViewIds.LEVEL_NAME)).setText(activity.downloadedLevelPack.getLevelName());
		activity.levelDots = (LevelDotsView) activity.findViewById(ViewIds.LEVEL_DOTS);
		activity.levelDots.setPadding(10);
		// Dots show levelCount levels, none finished, with level 0 selected.
		activity.levelDots.setValues(activity.levelCount, 0, 0);

		activity.timeView.setText(formatTime(activity.downloadedLevelPack.getDesignerTime(activity.currentLevel)));
		activity.updateArrows();
		final int difficultyLevel = activity.downloadedLevelPack.getDifficulty();

		// Unpublished packs get the unrated badge. Difficulties 0, 1 and 2 map to easy, medium and
		// hard. Any other value leaves the image unset, but the view is still made visible below.
		if (activity.downloadedLevelPack.isPublished() == false) {
			activity.difficultyView.setImageResource(DrawableIds.UNRATED_BADGE);
		} else {
			if (difficultyLevel == 0) {
				activity.difficultyView.setImageResource(DrawableIds.DIFFICULTY_EASY);
			} else if (difficultyLevel == 1) {
				activity.difficultyView.setImageResource(DrawableIds.DIFFICULTY_MEDIUM);
			} else if (difficultyLevel == 2) {
				activity.difficultyView.setImageResource(DrawableIds.DIFFICULTY_HARD);
			}
		}
		activity.difficultyView.setVisibility(View.VISIBLE);
		// Must come after the manager is created above, since loadThumbnail uses it.
		activity.loadThumbnail();
	}

	/**
	 * prev is hidden on level 0. Both arrows are hidden while there is no pack yet, e.g. a
	 * downloaded pack still loading. next is hidden on the last level: with 10 levels,
	 * currentLevel 9 hides it.
	 */
	private void updateArrows() {
		if (currentLevel == 0) {
			prevArrow.setVisibility(View.INVISIBLE);
		} else {
			prevArrow.setVisibility(View.VISIBLE);
		}
		if (currentLevelPack() == null) {
			nextArrow.setVisibility(View.INVISIBLE);
			prevArrow.setVisibility(View.INVISIBLE);
		} else if (currentLevel == (currentLevelPack().getNbrLevels() - 1)) {
			nextArrow.setVisibility(View.INVISIBLE);
		} else {
			nextArrow.setVisibility(View.VISIBLE);
		}
	}

	private void updateLevel() {
		levelDots.setSelected(currentLevel);
		// A level is playable when its index is at most finishedCount. With 3 finished (levels 0
		// to 2), levels 0 to 3 are playable. Only a playable selection is written to the pack and
		// to LevelsDB.
		if (currentLevel <= finishedCount) {
			if (downloaded && downloadedLevelPack != null) {
				downloadedLevelPack.setCurrentLevel(currentLevel);
				LevelsDB.getInstance().setCurrentLevel(downloadedLevelPack.getLevelId(),
						currentLevel);
			} else {
				levelPack.setCurrentLevel(currentLevel);
				LevelsDB.getInstance().setCurrentLevel(levelPack.getLevelId(), currentLevel);
			}
			// playButton and lockedView stay null in this class. Because lockedView is used
			// whenever playButton is set, both have to be assigned together.
			if (playButton != null) {
				playButton.setVisibility(View.VISIBLE);
				lockedView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (playButton != null) {
				playButton.setVisibility(View.INVISIBLE);
				lockedView.setVisibility(View.VISIBLE);
			}
		}
		updateArrows();

		// Best time always comes from LevelsDB. Designer time comes from the pack object for a
		// loaded download and from LevelsDB otherwise.
		if (downloaded && downloadedLevelPack != null) {
			scoreView.setText(formatTime(LevelsDB.getInstance().getBestTime(levelPackId, currentLevel)));
			timeView.setText(formatTime(downloadedLevelPack.getDesignerTime(currentLevel)));
			
		} else {
			scoreView.setText(formatTime(LevelsDB.getInstance()
					.getBestTime(levelPackId, currentLevel)));
			timeView.setText(formatTime(LevelsDB.getInstance()
					.getDesignerTime(levelPackId, currentLevel)));
		}

		// In legacy mode the current level's thumbnail is fetched again before the image is drawn.
		if (legacyMode)        {
			currentThumbnail = thumbnailManager.getThumbnail(currentLevel);
		}
		updateThumbnail();
	}

	private LevelPack currentLevelPack() {
		return downloaded ? downloadedLevelPack : levelPack;
	}

	int thumbWidth;
	int thumbHeight;

	/**
	 * Falls back to the placeholder while no bitmap exists. In legacy mode it also asks the
	 * manager to render the level if nothing is rendering yet. onThumbnailLoaded calls this again
	 * once the bitmap is ready.
	 */
	private void updateThumbnail() {
		Bitmap thumbnail = null;
		if (legacyMode) {
			thumbnail = currentThumbnail.getBitmap();
			if (thumbnail == null) {
				if (thumbnailManager.isRendering() == false) {
					thumbnailManager.getThumbnail(currentLevel);
				}
			}
		} else if (thumbnails != null) {
			// The list is indexed by level, so it must hold an entry for currentLevel.
			thumbnail = ((Thumbnail) thumbnails.get(currentLevel)).getBitmap();
		}
		if (thumbnail == null) {
			thumbnailView.setImageResource(DrawableIds.PLACEHOLDER_THUMBNAIL);
		} else {
			thumbnailView.setImageBitmap(thumbnail);
		}
	}

	/* ThumbnailListener */
	@Override
	public final void onThumbnailLoaded() {
		// The thumbnail manager's callback; it redraws whichever level is current at that moment.
		updateThumbnail();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			legacyMode = true;

		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();

		// Width in dp decides the thumbnail size. Example: 1080 px at density 2.0 is 540 dp, which
		// is over 480, so thumbnails are 320x480.
		float screenDpWidth = display.getWidth() / getResources().getDisplayMetrics().density;

		if (screenDpWidth > 480) {
			thumbWidth = 320;
			thumbHeight = 480;
		} else {
			thumbWidth = 160;
			thumbHeight = 240;
		}

		setContentView(LayoutIds.LEVEL_PACK_INFO);
		if (!Build.MODEL.contains("Kindle")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		AppInitializer.initialize(getApplicationContext());
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		bitmapCache = BitmapCache.initialize(getApplicationContext());

		final Bundle extras = getIntent().getExtras();
		levelPack = (LevelPack) extras.getParcelable("levelPack");
		levelPackId = levelPack.getLevelId();
		downloaded = !LevelsDB.getInstance().levelExists(levelPackId);
		thumbnailView = (ImageView) findViewById(ViewIds.THUMBNAIL);
		prevArrow = (ImageView) findViewById(ViewIds.PREV_ARROW);
		nextArrow = (ImageView) findViewById(ViewIds.NEXT_ARROW);

		levelDots = (LevelDotsView) findViewById(ViewIds.LEVEL_DOTS);
		levelDots.setPadding(10);

		scoreView = (TextView) findViewById(ViewIds.SCORE_TEXT);
		timeView = (TextView) findViewById(ViewIds.TIME_TEXT);

		difficultyView = (ImageView) findViewById(ViewIds.DIFFICULTY_ICON);
		difficultyView.setVisibility(View.INVISIBLE);

		if (downloaded) {
			// Arrows stay hidden until the loaded pack arrives and initView runs.
			loaderThread = new Thread(new LevelPackInfoLoader(this, (byte) 0));
			loaderThread.start();
			prevArrow.setVisibility(View.INVISIBLE);
			nextArrow.setVisibility(View.INVISIBLE);
		} else {

			// Current level, count and finished count are read from the saved progress, so the
			// screen reopens on the last selected level.
			currentLevel = LevelsDB.getInstance().getCurrentLevel(levelPackId);
			levelCount = LevelsDB.getInstance().getNbrLevels(levelPackId);
			finishedCount = LevelsDB.getInstance().getNbrLevelsFinished(levelPackId);

			thumbnailManager = new ThumbnailManager(this, levelPack, (LevelsDB.getInstance()
					.getNbrLevels(levelPackId)), this);
			thumbnailManager.setThumbSize(thumbWidth, thumbHeight);

			((TextView) findViewById(ViewIds.LEVEL_NAME)).setText(LevelsDB.getInstance()
					.getLevelName(levelPackId));

			// Pack ids starting with "ZTUT" get the tutorial badge, and no difficulty is read for
			// them.
			if (levelPackId.startsWith("ZTUT") == true) {
				difficultyView.setImageResource(DrawableIds.TUTORIAL_BADGE);
			} else {
				final int difficultyLevel = LevelsDB.getInstance().getDifficulty(levelPackId);
				if (levelPack.isPublished() == false) {
					difficultyView.setImageResource(DrawableIds.UNRATED_BADGE);
				} else {
					if (difficultyLevel == 0) {
						difficultyView.setImageResource(DrawableIds.DIFFICULTY_EASY);
					} else if (difficultyLevel == 1) {
						difficultyView.setImageResource(DrawableIds.DIFFICULTY_MEDIUM);
					} else if (difficultyLevel == 2) {
						difficultyView.setImageResource(DrawableIds.DIFFICULTY_HARD);
					}
				}
			}
			difficultyView.setVisibility(View.VISIBLE);

			updateArrows();
			loadThumbnail();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thumbnailManager != null) {
			// Pending thumbnail work is stopped, and the reference is dropped so later callbacks
			// find no manager.
			thumbnailManager.stopTasks();
		}
		thumbnailManager = null;
	}

	public void onNext(final View target) {
		// Moves only while the next index is below levelCount; onPrev stops at 0. Each move
		// re-runs updateLevel.
		if ((currentLevel + 1) < levelCount) {
			SoundManager.playMenuClick();
			currentLevel = currentLevel + 1;
			updateLevel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only non-legacy mode stops thumbnail tasks on pause. onResume reloads them if the
		// manager still reports loading.
		if (!legacyMode) {
			if (thumbnailManager != null) {
				thumbnailManager.stopTasks();
			}
		}
	}

	public void onPrev(final View target) {
		if (currentLevel > 0) {
			SoundManager.playMenuClick();
			currentLevel = currentLevel - 1;
			updateLevel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!legacyMode && (thumbnailManager != null) && thumbnailManager.isLoading()) {
			loadThumbnail();
		}
		// Progress is re-read from LevelsDB on every return, e.g. after a level was played. For
		// own levels, both time fields show the best time.
		if (!downloaded) {
			currentLevel = LevelsDB.getInstance().getCurrentLevel(levelPackId);
			finishedCount = LevelsDB.getInstance().getNbrLevelsFinished(levelPackId);
			levelDots.setValues(levelCount, finishedCount, currentLevel);
			levelDots.setSelected(currentLevel);
			scoreView
					.setText(formatTime(LevelsDB.getInstance().getBestTime(levelPackId, currentLevel)));
			if (levelPack.isOwnLevel()) {
				timeView
						.setText(formatTime(LevelsDB.getInstance().getBestTime(levelPackId, currentLevel)));

			} else {
				timeView.setText(formatTime(LevelsDB.getInstance().getDesignerTime(levelPackId,
						currentLevel)));
			}
			updateThumbnail();
			updateArrows();
		}
	}

}
