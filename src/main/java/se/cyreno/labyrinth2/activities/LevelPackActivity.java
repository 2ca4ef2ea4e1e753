/*
 * Shows the level packs in an expandable list with two tabs. One tab shows official packs and the
 * other shows downloaded ones. Switching tabs flips the adapter's official flag and swaps the
 * active and inactive tab icons. Other buttons open awards, settings or a mail composer. The
 * adapter is refreshed on every resume and released on destroy.
 */
package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import se.cyreno.labyrinth2.managers.SoundManager;

import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.LevelPackListAdapter;
import unnamed.MailHelper;
import unnamed.AppInitializer;
import unnamed.SoundId;
import unnamed.ViewIds;

public class LevelPackActivity extends Activity {

	protected ExpandableListView levelPackList;
	protected LevelPackListAdapter adapter;
	/**
	 * The footer is added only if it is non-null by the time onCreate reaches the list setup. In
	 * this class it stays null.
	 */
	protected View footerView = null;

	public void onAwardsClicked(final View target) {
		final Intent intent = new Intent(this, AwardsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppInitializer.initialize(getApplicationContext());
		setContentView(LayoutIds.LEVEL_PACK);

		// Remove notification bar
		if (!Build.MODEL.contains("Kindle")) {
			// Fullscreen is skipped on devices whose model name contains the checked text.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		levelPackList = (ExpandableListView) findViewById(ViewIds.LEVEL_PACK_LIST);
		
		if (footerView != null) {
			levelPackList.addFooterView(footerView);
		}

		adapter = LevelPackListAdapter.create(this);
		// The list starts on the official tab, matching the icons the layout shows first.
		adapter.setOfficial(true);
		levelPackList.setAdapter(adapter);
		levelPackList.setDrawSelectorOnTop(true);
		levelPackList.setSelector(DrawableIds.LIST_SELECTOR);
		// Groups are expanded by position, so the first three groups open when the screen appears.
		levelPackList.expandGroup(0);
		levelPackList.expandGroup(1);
		levelPackList.expandGroup(2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the activity is destroyed, the adapter is released and must not be used again.
		adapter.release();
	}

	public void onMailUs(final View target) {
		MailHelper.sendMail(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list from the adapter on every return, so changes made while another
		// activity was in front show up.
		adapter.notifyDataSetChanged();
	}

	public void onSettingsClicked(final View target) {
		SoundManager.getInstance().playSound(0,
				SoundId.SOUND_ID_MENU_BUTTON_CLICK.ordinal(), 1.0f, 1.0f);
		final Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	public void onSwitchToDownloaded(final View target) {
		SoundManager.playMenuClick();

		// Tapping the tab that is already active only plays the click. Icons and the adapter
		// change only on an actual switch. onSwitchToOfficial mirrors this.
		if (adapter.isOfficial()) {
			final ImageView leftIcon = (ImageView) findViewById(ViewIds.TAB_LEFT_ICON);
			leftIcon.setImageResource(DrawableIds.TAB_LEFT_INACTIVE);

			final ImageView rightIcon = (ImageView) findViewById(ViewIds.TAB_RIGHT_ICON);
			rightIcon.setImageResource(DrawableIds.TAB_RIGHT_ACTIVE);

			adapter.setOfficial(false);
		}
	}

	public void onSwitchToOfficial(final View target) {
		SoundManager.playMenuClick();

		if (!adapter.isOfficial()) {
			final ImageView leftIcon = (ImageView) findViewById(ViewIds.TAB_LEFT_ICON);
			leftIcon.setImageResource(DrawableIds.TAB_LEFT_ACTIVE);

			final ImageView rightIcon = (ImageView) findViewById(ViewIds.TAB_RIGHT_ICON);
			rightIcon.setImageResource(DrawableIds.TAB_RIGHT_INACTIVE);

			adapter.setOfficial(true);
		}
	}
}
