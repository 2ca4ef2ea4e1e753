package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * An expandable list of packs whose groups are named queries of the pack database; a group's
 * children are its cursor's rows, whose first column is the pack's id. The queries are run again
 * whenever the list is told that its data changed.
 */
abstract class PackGroupsAdapter extends BaseExpandableListAdapter {

	protected final Context context;
	private final String[] names;
	private final Cursor[] groups;

	PackGroupsAdapter(final Context context, final String... names) {
		this.context = context;
		this.names = names;
		groups = new Cursor[names.length];
	}

	/** The group's rows, as they are now. */
	protected abstract Cursor query(int group);

	@Override
	public void notifyDataSetChanged() {
		close();
		for (int i = 0; i < groups.length; i++) {
			groups[i] = query(i);
		}
		super.notifyDataSetChanged();
	}

	protected void close() {
		for (final Cursor cursor : groups) {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The group's cursor, at the child's row. */
	protected Cursor row(final int group, final int child) {
		groups[group].moveToPosition(child);
		return groups[group];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(final int group) {
		return groups[group].getCount();
	}

	@Override
	public Object getGroup(final int group) {
		return names[group];
	}

	/** The pack's id. */
	@Override
	public Object getChild(final int group, final int child) {
		return row(group, child).getString(0);
	}

	@Override
	public long getGroupId(final int group) {
		return group;
	}

	@Override
	public long getChildId(final int group, final int child) {
		return child;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(final int group, final int child) {
		return true;
	}

	@Override
	public View getGroupView(final int group, final boolean expanded, final View convertView, final ViewGroup parent) {
		final TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
		view.setText(names[group] + " (" + getChildrenCount(group) + ")");
		return view;
	}
}
