/*
 * Builds the awards list from the award table, which is read once when the adapter is made. Each
 * row shows the award's name, marked when achieved, its description, and a progress bar whose
 * foreground color tells achieved awards from open ones.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.cyreno.labyrinth2.managers.AwardManager;
import se.cyreno.labyrinth2.views.ProgressBarView;

/** One row per award of the engine's award table: its name, what it takes, and how far along it is. */
public class AwardsAdapter extends BaseAdapter {

	private final Context context;
	private final int[] awards;

	public AwardsAdapter(final Context context) {
		this.context = context;
		// The array is fetched once here; getCount, getItemId and getView all index into this same
		// array.
		awards = AwardManager.getAwardArray();
	}

	@Override
	public int getCount() {
		return awards.length;
	}

	@Override
	public Object getItem(final int position) {
		return AwardManager.getAwardId(awards[position]);
	}

	@Override
	public long getItemId(final int position) {
		// The item id is the award's own value from the table, not its position, while getItem
		// returns what getAwardId gives for that value.
		return awards[position];
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled row is reused as it is, and every field below is set again on each call, so
		// nothing from the row's earlier award remains.
		final View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutIds.AWARD_ROW, parent, false);
		final int award = awards[position];
		final boolean achieved = AwardManager.getAwardAchieved(award);
		((TextView) row.findViewById(ViewIds.ROW_TITLE)).setText(AwardManager.getAwardName(award) + (achieved ? " (achieved)" : ""));
		((TextView) row.findViewById(ViewIds.ROW_TEXT)).setText(AwardManager.getAwardDesc(award));
		final ProgressBarView progress = (ProgressBarView) row.findViewById(ViewIds.ROW_PROGRESS);
		progress.setBgColor(0xff404040);
		progress.setFgColor(achieved ? 0xff3cc050 : 0xff3a8ef0);
		progress.setProgress(AwardManager.getAwardProgress(award));
		return row;
	}
}
