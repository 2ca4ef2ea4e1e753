/*
 * Lists a fixed set of games from parallel arrays indexed by list position. NAMES gives both the
 * item and the name that getGameName hands out, while TITLES, TEXTS and ICONS fill that position's
 * row. A row comes from convertView when the list offers one and is inflated otherwise, and it is
 * refilled every time. getCount reads only NAMES, so all four arrays must stay the same length.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** The makers' games, by the names that OurGamesActivity opens store pages for. */
public class OurGamesAdapter extends BaseAdapter {

	private static final String[] NAMES = { "labyrinth", "labyrinth2" };
	private static final String[] TITLES = { "Labyrinth", "Labyrinth 2" };
	private static final String[] TEXTS = { "Tilt the phone to roll the ball past the holes into the goal.",
			"More balls, more objects and level packs from the web." };
	private static final int[] ICONS = { DrawableIds.GAME_ICON_LABYRINTH, DrawableIds.GAME_ICON_LABYRINTH2 };
	private final Context context;

	public OurGamesAdapter(final Context context) {
		this.context = context;
	}

	public String getGameName(final int position) {
		return NAMES[position];
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(final int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(final int position) {
		// The id is simply the position, so reordering the arrays changes which game an id means.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutIds.OUR_GAMES_ROW, parent, false);
		((ImageView) row.findViewById(ViewIds.ROW_ICON)).setImageResource(ICONS[position]);
		((TextView) row.findViewById(ViewIds.ROW_TITLE)).setText(TITLES[position]);
		((TextView) row.findViewById(ViewIds.ROW_TEXT)).setText(TEXTS[position]);
		return row;
	}
}
