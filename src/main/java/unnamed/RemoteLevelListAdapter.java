package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import labyrinth.screen.level.LevelPackAdapter;

/** The remote lite packs, as the level list shows packs; a downloaded one is dimmed. */
public class RemoteLevelListAdapter extends LevelPackAdapter {

	public RemoteLevelListAdapter(final Context context) {
		super(context, null);
	}

	public void updateItem(final RemoteLevelPack pack) {
		pack.downloaded = true;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View row = super.getView(position, convertView, parent);
		row.setAlpha(((RemoteLevelPack) getItem(position)).downloaded ? 0.4f : 1f);
		return row;
	}
}
