package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The settings rows: calibrate, sound, tilt. Each row is inflated once, with the activity so that
 * its android:onClick handlers are found, and the same view is handed back every time, so the
 * views SettingsActivity looks up are the rows the list shows.
 */
public class SettingsListAdapter extends BaseAdapter {

	private static final int[] LAYOUTS = { LayoutIds.SETTINGS_CALIBRATE_ROW, LayoutIds.SETTINGS_SOUND_ROW, LayoutIds.SETTINGS_TILT_ROW };
	private final Activity activity;
	private final View[] rows = new View[LAYOUTS.length];

	public SettingsListAdapter(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public Object getItem(final int position) {
		return getView(position, null, null);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		if (rows[position] == null) {
			rows[position] = activity.getLayoutInflater().inflate(LAYOUTS[position], null);
		}
		return rows[position];
	}
}
