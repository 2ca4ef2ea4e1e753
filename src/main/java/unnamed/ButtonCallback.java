package unnamed;

import android.view.View;

/** Told when a LabyrinthButton is released. */
public interface ButtonCallback {
	void onLButtonClicked(View v);
}
