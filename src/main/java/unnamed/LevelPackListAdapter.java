package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.cyreno.labyrinth2.levelpack.LevelsDB;
import se.cyreno.labyrinth2.views.ProgressBarView;

/**
 * The packs of one tab (official: preloaded, or downloaded) in three groups, as LevelsDB's queries
 * group them: in progress, not started, completed. The groups are read again whenever the list is
 * told that its data changed, and when the pack loader has imported packs.
 */
public class LevelPackListAdapter extends PackGroupsAdapter implements LevelsListener {

	private boolean official;

	private LevelPackListAdapter(final Activity activity) {
		super(activity, "In progress", "Not started", "Completed");
	}

	public static LevelPackListAdapter create(final Activity activity) {
		final LevelPackListAdapter adapter = new LevelPackListAdapter(activity);
		LevelsDB.getInstance().setListener(adapter);
		return adapter;
	}

	public void setOfficial(final boolean official) {
		this.official = official;
		notifyDataSetChanged();
	}

	public boolean isOfficial() {
		return official;
	}

	public void release() {
		LevelsDB.getInstance().setListener(null);
		close();
	}

	@Override
	public void onLevelsChanged() {
		notifyDataSetChanged();
	}

	@Override
	protected Cursor query(final int group) {
		if (group == 0) {
			return LevelsDB.getInstance().queryInProgress(official);
		}
		return group == 1 ? LevelsDB.getInstance().queryUnfinished(official) : LevelsDB.getInstance().queryCompleted(official);
	}

	/** Name, author, difficulty or tutorial badge, and, for packs begun, the share of levels finished. */
	@Override
	public View getChildView(final int group, final int child, final boolean last, final View convertView, final ViewGroup parent) {
		final View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutIds.LEVEL_PACK_ROW, parent, false);
		final Cursor cursor = row(group, child);
		((TextView) row.findViewById(ViewIds.ROW_TITLE)).setText(cursor.getString(1));
		((TextView) row.findViewById(ViewIds.ROW_TEXT)).setText("By: " + cursor.getString(3));
		final int[] badges = { DrawableIds.DIFFICULTY_EASY, DrawableIds.DIFFICULTY_MEDIUM, DrawableIds.DIFFICULTY_HARD };
		final boolean tutorial = cursor.getInt(cursor.getColumnIndex("istutorial")) == 1;
		((ImageView) row.findViewById(ViewIds.ROW_ICON)).setImageResource(tutorial ? DrawableIds.TUTORIAL_BADGE : badges[cursor.getInt(2)]);
		final ProgressBarView progress = (ProgressBarView) row.findViewById(ViewIds.ROW_PROGRESS);
		if (group == 1) {
			progress.setVisibility(View.GONE);
		} else {
			progress.setVisibility(View.VISIBLE);
			progress.setBgColor(0xff404040);
			progress.setFgColor(0xff3cc050);
			progress.setProgress(cursor.getInt(5) / (float) cursor.getInt(4));
		}
		return row;
	}
}
